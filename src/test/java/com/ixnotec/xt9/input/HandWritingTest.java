/*
 * Replays handwriting on the handwriting input view and checks what the IME offers and commits. A
 * stroke helper turns corner lists into touch events on the pad, which is read from the container
 * view by reflection. A polling helper idles the main looper and waits until the candidate list
 * fills, because recognition finishes on another thread. Each test first saves a language's
 * "handwriting" mode as current and then restarts the field, so that the restart builds the
 * handwriting view. The tests cover an English word committed by space, a Chinese pick followed by
 * next-word suggestions, and a phone field falling back to the keyboard.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HandWritingTest {
    /**
     * The pen on the pad: each stroke is x,y corners, drawn through with four points between, each
     * point in a move event of its own, as a finger's moves arrive.
     */
    private static void write(View pad, int[]... strokes) {
        // Each int array is one stroke of x,y pairs: the finger goes down on the first pair and up
        // on the last, with move events along every segment between them.
        for (int[] s : strokes) {
            // Every event of a stroke carries the same down and event time, because the helper
            // never advances the clock itself.
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
            for (int i = 2; i < s.length; i += 2) {
                // For k from 1 to 5, each segment yields five evenly spaced points, the fifth
                // landing on the corner. For example, the segment from 18,22 to 19,98 gives
                // 18.2,37.2 when k is 1.
                for (int k = 1; k <= 5; k++) {
                    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                            s[i - 2] + (s[i] - s[i - 2]) * k / 5f, s[i - 1] + (s[i + 1] - s[i - 1]) * k / 5f, 0));
                }
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, s[s.length - 2], s[s.length - 1], 0));
        }
    }

    /** Recognition runs on the recognizer's thread once the pen has rested. */
    private static List<CharSequence> candidates(HandWritingInputView view) throws InterruptedException {
        // A one-second idle lets the pen's rest time pass, so the recognition request is posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CandidatesListView list = ReflectionHelpers.getField(view, "mWordListView");
        // The loop polls at most 100 times, each a 20 ms real sleep plus a 10 ms looper idle. If
        // nothing arrives, it returns the empty or null list, and the caller's get(0) then fails.
        for (int i = 0; i < 100 && (list.mSuggestions == null || list.mSuggestions.isEmpty()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return list.mSuggestions;
    }

    private static HandWritingInputView start(ImeHost host, int languageId) {
        host.ime.getInputMethods().findInputLanguage(languageId).findInputMode("handwriting").saveAsCurrent();
        host.restart();
        return (HandWritingInputView) host.ime.getCurrentInputView();
    }

    @Test
    public void aWrittenWordIsOfferedAndSpaceCommitsIt() throws InterruptedException {
        // 0x109 is English, as in the host's own comment.
        ImeHost host = new ImeHost(0x109);
        HandWritingInputView view = start(host, 0x109);
        View pad = ReflectionHelpers.getField(view.getContainerView(), "mHandwritingPadView");
        // The h is one stroke, the o is one closed stroke whose last corner repeats its first, and
        // the t is two strokes.
        write(pad, new int[] {18, 22, 19, 98, 21, 69, 38, 58, 59, 66, 61, 98}, // h
                new int[] {140, 45, 122, 57, 122, 83, 140, 95, 158, 83, 158, 57, 140, 45}, // o
                new int[] {235, 24, 237, 90, 246, 98, 258, 93}, new int[] {218, 46, 255, 43}); // t
        List<CharSequence> words = candidates(view);
        assertEquals("hot", words.get(0).toString());
        assertEquals("hot", host.text()); // shown in the field until accepted
        // The space waits behind recognition, so the field changes only after the queue drains,
        // and the loop below polls for that.
        host.type(" "); // goes through the recognizer's queue too
        for (int i = 0; i < 100 && host.text().equals("hot"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("hot ", host.text());
    }

    @Test
    public void aWrittenCharacterIsOfferedAndAPickBringsTheWordsThatFollowIt() throws InterruptedException {
        ImeHost host = new ImeHost(225);
        HandWritingInputView view = start(host, 225);
        View pad = ReflectionHelpers.getField(view.getContainerView(), "mHandwritingPadView");
        write(pad, new int[] {40, 62, 42, 140}, new int[] {40, 60, 158, 58, 160, 142},
                new int[] {42, 140, 158, 138}, new int[] {100, 20, 101, 190}); // 中
        List<CharSequence> chars = candidates(view);
        assertEquals("中", chars.get(0).toString());
        // The pick passes no list view, unlike the keyboard tests.
        view.selectWord(0, chars.get(0), null);
        assertEquals("中", host.text());
        // The new cursor is 1,1 with -1,-1 for no composing region. The suggestions that follow
        // the picked character are checked only after this report.
        host.ime.onUpdateSelection(0, 0, 1, 1, -1, -1); // the field reports its new cursor
        CandidatesListView list = ReflectionHelpers.getField(view, "mWordListView");
        assertTrue(list.mSuggestions.toString(), list.mSuggestions.toString().contains("国"));
    }

    @Test
    public void aPhoneFieldGetsTheKeyboardAndTheNextFieldThePadAgain() {
        ImeHost host = new ImeHost(0x109);
        // Handwriting is saved for language 225 while the host still runs English, so the later
        // switch to 225 finds that mode already chosen.
        host.ime.getInputMethods().findInputLanguage(225).findInputMode("handwriting").saveAsCurrent();
        host.info.inputType = InputType.TYPE_CLASS_PHONE;
        InputMethods.saveLanguage(Settings.getPreferences(host.ime), 225);
        host.restart();
        assertTrue(host.ime.getCurrentInputView() instanceof AlphaInputView);
        // Back on a text field, the saved handwriting mode is still in force, so the phone field
        // did not overwrite it.
        host.info.inputType = InputType.TYPE_CLASS_TEXT;
        host.restart();
        assertTrue(host.ime.getCurrentInputView() instanceof ChineseHandWritingInputView);
        // Switching to English and back keeps Chinese on handwriting.
        InputMethods.saveLanguage(Settings.getPreferences(host.ime), 0x109);
        host.restart();
        InputMethods.saveLanguage(Settings.getPreferences(host.ime), 225);
        host.restart();
        assertTrue(host.ime.getCurrentInputView() instanceof ChineseHandWritingInputView);
    }
}
