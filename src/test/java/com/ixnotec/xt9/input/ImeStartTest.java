package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals("hel", words.get(0).toString());
        assertEquals("hello", words.get(1).toString());
        view.selectWord(1, words.get(1), list);
        assertTrue(host.text(), host.text().startsWith("hello"));
    }
}
