/*
 * A layout that switches handwriting input between an inline pad frame and a full-screen popup.
 * Each switch tells the keyboard input view which handwriting view to feed. The fields are
 * protected and are expected to be filled in by initViews, which is empty here.
 * setFullScreenHandWritingFrame creates the popup, so it must run before
 * showFullScreenHandWritingFrame can display anything.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class HandWritingContainerView extends LinearLayout {

	protected FrameLayout mHandwritingAreaFrame;
	protected FrameLayout mKeyboardAreadFrame;
	protected HandWritingInputView mKeyboardInputView;
	protected HandWritingView mFullScreenHandwritingView;
	protected HandWritingView mHandwritingPadView;
	protected PopupWindow mFullScreenHandWritingPopup;

	public HandWritingContainerView(Context context) {
		this(context, null);
	}

	public HandWritingContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hook that fills in the views. getInputView calls it when the input view is still null.
	 */
	public void initViews(){

	}

    public void setFullScreenHandWritingFrame() {
        mKeyboardInputView.setHandWritingView(mFullScreenHandwritingView);
        // Hides the inline pad frame. The popup is created on first use and then reused on later
        // switches.
        mHandwritingAreaFrame.setVisibility(View.GONE);
        if (mFullScreenHandWritingPopup == null) {
            mFullScreenHandWritingPopup = new PopupWindow(mFullScreenHandwritingView);
            mFullScreenHandWritingPopup.setAnimationStyle(R.style.Animation_Popup);
        }
    }

    public void setNormalHandScreenWritingFrame() {
        mKeyboardInputView.setHandWritingView(mHandwritingPadView);
        // Dismisses the popup before showing the inline frame, so both are never visible at once.
        hideFullScreenHandWritingFrame();
        mHandwritingAreaFrame.setVisibility(View.VISIBLE);
    }


    public void hideFullScreenHandWritingFrame() {
        if (mFullScreenHandWritingPopup != null && mFullScreenHandWritingPopup.isShowing()) {
            mFullScreenHandWritingPopup.dismiss();
        }
    }

	public void showFullScreenHandWritingFrame(int x, int y, int w, int h) {
		// Does nothing if the popup was never created or is already showing. Otherwise it sizes
		// the popup to w by h and shows it at (x, y) in the window of the keyboard input view.
		if (mFullScreenHandWritingPopup != null && !mFullScreenHandWritingPopup.isShowing()) {
			mFullScreenHandwritingView.measure(w, h);
			mFullScreenHandWritingPopup.update(0, 0, w, h);
			mFullScreenHandWritingPopup.showAtLocation(mKeyboardInputView,
					Gravity.NO_GRAVITY, x, y);
		}
	}

	public InputView getInputView() {
		if (mKeyboardInputView == null)
			initViews();

		// Returns null if initViews did not set the input view.
		return mKeyboardInputView != null ? mKeyboardInputView : null;
	}
}
