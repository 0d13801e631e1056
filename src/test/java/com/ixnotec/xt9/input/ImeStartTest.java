/*
 * Starts the IME in English (0x109) on a plain text field and checks typing end to end. Soft
 * letters offer predictions with an inline style, and the symbol pages type their keys. A phone
 * field types exactly what is tapped, with no prediction. Hardware key events go through the same
 * prediction, pick and punctuation handling as taps. Soft typing goes through the host's key
 * handling, while hardware keys go through the IME's own onKeyDown and onKeyUp.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeStartTest {
    @Test
    public void typedLettersOfferWordsAndAPickedWordIsCommitted() {
        ImeHost host = new ImeHost(0x109);
        AlphaInputView view = (AlphaInputView) host.ime.getCurrentInputView();
        host.type("hel");
        CandidatesListView list = ReflectionHelpers.getField(view, "mAlphaWordListView");
        List<CharSequence> words = list.mSuggestions;
        // The first candidate is the exact letters typed, and the completions follow from index 1.
        assertEquals("hel", words.get(0).toString());
        assertEquals("hello", words.get(1).toString());
        // the composing word has the inline style's colours
        assertEquals(1, host.field.getText().getSpans(0, 3, BackgroundColorSpan.class).length);
        view.selectWord(1, words.get(1), list);
        // Only the start is checked, since the commit may be followed by more text.
        assertTrue(host.text(), host.text().startsWith("hello"));
    }

    @Test
    public void theSymbolsAndEmoticonsPagesTypeTheirKeys() {
        ImeHost host = new ImeHost(0x109);
        AlphaInputView view = (AlphaInputView) host.ime.getCurrentInputView();
        // The code -2, labelled ?123, and -103 each change the page. The expected text is the 4
        // followed by the first key's text of the page reached through -103.
        host.ime.onKey(-2, new int[] {-2}); // ?123
        host.type("4");
        host.ime.onKey(-103, new int[] {-103});
        host.ime.onText(view.getKeyboard().getKeys().get(0).text);
        assertEquals("4:-) ", host.text());
        host.ime.onKey(-2, new int[] {-2}); // back to the letters
        // A second -2 returns to the letters, where the first key is labelled q.
        assertEquals("q", view.getKeyboard().getKeys().get(0).label.toString());
    }

    @Test
    public void aPhoneFieldGetsThePhonePadWithoutPrediction() {
        ImeHost host = new ImeHost(0x109);
        host.info.inputType = InputType.TYPE_CLASS_PHONE;
        host.restart();
        // The -2 press between digits reaches the phone pad's other page for +, and the exact
        // "55+" shows that no prediction changed the text.
        host.type("55");
        host.ime.onKey(-2, new int[] {-2});
        host.type("+");
        assertEquals("55+", host.text());
    }

    /** A hardware keyboard's key as the system delivers it: down then up, with its scan code. */
    private static void press(IME ime, int keyCode) {
        // The event's arguments are down and event time 0, no repeat, no meta state, device 1 and
        // scan code keyCode+1.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, keyCode + 1);
        // A false return means the key was not consumed, so the test fails rather than letting it
        // reach the field.
        if (!ime.onKeyDown(keyCode, down)) {
            throw new AssertionError("key " + keyCode + " went past the IME");
        }
        ime.onKeyUp(keyCode, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hardwareLettersGoThroughPredictionAndAPickIsCommitted() {
        ImeHost host = new ImeHost(0x109);
        AlphaInputView view = (AlphaInputView) host.ime.getCurrentInputView();
        press(host.ime, KeyEvent.KEYCODE_H);
        press(host.ime, KeyEvent.KEYCODE_E);
        press(host.ime, KeyEvent.KEYCODE_L);
        CandidatesListView list = ReflectionHelpers.getField(view, "mAlphaWordListView");
        assertEquals("hello", list.mSuggestions.get(1).toString());
        // Right then centre must pick "hello", the second candidate, as the assertion below
        // requires.
        press(host.ime, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(host.ime, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.text(), host.text().startsWith("hello"));
        press(host.ime, KeyEvent.KEYCODE_SPACE);
        press(host.ime, KeyEvent.KEYCODE_G);
        press(host.ime, KeyEvent.KEYCODE_O);
        // The exact match shows a single space between the picked word and the new one.
        assertEquals("hello go", host.text());
        press(host.ime, KeyEvent.KEYCODE_COMMA);
        press(host.ime, KeyEvent.KEYCODE_5);
        press(host.ime, KeyEvent.KEYCODE_PERIOD);
        // A second host types the same characters with soft keys, so the expected text follows
        // whatever spacing the IME adds around the comma, 5 and period.
        ImeHost soft = new ImeHost(0x109);
        soft.type("go,5.");
        assertEquals("hello " + soft.text(), host.text());
    }
}
