/*
 * Connects a Korean composing engine (KoreanInput) to the soft keyboard, the candidate list and
 * the editor. Key presses flow through handleCharKey, onText, handleBackspace and handleSpace,
 * either into processKey or straight to the editor, and updateListViews then refreshes the
 * suggestions and the underlined composing text. The engine's key sequence, mDefaultWord and the
 * multitap invalid-key fields are shared state that flushCurrentActiveWord and updateSelection
 * reset together. create must run first, and createCandidatesView must run before startInput or
 * updateListViews, because they use the candidate views it inflates. When no engine can be
 * obtained, several handlers fall back to plain characters or do nothing.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

/** 
 * This is an input method for the Korean language. It sends the input
 * request and calls to the XT9 input methods.
 *
 * @see CandidatesListView
 */
public class KoreanInputView extends InputView implements
        CandidatesListView.OnWordSelectActionListener
{

    /**
     * Composing engine obtained in create; most paths check it for null and skip engine work, and
     * destroy sets it back to null.
     */
    private KoreanInput mKoreanInput;
    /**
     * Built in create only when the engine exists, so it stays null otherwise; destroy also clears
     * it.
     */
    private KoreanKeyboardSwitcher mKeyboardSwitcher;
    /**
     * Inflated once by createCandidatesView and reused on later calls; updateListViews relayouts
     * and invalidates it after every refresh.
     */
    private WordListViewContainer mKoreanWordListViewContainer;
    /**
     * Candidate list inside the container; it reports taps back through selectWord because this
     * view registers as its listener.
     */
    private CandidatesListView mKoreanWordListView;
    private StrikethroughSpan mStrikethrough = new StrikethroughSpan();
    private UnderlineSpan mUnderline = new UnderlineSpan();
    private boolean mMutitapMaxKeyTimeout;
    /**
     * Read from the "auto_correction_mode" preference in startInput, defaulting to 2; when it is
     * 0, handlePrediction tries only the first key code of a press instead of every alternative.
     */
    private int mAutoCorrectionMode;
    /**
     * Holder whose value, read with getVal after getWords, is passed to setSuggestions as the
     * default candidate position.
     */
    private Int mDefaultWordIndex = new Int();
    /**
     * Kept so selectWord can turn a tapped index back into the CompletionInfo to commit;
     * startInput resets it to null.
     */
    private CompletionInfo[] mCompletions;

    public StringBuilder mInsertText = new StringBuilder();

    /**
     * Inline word shown as composing text; getWords and getInlineString refill it from the engine,
     * selectWord commits it, and span decorations are set on it before it is sent to the editor.
     */
    protected SpannableStringBuilder mDefaultWord = new SpannableStringBuilder();

    /**
     * MSG_UPDATE_SUGGESTIONS refreshes only the suggestions, MSG_DELAY_UPDATE_DISPLAY runs a full
     * list refresh without emptying the composing text, and other codes are ignored; startInput
     * and finishInput drop pending refreshes so one does not land in a new session.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_UPDATE_SUGGESTIONS:
                    KoreanInputView.this.updateSuggestions();
                    break;
                case MSG_DELAY_UPDATE_DISPLAY:
                    KoreanInputView.this.updateListViews(false);
                    break;
                default:
                    break;
            }
        }
    };

    public KoreanInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KoreanInputView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the engine up by the database config file, then builds the keyboards; on failure it
     * only logs, so the keyboard switcher and the action listener are never set.
     */
    @Override
    public void create(IME ime)
    {
        super.create(ime);
        mKoreanInput = KoreanInput.getInstance(mIme.getDatabaseConfigFile());
        if (mKoreanInput != null) {
            mKoreanInput.create();
            mKeyboardSwitcher = new KoreanKeyboardSwitcher(mIme);
            mKeyboardSwitcher.setInputView(this);
            mKeyboardSwitcher.makeKeyboards();

            setOnKeyboardActionListener(mIme);
        } else {
            Log.e("XT9IME.InputView", "can not create an instance of KoreanInput");
        }
    }

    @Override
    public void destroy()
    {
        // Keys are cleared before the engine is destroyed, and the fields are nulled so later
        // calls take their null branches.
        if (mKoreanInput != null) {
            mKoreanInput.clearAllKeys();
            mKoreanInput.destroy();
        }
        mKoreanInput = null;
        mKeyboardSwitcher = null;
    }

    /**
     * Returns null without an engine, so no candidate view exists; the listener is re-registered
     * on every call even when the container is reused.
     */
    @Override
    public View createCandidatesView()
    {
        if (mKoreanInput != null) {
            if (mKoreanWordListViewContainer == null) {
                mKoreanWordListViewContainer = (WordListViewContainer)mIme
                        .getLayoutInflater().inflate(R.layout.candidates, null);
                mKoreanWordListViewContainer.initViews();
                mKoreanWordListViewContainer.requestLayout();

                mKoreanWordListView = (CandidatesListView)mKoreanWordListViewContainer
                        .findViewById(R.id.candidates);
            }
            mKoreanWordListView.setOnWordSelectActionListener(this);
            return mKoreanWordListViewContainer;
        } else {
            return null;
        }
    }

    @Override
    public void startInput(InputFieldInfo inputFieldInfo, boolean restarting)
    {
        Debug.info("XT9IME.InputView", "KoreanInputView::startInputView");

        if (mKoreanInput != null) {
            // Finishing first commits any composing text and stops the engine for the previous
            // field before super starts the new one.
            finishInput();
            super.startInput(inputFieldInfo, restarting);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            mAutoCorrectionMode = Integer.decode(sp.getString("auto_correction_mode",
                    Integer.toString(2)));
            // Keyboard mode depends on the field type, with short-message and phone-number fields
            // checked in that order; only the default branch also clears the shift state.
            if (inputFieldInfo.isShortMessageField()) {
                mKeyboardSwitcher.setKeyboardMode(KoreanKeyboardSwitcher.MODE_IM, inputFieldInfo
                                .getImeOptions(), mCurrentInputLanguage);
            } else if (inputFieldInfo.isPhoneNumberField()) {
                mKeyboardSwitcher.setKeyboardMode(KoreanKeyboardSwitcher.MODE_PHONE, inputFieldInfo
                                .getImeOptions(), mCurrentInputLanguage);

            } else {
                mKeyboardSwitcher.setKeyboardMode(KoreanKeyboardSwitcher.MODE_TEXT, inputFieldInfo.getImeOptions(),
                        mCurrentInputLanguage);
                mKeyboardSwitcher.setShiftState(XT9Keyboard.SHIFT_OFF);
            }

            // Old completions are dropped, the engine restarts, the list is shown and any queued
            // message 4 refresh is discarded.
            mCompletions = null;
            mKoreanInput.start();
            mKoreanWordListView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_DELAY_UPDATE_DISPLAY);
            mMutitapMaxKeyTimeout = false;
        }
    }

    @Override
    public void finishInput()
    {
        Debug.info("XT9IME.InputView", "KoreanInputView::finishInput");

        if (mKoreanInput != null) {
            // Closes the view, drops pending messages, leaves the composing text in the editor as
            // normal text, and only then stops the engine.
            super.finishInput();
            closing();
            mHandler.removeMessages(MSG_GET_MORE_SUGGESTIONS);
            mHandler.removeMessages(MSG_DELAY_UPDATE_DISPLAY);

            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            mKoreanInput.finish();
        }
    }

    @Override
    public void flushCurrentActiveWord()
    {
        // Ends the current word: the editor keeps the composed text, the engine and mDefaultWord
        // are emptied, multitap is timed out and every invalid-key field returns to -1.
        super.flushCurrentActiveWord();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
        if (mKoreanInput != null) {
            // ending the word
            // Also clears any inline string.
            mKoreanInput.clearAllKeys();
        }
        mDefaultWord.clear();
        multitapTimeOut();
        mInvalidKey = -1;
        mCurrentIndex = -1;
        mInvalidIndex = -1;
        mInvalidTapCount = -1;
        // Passes false because the word was already committed, so no empty composing text needs to
        // be pushed.
        updateListViews(false);
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newStart, int newEnd,
            int candidatesStart, int candidatesEnd)
    {
        super.updateSelection(oldSelStart, oldSelEnd, newStart, newEnd, candidatesStart,
                candidatesEnd);
        boolean needUpdate = false;
        // Resets composition when a word is active and the cursor is no longer collapsed at the
        // end of the candidate span. Example: candidatesEnd 5 with newStart and newEnd both 5
        // keeps composing, while a tap that moves newStart to 2 commits and clears.
        if (mKoreanInput != null && hasActiveKeySeq() && (mDefaultWord.length() > 0)
                && ((newStart != candidatesEnd) || (newEnd != candidatesEnd))) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            mKoreanInput.clearAllKeys();
            mDefaultWord.clear();
            multitapTimeOut();
            mInvalidKey = -1;
            mCurrentIndex = -1;
            mInvalidIndex = -1;
            mInvalidTapCount = -1;
            needUpdate = true;
        } else if (oldSelStart == oldSelEnd && oldSelStart == newStart && oldSelStart == newEnd
                && candidatesStart == -1 && candidatesEnd == -1) {
            dismissPopupKeyboard();
            return;
        }
        dismissPopupKeyboard();
        // Shift state is not touched mid-multitap, so a pending shifted tap keeps its case.
        if (!isMultitapping()) {
            updateShiftKeyState();
        }
        if (needUpdate) {
            updateListViews(false);
        }
    }

    @Override
    public void displayCompletions(CompletionInfo[] completions)
    {
        // Only acts in completion mode; a null array clears the list, and null entries are skipped
        // when the texts are collected.
        if (mCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                mKoreanWordListView.setSuggestions(null, false, 0);
            } else {
                List<CharSequence> stringList = new ArrayList<CharSequence>();
                for (int i = 0; (i < (completions != null ? completions.length : 0)); i++) {
                    CompletionInfo ci = completions[i];
                    if (ci != null)
                        stringList.add(ci.getText());
                }
                mKoreanWordListView.setSuggestions(stringList, true, 0);
            }
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (mKoreanInput != null) {
            // Candidate-list navigation gets the key first; while a word is composing, arrows,
            // center and enter are then swallowed so the cursor cannot leave the composition, and
            // anything left goes to the prediction handler.
            handled = handleKeyForCandidate(null, mKoreanWordListView, null, keyCode, false);
            if (!handled && hasActiveKeySeq()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
            }
            if (!handled) {
                handled = handleKeyForPrediction(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event)
    {
        // Mirrors handleKeyDown by consuming the up events of the four arrows while composing;
        // center and enter up events are not consumed.
        return (mKoreanInput != null && hasActiveKeySeq() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                | keyCode == KeyEvent.KEYCODE_DPAD_RIGHT | keyCode == KeyEvent.KEYCODE_DPAD_UP
                | keyCode == KeyEvent.KEYCODE_DPAD_DOWN));
    }

    @Override
    public void onText(CharSequence text)
    {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // A single letter-like character goes to the engine unless an invalid multitap key is
            // pending; a rejected key strikes through the composing word.
            if (mKoreanInput != null && text.length() == 1
                    && !Character.isDigit(text.charAt(0))
                    && !isPunctuationOrSymbol(text.charAt(0))
                    && !multitapIsInvalid()) {
                boolean success = mKoreanInput.processKey(0xFFFF, text.charAt(0), 0);
                if (!success) {
                    flashError();
                }
                updateListViews(true);
            } else {
                // Other text is refused with an error flash while a word is composing, otherwise
                // it is committed in one batch edit.
                if (mKoreanInput != null && hasActiveKeySeq()) {
                    flashError();
                } else {
                    ic.beginBatchEdit();
                    ic.commitText(text, 1);
                    ic.endBatchEdit();
                }
            }
            updateShiftKeyState();
        }
    }

    @Override
    public void handleCharKey(int primaryCode, int[] keyCodes)
    {
        // Fields without suggestions, or sessions without an engine, get the raw character.
        if (mKoreanInput != null && mInputFieldInfo.textInputFieldWithSuggestionEnabled()) {
            // Enter is refused while composing so a half-built syllable is not split by a line
            // break.
            if (primaryCode == '\n') {
                if (hasActiveKeySeq()) {
                    flashError();
                } else {
                    sendKeyChar((char)primaryCode);
                }
            } else if ((primaryCode >= '0' && primaryCode <= '9')
                    || isPunctuationOrSymbol(primaryCode)
                    || mKeyboardSwitcher.isSymbolKeyboard())
            {
                sendBackCharOnFailProcess((char)primaryCode);
            } else {
                handlePrediction(primaryCode, keyCodes);
            }
        } else {
            sendKeyChar((char)primaryCode);
        }
    }

    @Override
    public boolean handleBackspace(int repeatedCount)
    {
        boolean result = true;

        // A pending invalid multitap key is removed before any engine key; with no keys at all,
        // super handles the deletion and its result is returned directly.
        if (multitapIsInvalid()) {
            multitapClearInvalid();
        } else {
            if (mKoreanInput != null && mKoreanInput.getKeyCount() > 0) {
                    mKoreanInput.clearKey();
            } else {
                return super.handleBackspace(repeatedCount);
            }
        }

        // When composition becomes empty, the composing region is set empty and finished so no
        // empty composing span stays in the editor.
        if (!isMultitapping()) {
            updateListViews(true);
            if (mDefaultWord.length() == 0) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.beginBatchEdit();
                    ic.setComposingText("", 1);
                    ic.finishComposingText();
                    ic.endBatchEdit();
                    updateShiftKeyState();
                }
            }
        }

        return result;
    }

    @Override
    public boolean handleSpace(boolean quickPressed, int repeatedCount)
    {
        // While composing, a space commits the word first and then follows it; the method always
        // reports the key as handled.
        if (mKoreanInput != null && hasActiveKeySeq()) {
            sendBackCharOnFailProcess(' ');
        } else {
            sendKeyChar(' ');
        }
        updateShiftKeyState();
        return true;
    }

    @Override
    public void handleShift()
    {
        // All keys are redrawn because shift changes every key label.
        mKeyboardSwitcher.toggleShiftState();
        invalidateAll();
    }

    private int getShiftState()
    {
        // Locked is checked first, so a keyboard that is both locked and shifted reports LOCKED.
        return ((XT9Keyboard) getKeyboard()).isShiftLocked() ? KoreanInput.LOCKED : ((XT9Keyboard) getKeyboard())
                .isShifted() ? KoreanInput.SHIFTED : KoreanInput.UNSHIFTED;
    }

    @Override
    public void handleClose()
    {
        finishInput();
    }

    @Override
    public void selectWord(int index, CharSequence word, View source)
    {
        InputConnection ic = getCurrentInputConnection();
        // A valid completion index commits that completion and clears the list; any other call is
        // a candidate-list or refresh request.
        if (mCompletionOn && (mCompletions != null) && (index >= 0)
                && (index < mCompletions.length)) {
            CompletionInfo ci = mCompletions[index];
            if (ic != null) {
                ic.commitCompletion(ci);
            }
            mKoreanWordListView.clear();
            updateShiftKeyState();
        } else {
            // A tap from the candidate list commits mDefaultWord whatever index or word was
            // passed, clearing the engine keys only when an editor connection exists.
            if (source == mKoreanWordListView) {
                if (mDefaultWord.length() > 0) { // commit default candidate and
                                                 // clear
                    if (ic != null) {
                        ic.commitText(mDefaultWord, 1);
                        mKoreanInput.clearAllKeys();
                    }
                }
                multitapClearInvalid();
                updateListViews(true);
            } else {
                updateListViews(true);
            }
            updateShiftKeyState();
            if ((mKoreanWordListView != null) && (mKoreanWordListView.wordCount() > 0)) {
                mKoreanWordListView.enableHighlight();
            }
        }
    }

    @Override
    protected void changeKeyboardMode()
    {
        // Shift is recomputed after each layout switch because the new keyboard may not be in
        // alphabet mode.
        mKeyboardSwitcher.toggleSymbols();
        updateShiftKeyState();
    }

    @Override
    protected void changeKeyboardEmoticonsMode()
    {
        Log.v(null, "change Key board Emotions mode ");
        mKeyboardSwitcher.changeKeyboardEmoticonsMode();
        updateShiftKeyState();
    }

    @Override
    protected void changeKeyboardSymbolsMode()
    {
        Log.v(null, "change Key board Emotions mode ");

        mKeyboardSwitcher.changeKeyboardSymbolsMode();

        updateShiftKeyState();

    }

    @Override
    protected void sendKeyChar(char character)
    {
        int shiftState;
        // A physical key event decides shift on its own; otherwise the soft keyboard's state is
        // used, where both SHIFTED and LOCKED count as shifted.
        if (mKeyEvent != null) {
            shiftState = (IME.isShiftPressed(mKeyEvent)) ? KoreanInput.SHIFTED : KoreanInput.UNSHIFTED;
        } else {
            shiftState = getShiftState();
        }

        // a lookup result of 0 means there is no mapping for the character
        int shifted;
        if (shiftState != 0) {
            shifted = KoreanInput.JAMO_SHIFT_LIST.get(character);
        } else {
            shifted = character;
        }
        if (shifted == 0) {
            shifted = character;
        }

        // Each lookup falls back to its input on 0, so a character that neither table maps reaches
        // super.sendKeyChar unchanged.
        int compatibilityCharacter = KoreanInput.HANGUL_JAMO_COMPATIBILITY_LIST.get(shifted);
        if (compatibilityCharacter == 0) {
            compatibilityCharacter = shifted;
        }

        super.sendKeyChar((char) compatibilityCharacter);
    }

    private void handlePrediction(int primaryCode, int[] keyCodes)
    {
        boolean success = false;
        boolean triedMT = false;
        // A pending invalid multitap key blocks new input unless the user is still tapping the
        // same key that failed.
        if (multitapIsInvalid() && (!isMultitapping() || (mInvalidIndex != mCurrentIndex))) {
            success = false;
        } else if (!isMultitapping()) {
            // Tries the key's alternatives in order and stops at the first one the engine accepts
            // or at the first non-positive code. Example: keyCodes {k1, k2, -1} with mode 2 tries
            // k1, then k2 if k1 fails, and never reads -1.
            int len = 1;
            if (mAutoCorrectionMode != 0) {
                len = keyCodes.length;
            }
            int shiftState;
            if (mKeyEvent != null) {
                shiftState = (IME.isShiftPressed(mKeyEvent)) ? KoreanInput.SHIFTED : KoreanInput.UNSHIFTED;
            } else {
                shiftState = getShiftState();
            }
            for (int i = 0; i < len && keyCodes[i] > 0; i++) {
                success = mKoreanInput.processKey(getKeyboard().getKdbId(),
                        Character.toLowerCase(keyCodes[i]), shiftState);
                if (success)
                    break;
            }
        } else { // test for multi-tap
            // Multitap cycles use the primary code with no shift; a rejected tap is recorded as
            // the invalid key, index and tap count so it shows struck through instead of being
            // sent.
            success = mKoreanInput.processKey(getKeyboard().getKdbId(),
                    Character.toLowerCase(primaryCode), 0);
            if (!success) {
                mInvalidKey = primaryCode;
                mInvalidIndex = mCurrentIndex;
                mInvalidTapCount = mTapCount;
                triedMT = true;
            } else {
                multitapClearInvalid();
            }
        }
        // Only a non-multitap failure falls back to ending the word and typing the character.
        if (!success && !triedMT) {
            sendBackCharOnFailProcess((char)primaryCode);
        }
        updateListViews(true);
        if (mKoreanWordListView != null && mKoreanWordListView.wordCount() > 0) {
            mKoreanWordListView.enableHighlight();
        }
    }

    private void sendBackCharOnFailProcess(char ch)
    {
        // The flush comes first so the character follows the committed word and the engine starts
        // again from an empty key sequence.
        flushCurrentActiveWord();
        sendKeyChar(ch);
    }

    private void updateSuggestions()
    {
        if (mKoreanInput != null) {
            // mDefaultWord is emptied before getWords fills it; the candidates view is shown only
            // in completion mode or in fields with suggestions, and an empty result clears the
            // list.
            mDefaultWord.clear();
            List<CharSequence> wordList = mKoreanInput.getWords(mDefaultWord, mDefaultWordIndex);
            if (wordList.size() > 0) {
                mKoreanWordListView.setSuggestions(wordList, !hasActiveKeySeq(), mDefaultWordIndex
                        .getVal());
                setCandidatesViewShown(mCompletionOn
                        || mInputFieldInfo.textInputFieldWithSuggestionEnabled());
            } else {
                mKoreanWordListView.clear();
            }
        }
    }

    private void updateListViews(boolean setEmptyComposingText)
    {
        // Order matters: suggestions are refreshed first, then the inline string is rebuilt and
        // sent, and finally the list is redrawn and the container relaid out. Without an engine
        // there is nothing to show.
        if (mKoreanInput == null) {
            return;
        }
        updateSuggestions();
        updateInlineString(setEmptyComposingText);
        mKoreanWordListView.onDraw(null);
        mKoreanWordListViewContainer.requestLayout();
        mKoreanWordListViewContainer.invalidate();
    }

    private void updateShiftKeyState()
    {
        InputConnection ic = getCurrentInputConnection();
        // Runs only in alphabet mode with a live editor connection. Example: a one-shot shift of 1
        // drops to 0 after a key, while 2 stays.
        if (mKeyboardSwitcher != null && mKeyboardSwitcher.isAlphabetMode() && ic != null) {
            int currentShiftState = mKeyboardSwitcher.getCurrentShiftState();
            // only a locked shift survives
            currentShiftState = (currentShiftState == XT9Keyboard.SHIFT_LOCKED) ? XT9Keyboard.SHIFT_LOCKED : XT9Keyboard.SHIFT_OFF;
            mKeyboardSwitcher.setShiftState(currentShiftState);
        }
    }

    private void selectDefault()
    {
        selectWord(0, null, mKoreanWordListView);
        mKoreanInput.clearAllKeys();
        multitapClearInvalid();
    }

    private void updateInlineString(boolean setEmptyComposingText)
    {
        // An invalid multitap key is appended as a struck-through last character, then the whole
        // word is underlined. Example: two inline characters plus an invalid key give three
        // characters, the last one struck through.
        mKoreanInput.getInlineString(mDefaultWord);
        if (multitapIsInvalid()) {
            mDefaultWord.append((char) mInvalidKey);
            mDefaultWord.setSpan(mStrikethrough, mDefaultWord.length() - 1, mDefaultWord.length(),
                    Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mDefaultWord.length() > 0) {
            mDefaultWord.setSpan(mUnderline, 0, mDefaultWord.length(),
                    Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        InputConnection ic = getCurrentInputConnection();
        // The editor is touched only when there is text or the caller asked for it; with nothing
        // to show, the composing region is emptied and finished.
        if (ic != null && (setEmptyComposingText || mDefaultWord.length() > 0)) {
            ic.beginBatchEdit();
            if (mDefaultWord.length() > 0) {
                ic.setComposingText(mDefaultWord, 1);
            } else {
                ic.setComposingText("", 1);
                ic.finishComposingText();
            }
            ic.endBatchEdit();
        }
    }

    private void flashError()
    {
        // Does nothing when no word is composing; otherwise it shows the whole word struck
        // through, then rebuilds it through updateInlineString.
        if (mDefaultWord.length() > 0) {
            mDefaultWord.setSpan(mStrikethrough, 0, mDefaultWord.length(),
                    Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.setComposingText(mDefaultWord, 1);
            }
            updateInlineString(true);
        }
    }

    private void updateMaxKeyTimeout()
    {
        mMutitapMaxKeyTimeout = false;
    }

    /**
     * On timeout, the flag is reset and a one-shot shift is released, as after any committed key.
     */
    @Override
    public void onMultitapTimeout()
    {
        updateMaxKeyTimeout();
        updateShiftKeyState();
    }

    private boolean hasActiveKeySeq()
    {
        // Dereferences the engine, so every caller checks mKoreanInput for null first.
        return mKoreanInput.getKeyCount() > 0 || multitapIsInvalid();
    }

    @Override
    public void finalize()
    {
        // Only logs when the view is collected.
        Log.d("KoreanInputView", "KoreanInputView.finalize()");
    }
}
