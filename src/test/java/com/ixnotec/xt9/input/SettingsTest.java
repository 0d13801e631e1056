/*
 * Opens the settings activities and checks that their changes reach the IME. In the first test,
 * the main screen lists the languages and shows vibration on, and turning vibration off stops
 * vibrate() from a newly started IME. In the second, the input settings for English "ambig" list
 * QWERTY and the phone keypad, and unchecking QWERTY makes a new IME start on the keypad. The
 * About screen then shows the product version.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsListTheInputModesAndTheIMEReadsAChangedSetting() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen root = settings.getPreferenceScreen();
        PreferenceScreen languages = (PreferenceScreen) root.findPreference("language_screen_key");
        assertTrue(languages.getPreferenceCount() > 0);
        CheckBoxPreference vibrate = (CheckBoxPreference) root.findPreference(Settings.PREF_VIBRATE_ON);
        assertTrue(vibrate.isChecked());
        // The setting is unchecked before the host exists, so the IME built next reads it at
        // start.
        vibrate.setChecked(false);

        ImeHost host = new ImeHost(0x109);
        host.ime.vibrate();
        Vibrator vibrator = (Vibrator) host.ime.getSystemService(Context.VIBRATOR_SERVICE);
        // With the setting off, the vibrate call leaves the vibrator idle.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void inputSettingsListTheLayoutsAndAboutShowsTheVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputSettings.class)
                .putExtra(InputSettings.LANGUAGE_ID_KEY, 0x109).putExtra(InputSettings.INPUT_MODE_KEY, "ambig");
        InputSettings input = Robolectric.buildActivity(InputSettings.class, intent).setup().get();
        // The first child of the keyboard input screen is itself a group, holding one checkbox per
        // layout in the order asserted below.
        PreferenceGroup layouts = (PreferenceGroup) ((PreferenceGroup) input.getPreferenceScreen()
                .findPreference("keyboard_input_screen_key")).getPreference(0);
        assertEquals("QWERTY", layouts.getPreference(0).getTitle().toString());
        assertEquals("Phone keypad", layouts.getPreference(1).getTitle().toString());
        // with QWERTY unchecked, the IME shows the keypad
        ((CheckBoxPreference) layouts.getPreference(0)).setChecked(false);
        // A fresh host starts the IME after the change, and 1536 is the keypad layout.
        assertEquals(1536, new ImeHost(0x109).ime.getCurrentInputView().getKeyboard().getKdbId());

        About about = Robolectric.buildActivity(About.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.product_version)).getText().toString();
        assertTrue(version, version.startsWith("XT9 Input, Version 1.0 1.0"));
    }
}
