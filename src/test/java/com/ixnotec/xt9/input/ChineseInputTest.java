package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChineseInputTest {
    @Test
    public void pinyinOffersCharactersAndPhrasesAndAPickIsCommitted() {
        ImeHost host = new ImeHost(225);
        ChineseInputView view = (ChineseInputView) host.ime.getCurrentInputView();
        host.type("zhongw");
        CandidatesListView phrases = ReflectionHelpers.getField(view, "mCandidatesListView");
        CandidatesListView spells = ReflectionHelpers.getField(view, "mSpellListView");
        assertEquals("zhongw", spells.mSuggestions.get(0).toString());
        view.handleKey(-5, false, 0); // backspace edits the spelling
        assertEquals("zhong", spells.mSuggestions.get(0).toString());
        List<CharSequence> words = phrases.mSuggestions;
        assertEquals("中", words.get(0).toString());
        assertTrue(words.toString(), words.toString().contains("中国"));
        view.selectWord(0, words.get(0), phrases);
        assertEquals("中", host.text());
    }

    @Test
    public void aPhrasePickedInPartsIsCommittedWhole() {
        ImeHost host = new ImeHost(225);
        ChineseInputView view = (ChineseInputView) host.ime.getCurrentInputView();
        host.type("nihao");
        CandidatesListView phrases = ReflectionHelpers.getField(view, "mCandidatesListView");
        int ni = phrases.mSuggestions.indexOf(phrases.mSuggestions.stream()
                .filter(w -> w.toString().equals("你")).findFirst().get());
        view.selectWord(ni, "你", phrases);
        // the pick and the letters left are shown, still composing
        assertEquals("你 hao", host.text());
        // the pick and the spelling each have their colour
        assertEquals(2, host.field.getText().getSpans(0, 5, ForegroundColorSpan.class).length);
        view.selectWord(0, phrases.mSuggestions.get(0), phrases);
        assertEquals("你好", host.text());
    }

    @Test
    public void strokesOfferTheCharactersThatStartWithThem() {
        ImeHost host = new ImeHost(225);
        host.ime.getInputMethods().findInputLanguage(225).findInputMode("stroke").saveAsCurrent();
        host.restart();
        ChineseInputView view = (ChineseInputView) host.ime.getCurrentInputView();
        host.type("\u0003\u0002"); // 丿 丨
        CandidatesListView phrases = ReflectionHelpers.getField(view, "mCandidatesListView");
        assertEquals("[你, 们]", phrases.mSuggestions.toString());
        view.selectWord(0, phrases.mSuggestions.get(0), phrases);
        assertEquals("你", host.text());
    }

    /** Taps a key that switches the input view, which the IME does after a short delay. */
    private static InputView tapAndSwitch(ImeHost host, int code) {
        host.tap(code);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return host.ime.getCurrentInputView();
    }

    @Test
    public void theEnglishLettersKeyTypesLettersAndTheBackKeyReturnsToTheChineseMode() {
        ImeHost host = new ImeHost(225);
        assertTrue(tapAndSwitch(host, -26) instanceof AlphaInputView);
        KeyboardEx.Key back = host.ime.getCurrentInputView().getKeyboard().getKeys().stream()
                .filter(k -> k.codes[0] == -30).findFirst().get();
        assertEquals(host.ime.getString(R.string.back_key_cht), back.label.toString());
        host.tap('h');
        host.tap('e');
        CandidatesListView list = ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mAlphaWordListView");
        assertTrue(list.mSuggestions.toString(), list.mSuggestions.toString().contains("hello")); // English words
        host.tap(' ');
        assertTrue(host.text(), host.text().startsWith("he"));
        assertTrue(tapAndSwitch(host, -30) instanceof ChineseInputView);
        assertEquals("pinyin", host.ime.getInputMethods().findInputLanguage(225).getCurrentInputMode().mInputMode);

        host.ime.getInputMethods().findInputLanguage(225).findInputMode("stroke").saveAsCurrent();
        host.restart();
        assertTrue(tapAndSwitch(host, -26) instanceof AlphaInputView);
        assertTrue(tapAndSwitch(host, -30) instanceof ChineseInputView);
        assertEquals("stroke", host.ime.getInputMethods().findInputLanguage(225).getCurrentInputMode().mInputMode);
        // with English turned off since, ctrl+space keeps the Chinese keyboard
        for (InputMethods.InputMode mode : host.ime.getInputMethods().findInputLanguage(0x109).getAllInputModes()) {
            mode.setEnabled(false);
        }
        host.restart();
        KeyEvent space = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_CTRL_ON);
        host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, space);
        host.ime.onKeyUp(KeyEvent.KEYCODE_SPACE, KeyEvent.changeAction(space, KeyEvent.ACTION_UP));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(host.ime.getCurrentInputView() instanceof ChineseInputView);

        ImeHost traditional = new ImeHost(224); // from bopomofo
        assertTrue(tapAndSwitch(traditional, -26) instanceof AlphaInputView);
        traditional.tap('o');
        traditional.tap(' ');
        assertTrue(traditional.text(), traditional.text().startsWith("o"));
        assertTrue(tapAndSwitch(traditional, -30) instanceof ChineseInputView);
        assertEquals("bpmf", traditional.ime.getInputMethods().findInputLanguage(224).getCurrentInputMode().mInputMode);
    }
}
