/*
 * Keyboard input view for Chinese (pinyin, bopomofo, stroke and Cangjie), the counterpart of
 * AlphaInputView for ChineseInput. Keys go to the engine, which keeps the key sequence; the
 * spellings it offers fill the spelling row and its characters and phrases the candidate row of
 * the SpellPhraseViewContainer, while the inline string is the field's composing text. Picking a
 * candidate commits it; with no keys left, the row shows phrases that follow the text before the
 * cursor.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputConnection;

import java.util.List;

public class ChineseInputView extends InputView implements CandidatesListView.OnWordSelectActionListener {

    /**
     * Shared engine instance, released in destroy and nulled; finishInput checks for null.
     */
    private ChineseInput mChineseInput;
    private ChineseKeyboardSwitcher mChineseKeyboardSwitcher;
    private SpellPhraseViewContainer mSpellPhraseViewContainer;
    private SpellListView mSpellListView;
    private CandidatesListView mCandidatesListView;

    /**
     * The composing text the engine gave last; empty when no keys are pending.
     */
    private SpannableStringBuilder mInlineWord = new SpannableStringBuilder();
    /**
     * After the engine calls, getVal is read back as the index to select in the candidate and
     * spelling rows.
     */
    private Int mDefaultWordIndex = new Int();
    private Int mActiveSpellIndex = new Int();

    public ChineseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChineseInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void create(IME ime) {
        super.create(ime);
        // The engine is loaded with the IME's settings before the keyboards are built.
        mChineseInput = ChineseInput.getInstance(ime.getDatabaseConfigFile());
        mChineseInput.create();
        mChineseInput.loadConfiguration(ime);
        mChineseKeyboardSwitcher = new ChineseKeyboardSwitcher(ime);
        mChineseKeyboardSwitcher.setInputView(this);
        mChineseKeyboardSwitcher.makeKeyboards();
        setOnKeyboardActionListener(ime);
    }

    @Override
    public void destroy() {
        super.destroy();
        mChineseInput.destroy();
        mChineseInput = null;
    }

    /** The engine's number for an input mode name; any other name gives pinyin. */
    private static int engineInputMode(String mode) {
        // Null or an unknown name falls through to pinyin, since equals on the constant gives
        // false.
        if (Settings.CHINESE_INPUT_MODE_BPMF.equals(mode)) {
            return NativeChineseInput.CHINESE_INPUT_MODE_BPMF;
        } else if (Settings.CHINESE_INPUT_MODE_STROKE.equals(mode)) {
            return NativeChineseInput.CHINESE_INPUT_MODE_STROKE;
        } else if (Settings.CHINESE_INPUT_MODE_CANGJIE.equals(mode)) {
            return NativeChineseInput.CHINESE_INPUT_MODE_CANGJIE;
        } else if (Settings.CHINESE_INPUT_MODE_QUICK_CANGJIE.equals(mode)) {
            return NativeChineseInput.CHINESE_INPUT_MODE_QUICK_CANGJIE;
        }
        return NativeChineseInput.CHINESE_INPUT_MODE_PINYIN;
    }

    @Override
    public void startInput(InputFieldInfo inputFieldInfo, boolean restarting) {
        super.startInput(inputFieldInfo, restarting);
        mChineseKeyboardSwitcher.setKeyboardMode(inputFieldInfo.isShortMessageField()
                ? ChineseKeyboardSwitcher.MODE_IM : ChineseKeyboardSwitcher.MODE_TEXT,
                inputFieldInfo.getImeOptions(), mCurrentInputLanguage);
        mChineseInput.start();
        mChineseInput.setLanguage(mCurrentInputLanguage.mLanguageId);
        mChineseInput.setInputMode(engineInputMode(mCurrentInputLanguage.getCurrentInputMode().mInputMode));
        // Name input is turned on only for name fields.
        mChineseInput.setAttribute(NativeChineseInput.CHINESE_NAME_INPUT, inputFieldInfo.isNameField()
                ? NativeChineseInput.CHINESE_NAME_INPUT_ON : NativeChineseInput.CHINESE_NAME_INPUT_OFF);
        // Keys and composing text from the previous field are dropped. updateListViews then shows
        // context predictions.
        mChineseInput.clearAllKeys();
        mInlineWord.clear();
        setCandidatesViewShown(true);
        updateListViews();
    }

    @Override
    public void finishInput() {
        // Skipped after destroy has released the engine.
        if (mChineseInput != null) {
            super.finishInput();
            // Any composing text is left in the field as committed text before the engine's keys
            // are cleared.
            flushInlineWord();
            mChineseInput.clearAllKeys();
            mChineseInput.finish();
        }
    }

    @Override
    public View createCandidatesView() {
        // Inflated only once and then reused; the listeners and parent are set again on every
        // call.
        if (mSpellPhraseViewContainer == null) {
            mSpellPhraseViewContainer = (SpellPhraseViewContainer) mIme.getLayoutInflater().inflate(
                    R.layout.chinese_candidates, null);
            mSpellPhraseViewContainer.initViews(this);
            mCandidatesListView = (CandidatesListView) mSpellPhraseViewContainer.getPhraseWordListView();
            mSpellListView = (SpellListView) mSpellPhraseViewContainer.getSpellWordListView();
        }
        mCandidatesListView.setOnWordSelectActionListener(this);
        mSpellListView.setOnWordSelectActionListener(this);
        mSpellPhraseViewContainer.setParent(this);
        return mSpellPhraseViewContainer;
    }

    @Override
    public void handleCharKey(int primaryCode, int[] keyCodes) {
        // A digit goes to the engine only while keys are pending. For example, '3' typed with
        // nothing pending is sent as '3'.
        if (!mInputFieldInfo.textInputFieldWithSuggestionEnabled() || mChineseKeyboardSwitcher.isSymbolKeyboard()
                || isWordSeparator(primaryCode) || isPunctuationOrSymbol(primaryCode)
                || (primaryCode >= '0' && primaryCode <= '9' && mChineseInput.getKeyCount() == 0)) {
            // Not a spelling key: the pending word is committed before the character.
            flushInlineWord();
            sendKeyChar((char) primaryCode);
            updateListViews();
        } else if (mChineseInput.processKey(0, primaryCode, 0)) {
            updateListViews();
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Composing text is finished first, so the text lands after it.
        flushInlineWord();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
        updateListViews();
    }

    @Override
    protected boolean handleTone(int tone) {
        // Tones are ignored with no keys pending. true is returned either way, so the tone key is
        // always consumed.
        if (mChineseInput.getKeyCount() > 0 && mChineseInput.addTone(tone)) {
            updateListViews();
        }
        return true;
    }

    @Override
    protected boolean handleBackspace(int repeatedCount) {
        // While keys are pending, backspace edits the engine's key sequence, not the field.
        if (mChineseInput.getKeyCount() > 0) {
            mChineseInput.clearKey();
            updateListViews();
            return true;
        }
        mIme.sendBackspace(repeatedCount);
        return true;
    }

    @Override
    protected boolean handleSpace(boolean multitap, int repeatedCount) {
        // With keys pending, space picks the highlighted candidate; otherwise it is a space.
        if (mChineseInput.getKeyCount() > 0 && mCandidatesListView.wordCount() > 0) {
            // Goes through selectWord via this view's listener, so space commits like a tap on the
            // highlighted candidate.
            mCandidatesListView.selectActiveWord();
        } else {
            flushInlineWord();
            sendSpace();
        }
        return true;
    }

    @Override
    protected void changeKeyboardMode() {
        // Pending keys are committed and cleared before the symbol keyboard, whose keys bypass the
        // engine.
        flushInlineWord();
        mChineseInput.clearAllKeys();
        mChineseKeyboardSwitcher.toggleSymbols();
        updateListViews();
    }

    @Override
    protected void changeKeyboardEmoticonsMode() {
        mChineseKeyboardSwitcher.toggleEmoticons();
    }

    @Override
    protected void changeKeyboardSymbolsMode() {
        mChineseKeyboardSwitcher.toggleSymbolsFromEmotions();
    }

    @Override
    public void handleShift() {
        mChineseKeyboardSwitcher.toggleAltSymbolPage();
    }

    @Override
    public void selectWord(int index, CharSequence word, View source) {
        if (source == mSpellListView) {
            // A spelling narrows the candidates to it.
            mChineseInput.setActiveSpellIndex(index);
            updateListViews();
            return;
        }
        // With keys pending, the engine takes the pick. Text is committed only once no keys
        // remain; otherwise the rows show the rest of the sequence.
        if (mChineseInput.getKeyCount() > 0) {
            StringBuilder insertText = new StringBuilder();
            if (mChineseInput.selectWord(index, insertText) && mChineseInput.getKeyCount() == 0) {
                commitText(insertText);
            } else if (mChineseInput.getKeyCount() == 0) {
                commitText(word);
            }
        } else {
            // a phrase that follows the context
            commitText(word);
        }
        updateListViews();
    }

    private void commitText(CharSequence text) {
        // commitText replaces the current composing text, so the inline copy is emptied to match.
        mInlineWord.clear();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    @Override
    public void flushCurrentActiveWord() {
        flushInlineWord();
    }

    /**
     * Leaves the composing text in the field as committed text and drops the engine's keys.
     */
    private void flushInlineWord() {
        // Without a composing word there are no keys to drop either, so nothing is done.
        if (mInlineWord.length() > 0) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            mInlineWord.clear();
            mChineseInput.clearAllKeys();
        }
    }

    private void updateListViews() {
        if (mCandidatesListView == null) {
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        List<CharSequence> words;
        // Pending keys fill both rows. getWords refreshes mInlineWord before it is set as
        // composing text.
        if (mChineseInput.getKeyCount() > 0) {
            List<CharSequence> spells = mChineseInput.getSpells(mActiveSpellIndex);
            mSpellListView.setSuggestions(spells, false, mActiveSpellIndex.getVal());
            words = mChineseInput.getWords(mInlineWord, mDefaultWordIndex, false);
            if (ic != null) {
                ic.setComposingText(mInlineWord, 1);
            }
            mCandidatesListView.setSuggestions(words, false, mDefaultWordIndex.getVal());
        } else {
            // The composing text is blanked only if one was shown.
            if (mInlineWord.length() > 0 && ic != null) {
                ic.setComposingText("", 1);
            }
            mInlineWord.clear();
            mSpellListView.clear();
            mSpellPhraseViewContainer.hideSpellLayout();
            // Up to two characters before the cursor; no connection or null gives an empty
            // context.
            CharSequence context = ic == null ? null : ic.getTextBeforeCursor(2, 0);
            mChineseInput.updateContext(context == null ? "" : context);
            words = mChineseInput.getWords(mInlineWord, mDefaultWordIndex, false);
            // Passed as next-word predictions, drawn grey, with the first one selected.
            mCandidatesListView.setSuggestions(words, true, 0);
        }
        // Both rows are laid out before the container relayouts, so its height fits the new rows.
        mCandidatesListView.onDraw(null);
        mSpellListView.onDraw(null);
        mSpellPhraseViewContainer.requestLayout();
        mSpellPhraseViewContainer.invalidate();
    }
}
