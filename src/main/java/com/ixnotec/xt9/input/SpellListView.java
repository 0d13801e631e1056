/*
 * A candidate list that selects a word by touch. touchWord records the touched position and text.
 * trySelect passes them to the word-select listener and then scrolls that position into view.
 * clear resets the touched index and the arrow widths. The container reports arrow widths through
 * setArrowWidth, and scrollToSelection adds the left width as an offset so a word lying under the
 * left arrow is not counted as visible.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class SpellListView extends CandidatesListView
{
    /**
     * Messages with what 1 only hide the preview text. Messages with what 2 also remove the touch
     * highlight, but only while mTouchX is not -1. Any other code is ignored.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                // hide the preview text
                case 1:
                    mPreviewText.setVisibility(View.GONE);
                    break;

                // hide the preview text and drop the touch highlight
                case 2:
                    mPreviewText.setVisibility(View.GONE);
                    if (mTouchX != -1)
                        removeHighlight();
                    break;
            }
        }
    };

    /**
     * -1 means no word is touched; trySelect scrolls only when this is 0 or more.
     */
    int mTouchedIndex = -1;

    private int mLeftArrowWidth = 0;
    private int mRightArrowWidth = 0;

    public SpellListView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void touchWord(int pos, CharSequence string)
    {
        mTouchedIndex = pos;
        mSelectedString = string;
    }

    @Override
    protected void trySelect()
    {
        if (mSelectedString != null)
        {
            mOnWordSelectActionListener.selectWord(mTouchedIndex, mSelectedString, this);
        }
        if (mTouchedIndex >= 0)
        {
            mSelectedIndex = mTouchedIndex;
            scrollToSelection();
        }
    }

    @Override
    public void clear ()
    {
        super.clear();
        mTouchedIndex = -1;
        mLeftArrowWidth = 0;
        mRightArrowWidth =0;
    }

    public int getListSize()
    {
        return mSuggestions.size();
    }

    public void setArrowWidth(int leftWidth, int rightWidth)
    {
        mLeftArrowWidth = leftWidth;
        mRightArrowWidth = rightWidth;
    }

    public void scrollToSelection ()
    {
        int width = getWidth();
        // left is the selected word's position on screen, shifted by the left arrow width.
        // Example: a word at 300 with scroll 200 and left arrow 40 gives left 140.
        int left = mWordX[mSelectedIndex] - getScrollX() + mLeftArrowWidth;
        int right = left + mWordWidth[mSelectedIndex];

        // A width of 0 means the view has not been measured yet, so no scroll is attempted.
        if (width != 0)
        {
            if (left < mLeftArrowWidth)
            {
                updateScrollPosition(mWordX[mSelectedIndex]);
            }
            else if (right > width + mLeftArrowWidth)
            {
                if(mLeftArrowWidth == 0)
                updateScrollPosition(getScrollX() + right - width + mRightArrowWidth);
                else
                updateScrollPosition(getScrollX() + right - width - mLeftArrowWidth);
            }
        }
    }

    @Override
    public void setWordListViewContainer (SpellPhraseViewContainer spvc)
    {
        m_spvc = spvc;
    }
}
