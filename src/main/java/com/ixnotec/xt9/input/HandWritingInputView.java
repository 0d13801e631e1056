/*
 * Base of the handwriting input views (Latin and Chinese). It holds the keyboard shown under the
 * writing pad, the candidate list and the inline composition that shows the recognizer's first
 * candidate in the field until it is accepted or cleared. The container view switches it between
 * the inline pad and the full-screen pad through setHandWritingView. Recognition runs a set delay
 * after the last pen-up (mDelayRecognizeHandler), or at once when a key asks for it; each view's
 * performDelayRecognition queues it on its own recognizer.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputConnection;

public abstract class HandWritingInputView extends InputView implements
        HandWritingView.OnWritingActionListener,
        WriteRecognizerListener.OnWriteRecognizerListener,
        CandidatesListView.OnWordSelectActionListener {

    /**
     * The text shown inline (composing) in the field; committing or clearing it empties it.
     */
    protected class Composition {
        private InputConnection mInputConnection;
        private CharSequence mInline = "";

        public void setInputConnection(InputConnection ic) {
            mInputConnection = ic;
            mInline = "";
        }

        public int length() {
            return mInline.length();
        }

        public void showInline(CharSequence text) {
            mInline = text == null ? "" : text;
            if (mInputConnection != null) {
                mInputConnection.setComposingText(mInline, 1);
            }
        }

        public void clearCurrentInline() {
            if (mInline.length() > 0 && mInputConnection != null) {
                mInputConnection.setComposingText("", 1);
                mInputConnection.finishComposingText();
            }
            mInline = "";
        }

        public void acceptCurrentInline() {
            if (mInline.length() > 0 && mInputConnection != null) {
                mInputConnection.finishComposingText();
            }
            mInline = "";
        }

        public void insertText(CharSequence text) {
            if (mInputConnection != null) {
                mInputConnection.commitText(text, 1);
            }
        }

        public CharSequence getTextBeforeCursor(int n, int flags) {
            return mInputConnection == null ? null : mInputConnection.getTextBeforeCursor(n, flags);
        }
    }

    protected Composition mComposition = new Composition();

    /**
     * True between startInput and finishInput.
     */
    protected boolean mStarted;

    protected WordListViewContainer mWordListViewContainer;

    protected CandidatesListView mWordListView;

    private HandWritingContainerView mContainerView;

    public HandWritingInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HandWritingInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setContainerView(HandWritingContainerView containerView) {
        mContainerView = containerView;
    }

    public HandWritingContainerView getContainerView() {
        return mContainerView;
    }

    /**
     * Called by the container with the pad that now takes the pen input.
     */
    public abstract void setHandWritingView(HandWritingView view);

    @Override
    public View createCandidatesView() {
        if (mWordListViewContainer == null) {
            mWordListViewContainer = (WordListViewContainer) mIme.getLayoutInflater().inflate(
                    R.layout.candidates, null);
            mWordListViewContainer.initViews();
            mWordListView = (CandidatesListView) mWordListViewContainer.findViewById(R.id.candidates);
        }
        mWordListView.setOnWordSelectActionListener(this);
        return mWordListViewContainer;
    }

    @Override
    public void startInput(InputFieldInfo inputFieldInfo, boolean restarting) {
        super.startInput(inputFieldInfo, restarting);
        mComposition.setInputConnection(getCurrentInputConnection());
        mStarted = true;
        showHandWritingView(false);
    }

    @Override
    public void finishInput() {
        super.finishInput();
        mStarted = false;
        if (mContainerView != null) {
            mContainerView.hideFullScreenHandWritingFrame();
        }
    }

    @Override
    public void handleClose() {
        super.handleClose();
        if (mContainerView != null) {
            mContainerView.hideFullScreenHandWritingFrame();
        }
    }

    private InputMethods.FullScreenHandwritingState getFullScreenState() {
        InputMethods.InputMode mode = mCurrentInputLanguage == null ? null
                : mCurrentInputLanguage.getCurrentInputMode();
        if (mode instanceof InputMethods.AlphaHandwritingInputMode) {
            return ((InputMethods.AlphaHandwritingInputMode) mode).mFullScreenHandwritingState;
        }
        if (mode instanceof InputMethods.ChineseHandwritingInputMode) {
            return ((InputMethods.ChineseHandwritingInputMode) mode).mFullScreenHandwritingState;
        }
        return null;
    }

    public boolean isFullScreenHandWritingView() {
        InputMethods.FullScreenHandwritingState state = getFullScreenState();
        return state != null && state.isUseInFullScreenMode();
    }

    /**
     * Flips the stored full-screen choice of the current mode and returns the new one.
     */
    public boolean toggleFullScreenHandWritingView() {
        InputMethods.FullScreenHandwritingState state = getFullScreenState();
        if (state == null) {
            return false;
        }
        boolean fullScreen = !state.isUseInFullScreenMode();
        state.setUseInFullScreenMode(fullScreen);
        return fullScreen;
    }

    /**
     * Puts the pad of the stored choice in place; the full-screen pad is shown over the window
     * when show is true and the view is laid out.
     */
    public void showHandWritingView(boolean show) {
        if (mContainerView == null) {
            return;
        }
        if (isFullScreenHandWritingView()) {
            mContainerView.setFullScreenHandWritingFrame();
            View root = getRootView();
            if (show && getWindowToken() != null && root.getHeight() > getHeight()) {
                mContainerView.showFullScreenHandWritingFrame(0, 0, root.getWidth(),
                        root.getHeight() - getHeight());
            }
        } else {
            mContainerView.setNormalHandScreenWritingFrame();
        }
    }

    /**
     * Message code for mDelayRecognizeHandler; while such a message is queued, strokes are waiting
     * for auto recognition, which isPendingRecognizeMessage tests.
     */
    static final int MSG_DELAY_RECOGNIZER = 1;

    /**
     * Queues recognition of the strokes written so far on this view's recognizer.
     */
    protected abstract void performDelayRecognition();

    protected void removeDelayRecognitionMsg() {
        mDelayRecognizeHandler.removeMessages(MSG_DELAY_RECOGNIZER);
    }

    /**
     * True while strokes await auto recognition, that is, between a pen-up and the delay running
     * out.
     */
    protected boolean isPendingRecognizeMessage() {
        return mDelayRecognizeHandler.hasMessages(MSG_DELAY_RECOGNIZER);
    }

    protected void processPendingRecognizing() {

        // The delay message is removed before recognizing now, so the same strokes are not queued
        // for recognition a second time when it would have fired.
        mDelayRecognizeHandler.removeMessages(MSG_DELAY_RECOGNIZER);
        performDelayRecognition();
    }

    /**
     * Posts delayed recognition on the creating thread; only MSG_DELAY_RECOGNIZER is handled here.
     */
    Handler mDelayRecognizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DELAY_RECOGNIZER:
                    performDelayRecognition();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
