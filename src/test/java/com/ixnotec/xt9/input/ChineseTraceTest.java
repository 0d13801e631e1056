/*
 * Drives Chinese trace input through ImeHost. It saves the chinese_trace mode for language 225,
 * restarts, and feeds the trace view a synthetic swipe over the keys of a pinyin spelling. It then
 * checks the spelling and character lists, the commit of a picked character, and that tapped keys
 * still give candidates afterwards.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChineseTraceTest {
    /** A path through the centres of the keys of the letters, ten points between two keys. */
    private static ArrayList<Point> trace(KeyboardEx keyboard, String letters) {
        ArrayList<Point> points = new ArrayList<Point>();
        Point last = null;
        for (char c : letters.toCharArray()) {
            for (KeyboardEx.Key key : keyboard.getKeys()) {
                // Matches the key whose first code equals the letter's char value; a letter with
                // no such key adds no points.
                if (key.codes[0] == c) {
                    Point p = new Point(key.x + key.width / 2, key.y + key.height / 2);
                    // Adds nine points at tenths of the way from the previous centre, truncated by
                    // integer division. For example, from (0,0) to (100,50) the first is (10,5).
                    // None are added before the first key, since last is null.
                    for (int i = 1; last != null && i < 10; i++) {
                        points.add(new Point(last.x + (p.x - last.x) * i / 10, last.y + (p.y - last.y) * i / 10));
                    }
                    points.add(p);
                    last = p;
                }
            }
        }
        return points;
    }

    @Test
    public void aTracedPinyinGivesItsCharactersAndAPickIsCommitted() {
        ImeHost host = new ImeHost(225);
        host.ime.getInputMethods().findInputLanguage(225).findInputMode("chinese_trace").saveAsCurrent();
        // Restarting lets the newly saved mode give the current input view, which the cast below
        // expects.
        host.restart();
        ChineseTraceInputView view = (ChineseTraceInputView) host.ime.getCurrentInputView();
        view.handleTrace(trace(view.getKeyboard(), "zhong"));
        CandidatesListView spells = ReflectionHelpers.getField(view, "mPYListView");
        CandidatesListView words = ReflectionHelpers.getField(view, "mChineseCandidateListView");
        assertEquals("zhong", spells.mSuggestions.get(0).toString());
        assertEquals("中", words.mSuggestions.get(0).toString());
        view.selectWord(0, words.mSuggestions.get(0), words);
        assertEquals("中", host.text());
        // tapping keys still works
        host.type("ni");
        assertTrue(words.mSuggestions.toString(), words.mSuggestions.toString().contains("你"));
    }
}
