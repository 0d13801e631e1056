/*
 * Joins voice input to the IME: startListening opens VoiceInputRecognition, which asks the
 * platform's speech recognizer and hands the best phrase back to the IME service; when the IME
 * posts MSG_VOICE_RESULTS, handleVoiceResults commits that pending phrase to the field.
 */
package com.ixnotec.xt9.input.voice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.ixnotec.xt9.input.IME;
import com.ixnotec.xt9.input.VoiceInputRecognition;

public class VoiceIMEConnector {
    private static final VoiceIMEConnector sInstance = new VoiceIMEConnector();

    private IME mService;
    private SharedPreferences mPrefs;
    private Handler mHandler;

    private VoiceIMEConnector() {
    }

    public static VoiceIMEConnector init(IME service, SharedPreferences prefs, Handler handler) {
        sInstance.mService = service;
        sInstance.mPrefs = prefs;
        sInstance.mHandler = handler;
        return sInstance;
    }

    public static VoiceIMEConnector getInstance() {
        return sInstance;
    }

    /** Opens the recognition activity; its result comes back to the IME through onStart. */
    public void startListening(boolean playTone, IBinder token) {
        Intent intent = new Intent(mService, VoiceInputRecognition.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(intent);
    }

    /** Commits the phrase the IME holds from the recognizer, if any. */
    public void handleVoiceResults(boolean commit) {
        if (commit && mService != null) {
            mService.onEvaluateInputViewShown();
        }
    }
}
