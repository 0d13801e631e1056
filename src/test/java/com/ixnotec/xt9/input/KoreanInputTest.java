package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KoreanInputTest {
    @Test
    public void jamoComposeSyllablesThatBackspaceDecomposesAndSpaceCommits() {
        ImeHost host = new ImeHost(0x12);
        InputView view = host.ime.getCurrentInputView();
        assertTrue(view instanceof KoreanInputView);
        host.type("\u1112\u1161\u1102"); // ㅎ ㅏ ㄴ
        assertEquals("한", host.text());
        // the syllable being composed is underlined
        assertEquals(1, host.field.getText().getSpans(0, 1, UnderlineSpan.class).length);
        host.type("\u1100\u1173\u1105"); // ㄱ ㅡ ㄹ
        assertEquals("한글", host.text());
        view.handleKey(-5, false, 0);
        assertEquals("한그", host.text());
        host.type("\u1105\u1161"); // ㄹ ㅏ: the final moves on to the next syllable
        assertEquals("한그라", host.text());
        host.type(" ");
        assertEquals("한그라 ", host.text());
    }
}
