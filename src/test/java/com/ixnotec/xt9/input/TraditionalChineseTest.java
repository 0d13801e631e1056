package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Traditional Chinese (224): each mode's keys, tapped on its keyboard, offer its characters. */
@RunWith(RobolectricTestRunner.class)
public class TraditionalChineseTest {
    private static void mode(ImeHost host, String mode) {
        host.ime.getInputMethods().findInputLanguage(224).findInputMode(mode).saveAsCurrent();
        host.restart();
    }

    private static CandidatesListView words(ImeHost host) {
        return ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mCandidatesListView");
    }

    /** Taps the keys, then reads the first candidate and clears the keys with delete. */
    private static String first(ImeHost host, String keys) {
        for (char key : keys.toCharArray()) {
            host.tap(key);
        }
        String word = words(host).mSuggestions.get(0).toString();
        for (int i = 0; i < keys.length(); i++) {
            host.tap(-5);
        }
        return word;
    }

    @Test
    public void bopomofoOffersCharactersATypedToneNarrowsThemAndAPickIsCommitted() {
        ImeHost host = new ImeHost(224); // bopomofo is the language's first mode
        host.tap('ㄓ');
        host.tap('ㄨ');
        host.tap('ㄥ');
        List<CharSequence> candidates = words(host).mSuggestions;
        assertEquals("中", candidates.get(0).toString());
        host.tap(-10); // ˋ
        assertEquals("重", candidates.get(0).toString());
        ((ChineseInputView) host.ime.getCurrentInputView()).selectWord(0, candidates.get(0), words(host));
        assertEquals("重", host.text());
    }

    @Test
    public void cangjieQuickCangjieAndStrokesOfferTheirCharacters() {
        ImeHost host = new ImeHost(224);
        mode(host, "cangjie");
        assertEquals("中", first(host, "中")); // L
        assertEquals("國", first(host, "田戈口一")); // WIRM
        mode(host, "quick_cangjie");
        assertEquals("國", first(host, "田一")); // WM
        mode(host, "stroke");
        assertEquals("國", first(host, "\u0002\u0005\u0001\u0002\u0005"));
    }
}
