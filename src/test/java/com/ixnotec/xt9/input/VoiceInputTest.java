/*
 * Starts voice input from the English keyboard's voice key and answers the speech request in place
 * of the recognizer. The key starts the recognition activity, which asks for
 * RecognizerIntent.ACTION_RECOGNIZE_SPEECH for a result. On success that activity starts a
 * service, whose intent the test hands to the IME. The IME commits the first result once its input
 * view is evaluated again. On cancel, no service starts and nothing is committed.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform's speech recognizer is not rebuilt: its activity result is given here. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private ImeHost host;
    /**
     * Set by startVoiceInput, which each test calls first.
     */
    private VoiceInputRecognition recognition;

    private Intent startVoiceInput() {
        host = new ImeHost(0x109);
        host.tap(IME.KEYCODE_VOICEINPUT_MENU);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceInputRecognition.class.getName(), started.getComponent().getClassName());
        recognition = Robolectric.buildActivity(VoiceInputRecognition.class, started).setup().get();
        Intent asked = shadowOf(recognition).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        return asked;
    }

    @Test
    public void theRecognizedPhraseIsCommittedToTheField() {
        Intent asked = startVoiceInput();
        // Of the two alternatives, the field ends with only the first.
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("good morning", "good mourning")));
        shadowOf(recognition).receiveResult(asked, Activity.RESULT_OK, answer);
        // the system's part: the service start, then the input view shown again
        host.ime.onStart(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 1);
        host.ime.onEvaluateInputViewShown();
        assertEquals("good morning", host.text());
    }

    @Test
    public void aCancelledRecognitionCommitsNothing() {
        Intent asked = startVoiceInput();
        shadowOf(recognition).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // A cancelled result starts no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        host.ime.onEvaluateInputViewShown();
        assertEquals("", host.text());
    }
}
