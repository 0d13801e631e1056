package com.ixnotec.xt9.input;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsListTheInputModesAndAboutShowsTheVersion() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen languages = (PreferenceScreen) settings.getPreferenceScreen().findPreference("language_screen_key");
        assertTrue(languages.getPreferenceCount() > 0);
        About about = Robolectric.buildActivity(About.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.product_version)).getText().toString();
        assertTrue(version, version.startsWith("XT9 Input, Version 1.0 1.0"));
    }
}
