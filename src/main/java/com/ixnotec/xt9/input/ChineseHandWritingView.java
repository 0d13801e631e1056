/*
 * Collects finger strokes on a handwriting pad, draws them as one Path and reports each finished
 * stroke's points to the writing-action listener. ACTION_DOWN starts a path segment and a point
 * list and calls penDown. ACTION_MOVE extends both with the batched samples. ACTION_UP hands the
 * point list to penUp and empties it, while the path keeps every stroke until clearArcs. onDraw
 * paints the mode label centred near the bottom and then the accumulated path, so touch handling,
 * drawing and clearArcs all share mPath and mPoints.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * View for implementing Chinese hand writing view.
 */
public class ChineseHandWritingView extends HandWritingView {
    /**
     * Holds every stroke drawn since the last clearArcs, while mPoints holds only the stroke
     * currently under the pen.
     */
    private Path mPath = null;
    private Paint mPaint = null;
    private int mPenColor = getResources().getColor(R.color.pen_color);
    private List<Point> mPoints = new LinkedList<Point>();
    /**
     * Label drawn near the bottom; while it is null, onDraw asks the listener for it on each draw,
     * and setModeString replaces it.
     */
    private String mModeName;
    private Paint mTextPaint;

    public ChineseHandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ChineseHandWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Sizes scale with screen density, so at a density of 2.0 the label text is 48 px and the
        // pen 12 px wide.
        final int modeFontHeight = (int)(24 * dm.density);
        final int penStrokeWidth = (int)(6 * dm.density);

        // Initialize the font to draw the mode information
        mTextPaint = new Paint();

        mTextPaint.setStrokeWidth(0);
        mTextPaint.setTextSize(modeFontHeight);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.SANS_SERIF);
        mTextPaint.setColor(0x40C0C000);

        // Initialize the pen to draw the handwriting
        mPaint = new Paint();
        // Stroke style makes the path draw as lines rather than as a filled shape.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(penStrokeWidth);
        mPaint.setColor(mPenColor);
        mPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mModeName == null) {
            // The cast requires the listener to be a ChineseHandWritingInputView; a null reply
            // leaves mModeName null, so the request repeats on the next draw.
            ChineseHandWritingInputView cinput = (ChineseHandWritingInputView)mOnWritingActionListener;
            mModeName = cinput.getHandWritingMode();
        }
        if (mModeName != null) {
            // Put the mode information to the center of the bottom area

            int tw = (int)(mTextPaint.measureText(mModeName));
            // ascent() is negative, so this is the text size shrunk by the space above the
            // baseline and grown by the descent; subtracting it from the height puts the baseline
            // that far above the bottom edge.
            int th = (int)(mTextPaint.getTextSize() + mTextPaint.ascent() + mTextPaint.descent());

            // rough estimation
            int x = (getWidth() - tw) / 2;
            int y = getHeight() - th;
            canvas.drawText(mModeName, x, y, mTextPaint);
        }
        // The path is drawn after the label so strokes appear on top of it.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        boolean fHandled = true;

        // Any action other than down, up and move is reported as not handled.
        switch (me.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Record the starting point right away:
            // if the user lifts the pen quickly, no MotionEvent.ACTION_MOVE is ever received
            mOnWritingActionListener.penDown(this);
            int tx = (int)me.getX();
            int ty = (int)me.getY();
            mPath.moveTo(tx, ty);
            mPoints.add(new Point(tx, ty));
            invalidate();
        }
        break;
        case MotionEvent.ACTION_UP: {
            // penUp gets the live list, which is cleared as soon as the call returns, so points
            // the listener keeps must be copied; the path is not reset, so earlier strokes stay
            // visible.
            mOnWritingActionListener.penUp(mPoints, this);
            mPoints.clear();
            invalidate();
        }
        break;

        case MotionEvent.ACTION_MOVE: {
            // The batched historical samples, then the event's own position; each one becomes both
            // a line segment of the path and a point of the current stroke.
            int n = me.getHistorySize();

            for (int i = 0; i <= n; ++i) {
                int tx = (int)(i < n ? me.getHistoricalX(i) : me.getX());
                int ty = (int)(i < n ? me.getHistoricalY(i) : me.getY());

                mPath.lineTo(tx, ty);
                mPoints.add(new Point(tx, ty));
            }
            invalidate();
        }
        break;
        default:
            fHandled = false;
            break;
        }

        if (fHandled) {
            return true;
        }
        return false;
    }

    public boolean isArcsEmpty() {
        /*
         * instead of checking the trace, checking the path is the empty is a more accurate and simple
         * way to decide this state at the UI level
         */
        return mPath.isEmpty();
    }

    public void clearArcs() {
        // Starting from an empty path, replays mPoints so a stroke still under the pen stays drawn
        // while all finished strokes are erased; with no stroke in progress the path stays empty
        // and isArcsEmpty becomes true.
        mPath.reset();

        // Redraw the stroke that is still in progress
        if (!mPoints.isEmpty()) {
            Iterator<Point> it = mPoints.iterator();
            if (it.hasNext()) {
                Point pt = it.next();
                mPath.moveTo(pt.x, pt.y);
            }

            while (it.hasNext()) {
                Point pt = it.next();
                mPath.lineTo(pt.x, pt.y);
            }
        }

        invalidate();
    }

    /**
     * Replaces the label and repaints; passing null makes onDraw ask the listener again.
     */
    public void setModeString(String strMode) {
        mModeName = strMode;
        invalidate();
    }
}
