/*
 * Drives Latin handwriting input, the counterpart of ChineseHandWritingInputView for WriteAlpha.
 * Pen strokes are queued to the recognizer, and recognition runs a set delay after the last
 * pen-up unless a key press or a new character forces it sooner. Recognizer events are reposted
 * to mHandler so that the candidates, characters, text and instant gestures reach the field on the
 * thread that built this view. The field's type picks the recognition categories and the mode of
 * the key pad under the writing pad.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Engine events are not applied when they arrive: onHandleWriteEvent turns each into one of the
 * four mHandler messages below. The field is changed only when mHandler runs them.
 */
public class AlphaHandWritingInputView extends HandWritingInputView {

    /**
     * Message codes for mHandler, one for each recognizer event kind that onHandleWriteEvent
     * passes on. removeAllPendingMsg drops all four together.
     */
    private static final int MSG_HANDLE_SUGGESTION_CANDIDATES = 2;

    private static final int MSG_HANDLE_CHAR = 3;

    private static final int MSG_HANDLE_TEXT = 4;

    private static final int MSG_HANDLE_INSTANT_GESTURE = 5;

    /**
     * One settings object is reused for every input. startInput sets its categories and
     * recognition delay, and penDown updates its width and height from the pad being written on.
     */
    private WriteAlphaSettings mWriteAlphaSettings;

    /**
     * Null before create and after destroy. create tests it, so a second create keeps the engine
     * it already has.
     */
    private WriteAlpha mWriteAlpha;

    /**
     * The pad whose strokes are being recognized. penDown replaces it when a stroke starts on
     * another pad, and clearArcs wipes its drawn strokes.
     */
    private AlphaHandWritingView mCurrentWritingPad;

    /**
     * Candidates of the latest recognition; when non-empty, the first is shown inline and not yet
     * committed.
     */
    private List<CharSequence> mRecognitionCandidates;

    public AlphaHandWritingInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlphaHandWritingInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void create(IME ime) {
        super.create(ime);
        // Only the first create builds and starts the engine and registers the key listener.
        if (mWriteAlpha == null) {
            mWriteAlphaSettings = new WriteAlphaSettings();
            mWriteAlpha = new WriteAlpha(ime.getDatabaseConfigFile());
            mWriteAlpha.create();
            setOnKeyboardActionListener(ime);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releasing the engine and nulling it lets a later create build a fresh one.
        mWriteAlpha.destroy();
        mWriteAlpha = null;
        mCurrentWritingPad = null;
    }

    @Override
    public void startInput(InputFieldInfo inputFieldInfo, boolean restarting) {
        super.startInput(inputFieldInfo, restarting);
        // Drops an uncommitted word left over from the previous field before the new categories
        // take effect.
        cancelCurrentDefaultWord();
        setCandidatesViewShown(true);
        // Paired with removeRecognizeListener in finishInput, so events reach this view only
        // between start and finish.
        mWriteAlpha.addRecognizeListener(this);

        // The key pad mode stays normal unless the field type chooses another. For example, an
        // email field gives mode_email and email-only categories.
        int mode = R.id.mode_normal;
        // The tests run in order and the first match wins, so a field that is both a number and a
        // phone field gets digits and symbols only.
        if (inputFieldInfo.isDateTimeField() || inputFieldInfo.isNumberField()) {
            mWriteAlphaSettings.setDigitsAndSymbolsCategoryOnly();
        } else if (inputFieldInfo.isPhoneNumberField()) {
            mWriteAlphaSettings.addPhoneNumberCategoryOnly();
        } else if (inputFieldInfo.isEmailAddressField()) {
            mWriteAlphaSettings.addEmailCategoryOnly();
            mode = R.id.mode_email;
        } else if (inputFieldInfo.isURLField()) {
            mWriteAlphaSettings.addUrlCategoryOnly();
            mode = R.id.mode_url;
        } else {
            mWriteAlphaSettings.addTextCategory(mCurrentInputLanguage);
            if (inputFieldInfo.isShortMessageField()) {
                mode = R.id.mode_im;
            }
        }
        // The key pad is rebuilt on every start, because its layout and IME action depend on this
        // field's mode and options.
        XT9Keyboard keyboard = new XT9Keyboard(mIme, R.xml.alpha_handwriting_key_pad, mode);
        keyboard.setImeOptions(getResources(), mode, inputFieldInfo.getImeOptions(), false);
        setKeyboard(keyboard);

        SharedPreferences sp = Settings.getPreferences(getContext());
        // penUp uses this value in milliseconds as the wait before recognizing. 750 is the
        // fallback passed with the preference key.
        mWriteAlphaSettings.mRecognizeDelay = XT9SeekBarPreference.getAutoDelay(sp, "auto_recpgnize_delay", 750);
        // The engine is started only after the categories and delay for this field are set.
        mWriteAlpha.start(mWriteAlphaSettings, mCurrentInputLanguage.mLanguageId);
        clearArcs();
    }

    @Override
    public void finishInput() {
        super.finishInput();
        // Queued events are dropped first, so no late candidate or character reaches a field that
        // has finished.
        removeAllPendingMsg();
        mWriteAlpha.removeRecognizeListener(this);
        mWriteAlpha.finish();
        mRecognitionCandidates = null;
        clearArcs();
    }

    @Override
    public void handleClose() {
        super.handleClose();
        // Unlike finishInput, closing commits the shown word to the field before the pending
        // events are dropped.
        flushCurrentActiveWord();
        removeAllPendingMsg();
        mWriteAlpha.finish();
    }

    @Override
    public void handleCharKey(int primaryCode, int[] keyCodes) {
        // A recognition still waiting on its delay is forced first, so the written character is
        // queued before the key's character.
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
        }
        // The key goes to the recognizer queue, not straight to the field, so it keeps its order
        // behind any forced recognition.
        mWriteAlpha.queueChar((char) primaryCode);
    }

    @Override
    public void onText(CharSequence text) {
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
        }
        mWriteAlpha.queueText(text);
    }

    @Override
    protected boolean handleSpace(boolean quickPressed, int repeatedCount) {
        // Three cases. A pending recognition is forced and the space queued behind it. A shown
        // candidate also routes the space through the recognizer. Otherwise the current word is
        // committed and a space sent directly.
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
            mWriteAlpha.queueChar(' ');
        } else if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWriteAlpha.queueChar(' ');
        } else {
            handleSpace();
        }
        return true;
    }

    /**
     * Commits any shown word before the space, so the space follows the word in the field.
     */
    private void handleSpace() {
        acceptCurrentDefaultWord();
        sendSpace();
    }

    @Override
    protected boolean handleBackspace(int repeatedCount) {
        // Same three cases as handleSpace: after a forced recognition, or with candidates shown,
        // the backspace is queued to the recognizer.
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
            mWriteAlpha.queueChar('\b');
        } else if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWriteAlpha.queueChar('\b');
        } else {
            handleBackspace();
        }
        return true;
    }

    /**
     * A shown inline word absorbs the backspace. Only when none was cleared is a character deleted
     * from the field.
     */
    private boolean handleBackspace() {
        if (!cancelCurrentDefaultWord()) {
            mIme.sendBackspace(0);
        }
        return true;
    }

    @Override
    public void flushCurrentActiveWord() {
        mComposition.acceptCurrentInline();
        clearArcs();
        mRecognitionCandidates = null;
    }

    private boolean cancelCurrentDefaultWord() {
        // Returns whether an inline word was removed. Nothing is cleared when the candidate list
        // view is absent.
        if (mComposition.length() > 0 && mWordListView != null) {
            mComposition.clearCurrentInline();
            mRecognitionCandidates = null;
            mWordListView.setSuggestions(null, false, 0);
            return true;
        }
        return false;
    }

    private void acceptCurrentDefaultWord() {
        // With candidates shown, the highlighted one is reported to the list's listener before the
        // inline text is accepted.
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWordListView.selectActiveWord();
        }
        mComposition.acceptCurrentInline();
        clearArcs();
        mRecognitionCandidates = null;
    }

    private void updateCandidatesList() {
        // Events that arrive after input stopped only drop the candidates and touch no views.
        if (!mStarted) {
            mRecognitionCandidates = null;
            return;
        }
        setCandidatesViewShown(true);
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWordListView.setSuggestions(mRecognitionCandidates, false, 0);
            // The first candidate is shown inline, uncommitted, until a space, key, new stroke or
            // selection settles it.
            mComposition.showInline(mRecognitionCandidates.get(0));
        } else {
            mWordListView.setSuggestions(null, false, 0);
        }
        // onDraw with a null canvas lays the words out, so the container can measure the new rows
        // before it relayouts.
        mWordListView.onDraw(null);
        mWordListViewContainer.requestLayout();
        mWordListViewContainer.invalidate();
    }

    @Override
    public void setHandWritingView(HandWritingView view) {
        // Switching pads drops the uncommitted word and the strokes drawn on the old pad.
        if (mComposition.length() > 0) {
            mComposition.clearCurrentInline();
        }
        clearArcs();
        mCurrentWritingPad = (AlphaHandWritingView) view;
    }

    @Override
    public void penDown(View src) {
        dismissPopupKeyboard();
        // Cancelling the timer makes recognition wait for the delay after the last pen-up. With
        // 750 ms and pen-ups at 0 and 400 ms, recognition runs at 1150 ms.
        removeDelayRecognitionMsg();
        // Settings are resent only when the pad or its size changes, because stroke points are
        // relative to that pad.
        if (mCurrentWritingPad != src || mWriteAlphaSettings.mWidth != src.getWidth()
                || mWriteAlphaSettings.mHeight != src.getHeight()) {
            mCurrentWritingPad = (AlphaHandWritingView) src;
            mWriteAlphaSettings.mWidth = src.getWidth();
            mWriteAlphaSettings.mHeight = src.getHeight();
            mWriteAlpha.changeSettings(mWriteAlphaSettings);
        }
        // Starting a new word commits the shown candidate.
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWordListView.selectActiveWord();
            mRecognitionCandidates = null;
        }
    }

    @Override
    public void penUp(List<Point> arc, View src) {
        // The stroke is queued now, and recognition is scheduled for when the delay elapses
        // without a new penDown.
        mWriteAlpha.queueAddArcs(arc, null, null);
        mDelayRecognizeHandler.sendEmptyMessageDelayed(MSG_DELAY_RECOGNIZER, mWriteAlphaSettings.mRecognizeDelay);
    }

    @Override
    public void selectWord(int index, CharSequence word, View source) {
        // The chosen word replaces the inline one and is committed. The engine is told which index
        // was picked.
        mComposition.clearCurrentInline();
        mComposition.insertText(word);
        mWriteAlpha.noteSelectedCandidate(index);
        mRecognitionCandidates = null;
        updateCandidatesList();
    }

    @Override
    public void onHandleWriteEvent(WriteRecognizerListener.WriteEvent event) {
        int what;
        // Event types 1 to 4 map to the candidate, character, text and gesture messages. Any other
        // type is ignored.
        switch (event.mType) {
            case 1:
                what = MSG_HANDLE_SUGGESTION_CANDIDATES;
                break;
            case 2:
                what = MSG_HANDLE_CHAR;
                break;
            case 3:
                what = MSG_HANDLE_TEXT;
                break;
            case 4:
                what = MSG_HANDLE_INSTANT_GESTURE;
                break;
            default:
                return;
        }
        // Reposting with a 5 ms delay puts the event on mHandler's thread. It also lets
        // removeAllPendingMsg cancel it.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, event), 5);
    }

    /**
     * Constructed without a Looper, so it runs on the looper of the thread that creates this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_TEXT:
                    // The shown word is committed before the recognized text, so the text follows
                    // it.
                    acceptCurrentDefaultWord();
                    mComposition.insertText(((WriteRecognizerListener.TextWriteEvent) msg.obj).mText);
                    break;
                case MSG_HANDLE_CHAR:
                    handleChar(((WriteRecognizerListener.CharWriteEvent) msg.obj).mChar);
                    break;
                case MSG_HANDLE_SUGGESTION_CANDIDATES:
                    // New candidates replace the old ones, and the strokes that produced them are
                    // wiped from the pad.
                    mRecognitionCandidates = ((WriteRecognizerListener.CandidatesWriteEvent) msg.obj).mCandidates;
                    clearArcs();
                    updateCandidatesList();
                    break;
                case MSG_HANDLE_INSTANT_GESTURE: {
                    // The word written before the gesture is committed, then the gesture acts.
                    WriteRecognizerListener.InstantGestureWriteEvent e =
                            (WriteRecognizerListener.InstantGestureWriteEvent) msg.obj;
                    // The first candidate is committed, not the highlighted one, and only when the
                    // gesture carries candidates.
                    if (e.mCandidates != null && e.mCandidates.size() > 0) {
                        mComposition.clearCurrentInline();
                        mComposition.insertText(e.mCandidates.get(0));
                        mRecognitionCandidates = null;
                    }
                    clearArcs();
                    // The gesture itself is a character, such as space or backspace, handled like
                    // a typed one.
                    handleChar(e.mGesture);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Backspace and space use the direct helpers; return becomes a newline; every other character
     * commits the shown word and is sent as a key.
     */
    private void handleChar(char ch) {
        // A tab becomes a space and so takes the handleSpace path; a return is sent as a newline.
        if (ch == '\r') {
            ch = '\n';
        } else if (ch == '\t') {
            ch = ' ';
        }
        // handleBackspace and handleSpace already deal with the shown word themselves.
        if (ch == '\b') {
            handleBackspace();
        } else if (ch == ' ') {
            handleSpace();
        } else {
            acceptCurrentDefaultWord();
            sendKeyChar(ch);
        }
        // Whatever the character did, the candidate list is emptied and redrawn.
        mRecognitionCandidates = null;
        updateCandidatesList();
    }

    private void clearArcs() {
        // Does nothing until a pad has been set or touched.
        if (mCurrentWritingPad != null) {
            mCurrentWritingPad.clearAll();
        }
    }

    private void removeAllPendingMsg() {
        mHandler.removeMessages(MSG_HANDLE_SUGGESTION_CANDIDATES);
        mHandler.removeMessages(MSG_HANDLE_CHAR);
        mHandler.removeMessages(MSG_HANDLE_TEXT);
        mHandler.removeMessages(MSG_HANDLE_INSTANT_GESTURE);
        // The delayed recognition is cancelled too, so no recognition starts after input ends.
        removeDelayRecognitionMsg();
    }

    @Override
    protected void performDelayRecognition() {
        // Queues recognition of the strokes added by penUp. Its results come back as the events
        // that onHandleWriteEvent reposts.
        mWriteAlpha.queueRecognition(null);
    }
}
