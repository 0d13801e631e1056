/*
 * The candidate bar: draws the suggestions in one row (minimized, scrolled sideways) or wrapped
 * over several rows (maximized), highlights the selected word, moves the selection for D-pad keys
 * and reports a touched or chosen word to its OnWordSelectActionListener. Word positions are laid
 * out in onDraw, which callers also run with a null canvas to lay out without drawing.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CandidatesListView extends View {

    /**
     * The source argument lets one listener tell which list a word came from. ChineseInputView
     * uses it to separate spellings from candidates.
     */
    public interface OnWordSelectActionListener {
        void selectWord(int index, CharSequence word, View source);
    }

    /**
     * Caps the list so the position arrays below always have room; setSuggestions truncates to
     * this count.
     */
    private static final int MAX_SUGGESTIONS = 64;
    /**
     * Padding on each side of a word, so each word's slot is its text width plus 20.
     */
    private static final int X_GAP = 10;

    protected List<CharSequence> mSuggestions = new ArrayList<CharSequence>();
    protected int mSelectedIndex;
    /**
     * Set only while a touch is over a word. A non-null value on ACTION_UP reports that word.
     */
    protected CharSequence mSelectedString;
    /**
     * Word positions in content coordinates, filled by onDraw; valid only for indices below the
     * suggestion count.
     */
    protected int[] mWordX = new int[MAX_SUGGESTIONS];
    protected int[] mWordY = new int[MAX_SUGGESTIONS];
    protected int[] mWordWidth = new int[MAX_SUGGESTIONS];
    /**
     * -1 means no touch is in progress.
     */
    protected int mTouchX = -1;
    protected TextView mPreviewText;
    /**
     * Rows the words need when wrapped at the view's width; onDraw keeps it at least 1.
     */
    protected int mMaxCandidateRow = 1;
    /**
     * Caps how many rows a maximized list takes in onMeasure.
     */
    public int maxExpandLine = 3;
    protected OnWordSelectActionListener mOnWordSelectActionListener;
    protected WordListViewContainer m_wlvc;
    protected SpellPhraseViewContainer m_spvc;

    private boolean mShowingNextPrediction;
    private boolean mHighlightEnabled = true;
    private boolean mMaximized;
    private int mTotalWidth;
    private final Paint mPaint = new Paint();
    private final int mColorNormal;
    private final int mColorRecommended;
    private final int mColorOther;
    private final int mLineHeight;

    public CandidatesListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidatesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Missing attributes fall back to black, blue and grey, and to a 20sp text size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WordListView, defStyle, 0);
        mColorNormal = a.getColor(R.styleable.WordListView_candidateNormal, 0xff000000);
        mColorRecommended = a.getColor(R.styleable.WordListView_candidateRecommended, 0xff0000c0);
        mColorOther = a.getColor(R.styleable.WordListView_candidateOther, 0xff606060);
        mPaint.setTextSize(a.getDimension(R.styleable.WordListView_textSize,
                20 * context.getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        mPaint.setAntiAlias(true);
        // Each row is twice the text size. For example, 20sp at a scaled density of 2 gives 40px
        // text and 80px rows.
        mLineHeight = (int) (mPaint.getTextSize() * 2);
        mPreviewText = new TextView(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public void setOnWordSelectActionListener(OnWordSelectActionListener listener) {
        mOnWordSelectActionListener = listener;
    }

    public void setWordListViewContainer(WordListViewContainer wlvc) {
        m_wlvc = wlvc;
    }

    public void setWordListViewContainer(SpellPhraseViewContainer spvc) {
        m_spvc = spvc;
    }

    /**
     * Shows the list (null clears it) with defaultIndex selected; isNextPrediction tells that the
     * words predict the next word rather than complete the typed keys.
     */
    public void setSuggestions(List<CharSequence> suggestions, boolean isNextPrediction, int defaultIndex) {
        // A new list is built, so later changes to the caller's list do not show. null leaves it
        // empty.
        mSuggestions = new ArrayList<CharSequence>();
        if (suggestions != null) {
            mSuggestions.addAll(suggestions.subList(0, Math.min(suggestions.size(), MAX_SUGGESTIONS)));
        }
        mShowingNextPrediction = isNextPrediction;
        // The default is clamped into range. With 5 words, 9 gives 4 and -2 gives 0; an empty list
        // gives 0.
        mSelectedIndex = mSuggestions.isEmpty() ? 0 : Math.max(0, Math.min(defaultIndex, mSuggestions.size() - 1));
        mSelectedString = null;
        mTouchX = -1;
        mHighlightEnabled = true;
        scrollTo(0, 0);
        // Lays the words out at once, so selection and scrolling work before the next real draw.
        // requestLayout follows because the row count can change the height.
        onDraw(null);
        requestLayout();
        invalidate();
    }

    public void clear() {
        mSuggestions = new ArrayList<CharSequence>();
        mSelectedIndex = 0;
        mSelectedString = null;
        mTouchX = -1;
        // Unlike setSuggestions, this does not relayout; the row count is just reset to one.
        mMaxCandidateRow = 1;
        scrollTo(0, 0);
        invalidate();
    }

    public int wordCount() {
        return mSuggestions.size();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public CharSequence getCurrentHighlighted() {
        // null when highlighting is off or the list is empty.
        return mHighlightEnabled && mSelectedIndex < mSuggestions.size() ? mSuggestions.get(mSelectedIndex) : null;
    }

    public boolean isShowingNextCandidatesPrediction() {
        return mShowingNextPrediction;
    }

    public void enableHighlight() {
        mHighlightEnabled = true;
        invalidate();
    }

    public void disableHighlight() {
        mHighlightEnabled = false;
        invalidate();
    }

    public boolean isEnableHighlight() {
        return mHighlightEnabled;
    }

    public void removeHighlight() {
        mTouchX = -1;
        invalidate();
    }

    public void Minimize() {
        // The new layout takes effect at the next onDraw, which places words on one line or wraps
        // them.
        mMaximized = false;
        scrollTo(0, 0);
        invalidate();
    }

    public void Maximize() {
        mMaximized = true;
        scrollTo(0, 0);
        invalidate();
    }

    /** Moves the selection one word right (or left), scrolling it into view. */
    public void moveSelectedIndex(boolean right) {
        if (mSuggestions.isEmpty()) {
            return;
        }
        // Stops at the first and last word rather than wrapping around.
        mSelectedIndex = right ? Math.min(mSelectedIndex + 1, mSuggestions.size() - 1) : Math.max(mSelectedIndex - 1, 0);
        mHighlightEnabled = true;
        scrollToWord(mSelectedIndex);
        invalidate();
    }

    /** Moves the selection to the first word of the previous row; toFirst keeps column 0. */
    public void upToPreviousRow(boolean toFirst) {
        // In the first row the selection moves only when toFirst is set, and then goes to word 0.
        int row = rowOf(mSelectedIndex);
        if (row > 0) {
            mSelectedIndex = firstOfRow(row - 1);
        } else if (toFirst) {
            mSelectedIndex = 0;
        }
        invalidate();
    }

    public void downToNextRow() {
        int row = rowOf(mSelectedIndex);
        // A row past the last one counted by onDraw is ignored.
        if (row + 1 < mMaxCandidateRow) {
            mSelectedIndex = firstOfRow(row + 1);
        }
        invalidate();
    }

    /** Reports the selected word to the listener. */
    public void selectActiveWord() {
        // Does nothing on an empty list or without a listener.
        if (mSelectedIndex < mSuggestions.size() && mOnWordSelectActionListener != null) {
            mOnWordSelectActionListener.selectWord(mSelectedIndex, mSuggestions.get(mSelectedIndex), this);
        }
    }

    private int rowOf(int index) {
        // Rows come from each word's y. Minimized, every y is 0, so this gives row 0.
        return index < mSuggestions.size() ? mWordY[index] / mLineHeight : 0;
    }

    private int firstOfRow(int row) {
        // A linear scan for the first word at that row's y. It gives 0 when no word is on the row.
        for (int i = 0; i < mSuggestions.size(); i++) {
            if (mWordY[i] / mLineHeight == row) {
                return i;
            }
        }
        return 0;
    }

    protected void updateScrollPosition(int targetX) {
        // Clamped so the view never scrolls past either end. With 360px of words in a 300px view,
        // x stays within 0 to 60; shorter content stays at 0.
        scrollTo(Math.max(0, Math.min(targetX, mTotalWidth - getWidth())), getScrollY());
        invalidate();
    }

    private void scrollToWord(int index) {
        int width = getWidth();
        // Skipped before the first layout and when maximized, because maximized words wrap within
        // the view's width.
        if (width == 0 || mMaximized) {
            return;
        }
        // Scrolls just far enough to show the whole word on whichever side it is cut off.
        if (mWordX[index] < getScrollX()) {
            updateScrollPosition(mWordX[index]);
        } else if (mWordX[index] + mWordWidth[index] > getScrollX() + width) {
            updateScrollPosition(mWordX[index] + mWordWidth[index] - width);
        }
    }

    @Override
    public int computeHorizontalScrollRange() {
        return mTotalWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Minimized is always one row. Maximized shows the wrapped rows up to maxExpandLine; for
        // example, 5 rows with a limit of 3 gives 3 rows' height.
        int rows = mMaximized ? Math.min(mMaxCandidateRow, maxExpandLine) : 1;
        setMeasuredDimension(resolveSize(50, widthMeasureSpec), resolveSize(rows * mLineHeight, heightMeasureSpec));
    }

    /** Lays the words out (wrapping at the view's width) and, given a canvas, draws them. */
    @Override
    public void onDraw(Canvas canvas) {
        // A null canvas only recomputes positions, row count and total width, which is how
        // setSuggestions and other callers lay out ahead of drawing.
        if (canvas != null) {
            super.onDraw(canvas);
        }
        int width = getWidth();
        int x = 0;
        int rowX = 0;
        int row = 0;
        for (int i = 0; i < mSuggestions.size(); i++) {
            CharSequence word = mSuggestions.get(i);
            int wordWidth = (int) mPaint.measureText(word, 0, word.length()) + X_GAP * 2;
            // rows count the lines the words would take wrapped; minimized, they stay on one line
            if (width > 0 && rowX > 0 && rowX + wordWidth > width) {
                row++;
                rowX = 0;
            }
            // Maximized uses the x within the row; minimized uses the running total. Three 120px
            // words in a 300px view sit at 0, 120 and 0 on rows 0, 0 and 1 maximized, or at 0, 120
            // and 240 on one line.
            mWordX[i] = mMaximized ? rowX : x;
            mWordY[i] = (mMaximized ? row : 0) * mLineHeight;
            mWordWidth[i] = wordWidth;
            rowX += wordWidth;
            x += wordWidth;
            if (canvas != null) {
                boolean selected = mHighlightEnabled && i == mSelectedIndex;
                // Blue and bold mark the highlighted word; grey marks next-word predictions.
                mPaint.setColor(selected ? mColorRecommended : (mShowingNextPrediction ? mColorOther : mColorNormal));
                mPaint.setFakeBoldText(selected);
                // Since ascent is negative, this baseline centres the text vertically in its row.
                canvas.drawText(word, 0, word.length(), mWordX[i] + X_GAP,
                        mWordY[i] + (mLineHeight - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
            }
        }
        // Counted the same whether or not maximized, so onMeasure knows the wrapped height before
        // switching.
        mMaxCandidateRow = Math.max(1, row + 1);
        // Minimized, the scroll range is the whole line; maximized, it is just the view's width.
        mTotalWidth = mMaximized ? width : x;
    }

    /** The index of the word at (x, y) of the view's content, or -1. */
    private int wordAt(int x, int y) {
        // The first word whose slot and row contain the point; -1 if none does.
        for (int i = 0; i < mSuggestions.size(); i++) {
            if (x >= mWordX[i] && x < mWordX[i] + mWordWidth[i] && y >= mWordY[i] && y < mWordY[i] + mLineHeight) {
                return i;
            }
        }
        return -1;
    }

    protected void touchWord(int pos, CharSequence string) {
        mSelectedIndex = pos;
        mSelectedString = string;
    }

    protected void trySelect() {
        if (mSelectedString != null && mOnWordSelectActionListener != null) {
            mOnWordSelectActionListener.selectWord(mSelectedIndex, mSelectedString, this);
        }
        removeHighlight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The scroll offset is added so the touch is matched against content coordinates.
        int x = (int) me.getX() + getScrollX();
        int y = (int) me.getY() + getScrollY();
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouchX = x;
                int index = wordAt(x, y);
                // Cleared before the test, so sliding off all words cancels the pending selection.
                mSelectedString = null;
                if (index >= 0) {
                    touchWord(index, mSuggestions.get(index));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Reports the word under the last down or move, then drops the touch highlight.
                trySelect();
                mSelectedString = null;
                break;
        }
        // Every touch is consumed.
        return true;
    }
}
