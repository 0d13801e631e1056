package com.ixnotec.xt9.input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the IME on a text field, types -Dkeys, and prints the field and the candidates. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() {
        ImeHost host = new ImeHost(0x109);
        host.type(System.getProperty("keys", "hel"));
        Object list = ReflectionHelpers.getField(host.ime.getCurrentInputView(), "mAlphaWordListView");
        System.out.println("field: [" + host.text() + "]");
        System.out.println("candidates: " + ReflectionHelpers.getField(list, "mSuggestions"));
    }
}
