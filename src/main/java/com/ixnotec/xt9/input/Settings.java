/*
 * Builds the keyboard's settings screens and reads and writes the shared preferences behind them.
 * onCreate inflates the preference tree from R.xml.prefs and looks up two nested screens. onResume
 * empties both and rebuilds them from InputMethods, so each visit shows the current language,
 * input mode and that mode's defaults. The language screen lists ambiguous alphabetic modes
 * directly and groups Chinese modes into one category per language; the configuration screen holds
 * check boxes and lists keyed by the PREF_ constants. Static getters and setters over the default
 * SharedPreferences let other code read and write those same keys without this activity running.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ixnotec.xt9.input.InputMethods.InputMode;
import com.ixnotec.xt9.input.InputMethods.Language;

import java.util.List;

public class Settings extends PreferenceActivity {

    /**
     * Preference keys shared by the screens built here and the static getters below; changing a
     * string means values already stored under the old key are no longer read.
     */
    public static final String PREF_VIBRATE_ON = "vibrate_on_keypress";
    public static final String PREF_SOUND_ON = "sound_on_keypress";
    public static final String PREF_WORD_COMPLETION_POINT = "word_completion_point";
    public static final String PREF_AUTO_CORRECTION_MODE = "auto_correction_mode";
    public static final String PREF_RECAPTURE = "recapture";
    public static final String PREF_NEXT_WORD_PREDICTION = "next_word_prediction";
    public static final String PREF_KEYBOARD_LAYOUTS = "keyboard_layouts";
    public static final String PREF_ENABLE_TRACE = "enable_trace_input";
    public static final String PREF_AUTO_ACCEPT = "auto_accept";
    public static final String PREF_AUTO_CAP = "auto_cap";
    public static final String PREF_AUTO_PUNCTUATION = "auto_punctuation";
    public static final String PREF_SHOW_SELECTION_LIST = "show_selection_list";

    // value constants for preferences
    public static final int QWERTY_KEYBOARD_LAYOUT = 0x0900;
    public static final int REDUCED_QWERTY_KEYBOARD_LAYOUT = 0x0A00;
    public static final int KEYPAD_KEYBOARD_LAYOUT = 0x0600;
    public static final int HANDWRITING_LAYOUT = 0x0BEA;

    /**
     * Key of the language-model check box made in addUserStudyMenu; LANGUAGE_MODEL_SETTING_DEFAULT
     * applies while nothing is stored under it.
     */
    public static final String LANGUAGE_MODEL_KEY = "language_model";

    /**
     * Both screens are found once in onCreate, then cleared and refilled on every onResume.
     */
    private PreferenceScreen mLanguageScreenPref;
    private PreferenceScreen mConifgScreenPref;
    /**
     * Source of languages and input modes for both builders; created in onCreate, so onResume
     * relies on onCreate having run first.
     */
    private InputMethods mInputMethods;

    /**
     * Used as the preference key of the Chinese-conversion check box; getTcScConvert reads the
     * stored value back under this exact string.
     */
    public static final String INTERCHAGE_TC_SC = "Interchange between Traditional Chinese &amp; Simplified Chinese";
    public static final String TRACE_FILTER_KEY = "trace_filter";
    public static final String TRACE_FILTER_LOW = "low";
    public static final String TRACE_FILTER_HIGH = "hi";

    /**
     * getTraceFilter falls back to this when no trace filter is stored, so an unset preference
     * reads as "hi".
     */
    public static final String TRACE_FILTER_DEFAULT = TRACE_FILTER_HIGH;

    public static final String SETTING_CURRENT_LANGUAGE = "current_language";
    public static final String SETTING_CURRENT_INPUT_MODE = "current_input_mode";

    // Input modes
    public static final String COMMON_INPUT_MODE_ALPHA = "chinese_alpha";
    /**
     * Besides naming an input mode, this string is the key that setMultitapMode and
     * getMultitapMode use for their boolean.
     */
    public static final String ALPHA_INPUT_MODE_ABC = "abc";
    public static final String ALPHA_INPUT_MODE_AMBIG = "ambig";
    public static final String HANDWRITING_INPUT_MODE = "handwriting";
    public static final String CHINESE_INPUT_MODE_PINYIN = "pinyin";
    public static final String CHINESE_INPUT_MODE_BPMF = "bpmf";
    public static final String CHINESE_INPUT_MODE_CANGJIE = "cangjie";
    public static final String CHINESE_INPUT_MODE_QUICK_CANGJIE = "quick_cangjie";
    public static final String CHINESE_INPUT_MODE_STROKE = "stroke";
    public static final String CHINESE_INPUT_MODE_TRACE = "chinese_trace";
    public static final String CHINESE_HWR_MODE = "chinese_hwr_mode";

    public static final String ARABIC_INPUT_MODE = "arabic";
    public static final String FARSI_INPUT_MODE = "farsi";
    public static final String GREEK_INPUT_MODE = "greek";
    public static final String HEBREW_INPUT_MODE = "hebrew";
    public static final String THAI_INPUT_MODE = "thai";
    public static final String RUSSIAN_INPUT_MODE = "russian";

    /**
     * Each fuzzy pinyin key backs one check box in createChineseSimplifiedMohuPiny and contributes
     * bits to the mask built by getFuzzyPairs.
     */
    public static final String CHINESE_FUZZY_Z_ZH_C_CH_S_SH = "fuzzy_pinyin_z_zh_c_ch_s_sh";
    public static final String CHINESE_FUZZY_N_NG = "fuzzy_pinyin_n_ng";
    public static final String CHINESE_FUZZY_N_L = "fuzzy_pinyin_n_l";
    public static final String CHINESE_FUZZY_R_L = "fuzzy_pinyin_r_l";
    public static final String CHINESE_FUZZY_F_H = "fuzzy_pinyin_f_h";

    public static final boolean LANGUAGE_MODEL_SETTING_DEFAULT = true;
    public static final String SETTING_LANGUAGE_MODEL = "bigram";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Initialize preferences to match controls
        addPreferencesFromResource(R.xml.prefs);

        final PreferenceScreen root = getPreferenceScreen();

        // The casts require the inflated XML to hold PreferenceScreen entries under these keys;
        // onResume calls removeAll on both and cannot handle a missing screen.
        mLanguageScreenPref = (PreferenceScreen) root.findPreference("language_screen_key");
        mConifgScreenPref = (PreferenceScreen) root.findPreference("configuration_screen_key");

        mInputMethods = new InputMethods(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps the rebuild from stacking a second copy of every entry each time
        // the activity resumes.
        mLanguageScreenPref.removeAll();
        mConifgScreenPref.removeAll();

        buildLanguagesScreen(this, mLanguageScreenPref);
        buildConfigScreen(this, mConifgScreenPref);
    }

    /**
     * Fills the language screen: one entry per ambiguous mode of every alphabetic language, then
     * one titled category per Chinese language holding its modes. The current input mode is passed
     * to each entry so the one in use gets a summary.
     */
    private void buildLanguagesScreen(final Context context, PreferenceScreen languageScreenPref) {
        final InputMethods.Language currentLanguage = mInputMethods.getCurrentInputLanguage();
        final InputMethods.InputMode currentInputMode = currentLanguage.getCurrentInputMode();
        final List<InputMethods.Language> chineseInputLanguages = mInputMethods.getChineseInputLanguages();
        final List<InputMethods.Language> alphaInputLanguages = mInputMethods.getAlphabeticInputLanguages();

        // //////////////////////////////////////////////////////////////
        // Add ambiguous input modes of the alphabetic languages
        // //////////////////////////////////////////////////////////////
        for (Language alphaLanguage : alphaInputLanguages) {
            List<InputMode> alphaAmbigouseInputModes = alphaLanguage.getAmbigousInputModes();
            for (InputMode inputMode2 : alphaAmbigouseInputModes) {
                // Modes whose id is COMMON_INPUT_MODE_ALPHA are skipped here and in the Chinese
                // loop, so they never get an entry.
                if (!inputMode2.mInputMode.equals(Settings.COMMON_INPUT_MODE_ALPHA)) {
                    languageScreenPref.addPreference(createInputModePref(context, currentInputMode, inputMode2));
                }
                Log.i(null, "....add preference " + inputMode2.mParent.mDisplayLanguageName);
            }
        }

        // //////////////////////////////////////////////////////////////
        // Add chinese input modes, one category per language
        // //////////////////////////////////////////////////////////////
        for (Language chineseLanguage : chineseInputLanguages) {
            // The category is attached to the screen before any mode is added to it, the order
            // Android preference groups expect so that children attach to a managed hierarchy.
            PreferenceCategory cat = new PreferenceCategory(context);
            cat.setTitle(chineseLanguage.mDisplayLanguageName);

            languageScreenPref.addPreference(cat);

            List<InputMode> chineseInputModes = chineseLanguage.getChineseInputModes();
            for (InputMode inputMode2 : chineseInputModes) {
                if (!inputMode2.mInputMode.equals(Settings.COMMON_INPUT_MODE_ALPHA)) {
                    cat.addPreference(createInputModePref(context, currentInputMode, inputMode2));
                }
            }
        }
    }

    /**
     * Builds the configuration screen from the first input language and its first input mode; that
     * mode's current values become the defaults of the word suggestion and correction controls.
     */
    private void buildConfigScreen(final Context context, PreferenceScreen configScreenPref) {
        configScreenPref.setTitle(R.string.configuration_screen_title);

        final List<InputMethods.Language> languages = mInputMethods.getInputLanguages();

        // Nothing is added when there are no languages or the first language has no mode list.
        // With languages [A, B], only A's first mode is consulted and B is ignored.
        if (languages != null && languages.size() > 0) {
            final Language inputLanguage = languages.get(0);
            final List<InputMode> inputModes = inputLanguage.getAllInputModes();
            final InputMode mode = inputModes == null ? null : inputModes.get(0);

            if (mode != null) {
                createKeyboardLayoutsScreen(configScreenPref, mode);
            }
        }
    }

    /**
     * Adds four categories to the given screen, in order: word suggestions, key input, trace input
     * and Chinese input. The Chinese category holds a nested fuzzy pinyin page and the conversion
     * check box. Returns the screen it was given.
     */
    private PreferenceScreen createKeyboardLayoutsScreen(PreferenceScreen keyboardScreen, final InputMode inputMode) {
        final PreferenceCategory suggestionCategory = new PreferenceCategory(this);
        suggestionCategory.setTitle(getResources().getText(R.string.word_suggestion_category)); // Word suggestions
        keyboardScreen.addPreference(suggestionCategory);
        CheckBoxPreference checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_RECAPTURE);
        checkBox.setTitle(R.string.recapture);
        checkBox.setSummary(R.string.recapture_summary);
        // Because the box has a key, attaching it restores any stored value for that key, so this
        // initial state from the mode only shows while nothing is stored.
        checkBox.setChecked(inputMode.isRecaptureEnabled());
        suggestionCategory.addPreference(checkBox);

        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_NEXT_WORD_PREDICTION);
        checkBox.setTitle(R.string.next_word_prediction);
        checkBox.setSummary(R.string.next_word_prediction_summary);
        checkBox.setChecked(inputMode.isNextWordPredictionEnabled());
        suggestionCategory.addPreference(checkBox);

        final PreferenceCategory keyInputCategory = new PreferenceCategory(this);
        keyInputCategory.setTitle(getResources().getText(R.string.key_input_category)); // Key input
        keyboardScreen.addPreference(keyInputCategory);
        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_VIBRATE_ON);
        checkBox.setTitle(R.string.vibrate_on_keypress);
        // Vibration starts checked and sound unchecked; like every keyed box here, a stored value
        // wins once one exists.
        checkBox.setChecked(true);
        keyInputCategory.addPreference(checkBox);

        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_SOUND_ON);
        checkBox.setTitle(R.string.sound_on_keypress);
        checkBox.setChecked(false);
        keyInputCategory.addPreference(checkBox);

        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_AUTO_CAP);
        checkBox.setTitle(R.string.auto_cap);
        checkBox.setSummary(R.string.auto_cap_summary);
        checkBox.setChecked(true);
        keyInputCategory.addPreference(checkBox);

        final ListPreference correctionModePref = new ListPreference(this);
        correctionModePref.setKey(PREF_AUTO_CORRECTION_MODE);
        correctionModePref.setTitle(R.string.auto_correction_mode);
        correctionModePref.setSummary(R.string.auto_correction_mode_summary);
        correctionModePref.setDialogTitle(R.string.auto_correction_mode_dialog_title);
        correctionModePref.setEntries(R.array.entries_auto_correction_mode);
        correctionModePref.setEntryValues(R.array.entryValues_auto_correction_mode);
        // ListPreference stores strings, so the mode's int default is turned into text and
        // getAutoCorrectionMode parses it back. For example, a mode value of 2 is stored as "2"
        // and read back as 2.
        correctionModePref.setDefaultValue(String.valueOf(inputMode.getAutoCorrectionMode()));
        keyInputCategory.addPreference(correctionModePref);

        final ListPreference completionPointPref = new ListPreference(this);
        completionPointPref.setKey(PREF_WORD_COMPLETION_POINT);
        completionPointPref.setTitle(R.string.word_completion_point);
        completionPointPref.setSummary(R.string.word_completion_point_summary);
        completionPointPref.setDialogTitle(R.string.word_completion_point_dialog_title);
        completionPointPref.setEntries(R.array.entries_word_completion_point);
        completionPointPref.setEntryValues(R.array.entryValues_word_completion_point);
        // Same string round trip as above, read back by getWordCompletionPoint; the default only
        // applies while the key has no stored value.
        completionPointPref.setDefaultValue(String.valueOf(inputMode.getWordCompletionPoint()));
        keyInputCategory.addPreference(completionPointPref);

        final PreferenceCategory traceCategory = new PreferenceCategory(this);
        traceCategory.setTitle(getResources().getText(R.string.trace_input_category)); // Trace Input Settings
        keyboardScreen.addPreference(traceCategory);
        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_ENABLE_TRACE);
        checkBox.setChecked(false);
        checkBox.setTitle(getResources().getText(R.string.trace_enable)); // Enable trace input
        checkBox.setSummary(getResources().getText(R.string.trace_enable_summary)); // Enable trace insertion
        traceCategory.addPreference(checkBox);
        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(PREF_AUTO_ACCEPT);
        checkBox.setChecked(true);
        checkBox.setTitle(getResources().getText(R.string.trace_auto_accept));
        checkBox.setSummary(getResources().getText(R.string.trace_auto_accept_description));
        traceCategory.addPreference(checkBox);

        final PreferenceCategory chineseCategory = new PreferenceCategory(this);
        chineseCategory.setTitle(getResources().getText(R.string.chinese_input_category)); // Chinese input
        chineseCategory.setKey("Chinese_input_settings");
        keyboardScreen.addPreference(chineseCategory);

        // A screen made by the preference manager opens as its own page when tapped, which keeps
        // the five fuzzy pairs off the main list.
        PreferenceScreen screenPref = getPreferenceManager().createPreferenceScreen(this);
        screenPref.setKey("screen_preference");
        screenPref.setTitle(R.string.fuzzy_pinyin_pairs_title);
        chineseCategory.addPreference(screenPref);

        final PreferenceCategory fuzzyPinyinCategory = new PreferenceCategory(this);
        // The empty category is attached to the sub-screen before it is filled, keeping the same
        // attach-then-populate order used elsewhere.
        screenPref.addPreference(fuzzyPinyinCategory);
        createChineseSimplifiedMohuPiny(fuzzyPinyinCategory);

        checkBox = new CheckBoxPreference(this);
        checkBox.setKey(INTERCHAGE_TC_SC);
        checkBox.setChecked(false);
        checkBox.setTitle(getResources().getText(R.string.interchange_tc_sc_title));
        checkBox.setSummary(getResources().getText(R.string.interchange_tc_sc_summary));
        chineseCategory.addPreference(checkBox);
        return keyboardScreen;
    }

    /**
     * Adds five check boxes, one per fuzzy pinyin pair, using the keys that getFuzzyPairs reads.
     * Each uses the custom R.layout.preference row, and only the n/ng box has a summary. The local
     * variables hold the boxes only while they are being built.
     */
    private void createChineseSimplifiedMohuPiny(final PreferenceCategory mohuCategory) {
        CheckBoxPreference checkBoxZhZ;
        CheckBoxPreference checkBoxN;
        CheckBoxPreference checkBoxNL;
        CheckBoxPreference checkBoxRL;
        CheckBoxPreference checkBoxFH;

        checkBoxZhZ = new CheckBoxPreference(this);
        checkBoxZhZ.setKey(CHINESE_FUZZY_Z_ZH_C_CH_S_SH);
        checkBoxZhZ.setTitle(R.string.fuzzy_pinyin_z_zh_c_ch_s_sh);
        checkBoxZhZ.setLayoutResource(R.layout.preference);
        mohuCategory.addPreference(checkBoxZhZ);

        checkBoxN = new CheckBoxPreference(this);
        checkBoxN.setKey(CHINESE_FUZZY_N_NG);
        checkBoxN.setTitle(R.string.fuzzy_pinyin_n_ng);
        checkBoxN.setSummary(R.string.fuzzy_pinyin_summary_n_ng);
        checkBoxN.setLayoutResource(R.layout.preference);
        mohuCategory.addPreference(checkBoxN);

        checkBoxNL = new CheckBoxPreference(this);
        checkBoxNL.setKey(CHINESE_FUZZY_N_L);
        checkBoxNL.setTitle(R.string.fuzzy_pinyin_n_l);
        checkBoxNL.setLayoutResource(R.layout.preference);
        mohuCategory.addPreference(checkBoxNL);

        checkBoxRL = new CheckBoxPreference(this);
        checkBoxRL.setKey(CHINESE_FUZZY_R_L);
        checkBoxRL.setTitle(R.string.fuzzy_pinyin_r_l);
        checkBoxRL.setLayoutResource(R.layout.preference);
        mohuCategory.addPreference(checkBoxRL);

        checkBoxFH = new CheckBoxPreference(this);
        checkBoxFH.setKey(CHINESE_FUZZY_F_H);
        checkBoxFH.setTitle(R.string.fuzzy_pinyin_f_h);
        checkBoxFH.setLayoutResource(R.layout.preference);
        mohuCategory.addPreference(checkBoxFH);

    }

    /**
     * Builds the entry for one input mode, keyed by the mode's own enabled-preference key so each
     * mode keeps its on/off state under a separate key.
     */
    private InputModePreference createInputModePref(final Context context, final InputMethods.InputMode currentInputMode,
            final InputMethods.InputMode inputMode) {
        final InputModePreference inputModePref = new InputModePreference(context, inputMode);
        inputModePref.setEnabled(true);
        inputModePref.setKey(inputMode.getEnabledPrefKey());


        // Chinese modes are titled by their mode name, since one Chinese language can list several
        // modes; other modes are titled by their language name.
        if (InputMethods.Language.isChineseLanguageId(inputMode.getLanguageId())) {
            inputModePref.setTitle(inputMode.mDisplayInputMode);

        } else {
            // non-Chinese modes are listed by their language name
            inputModePref.setTitle(inputMode.mParent.mDisplayLanguageName);
        }


        // A Chinese entry is marked in use only when it equals the current mode. A non-Chinese
        // entry is marked when its language id matches the current mode's, so if the current mode
        // is abc for a language, that language's ambig entry still reads as the current language.
        if (InputMethods.Language.isChineseLanguageId(inputMode.getLanguageId())) {
            if (currentInputMode.equals(inputMode)) {
                inputModePref.setSummary(R.string.current_use_input_mode);
            }
        } else {
            if (currentInputMode.getLanguageId() == inputMode.getLanguageId()) {
                inputModePref.setSummary(R.string.current_use_language);
            }
        }

        return inputModePref;
    }

    /**
     * Adds the trace filter list to the nested configuration screen, found by key inside the given
     * screen; when no such screen exists nothing is added.
     */
    private void addTraceFilterSetting(PreferenceScreen prefScreen, Context context) {
        final PreferenceScreen screen = (PreferenceScreen) prefScreen.findPreference("configuration_screen_key");

        if (screen != null) {
            SharedPreferences sp = getPreferences(context);
            final ListPreference listPref = new ListPreference(context);
            listPref.setTitle("Trace filter");
            listPref.setSummary("Set trace filter to low or high");
            listPref.setKey(TRACE_FILTER_KEY);

            CharSequence[] entries = { "Low", "High" };
            CharSequence[] entryValues = { TRACE_FILTER_LOW, TRACE_FILTER_HIGH };
            listPref.setEntries(entries);
            listPref.setEntryValues(entryValues);
            // Selects the stored filter, or "hi" when none is stored, so the list opens on the
            // value getTraceFilter would return.
            listPref.setValue(getTraceFilter(sp));
            screen.addPreference(listPref);
        }
    }

    /**
     * Adds the language model check box to the configuration category, found by key; nothing is
     * added when the category is absent.
     */
    private void addUserStudyMenu(PreferenceScreen prefScreen, Context context) {
        final PreferenceCategory cat = (PreferenceCategory) prefScreen.findPreference("configuration_category_key");

        if (cat != null) {
            final CheckBoxPreference checkBox = new CheckBoxPreference(context);
            checkBox.setKey(LANGUAGE_MODEL_KEY);

            checkBox.setTitle("Language model");
            checkBox.setSummary("Using language model in word suggestion");
            // The box's state comes straight from storage, with LANGUAGE_MODEL_SETTING_DEFAULT
            // (true) while the key is unset.
            checkBox.setChecked(getPreferences(context).getBoolean(LANGUAGE_MODEL_KEY, LANGUAGE_MODEL_SETTING_DEFAULT));
            cat.addPreference(checkBox);
        }
    }

    /**
     * Returns the default shared preferences for the context, the same store that the keyed
     * preferences on these screens save to, so the static getters see what the screens stored.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns int value of the specified preference */
    public static int getWordCompletionPoint(final SharedPreferences sp, final int defaultValue) {
        // Stored as text by the list, so it is parsed here; a stored "3" gives 3, and with nothing
        // stored a default of 5 goes through "5" to 5. A non-numeric stored string makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(sp.getString(PREF_WORD_COMPLETION_POINT, String.valueOf(defaultValue)));
    }

    /** Returns boolean value of the specified preference */
    public static boolean getEnableTrace(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_ENABLE_TRACE, defaultValue);
    }

    /** Returns int value of the specified preference */
    public static int getAutoCorrectionMode(final SharedPreferences sp, final int defaultValue) {
        // Parses the same way as getWordCompletionPoint, with the same exception on text that is
        // not a number.
        return Integer.valueOf(sp.getString(PREF_AUTO_CORRECTION_MODE, String.valueOf(defaultValue)));
    }

    /** Returns boolean value of the specified preference */
    public static boolean getRecaptureEnabled(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_RECAPTURE, defaultValue);
    }

    /** Returns boolean value of the specified preference */
    public static boolean getNextWordPredictionEnabled(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_NEXT_WORD_PREDICTION, defaultValue);
    }

    /** Returns boolean value of the specified preference */
    public static boolean getAutoAcceptEnabled(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_AUTO_ACCEPT, defaultValue);
    }

    public static boolean getAutoCap(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_AUTO_CAP, defaultValue);
    }

    /** Returns the string value of the trace filter preference */
    public static String getTraceFilter(final SharedPreferences sp) {
        // Yields "low" or "hi" when written by the list, and "hi" when the key is unset.
        return sp.getString(TRACE_FILTER_KEY, TRACE_FILTER_DEFAULT);
    }

    public static boolean getAutoPunctuation(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(PREF_AUTO_PUNCTUATION, defaultValue);
    }

    /**
     * Writes under the "abc" key; commit saves synchronously before returning, and its boolean
     * result is not checked.
     */
    public static void setMultitapMode(final SharedPreferences sp, final boolean on) {
        final Editor editor = sp.edit();
        editor.putBoolean(ALPHA_INPUT_MODE_ABC, on);
        editor.commit();
    }

    public static boolean getMultitapMode(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(ALPHA_INPUT_MODE_ABC, defaultValue);
    }

    /** Returns the bitmask of the enabled fuzzy pinyin pairs */
    public static int getFuzzyPairs(final SharedPreferences sp, final int defaultValue) {
        // Combines the five fuzzy pinyin check boxes into one int, each unset key counting as off.
        // The pairs set non-overlapping bits: z/zh uses 0x7, n/l 0x8, r/l 0x10, f/h 0x20 and n/ng
        // 0x1c0. With z/zh and f/h on, the result is 0x7 | 0x20 = 0x27; with none on it is 0.
        int nFuzzy = 0;

        boolean b = sp.getBoolean(CHINESE_FUZZY_Z_ZH_C_CH_S_SH, false);
        if (b) {
            nFuzzy |= 0x7;
        }
        b = sp.getBoolean(CHINESE_FUZZY_N_NG, false);
        if (b) {
            // This one pair sets three bits at once, 0x40, 0x80 and 0x100.
            nFuzzy |= 0x1c0;
        }
        b = sp.getBoolean(CHINESE_FUZZY_N_L, false);
        if (b) {
            nFuzzy |= 0x8;
        }
        b = sp.getBoolean(CHINESE_FUZZY_R_L, false);
        if (b) {
            nFuzzy |= 0x10;
        }
        b = sp.getBoolean(CHINESE_FUZZY_F_H, false);
        if (b) {
            nFuzzy |= 0x20;
        }
        return nFuzzy;
    }

    /** Returns boolean value of the specified preference */
    public static boolean getTcScConvert(final SharedPreferences sp, final boolean defaultValue) {
        return sp.getBoolean(INTERCHAGE_TC_SC, defaultValue);
    }

    /**
     * Each setter opens its own editor and commits at once, so every call is a separate
     * synchronous write to storage.
     */
    public static void setBoolean(final SharedPreferences sp, final String key, final boolean value) {
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setInt(final SharedPreferences sp, final String key, final int value) {
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setString(final SharedPreferences sp, final String key, final String value) {
        Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
