/*
 * Holds the IME and its preferences for the input-method subtype handling; IME sets it up once
 * in onCreate.
 */
package com.ixnotec.xt9.input;

import android.content.SharedPreferences;

public final class SubtypeSwitcher {
    private static final SubtypeSwitcher sInstance = new SubtypeSwitcher();

    private IME mService;
    private SharedPreferences mPrefs;

    private SubtypeSwitcher() {
    }

    public static void init(IME service, SharedPreferences prefs) {
        sInstance.mService = service;
        sInstance.mPrefs = prefs;
    }
}
