/*
 * Draws a KeyboardEx and turns touches into OnKeyboardActionListener calls: onPress, onKey with
 * the key's codes (nearest keys for a tap between keys), onText for keys with output text,
 * onRelease, repeats for repeatable keys, swipes, a long press that opens the key's popup keyboard,
 * a traced path (onTrace) when the subclass enables trace input, and multitap: tapping the same
 * key with several codes again before the timeout sends its next code, and the timeout calls
 * onMultitapTimeout. Attributes come from R.styleable.KeyboardViewEx.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling keeps one active key per gesture in mCurrentKey: ACTION_DOWN picks it,
 * ACTION_MOVE may turn the gesture into a trace, and ACTION_UP chooses between trace, swipe and
 * tap. mHandler drives repeats, long presses and the multitap timeout on the thread that built the
 * view.
 */
public class KeyboardViewEx extends View {

    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);
        void onRelease(int primaryCode);
        void onKey(int primaryCode, int[] keyCodes);
        void onText(CharSequence text);
        void swipeLeft();
        void swipeRight();
        void swipeDown();
        void swipeUp();
        void onMultitapTimeout();
        void onTrace(ArrayList<Point> points);
    }

    /**
     * Message kinds for mHandler; each is posted and removed by its own code, so cancelling one
     * kind leaves the others pending.
     */
    private static final int MSG_REPEAT = 1;
    private static final int MSG_LONGPRESS = 2;
    private static final int MSG_MULTITAP = 3;
    /**
     * Delays in milliseconds. A repeatable key fires once on down, again after 400 ms, then every
     * 50 ms while held. A held non-repeatable key calls onLongPress after 500 ms. A multitap cycle
     * ends 800 ms after its last tap.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    private static final int LONGPRESS_TIMEOUT = 500;
    protected static final int MULTITAP_INTERVAL = 800;

    private KeyboardEx mKeyboard;
    private OnKeyboardActionListener mKeyboardActionListener;
    private boolean mShowPreview = true;
    private boolean mKeyIconPreviewChanged;
    private final Paint mPaint = new Paint();
    private Drawable mKeyBackground;
    private int mKeyTextColor;
    private float mKeyTextSize;
    private float mLabelTextSize;
    /**
     * Added to every touch y before hit testing, so a positive value moves touches down onto the
     * keys below.
     */
    private int mVerticalCorrection;

    /**
     * Index into mKeyboard.getKeys() of the key under the current gesture, or -1 when there is
     * none; ACTION_UP, ACTION_CANCEL and abortKey reset it.
     */
    private int mCurrentKey = -1;
    /**
     * Down point in keyboard coordinates, with padding removed and the vertical correction added;
     * repeats and the final tap use it rather than the up point.
     */
    private int mDownX;
    private int mDownY;
    /**
     * True when the long press showed a popup; ACTION_UP then sends no key.
     */
    private boolean mLongPressed;
    /**
     * Set once the finger leaves the first key while trace input is enabled; it blocks the long
     * press and turns ACTION_UP into onTrace.
     */
    private boolean mTracing;
    /**
     * Every down and move point of the gesture; ACTION_UP passes a copy to onTrace.
     */
    private final ArrayList<Point> mTracePoints = new ArrayList<Point>();

    private PopupWindow mPopupKeyboard;
    private KeyboardViewEx mMiniKeyboard;

    /** Multitap state: the key index being cycled, and how often it was tapped. */
    protected int mCurrentIndex = -1;
    /**
     * mTapCount indexes the cycled key's codes; both fields are -1 when no cycle is running.
     */
    protected int mTapCount = -1;
    /** Set by subclasses when the cycled char was refused: its code, key index and tap count. */
    protected int mInvalidKey = -1;
    protected int mInvalidIndex = -1;
    protected int mInvalidTapCount = -1;

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * constructs the view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT:
                    // Each repeat re-posts itself; the check ends the loop once ACTION_UP or
                    // abortKey has cleared mCurrentKey.
                    if (mCurrentKey != -1) {
                        sendKey(mCurrentKey, mDownX, mDownY);
                        sendMessageDelayed(obtainMessage(MSG_REPEAT), REPEAT_INTERVAL);
                    }
                    break;
                case MSG_LONGPRESS:
                    // No popup once tracing has begun; the result tells ACTION_UP whether it still
                    // sends the key.
                    if (mCurrentKey != -1 && !mTracing) {
                        mLongPressed = onLongPress(mKeyboard.getKeys().get(mCurrentKey));
                    }
                    break;
                case MSG_MULTITAP:
                    // State is cleared before the listener is told, so inside onMultitapTimeout
                    // isMultitapping() already returns false.
                    multitapTimeOut();
                    if (mKeyboardActionListener != null) {
                        mKeyboardActionListener.onMultitapTimeout();
                    }
                    break;
            }
        }
    };

    public KeyboardViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardViewEx, defStyle, 0);
        // scaledDensity makes the default sizes follow the font scale: at 2.0 the key text
        // defaults to 36 px and labels to 28 px.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        mKeyBackground = a.getDrawable(R.styleable.KeyboardViewEx_keyBackground);
        mKeyTextColor = a.getColor(R.styleable.KeyboardViewEx_keyTextColor, 0xFFFFFFFF);
        mKeyTextSize = a.getDimension(R.styleable.KeyboardViewEx_keyTextSize, 18 * density);
        mLabelTextSize = a.getDimension(R.styleable.KeyboardViewEx_labelTextSize, 14 * density);
        mVerticalCorrection = a.getDimensionPixelOffset(R.styleable.KeyboardViewEx_verticalCorrection, 0);
        Drawable background = a.getDrawable(R.styleable.KeyboardViewEx_background);
        // The TypedArray must not be read after recycle, so every attribute is taken out first.
        a.recycle();
        if (background != null) {
            setBackgroundDrawable(background);
        }
        mPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText, key.width / 2, the middle of the label.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public OnKeyboardActionListener getOnKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    public void setKeyboard(KeyboardEx keyboard) {
        if (mKeyboard != null) {
            // Drops touch state whose key index belongs to the old keyboard and may be out of
            // range in the new one.
            abortKey();
        }
        mKeyboard = keyboard;
        // The measured size comes from the keyboard, so a new keyboard needs a new layout pass.
        requestLayout();
        invalidateAll();
    }

    public KeyboardEx getKeyboard() {
        return mKeyboard;
    }

    public boolean setShifted(boolean shifted) {
        // Redraws only when KeyboardEx reports that the shift state changed.
        if (mKeyboard != null && mKeyboard.setShifted(shifted)) {
            invalidateAll();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return mKeyboard != null && mKeyboard.isShifted();
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mShowPreview = previewEnabled;
    }

    public boolean isPreviewEnabled() {
        return mShowPreview;
    }

    /** Set when a key's preview icon was replaced, so the next preview reloads it. */
    public void setkeyIconPreviewChanged(boolean changed) {
        mKeyIconPreviewChanged = changed;
    }

    public void invalidateAll() {
        invalidate();
    }

    public void invalidateKey(KeyboardEx.Key key) {
        if (key != null) {
            // Offsets the key by the padding, the same translation onDraw uses, so the dirty
            // rectangle matches what was drawn.
            invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(),
                    key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        }
    }

    /** Drops the popup keyboard built for this key, so the next long press builds it anew. */
    public void clearPopupKeyCached(KeyboardEx.Key key) {
        // onLongPress builds a new popup keyboard on every long press, so dismissing the open one
        // is all this does.
        dismissPopupKeyboard();
    }

    public void clearKeyOffsets() {
        scrollTo(0, 0);
    }

    public void closing() {
        // Closes the popup, then clears touch state, then drops a pending multitap timeout without
        // calling onMultitapTimeout.
        dismissPopupKeyboard();
        abortKey();
        mHandler.removeMessages(MSG_MULTITAP);
    }

    /** Closes an open popup keyboard; true when there was one. */
    public boolean handleBack() {
        if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
            dismissPopupKeyboard();
            return true;
        }
        return false;
    }

    public void dismissPopupKeyboard() {
        // Dismisses only a showing popup but redraws in every case.
        if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
            mPopupKeyboard.dismiss();
        }
        invalidateAll();
    }

    /** Forgets the touched key and pending repeats and long presses. */
    public void abortKey() {
        mHandler.removeMessages(MSG_REPEAT);
        mHandler.removeMessages(MSG_LONGPRESS);
        // The range check guards against an index left over from a keyboard with more keys.
        if (mKeyboard != null && mCurrentKey != -1 && mCurrentKey < mKeyboard.getKeys().size()) {
            KeyboardEx.Key key = mKeyboard.getKeys().get(mCurrentKey);
            if (key.pressed) {
                // Released with false, the value ACTION_UP passes when the finger ends outside the
                // key.
                key.onReleased(false);
            }
        }
        mCurrentKey = -1;
        mTracing = false;
        mTracePoints.clear();
    }

    public boolean isMultitapping() {
        return mCurrentIndex != -1;
    }

    public void multitapTimeOut() {
        // Removing the pending message keeps an old timeout from ending a later cycle.
        mHandler.removeMessages(MSG_MULTITAP);
        mCurrentIndex = -1;
        mTapCount = -1;
    }

    public boolean multitapIsInvalid() {
        // Only the invalid code is checked; the index and tap count are kept for the subclass.
        return mInvalidKey != -1;
    }

    public void multitapClearInvalid() {
        mInvalidKey = -1;
        mInvalidIndex = -1;
        mInvalidTapCount = -1;
    }

    public boolean isTracing() {
        return mTracing;
    }

    /** Subclasses that accept traced paths return true. */
    protected boolean isTraceInputEnabled() {
        return false;
    }

    /**
     * Opens the key's popup keyboard (its popup characters or popup layout) above it; true when
     * one was shown.
     */
    protected boolean onLongPress(KeyboardEx.Key popupKey) {
        // A key with neither a popup layout nor popup characters has no popup, so ACTION_UP still
        // sends it.
        if (popupKey.popupResId == 0 && popupKey.popupCharacters == null) {
            return false;
        }
        // Popup characters are laid out with the key's popup layout, or with the template when it
        // has none; without characters the layout alone is loaded.
        KeyboardEx keyboard = popupKey.popupCharacters != null
                ? new KeyboardEx(getContext(), popupKey.popupResId != 0 ? popupKey.popupResId : R.xml.kbd_popup_template,
                        popupKey.popupCharacters, -1, getPaddingLeft() + getPaddingRight())
                : new KeyboardEx(getContext(), popupKey.popupResId);
        // The mini view has its own listener, so taps inside the popup reach this view's listener
        // through the forwarding below.
        mMiniKeyboard = new KeyboardViewEx(getContext(), null);
        mMiniKeyboard.setKeyboard(keyboard);
        // onKey and onText pass the choice on and then close the popup; press and release pass
        // straight through, and swipes, multitap timeouts and traces are ignored.
        mMiniKeyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            public void onKey(int primaryCode, int[] keyCodes) {
                mKeyboardActionListener.onKey(primaryCode, keyCodes);
                dismissPopupKeyboard();
            }
            public void onText(CharSequence text) {
                mKeyboardActionListener.onText(text);
                dismissPopupKeyboard();
            }
            public void onPress(int primaryCode) {
                mKeyboardActionListener.onPress(primaryCode);
            }
            public void onRelease(int primaryCode) {
                mKeyboardActionListener.onRelease(primaryCode);
            }
            public void swipeLeft() { }
            public void swipeRight() { }
            public void swipeUp() { }
            public void swipeDown() { }
            public void onMultitapTimeout() { }
            public void onTrace(ArrayList<Point> points) { }
        });
        mPopupKeyboard = new PopupWindow(getContext());
        mPopupKeyboard.setContentView(mMiniKeyboard);
        // Math.max keeps both sizes at least 1 px when the popup keyboard is empty.
        mPopupKeyboard.setWidth(Math.max(keyboard.getMinWidth(), 1));
        mPopupKeyboard.setHeight(Math.max(keyboard.getHeight(), 1));
        // The popup is shown only while the view is attached to a window, yet true is still
        // returned, so ACTION_UP sends no key.
        if (getWindowToken() != null) {
            // The popup's bottom edge is placed at the key's top edge, at the key's left x.
            mPopupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, popupKey.x, popupKey.y - keyboard.getHeight());
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a keyboard the view is only as large as its padding.
        if (mKeyboard == null) {
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        } else {
            int width = mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
            // Takes the offered width when it is less than 10 px above what is needed: needing
            // 480, an offer of 485 gives 485, while an offer of 600 keeps 480.
            if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            // Height is always the keyboard height plus padding.
            setMeasuredDimension(width, mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) {
            return;
        }
        // Each key is drawn in its own saved canvas state, translated to its corner, so the
        // drawing below uses key-local coordinates.
        for (KeyboardEx.Key key : mKeyboard.getKeys()) {
            canvas.save();
            canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
            // A key's own background overrides the view's.
            Drawable background = key.mKeyBackground != null ? key.mKeyBackground : mKeyBackground;
            if (background != null) {
                // The key's drawable state selects the pressed or normal look.
                background.setState(key.getCurrentDrawableState());
                background.setBounds(0, 0, key.width, key.height);
                background.draw(canvas);
            }
            if (key.label != null) {
                String label = key.label.toString();
                // Only one-character labels are upper-cased when shifted; longer labels stay as
                // they are.
                if (label.length() == 1 && mKeyboard.isShifted()) {
                    label = label.toUpperCase();
                }
                // Labels longer than one character use the label size instead of the key text
                // size.
                mPaint.setTextSize(label.length() > 1 ? mLabelTextSize : mKeyTextSize);
                mPaint.setColor(mKeyTextColor);
                // The baseline (height - ascent - descent) / 2 centres the text vertically, since
                // ascent is negative: height 60, ascent -14 and descent 4 give (60 + 14 - 4) / 2 =
                // 35.
                canvas.drawText(label, key.width / 2f,
                        (key.height - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
            } else if (key.icon != null) {
                int w = key.icon.getIntrinsicWidth();
                int h = key.icon.getIntrinsicHeight();
                // Centres the icon, and an icon larger than the key gets bounds no larger than the
                // key: a 100 px wide icon in an 80 px key gets left 0 and width 80.
                int left = Math.max(0, (key.width - w) / 2);
                int top = Math.max(0, (key.height - h) / 2);
                key.icon.setBounds(left, top, left + Math.min(w, key.width), top + Math.min(h, key.height));
                key.icon.draw(canvas);
            }
            canvas.restore();
        }
    }

    /** The index of the key at (x, y), or of the nearest key when none holds the point. */
    private int getKeyIndex(int x, int y) {
        // The first key containing the point wins; otherwise the key with the smallest squared
        // distance does, so -1 comes back only when the keyboard has no keys.
        List<KeyboardEx.Key> keys = mKeyboard.getKeys();
        int nearest = -1;
        int nearestDist = Integer.MAX_VALUE;
        for (int i = 0; i < keys.size(); i++) {
            KeyboardEx.Key key = keys.get(i);
            if (key.isInside(x, y)) {
                return i;
            }
            int dist = key.squaredDistanceFrom(x, y);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = i;
            }
        }
        return nearest;
    }

    /** The first code of each key whose centre is near (x, y): the candidates of a loose tap. */
    private int[] getNearbyCodes(int x, int y, KeyboardEx.Key pressed) {
        List<KeyboardEx.Key> keys = mKeyboard.getKeys();
        // The limit is twice the squared key width: a key width of 40 gives 3200, which admits
        // keys within about 56.6 px.
        int limit = mKeyboard.getKeyWidth() * mKeyboard.getKeyWidth() * 2;
        ArrayList<Integer> codes = new ArrayList<Integer>();
        // The pressed key's own codes come first, ahead of its neighbours.
        for (int code : pressed.codes) {
            codes.add(code);
        }
        for (KeyboardEx.Key key : keys) {
            // Keys whose first code is 32 or lower, such as space and zero or negative codes, are
            // never offered as neighbours.
            if (key != pressed && key.codes[0] > 32 && key.squaredDistanceFrom(x, y) < limit) {
                codes.add(key.codes[0]);
            }
        }
        int[] result = new int[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = codes.get(i);
        }
        return result;
    }

    private void sendKey(int index, int x, int y) {
        // Does nothing for a negative index or when there is no listener.
        if (index < 0 || mKeyboardActionListener == null) {
            return;
        }
        KeyboardEx.Key key = mKeyboard.getKeys().get(index);
        // Text keys send onText and onRelease(0), with no onKey.
        if (key.text != null) {
            mKeyboardActionListener.onText(key.text);
            mKeyboardActionListener.onRelease(0);
            return;
        }
        int code = key.codes[0];
        // Multitap applies only to keys with several codes and a positive first code, and only
        // while trace input is off.
        if (key.codes.length > 1 && code > 0 && !isTraceInputEnabled()) {
            // multitap: the same key again before the timeout sends its next code
            if (mCurrentIndex == index) {
                // Cycles through the codes: with three codes, successive taps select 0, 1, 2, 0.
                mTapCount = (mTapCount + 1) % key.codes.length;
            } else {
                // Tapping a different key first ends the running cycle, so the listener can settle
                // the previous character.
                if (isMultitapping()) {
                    multitapTimeOut();
                    mKeyboardActionListener.onMultitapTimeout();
                }
                mCurrentIndex = index;
                mTapCount = 0;
            }
            code = key.codes[mTapCount];
            // Every tap restarts the 800 ms timeout.
            mHandler.removeMessages(MSG_MULTITAP);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_MULTITAP), MULTITAP_INTERVAL);
            // A multitap code is sent as its only candidate, without nearby keys.
            mKeyboardActionListener.onKey(code, new int[] { code });
        } else {
            if (isMultitapping()) {
                multitapTimeOut();
                mKeyboardActionListener.onMultitapTimeout();
            }
            // A plain key sends its codes plus those of nearby keys around the given point.
            mKeyboardActionListener.onKey(code, getNearbyCodes(x, y, key));
        }
        // onRelease gets the code actually sent, which for multitap can differ from the one given
        // to onPress.
        mKeyboardActionListener.onRelease(code);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mKeyboard == null) {
            return false;
        }
        // Moves the touch into keyboard coordinates, the same frame key.x and key.y use.
        int x = (int) me.getX() - getPaddingLeft();
        int y = (int) me.getY() + mVerticalCorrection - getPaddingTop();
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLongPressed = false;
                mTracing = false;
                mTracePoints.clear();
                mTracePoints.add(new Point(x, y));
                // Picks the nearest key even when the touch falls between keys.
                mCurrentKey = getKeyIndex(x, y);
                if (mCurrentKey != -1) {
                    KeyboardEx.Key key = mKeyboard.getKeys().get(mCurrentKey);
                    key.onPressed();
                    invalidateKey(key);
                    if (mKeyboardActionListener != null) {
                        // onPress always receives the key's first code, even for multitap keys.
                        mKeyboardActionListener.onPress(key.codes[0]);
                    }
                    // A repeatable key is sent at once on down; the !key.repeatable check keeps
                    // ACTION_UP from sending it a second time.
                    if (key.repeatable) {
                        sendKey(mCurrentKey, x, y);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REPEAT), REPEAT_START_DELAY);
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LONGPRESS), LONGPRESS_TIMEOUT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mTracePoints.add(new Point(x, y));
                // A trace starts only when the finger reaches a different key index, trace input
                // is enabled and a key was touched on down.
                if (!mTracing && isTraceInputEnabled() && mCurrentKey != -1
                        && getKeyIndex(x, y) != mCurrentKey) {
                    mTracing = true;
                    mHandler.removeMessages(MSG_LONGPRESS);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cancels pending long presses and repeats before the gesture is judged.
                mHandler.removeMessages(MSG_LONGPRESS);
                mHandler.removeMessages(MSG_REPEAT);
                if (mCurrentKey != -1) {
                    KeyboardEx.Key key = mKeyboard.getKeys().get(mCurrentKey);
                    // Tells the key whether the finger ended inside it.
                    key.onReleased(key.isInside(x, y));
                    invalidateKey(key);
                    int dx = x - mDownX;
                    int dy = y - mDownY;
                    // A horizontal swipe needs movement beyond half the view's width that also
                    // exceeds the vertical movement: in a 1080 px wide view, more than 540 px.
                    int swipe = getWidth() / 2;
                    // Order decides the outcome: a trace first, then a horizontal swipe, then a
                    // vertical swipe, then a tap.
                    if (mTracing) {
                        mKeyboardActionListener.onTrace(new ArrayList<Point>(mTracePoints));
                    } else if (!isTraceInputEnabled() && Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0) {
                            mKeyboardActionListener.swipeRight();
                        } else {
                            mKeyboardActionListener.swipeLeft();
                        }
                    } else if (!isTraceInputEnabled() && Math.abs(dy) > getHeight() / 2 && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0) {
                            mKeyboardActionListener.swipeDown();
                        } else {
                            mKeyboardActionListener.swipeUp();
                        }
                    } else if (!mLongPressed && !key.repeatable) {
                        // The tap is sent at the down point, so a short slide still gives the key
                        // first touched.
                        sendKey(mCurrentKey, mDownX, mDownY);
                    }
                }
                // Clearing the key also stops any repeat message that is already queued.
                mCurrentKey = -1;
                mTracing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends nothing and drops the touched key and the trace.
                abortKey();
                break;
        }
        return true;
    }
}
