/*
 * Sets up the handwriting container for alphabetic input. It fills two frames from its layout with
 * an inflated writing pad and a key input view. It also creates a full-screen writing view, which
 * is not added to any frame here. Both writing views send their writing actions to the key input
 * view, which also gets a reference back to this container.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AlphaHandWritingContainerView extends HandWritingContainerView {

	public AlphaHandWritingContainerView(Context context) {
		this(context, null);
	}

	public AlphaHandWritingContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews() {

		super.initViews();

		// The null check makes setup run only once, so later initViews calls keep the existing
		// views instead of adding duplicate children to the frames.
		if (mHandwritingAreaFrame == null) {
			// Instantiate views
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHandwritingAreaFrame = (FrameLayout) findViewById(R.id.alpha_handwriting_area);
			mKeyboardAreadFrame = (FrameLayout) findViewById(R.id.alpha_handwriting_key_area);
			mHandwritingPadView = (AlphaHandWritingView) inflater.inflate(R.layout.alpha_writing_view, null);
			mKeyboardInputView = (AlphaHandWritingInputView) inflater.inflate(R.layout.alpha_handwriting_input, null);
			mFullScreenHandwritingView = (AlphaHandWritingView) inflater.inflate(R.layout.alpha_full_screen_writing_view,
					null);

			// Setup the views
			mHandwritingAreaFrame.addView(mHandwritingPadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mKeyboardAreadFrame.addView(mKeyboardInputView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mKeyboardInputView.setContainerView(this);

			mHandwritingPadView.setOnWritingActionListener(mKeyboardInputView);
			mFullScreenHandwritingView.setOnWritingActionListener(mKeyboardInputView);

		}
	}

}
