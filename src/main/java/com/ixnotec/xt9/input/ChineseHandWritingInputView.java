/*
 * Drives Chinese handwriting input. Pen strokes from a writing pad are queued to a WriteChinese
 * recognizer, and recognition runs after a set delay unless a key press forces it sooner. The
 * recognizer reports back through onHandleWriteEvent, which reposts each event to mHandler so that
 * candidates, characters and text reach the composition and candidate list on the thread that
 * built this view. The writing mode (Chinese, digits or letters) picks which recognition
 * categories are enabled and how the mode key and period key are labelled. A non-empty
 * mRecognitionCandidates means an uncommitted word is shown inline, and most input paths commit or
 * cancel it first. create must run before startInput, and finishInput and handleClose drop pending
 * messages so no late event reaches a finished session.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Handwriting view whose keyboard has a mode key with primary code -2 that cycles three
 * recognition modes; the int constants below are the values held in mHandWritingMode.
 */
public class ChineseHandWritingInputView extends HandWritingInputView {
    public static final int HWR_CHN_MODE = 0;

    public static final int HWR_123_MODE = 1;

    public static final int HWR_ABC_MODE = 2;
    /**
     * Settings changed in place (categories, pad bounds, delay) and then pushed to the recognizer
     * with changeSetting; edits have no effect on the recognizer until that call.
     */
    private WriteChineseSettings mWriteChineseSettings;

    private WriteChinese mWriteChinese;

    /**
     * Pad that last took pen input or was set through setHandWritingView; null until then, so each
     * use is guarded.
     */
    private ChineseHandWritingView mCurrentWritingPad;

    private int mHandWritingMode = HWR_CHN_MODE;

    private XT9Keyboard mNormalKeyboard;

    private XT9Keyboard mUrlKeyboard;

    private XT9Keyboard mEmailKeyboard;

    private XT9Keyboard mImKeyboard;

    /**
     * Candidates from the latest recognition; when non-empty, the first is shown inline and not
     * yet committed. Set to null whenever that word is committed, canceled or replaced.
     */
    private List<CharSequence> mRecognitionCandidates;

    /**
     * Next-word candidates derived from the text before the cursor; filled lazily in
     * updateCandidatesList, and only in Chinese mode.
     */
    private List<CharSequence> mContextCandidates = new LinkedList<CharSequence>();

    private String mStringHandWritingChnMode;

    private String mStringHandWriting123Mode;

    private String mStringHandWritingABCMode;

    /**
     * Codes for mHandler, the handler that applies recognizer events; each matches one branch of
     * onHandleWriteEvent.
     */
    private final int MSG_HANDLE_SUGGESTION_CANDIDATES = 2;

    private final int MSG_HANDLE_CHAR = 3;

    private final int MSG_HANDLE_TEXT = 4;

    public ChineseHandWritingInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChineseHandWritingInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    } 

    @Override
    public void create(IME ime) {
        super.create(ime);
        // The null check makes a second create keep the existing recognizer, settings and listener
        // instead of building new ones.
        if (mWriteChinese == null) {
            mWriteChineseSettings = new WriteChineseSettings();
            mWriteChinese = new WriteChinese(ime.getDatabaseConfigFile());
            mWriteChinese.create();
            setOnKeyboardActionListener(ime);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // The recognizer is released and nulled, so create must run again before this view can
        // start input.
        mWriteChinese.destroy();
        mWriteChinese = null;
        mCurrentWritingPad = null;
        mNormalKeyboard = null;
        mUrlKeyboard = null;
        mEmailKeyboard = null;
        mImKeyboard = null;
    }

    @Override
    public void startInput(InputFieldInfo inputFieldInfo, boolean restarting) {
        super.startInput(inputFieldInfo, restarting);
        // Drops any inline word left from a previous field before the new field is set up.
        cancelCurrentDefaultWord();
        setCandidatesViewShown(true);
        // Registration here is paired with removal in finishInput, so events reach this view only
        // between start and finish.
        mWriteChinese.addRecognizeListener(this);
        mComposition.setInputConnection(getCurrentInputConnection());
        // The settings passed here are then replaced by the mode chosen in
        // SetKeyboardForTextEntry, which sends them again through changeSetting.
        mWriteChinese.start(mWriteChineseSettings, mCurrentInputLanguage.mLanguageId);
        mContextCandidates.clear();

        Resources res = getResources();
        // Language id 225 selects the simplified resource strings; every other id gets the
        // traditional ones.
        if (mCurrentInputLanguage.mLanguageId == InputMethods.Language.CHINESE_SIMP_LANGUAGEID) {
            mStringHandWritingChnMode = res.getText(R.string.handwriting_chn_mode_simp).toString();
            mStringHandWriting123Mode = res.getText(R.string.handwriting_123_mode_simp).toString();
        }
        else {
            mStringHandWritingChnMode = res.getText(R.string.handwriting_chn_mode_trad).toString();
            mStringHandWriting123Mode = res.getText(R.string.handwriting_123_mode_trad).toString();
        }

        mStringHandWritingABCMode = res.getText(R.string.handwriting_abc_mode).toString();
        // after the mode strings, which the pad's mode label takes
        SetKeyboardForTextEntry(inputFieldInfo);

        SharedPreferences sp = Settings.getPreferences(getContext());
        // Recognition delay in milliseconds used by penUp, read under the key shown with 700
        // passed as the default.
        mWriteChineseSettings.mRecognizeDelay = XT9SeekBarPreference.getAutoDelay(sp, "auto_recpgnize_delay", 700);

        clearArcs();
    }

    /**
     * Attribute 100 on the recognizer is 1 for name fields and 0 otherwise. The chain is checked
     * in order, so a field matching several tests takes the first branch: date, time and number
     * fields, and phone fields, get digit mode; email gets letter mode; short message and name
     * fields get Chinese. URL fields only swap the keyboard and leave the mode and categories as
     * they were.
     */
    private void SetKeyboardForTextEntry(InputFieldInfo inputFieldInfo) {
        
        if (inputFieldInfo.isNameField()) {
            mWriteChinese.setAttribute(100, 1);
        }
        else {
            mWriteChinese.setAttribute(100, 0);
        }
        
        if (inputFieldInfo.isDateTimeField() || inputFieldInfo.isNumberField()) {
            setNormalKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_123_MODE);
        }
        else if (inputFieldInfo.isPhoneNumberField()) {
            setNormalKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_123_MODE);
        }
        else if (inputFieldInfo.isEmailAddressField()) {
            setEmailKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_ABC_MODE);
        }
        else if (inputFieldInfo.isURLField()) {
            setUrlKeyboard(inputFieldInfo);
        }
        else if (inputFieldInfo.isShortMessageField()) {
            setImKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_CHN_MODE);
        }
        else if (inputFieldInfo.isNameField()) {
            setNormalKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_CHN_MODE);
        }
        else {
            setNormalKeyboard(inputFieldInfo);
            changeChineseHwrMode(HWR_CHN_MODE);
        }
    }

    /**
     * Each keyboard is built once and reused, but IME options are reapplied on every call because
     * they come from the current field.
     */
    private void setNormalKeyboard(InputFieldInfo inputFieldInfo) {
        if (mNormalKeyboard == null) {
            mNormalKeyboard = new XT9Keyboard(mIme, R.xml.chinese_handwriting_key_pad, R.id.mode_normal);
        }

        mNormalKeyboard.setImeOptions(getResources(), R.id.mode_normal, inputFieldInfo.getImeOptions(), false);
        setKeyboard(mNormalKeyboard);
    }

    /**
     * Same lazy build and per-field options as setNormalKeyboard, using the email mode of the
     * shared layout.
     */
    private void setEmailKeyboard(InputFieldInfo inputFieldInfo) {
        if (mEmailKeyboard == null) {
            mEmailKeyboard = new XT9Keyboard(mIme, R.xml.chinese_handwriting_key_pad, R.id.mode_email);
        }

        mEmailKeyboard.setImeOptions(getResources(), R.id.mode_email, inputFieldInfo.getImeOptions(), false);
        setKeyboard(mEmailKeyboard);
    }

    /**
     * Same pattern with the URL mode; changeChineseHwrMode leaves this keyboard's period key
     * unchanged.
     */
    private void setUrlKeyboard(InputFieldInfo inputFieldInfo) {
        if (mUrlKeyboard == null) {
            mUrlKeyboard = new XT9Keyboard(mIme, R.xml.chinese_handwriting_key_pad, R.id.mode_url);
        }

        mUrlKeyboard.setImeOptions(getResources(), R.id.mode_url, inputFieldInfo.getImeOptions(), false);
        setKeyboard(mUrlKeyboard);
    }

    /**
     * Same pattern with the IM mode of the shared layout.
     */
    private void setImKeyboard(InputFieldInfo inputFieldInfo) {
        if (mImKeyboard == null) {
            mImKeyboard = new XT9Keyboard(mIme, R.xml.chinese_handwriting_key_pad, R.id.mode_im);
        }

        mImKeyboard.setImeOptions(getResources(), R.id.mode_im, inputFieldInfo.getImeOptions(), false);
        setKeyboard(mImKeyboard);
    }

    @Override
    public void finishInput() {
        super.finishInput();
        // Pending messages go first so no queued event touches the state being cleared below.
        removeAllPendingMsg();
        mWriteChinese.removeRecognizeListener(this);
        mWriteChinese.finish();
        mRecognitionCandidates = null;
        mContextCandidates.clear();
        clearArcs();
    }

    @Override
    public void handleClose() {
        // The inline word is committed rather than discarded, then pending work is dropped, so a
        // recognition still waiting on its delay never runs.
        super.handleClose();
        flushCurrentActiveWord();
        removeAllPendingMsg();
        mWriteChinese.finish();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // While an uncommitted word is shown, D-pad presses are consumed so the cursor cannot
        // leave it; other keys, or an empty composition, return false so the caller handles them.
        if (mComposition != null && mComposition.length() > 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Mirrors handleKeyDown so that up events are consumed for the same keys as the down
        // events.
        if (mComposition != null && mComposition.length() > 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private void handleText(CharSequence text) {
        // The shown candidate is committed first, so the incoming text lands after it.
        acceptCurrentDefaultWord();
        mComposition.insertText(text);
    }

    @Override
    public void onText(CharSequence text) {
        // Strokes still waiting on the delay are queued for recognition before the text, keeping
        // the recognizer queue in writing order.
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
        }
        mWriteChinese.queueText(text);
    }

    /**
     * Extra categories come from the current input mode's mix flags; called only in Chinese mode
     * right after clearCategory, so they join DLT_CHINESE_ONLY.
     */
    private void addDigitPuncSymbolCategoty() {
        if (mCurrentInputLanguage != null) {
            InputMethods.InputMode mode = mCurrentInputLanguage.getCurrentInputMode();
            if (mode != null) {
                if (mode.isMixLetterAndDigitEnabled()) {
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_DIGIT);
                }
                if (mode.isMixLetterAndPunctuationEnabled()) {
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_PUNCTUATION);
                }
                if (mode.isMixLetterAndSymbolEnabled()) {
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_SYMBOL);
                }
            }
        }
    }

    public String getHandWritingMode() {
        // Any value other than the Chinese or digit mode yields the letter-mode string.
        return (mHandWritingMode == HWR_CHN_MODE ? mStringHandWritingChnMode
                : mHandWritingMode == HWR_123_MODE ? mStringHandWriting123Mode : mStringHandWritingABCMode);
    }

    /**
     * Returns the first key whose primary code matches, or null when none does.
     */
    private KeyboardEx.Key findKeyByKeyCode(List<KeyboardEx.Key> keys, int keyCode) {
        KeyboardEx.Key targetKey = null;
        for (KeyboardEx.Key key : keys) {
            if (key.codes[0] == keyCode) {
                targetKey = key;
                break;
            }
        }
        return targetKey;
    }

    /**
     * Returns false and changes nothing when the current keyboard has no key with code -2.
     * Otherwise it flushes pending strokes, swaps the category set, relabels the period and mode
     * keys, commits the shown word and refreshes the candidate list, then returns true.
     */
    private boolean changeChineseHwrMode(int mode) {
        boolean result = false;

        List<KeyboardEx.Key> keys = getKeyboard().getKeys();
        if (keys != null) {
            KeyboardEx.Key modeKey = findKeyByKeyCode(keys, -2);
            if (modeKey != null) {
                if (isPendingRecognizeMessage()) {
                    processPendingRecognizing();
                }
                // The period key is looked up by either code because the last mode switch may have
                // left it holding the Chinese full stop or the ASCII period.
                int period = '.';

                Resources res = getResources();
                CharSequence chineseFullStop = res.getText(R.string.chinese_full_stop);
                int chnPeriod = chineseFullStop.charAt(0);
                KeyboardEx.Key periodKey = null;
                // The URL keyboard keeps its own period key
                if (getKeyboard() != mUrlKeyboard) {

                    // The Chinese full stop is tried first; if the key was left as '.' by digit
                    // mode, the second lookup finds it instead.
                    periodKey = findKeyByKeyCode(keys, chnPeriod);
                    if (periodKey == null) {
                        periodKey = findKeyByKeyCode(keys, period);
                    }
                }

                // The field is set before the branches and before nextMode, which both read it.
                mHandWritingMode = mode;
                if (mHandWritingMode == HWR_CHN_MODE) {
                    mWriteChineseSettings.clearCategory();
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_CHINESE_ONLY);
                    addDigitPuncSymbolCategoty();
                    if (periodKey != null) {
                        periodKey.label = chineseFullStop;
                        periodKey.codes[0] = chnPeriod;
                        periodKey.popupResId = R.xml.kbd_popup_template;
                        periodKey.popupCharacters = res.getText(R.string.alternates_for_ideographic_full_stop);
                        invalidateKey(periodKey);
                        // Clearing the cached popup makes the next long press build it from the
                        // new popup characters.
                        clearPopupKeyCached(periodKey);
                    }
                }
                else if (mHandWritingMode == HWR_123_MODE) {
                    mWriteChineseSettings.clearCategory();
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_MISC);
                    if (periodKey != null) {
                        periodKey.label = ".";
                        periodKey.codes[0] = period;
                        // Popup characters are nulled so the popup comes only from the punctuation
                        // resource.
                        periodKey.popupCharacters = null;
                        periodKey.popupResId = R.xml.popup_punctuation;
                        invalidateKey(periodKey);
                        clearPopupKeyCached(periodKey);
                    }
                }
                else {
                    mWriteChineseSettings.clearCategory();
                    mWriteChineseSettings.addCategory(WriteChineseCategory.DLT_ALPHA);
                    if (periodKey != null) {
                        periodKey.label = ".";
                        periodKey.codes[0] = period;
                        periodKey.popupCharacters = null;
                        periodKey.popupResId = R.xml.popup_punctuation;
                        invalidateKey(periodKey);
                        clearPopupKeyCached(periodKey);
                    }
                }

                if (res != null) {
                    // The mode key shows the mode the next press switches to: in Chinese mode,
                    // next is 123, so it reads label_symbol_key.
                    int next = nextMode(mHandWritingMode);
                    if (next == HWR_CHN_MODE) {
                        modeKey.label = res.getText(R.string.label_chn_key);
                    }
                    else if (next == HWR_123_MODE) {
                        modeKey.label = res.getText(R.string.label_symbol_key);
                    }
                    else {
                        modeKey.label = res.getText(R.string.label_alpha_key);
                    }

                    invalidateKey(modeKey);
                }

                if (mCurrentWritingPad != null) {
                    mCurrentWritingPad.setModeString(getHandWritingMode());
                }

                // Settings reach the recognizer here, after the word is committed; the two
                // characters before the cursor then seed the context for next-word candidates.
                mWriteChinese.changeSetting(mWriteChineseSettings);
                acceptCurrentDefaultWord();
                mWriteChinese.setContext(mComposition.getTextBeforeCursor(2, 0));
                updateCandidatesList();
                result = true;
            }
        }
        return result;
    }

    /**
     * The result comes from mHandWritingMode: Chinese gives 123, 123 gives ABC, and ABC gives
     * Chinese.
     */
    private int nextMode(int mode) {
        return (mHandWritingMode != HWR_CHN_MODE) ? ((mHandWritingMode == HWR_123_MODE) ? HWR_ABC_MODE : HWR_CHN_MODE)
                : HWR_123_MODE;
    }

    @Override
    protected void changeKeyboardMode() {
        changeChineseHwrMode(nextMode(mHandWritingMode));
    }

    @Override
    public void handleCharKey(int primaryCode, int[] keyCodes) {
        // Flushing first lets the key's character queue behind the recognition of strokes already
        // written.
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
        }
        mWriteChinese.queueChar((char) primaryCode);
    }

    private void handleSpace() {
        acceptCurrentDefaultWord();
        sendSpace();
    }

    /**
     * With strokes pending, recognition is forced and the space is queued behind it; with
     * candidates shown, the space also goes through the recognizer queue. Only when neither holds
     * is the space sent directly after committing. Always returns true.
     */
    @Override
    protected boolean handleSpace(boolean quickPressed, int repeatedCount) {
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
            mWriteChinese.queueChar((char) ' ');
        }
        else if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWriteChinese.queueChar((char) ' ');
        }
        else {
            handleSpace();
        }
        return true;
    }

    /**
     * A shown word is canceled instead of deleting text; a real backspace goes out only when
     * nothing was canceled.
     */
    private boolean handleBackspace() {
        if (!cancelCurrentDefaultWord()) {
            mIme.sendBackspace(0);
        }
        return true;
    }

    /**
     * Same three cases as handleSpace: pending strokes or shown candidates route the backspace
     * through the recognizer queue, otherwise it is handled directly. Always returns true.
     */
    @Override
    protected boolean handleBackspace(int repeatedCount) {
        if (isPendingRecognizeMessage()) {
            processPendingRecognizing();
            mWriteChinese.queueChar((char) '\b');
        }
        else if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWriteChinese.queueChar((char) '\b');
        }
        else {
            handleBackspace();
        }
        return true;
    }

    @Override
    public void flushCurrentActiveWord() {
        // Commits the inline text as it is shown, without going through the word list, then resets
        // candidate state.
        mComposition.acceptCurrentInline();
        clearArcs();
        mRecognitionCandidates = null;
        mContextCandidates.clear();
    }

    private boolean cancelCurrentDefaultWord() {
        boolean result = false;
        // Needs a word list view and a non-empty composition; returns true only when something was
        // removed.
        if (mComposition != null && mWordListView != null && mComposition.length() > 0) {
            mComposition.clearCurrentInline();
            mRecognitionCandidates = null;
            mWordListView.setSuggestions(null, false, 0);
            result = true;
        }
        return result;
    }

    private boolean acceptCurrentDefaultWord() {
        // With candidates shown, the word list is asked to select its active word before the
        // inline text is cleared. Always returns true.
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWordListView.selectActiveWord();
        }
        mComposition.clearCurrentInline();
        clearArcs();
        mRecognitionCandidates = null;
        mContextCandidates.clear();
        return true;
    }

    /**
     * Appends to mContextCandidates, so callers call it only on an empty list. Indices are read
     * from 0 until getWord fails or MAX_RESULT_CHARACTERS is hit: if words 0 to 2 exist and index
     * 3 fails, three words are added.
     */
    private void getContextCandidates() {
        boolean success = true;
        for (int i = 0; i < WriteChineseSettings.MAX_RESULT_CHARACTERS && success; ++i) {
            StringBuilder word = new StringBuilder(32);
            success = mWriteChinese.getWord(i, word);

            if (success) {
                mContextCandidates.add(word);
            }
        }
    }

    public void setActiveCandidate(int n) {
        // Null candidates or an out-of-range index leave the inline text as it is.
        if (mRecognitionCandidates != null && n >= 0 && n < mRecognitionCandidates.size()) {
            mComposition.showInline(mRecognitionCandidates.get(n));
        }
    }

    private void updateCandidatesList() {
        // Before input has started, only the candidates are dropped; nothing is drawn.
        if (!mStarted) {
            mRecognitionCandidates = null;
        }
        else {
            setCandidatesViewShown(true);
            // Recognition candidates take priority: they fill the list, the first is shown inline,
            // and context candidates are discarded.
            if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
                mWordListView.setSuggestions(mRecognitionCandidates, false, 0);
                mComposition.showInline(mRecognitionCandidates.get(0));
                mContextCandidates.clear();
            }
            else {
                // Outside Chinese mode no context candidates are offered; in Chinese mode they are
                // fetched only when the list is empty, so a kept list is not refetched.
                if (mHandWritingMode != HWR_CHN_MODE) {
                    mContextCandidates.clear();
                }
                else {
                    if (mContextCandidates.size() == 0) {
                        getContextCandidates();
                    }
                }

                // The true flag marks this list as context candidates rather than recognition
                // results.
                mWordListView.setSuggestions(mContextCandidates, true, 0);
            }

            mWordListView.onDraw(null);
            mWordListViewContainer.requestLayout();
            mWordListViewContainer.invalidate();
        }
    }

    @Override
    public void setHandWritingView(HandWritingView view) {
        // Switching pads discards an uncommitted word and its strokes rather than committing them.
        if (mComposition.length() > 0) {
            mComposition.clearCurrentInline();
            clearArcs();
        }
        mCurrentWritingPad = (ChineseHandWritingView) view;
        if (mCurrentWritingPad != null) {
            mCurrentWritingPad.setModeString(getHandWritingMode());
            clearArcs();
        }
    }

    @Override
    public void penDown(View src) {
        // Removing the delay message means recognition waits for the next pen-up, so multi-stroke
        // characters build up before recognizing.
        dismissPopupKeyboard();
        removeDelayRecognitionMsg();
        // On a different pad, the bounds are reset to that pad's size in pixels and sent to the
        // recognizer before its strokes arrive.
        if (mCurrentWritingPad != src) {
            mCurrentWritingPad = (ChineseHandWritingView) src;
            mWriteChineseSettings.mXMin = 0;
            mWriteChineseSettings.mYMin = 0;
            mWriteChineseSettings.mXMax = mCurrentWritingPad.getWidth();
            mWriteChineseSettings.mYMax = mCurrentWritingPad.getHeight();
            mWriteChinese.changeSetting(mWriteChineseSettings);
        }

        // Starting a new character commits the shown candidate.
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() > 0) {
            mWordListView.selectActiveWord();
            mRecognitionCandidates = null;
            mContextCandidates.clear();
        }
    }

    @Override
    public void penUp(List<Point> arc, View src) {
        mWriteChinese.queueAddArc(arc);
        // Each pen-up re-arms the delay, and penDown removed the previous one, so recognition runs
        // mRecognizeDelay ms after the last stroke: with 700, a stroke lifted at 0 ms and another
        // at 500 ms recognize at 1200 ms.
        mDelayRecognizeHandler.sendEmptyMessageDelayed(MSG_DELAY_RECOGNIZER, mWriteChineseSettings.mRecognizeDelay);
    }

    @Override
    public void selectWord(int index, CharSequence word, View source) {
        // The inline candidate is replaced by the chosen word as committed text; the refresh then
        // shows context candidates in Chinese mode.
        mComposition.clearCurrentInline();
        mComposition.insertText(word);
        mRecognitionCandidates = null;
        mContextCandidates.clear();
        updateCandidatesList();
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
            int candidatesEnd) {
        super.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        // With candidates shown, moving the cursor off the end of the candidate span commits the
        // inline word as it stands.
        if (mRecognitionCandidates != null && mRecognitionCandidates.size() != 0) {
            if (mComposition != null && mComposition.length() > 0
                    && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
                mComposition.acceptCurrentInline();
                clearArcs();
                mRecognitionCandidates = null;
                mContextCandidates.clear();
            }
        }
        else {
            // Otherwise the two characters before the cursor re-seed the context, and the context
            // list is rebuilt only when setContext returns true.
            if (mWriteChinese.setContext(mComposition.getTextBeforeCursor(2, 0))) {
                mContextCandidates.clear();
                updateCandidatesList();
            }
        }

        dismissPopupKeyboard();
    }

    /**
     * Applies recognizer events reposted by onHandleWriteEvent, on the thread that created this
     * view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_HANDLE_TEXT:
                    handleText(((WriteRecognizerListener.TextWriteEvent) msg.obj).mText);
                    break;
                case MSG_HANDLE_CHAR:
                    handleChar(((WriteRecognizerListener.CharWriteEvent) msg.obj).mChar);
                    break;
                case MSG_HANDLE_SUGGESTION_CANDIDATES:
                    if (msg.obj != null) {
                        if (mCurrentWritingPad != null) {
                            mRecognitionCandidates = ((WriteRecognizerListener.CandidatesWriteEvent) msg.obj).mCandidates;
                            char gesture = 0;
                            int size = mRecognitionCandidates.size();
                            // A single recognized control character is handled as a gesture
                            if (size == 1) {
                                CharSequence cs = mRecognitionCandidates.get(0);
                                if (cs.length() == 1) {
                                    char c = cs.charAt(0);

                                    // Backspace, newline, return, space and tab are acted on
                                    // instead of shown: a lone "\b" candidate deletes like the
                                    // backspace key.
                                    if (c == '\b' || c == '\n'
                                            || c == '\r' || c == ' ' || c == '\t') {
                                        mRecognitionCandidates = null;
                                        gesture = c;
                                    }
                                }
                            }
                            // Strokes are cleared after every candidates event because the
                            // recognizer has consumed them.
                            clearArcs();
                            if (gesture != 0) {
                                handleChar(gesture);
                            }
                            mContextCandidates.clear();
                        }
                    }
                    // Runs even when the event or the pad is null, so the list always reflects the
                    // current state.
                    updateCandidatesList();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onHandleWriteEvent(WriteRecognizerListener.WriteEvent event) {
        // Type 2 is a character, 3 is text, 1 is candidates, and others are ignored; each is
        // reposted 5 ms later to mHandler rather than applied on the caller's thread.
        switch (event.mType) {
            case 2:
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLE_CHAR, event), 5);
                break;
            case 3:
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLE_TEXT, event), 5);
                break;
            case 1:
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLE_SUGGESTION_CANDIDATES, event), 5);
                break;
            default:
                break;
        }
    }

    private void clearArcs() {
        if (mCurrentWritingPad != null) {
            mCurrentWritingPad.clearArcs();
        }
    }

    /**
     * Return becomes newline and tab becomes space before dispatch; '\t' thus ends in handleSpace,
     * which commits and sends a space. Backspace and space use the direct helpers; every other
     * character commits the shown word and is sent as a key. Candidates are then cleared and the
     * list refreshed.
     */
    private void handleChar(char ch) {
        if (ch == '\r') {
            ch = '\n';
        }
        else if (ch == '\t') {
            ch = ' ';
        }
        if (ch == '\b') {
            handleBackspace();
        }
        else if (ch == ' ') {
            handleSpace();
        }
        else if (ch == '\n') {
            acceptCurrentDefaultWord();
            sendKeyChar(ch);
        }
        else {
            acceptCurrentDefaultWord();
            sendKeyChar(ch);
        }

        mRecognitionCandidates = null;
        updateCandidatesList();
    }

    /**
     * Clears both handlers, including a recognition still waiting on its delay.
     */
    private void removeAllPendingMsg() {

        mHandler.removeMessages(MSG_HANDLE_SUGGESTION_CANDIDATES);
        mHandler.removeMessages(MSG_HANDLE_CHAR);
        mHandler.removeMessages(MSG_HANDLE_TEXT);
        removeDelayRecognitionMsg();
    }

    @Override
    protected void performDelayRecognition() {
        // Recognition is queued with null; results come back through onHandleWriteEvent.
        mWriteChinese.queueRecognition(null);
    }
}
