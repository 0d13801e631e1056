/*
 * Builds the Chinese handwriting layout inside this container's two frames and wires its views
 * together. initViews runs the parent setup first. On its first call only, it inflates a writing
 * pad, a full-screen writing view and a keyboard input view. It adds the pad and the keyboard view
 * to their frames and points both writing views' action listeners at the keyboard input view.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * This class is responsible for containing the handwriting and handwriting input views.
 */
public class ChineseHandWritingContainerView extends HandWritingContainerView {

    public ChineseHandWritingContainerView(Context context) {
        // Delegates with no XML attributes.
        this(context, null);
    }

    /**
     * Constructs new object used to contain the chinese handwriting input views.
     * 
     * @param context the current context.
     * @param attrs Xml attributes for this view.
     */
    public ChineseHandWritingContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize the handwriting views.
     */
    public void initViews() {
        super.initViews();
        // A null frame reference marks the first call; later calls skip the block, so no child is
        // added to a frame twice.
        if (mHandwritingAreaFrame == null) {
            mHandwritingAreaFrame = (FrameLayout) findViewById(R.id.chinese_handwriting_area);
            mKeyboardAreadFrame = (FrameLayout) findViewById(R.id.chinese_handwriting_key_area);
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Each layout's root must be of the type it is cast to. Inflating with a null parent
            // gives detached views whose XML layout parameters are not applied, which is why
            // explicit MATCH_PARENT by WRAP_CONTENT parameters are supplied when they are added.
            mFullScreenHandwritingView = (ChineseHandWritingView) layoutInflater.inflate(
                    R.layout.chinese_full_screen_writing_view, null);
            mKeyboardInputView = 
                    (ChineseHandWritingInputView) layoutInflater.inflate(
                            R.layout.chinese_handwriting_input, null);
            mHandwritingPadView = (ChineseHandWritingView) layoutInflater.inflate(
                    R.layout.chinese_writing_view, null);

            mHandwritingAreaFrame.addView(mHandwritingPadView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            mKeyboardAreadFrame.addView(mKeyboardInputView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            mKeyboardInputView.setContainerView(this);
            mHandwritingPadView.setOnWritingActionListener(mKeyboardInputView);
            mFullScreenHandwritingView.setOnWritingActionListener(mKeyboardInputView);
            mKeyboardInputView.setHandWritingView(mHandwritingPadView);
        }
    }
}
