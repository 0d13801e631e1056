/*
 * Preference that holds the handwriting recognition delay, in milliseconds, as an int.
 * getAutoDelay reads the stored delay for the handwriting views.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;

public class XT9SeekBarPreference extends Preference {

    public XT9SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getAutoDelay(SharedPreferences sp, String key, int defaultDelay) {
        return sp.getInt(key, defaultDelay);
    }
}
