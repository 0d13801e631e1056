/*
 * Base of the writing pads (AlphaHandWritingView, ChineseHandWritingView): a view that reports
 * pen down and each finished stroke, as its list of points, to its OnWritingActionListener, the
 * handwriting input view that feeds the recognizer.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class HandWritingView extends View {

    public interface OnWritingActionListener {
        void penDown(View src);
        void penUp(List<Point> arc, View src);
    }

    protected OnWritingActionListener mOnWritingActionListener;

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnWritingActionListener(OnWritingActionListener listener) {
        mOnWritingActionListener = listener;
    }

    /** Forgets the strokes drawn so far; pads that keep their strokes override it. */
    public void clearArcs() {
        invalidate();
    }
}
