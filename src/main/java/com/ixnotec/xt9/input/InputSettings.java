/*
 * Settings activity for one language and input mode, both named by intent extras. It loads a base
 * screen from XML, looks up the language and mode in a fresh InputMethods, sets titles, and adds a
 * category with one checkbox per keyboard layout of the mode. If either lookup fails, it logs the
 * failure and leaves the XML screen as loaded.
 */
package com.ixnotec.xt9.input;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.util.List;

public class InputSettings extends PreferenceActivity {
    /**
     * Intent extra keys the caller must set. A missing language id reads as 0 and a missing mode
     * as null; both are logged but still passed to the lookups.
     */
    public static final String INPUT_MODE_KEY = "input_mode";
    public static final String LANGUAGE_ID_KEY = "language_id";
    private String mInputModeName;
    private int mLanguageID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.keyboard_input_screen_prefs);
        Intent intent = getIntent();
        this.mLanguageID = intent.getIntExtra(LANGUAGE_ID_KEY, 0);
        this.mInputModeName = intent.getStringExtra(INPUT_MODE_KEY);
        if (this.mLanguageID == 0) {
            Log.e(toString(), "We're expecting a language ID but we don't get it.");
        }
        if (this.mInputModeName == null) {
            Log.e(toString(), "We're expecting a input mode but we don't get it.");
        }
        InputMethods inputMethods = new InputMethods(this);
        InputMethods.Language language = inputMethods.findInputLanguage(this.mLanguageID);
        if (language == null) {
            Log.e(toString(), "Can't find 0x" + Integer.toHexString(this.mLanguageID) + " in our available input languages");
            return;
        }
        InputMethods.InputMode inputMode = language.findInputMode(this.mInputModeName);
        if (inputMode == null) {
            Log.e(toString(), "Can't find " + this.mInputModeName + " in our available input methods");
            return;
        }
        PreferenceScreen rootScreen = getPreferenceScreen();
        rootScreen.setTitle(language.mDisplayLanguageName);
        // For Chinese languages the XML keyboard-input entry is removed when present, and layouts
        // are listed directly on the root screen only when that entry is absent.
        if (InputMethods.Language.isChineseLanguageId(language.mLanguageId)) {
            Preference preference = rootScreen.findPreference("keyboard_input_screen_key");
            if (preference != null) {
                rootScreen.removePreference(preference);
            } else {
                setTitle(inputMode.mDisplayInputMode);
                List<InputMethods.Layout> layoutList = inputMode.getKeyboardLayouts();
                if (layoutList != null && layoutList.size() > 0) {
                    createKeyboardLayoutsScreen(rootScreen, inputMode, layoutList);
                }
            }
        } else {
            setTitle(language.mDisplayLanguageName);
            // For other languages the layout category goes into the XML keyboard-input screen, and
            // that screen is then added to the root.
            PreferenceScreen ksp = (PreferenceScreen) rootScreen.findPreference("keyboard_input_screen_key");
            List<InputMethods.Layout> layoutList = inputMode.getKeyboardLayouts();
            if (layoutList != null && layoutList.size() > 0) {
                rootScreen.addPreference(createKeyboardLayoutsScreen(ksp, inputMode, layoutList));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The category title depends on whether the mode's language is simplified Chinese, traditional
     * Chinese or neither. The screen passed in is returned so callers can add it elsewhere.
     */
    private PreferenceScreen createKeyboardLayoutsScreen(PreferenceScreen rootScreen, InputMethods.InputMode inputMode, List<InputMethods.Layout> layoutList) {
        PreferenceCategory prefCat = new PreferenceCategory(this);
        if (InputMethods.Language.isChineseSimplified(inputMode.getLanguageId())) {
            prefCat.setTitle(getResources().getText(R.string.chs_layouts_title));
        } else if (InputMethods.Language.isChineseTraditional(inputMode.getLanguageId())) {
            prefCat.setTitle(getResources().getText(R.string.cht_layouts_title));
        } else {
            prefCat.setTitle(getResources().getText(R.string.layouts_title));
        }
        rootScreen.addPreference(prefCat);
        for (InputMethods.Layout layout : layoutList) {
            Preference checkPref = new CheckBoxPreference(this);
            // Each checkbox is keyed by the layout's enabled-preference key, so its checked state
            // is persisted under that key; its initial state comes from layout.isEnabled().
            checkPref.setKey(layout.getEnabledPrefKey());
            checkPref.setTitle(layout.mDisplayLayoutName);
            ((CheckBoxPreference) checkPref).setChecked(layout.isEnabled());
            checkPref.setLayoutResource(R.layout.preference);
            prefCat.addPreference(checkPref);
        }
        return rootScreen;
    }
}
