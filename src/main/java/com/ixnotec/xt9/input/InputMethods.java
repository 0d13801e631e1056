/*
 * Builds an in-memory tree of input languages, their input modes and each mode's keyboard layouts
 * by walking an XML resource, keeping only languages that the native configuration reports and
 * that the build feature flags allow. Every node keeps its enabled flag and the current selections
 * (language, mode name, layout per orientation) in shared preferences, under keys built from
 * lowercase hex ids. Each node reaches the context, build flags and locale-change state through
 * its parent chain, Layout to InputMode to Language to InputMethods. When the locale has changed,
 * the node constructors overwrite the stored flags with the XML defaults.
 * syncWithCurrentUserConfiguration reads the orientation and fills the two cycling lists that
 * getNextInputLanguage, getAlphaInputMode and countEnabledLanguageMode read; until it runs, those
 * lists are empty.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class manage all languages available on the device. It provides methods
 * for language config.
 */

public class InputMethods {
    /**
     * XML tag names matched during parsing in the constructor: the InputMethods tag carries the
     * default language id, and Language, InputMode and Layout tags each build a node of that kind.
     */
    private static String TAG_INPUT_METHOD = "InputMethods";
    private static String TAG_INPUT_LANGUAGE = "Language";
    private static String TAG_INPUT_MODE = "InputMode";
    private static String TAG_INPUT_LAYOUT = "Layout";

    /**
     * Context shared by every nested node through its parent chain; each preference read or write
     * goes through Settings.getPreferences on it.
     */
    private final Context mContext;
    /**
     * Used in the constructor only to obtain the configure file that is passed to
     * NativeConfigInput.getAvailableLanguagesOnDevice.
     */
    private final DatabaseConfig mDatabaseConfig;

    /**
     * Build feature flags, read once from NativeConfigInput before parsing starts; the handwriting
     * flags decide at each InputMode end tag whether a handwriting mode is attached to its
     * language.
     */
    private final boolean mT9WriteAlphaBuildEnabled;
    private final boolean mT9WriteBuildChineseEnabled;
    /**
     * Also the fallback for each Language's trace-support attribute, so it must be set before any
     * Language is constructed; isTraceFeatureSupport requires it as well.
     */
    private final boolean mT9TraceBuildEnabled;

    /**
     * When false, every Chinese language is dropped at its end tag, whatever the native
     * configuration reports.
     */
    private final boolean mXT9ChineseInputBuildEnabled;
    /**
     * Gates whether "chinese_trace" modes are attached; read through isChineseTraceBuildEnabled.
     */
    private final boolean mT9ChineseBuildTraceEnabled;

    /**
     * Languages in XML order after filtering; createLanguageListForUDB can replace it with a
     * narrowed list, and then restoreInputLanguage puts the backup back.
     */
    private LinkedList<Language> mInputLanguages;
    /**
     * Shallow clone of the full list taken at the end of the constructor, so it holds the same
     * Language objects as the working list.
     */
    private LinkedList<Language> mInputLanguagesBackup;

    // Orientation of the device
    private int mOrientation;
    /**
     * Read from the InputMethods tag; used when no current language is saved and as the fallback
     * when no mode in any language is enabled.
     */
    private int mDefaultLanguageId;
    /**
     * True when the current locale string differs from the stored "savedLocale" value. Set before
     * parsing because every node constructor reads it to decide whether to overwrite its stored
     * enabled flag with the XML default.
     */
    private boolean mLocaledChanged;

    /**
     * Public UDB filter flags; addLanguage keeps only traditional or simplified Chinese languages
     * while one of them is set, and isUDBChinese combines them with the language id.
     */
    public boolean mUDBChineseSimplifyField = false;
    public boolean mUDBChineseTraditionalField = false;

    /**
     * Set by createLanguageListForUDB and cleared by restoreInputLanguage, so a restore only
     * happens after a narrowing.
     */
    private boolean mIsRestoreLanguageList = false;

    /**
     * One input language parsed from a Language tag. It owns its input modes and stores its
     * enabled flag in preferences under "<hexId>.enabled", falling back to the XML default.
     */
    public static class Language {
        // Language IDs
        public static final int CHINESE_TRAD_LANGUAGEID = 0xE0;
        /**
         * The four Chinese ids form two groups: simplified is 0xE1 and 0xE3, traditional is 0xE0
         * and 0xE2. The helpers below test ids against these constants only.
         */
        public static final int CHINESE_SIMP_LANGUAGEID = 0xE1;
        public static final int CHINESE_HONGKONG_LANGUAGEID = 0xE2;
        public static final int CHINESE_SINGAPORE_LANGUAGEID = 0xE3;
        public static final int JAPANESE_LANGUAGEID = 0x11;
        public static final int KOREAN_LANGUAGEID = 0x12;
        public static final int ENGLISH_LANGUAGEID = 0x109;
        /**
         * Modes in XML order; addInputMode rejects a second mode with the same name, since
         * InputMode.equals compares the name and the language id.
         */
        private final List<InputMode> mInputModes = new ArrayList<InputMode>();
        /**
         * Back reference used for the context, the build flags and the locale-change flag.
         */
        public InputMethods mParent;

        public int mLanguageId;
        public String mDefaultInputMode;
        public String mDisplayLanguageName;
        /**
         * XML default returned by isEnabled when no preference is stored; not final because
         * nothing else shown changes it after construction.
         */
        private boolean mDefaultEnabled;
        /**
         * Per-language trace attribute; it defaults to the build trace flag when the XML omits it.
         */
        private final boolean mIsTraceFeatureSupport;
        /**
         * Handed to each InputMode as the default of its own trace attribute.
         */
        private final boolean mEnabledTrace;
        /**
         * Set during parsing when the language id appears in the sorted hardware keyboard list.
         */
        public boolean mEnabledHardwareKeyboard = false;
        /**
         * Zero when the attribute is absent; getDefaultAlphabeticInputLanguage then falls back to
         * the default language id.
         */
        public int mDefaultAlphaLanguageId;

        // Symbol keyboard layouts
        public int mSymboltableResId;
        /**
         * Resource ids of the symbol keyboards; getResourceId yields 0 when the XML omits them.
         */
        public int mSymboltableShiftResId;
        public String mBackKeyString;

        /**
         * Built once from the language id, for example 0xE1 gives "e1.enabled".
         */
        private final String mEnabledPrefKey;

        /**
         * Every id except the four Chinese, the Japanese and the Korean ones counts as alphabetic,
         * so an id not named in this class, for example 0x107, returns true.
         */
        public static boolean isAlphabetic(int languageId) {
            return languageId != CHINESE_TRAD_LANGUAGEID && languageId != CHINESE_SIMP_LANGUAGEID
                    && languageId != CHINESE_HONGKONG_LANGUAGEID
                    && languageId != CHINESE_SINGAPORE_LANGUAGEID
                    && languageId != JAPANESE_LANGUAGEID && languageId != KOREAN_LANGUAGEID;
        }

        /**
         * Singapore Chinese is grouped with simplified Chinese.
         */
        public static boolean isChineseSimplified(int languageId) {
            return (languageId == CHINESE_SIMP_LANGUAGEID)
                    || (languageId == CHINESE_SINGAPORE_LANGUAGEID);
        }

        /**
         * Hong Kong Chinese is grouped with traditional Chinese.
         */
        public static boolean isChineseTraditional(int languageId) {
            return (languageId == CHINESE_TRAD_LANGUAGEID)
                    || (languageId == CHINESE_HONGKONG_LANGUAGEID);
        }

        public static boolean isChineseLanguageId(int languageId) {
            return (languageId == CHINESE_SIMP_LANGUAGEID
                    || languageId == CHINESE_TRAD_LANGUAGEID
                    || languageId == CHINESE_HONGKONG_LANGUAGEID || languageId == CHINESE_SINGAPORE_LANGUAGEID);
        }

        public static boolean isJapaneseLanguageId(int languageId) {
            return (languageId == JAPANESE_LANGUAGEID);
        }

        public static boolean isKoreanLanguageId(int languageId) {
            return (languageId == KOREAN_LANGUAGEID);
        }

        /**
         * True for any of the four Chinese ids, the Japanese id or the Korean id; the complement
         * of isAlphabetic.
         */
        public static boolean isCKJ(int languageId) {
            return Language.isChineseLanguageId(languageId)
                    || Language.isJapaneseLanguageId(languageId)
                    || Language.isKoreanLanguageId(languageId);
        }

        /**
         * Reads the Language tag's attributes from the XT9 styleable; XT9_enabled is the
         * default-enabled flag for every node type. Missing ints read as 0 and missing strings
         * as null. The parent must already hold its build flags and locale-change flag.
         */
        public Language(Resources resources, InputMethods parent, XmlResourceParser parser) {
            this.mParent = parent;
            TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);
            mLanguageId = a.getInt(R.styleable.XT9_langId, 0);
            mDefaultInputMode = a.getString(R.styleable.XT9_defaultInputMode);
            mDisplayLanguageName = a.getString(R.styleable.XT9_langName);
            mDefaultEnabled = a.getBoolean(R.styleable.XT9_enabled, true);
            mIsTraceFeatureSupport = a.getBoolean(R.styleable.XT9_TraceFeatureSupport, mParent.mT9TraceBuildEnabled);
            mEnabledTrace = a.getBoolean(R.styleable.XT9_enableTrace, true);
            mSymboltableResId = a.getResourceId(R.styleable.XT9_symbolTableResId, 0);
            mSymboltableShiftResId = a.getResourceId(R.styleable.XT9_symbolTableShiftResId, 0);
            mBackKeyString = a.getString(R.styleable.XT9_backKeyString);
            mDefaultAlphaLanguageId = a.getInt(R.styleable.XT9_defaultAlphaLanguageId, 0);
            // The TypedArray is recycled once all attributes are read and must not be used
            // afterwards.
            a.recycle();

            mEnabledPrefKey = composeIntKey(mLanguageId) + ".enabled";
            // On a locale change the stored enabled flag is reset to the XML default, discarding
            // the user's earlier choice for this language.
            if (mParent.mLocaledChanged) {
                SharedPreferences preferences = Settings.getPreferences(getContext());
                Settings.setBoolean(preferences, mEnabledPrefKey, mDefaultEnabled);
            }
        }

        /**
         * Needs all three conditions: the build trace flag, the language's attribute and a
         * non-Chinese id. Chinese trace input goes through a separate "chinese_trace" mode
         * instead.
         */
        public boolean isTraceFeatureSupport() {
            return mParent.mT9TraceBuildEnabled && mIsTraceFeatureSupport
                    && !isChineseLanguageId(mLanguageId);
        }

        /**
         * Every mode except "abc" and "handwriting", in XML order. A new list is returned, so
         * callers such as getEnabledInputModes may append to it without touching mInputModes.
         */
        public List<InputMode> getAmbigousInputModes() {
            List<InputMode> ambigousModes = new LinkedList<InputMode>();
            for (InputMode inputMode : mInputModes) {
                if (!inputMode.mInputMode.equals("abc")
                        && !inputMode.mInputMode.equals("handwriting")) {
                    ambigousModes.add(inputMode);
                }
            }
            return ambigousModes;
        }

        /**
         * Copies the mode list so callers can change the result freely.
         */
        public List<InputMode> getAllInputModes() {
            List<InputMode> allModes = new LinkedList<InputMode>();
            for (InputMode inputMode : mInputModes) {
                allModes.add(inputMode);
            }
            return allModes;
        }

        /**
         * Whitelist of mode names; modes named otherwise, such as "ambig" or "abc", are never
         * returned.
         */
        public List<InputMode> getChineseInputModes() {
            List<InputMode> ambigousModes = new LinkedList<InputMode>();
            for (InputMode inputMode : mInputModes) {
                if (inputMode.mInputMode.equals("bpmf")
                        || inputMode.mInputMode.equals("handwriting")
                        || inputMode.mInputMode.equals("cangjie")
                        || inputMode.mInputMode.equals("pinyin")
                        || inputMode.mInputMode.equals("quick_cangjie")
                        || inputMode.mInputMode.equals("stroke")
                        || inputMode.mInputMode.equals("chinese_trace")
                        || inputMode.mInputMode.equals("chinese_alpha")
                        || inputMode.mInputMode.equals("arabic")
                        || inputMode.mInputMode.equals("hebrew")
                        || inputMode.mInputMode.equals("greek")
                        || inputMode.mInputMode.equals("russian")
                        || inputMode.mInputMode.equals("thai")) {
                    ambigousModes.add(inputMode);
                }
            }
            return ambigousModes;
        }

        /**
         * First mode named "handwriting", or null when the language has none.
         */
        public InputMode getHandwritingMode() {
            for (InputMode inputMode : mInputModes) {
                if (inputMode.mInputMode.equals("handwriting")) {
                    return inputMode;
                }
            }
            return null;
        }

        public boolean isHandWritingEnabled() {
            // Both calls scan mInputModes; the first guards the second against null.
            return getHandwritingMode() != null && getHandwritingMode().isEnabled();
        }

        /**
         * Counts the enabled layouts of the first ambiguous mode only; returns 0 when the language
         * has no ambiguous mode.
         */
        public int enabledKeyboardLayoutCount() {
            List<InputMode> ambigModes = getAmbigousInputModes();
            return ambigModes.size() > 0 ? ambigModes.get(0).enabledKeyboardLayoutCount() : 0;
        }

        /**
         * For a non-Chinese language nothing is returned unless the language itself is enabled;
         * then the ambiguous modes plus an enabled handwriting mode are filtered by their own
         * isEnabled. For a Chinese language the language flag is not checked here; the whitelisted
         * Chinese modes decide through their own isEnabled overrides.
         */
        private List<InputMode> getEnabledInputModes() {
            List<InputMode> enabledModes = new ArrayList<InputMode>();
            if (!isChineseLanguageId(mLanguageId)) {
                if (isEnabled()) {
                    InputMode hwrInputMode = getHandwritingMode();
                    List<InputMode> alphaInputModes = getAmbigousInputModes();
                    if ((null != hwrInputMode) && hwrInputMode.isEnabled()) {
                        alphaInputModes.add(hwrInputMode);
                    }
                    for (InputMode inputMode : alphaInputModes) {
                        if (inputMode.isEnabled()) {
                            enabledModes.add(inputMode);
                        }
                    }
                }
            } else {
                List<InputMode> chineseInputModes = getChineseInputModes();
                for (InputMode inputMode : chineseInputModes) {
                    if (inputMode.isEnabled()) {
                        enabledModes.add(inputMode);
                    }
                }
            }
            return enabledModes;
        }

        /**
         * Returns the first enabled mode from the Chinese whitelist whose display name is not
         * "chinese_alpha". Every mode here belongs to this language, so the result is null
         * whenever languageId differs from mLanguageId.
         */
        public InputMode getEnabledInputMode(int languageId) {
            List<InputMode> chineseInputModes = getChineseInputModes();
            for (InputMode inputMode : chineseInputModes) {
                if ((inputMode.mParent.mLanguageId == languageId)
                        && inputMode.isEnabled()
                        && !inputMode.mDisplayInputMode.equals("chinese_alpha")) {
                    return inputMode;
                }
            }
            return null;
        }

        /**
         * Reads the mode name stored under the bare hex id, falling back to the XML default mode;
         * the result is null when that name matches no mode of this language.
         */
        public InputMode getCurrentInputMode() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            String inputModeName = getSavedInputMode(preferences, mLanguageId, mDefaultInputMode);
            return findInputMode(inputModeName);
        }

        /**
         * Writes only the "current_language" preference; the stored mode name of this language
         * stays as it was.
         */
        public void saveAsCurrent() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            saveLanguage(preferences, mLanguageId);
        }

        public void setEnabled(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            Settings.setBoolean(preferences, mEnabledPrefKey, enabled);
        }

        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled);
        }

        public InputMode getInputMode(String name) {
            return findInputMode(name);
        }

        public String getEnabledPrefKey() {
            return mEnabledPrefKey;
        }

        private void addInputMode(InputMode inputMode) {
            if (!mInputModes.contains(inputMode)) {
                mInputModes.add(inputMode);
            } else {
                Log.w(toString(), "Duplicated input mode(" + inputMode.mInputMode + ")for input method with language(0x"
                        + Integer.toHexString(mLanguageId) + ") - IGNORED");
            }
        }

        /**
         * Exact name match against mInputModes; a null name matches nothing, so the result is
         * null.
         */
        public InputMode findInputMode(String name) {
            for (InputMode inputMode : mInputModes) {
                if (inputMode.mInputMode.equals(name)) {
                    return inputMode;
                }
            }
            return null;
        }

        private Context getContext() {
            return mParent.mContext;
        }

        /**
         * Languages are equal when their ids match, which is what addLanguage and the indexOf
         * calls on the cycling lists rely on.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof Language) {
                return ((Language) other).mLanguageId == mLanguageId;
            }
            return false;
        }

        /**
         * From handwriting it moves to the first ambiguous mode even if that mode is disabled;
         * from any other mode it moves to handwriting only when handwriting is enabled, otherwise
         * it stays. A current mode must exist. Only an AlphaInputMode result is written back as
         * the current language and mode; any other result is returned without being stored.
         */
        public InputMode toggleHandwritingAndInputMode() {
            InputMode currentInputMode = getCurrentInputMode();
            InputMode nextMode = currentInputMode;
            if (currentInputMode.isHandwriting()) {
                List<InputMode> ambigInpuModes = getAmbigousInputModes();
                if (ambigInpuModes.size() > 0) {
                    nextMode = ambigInpuModes.get(0);
                }
            } else {
                if (getHandwritingMode() != null && getHandwritingMode().isEnabled()) {
                    nextMode = getHandwritingMode();
                }
            }
            if (nextMode instanceof AlphaInputMode) {
                ((AlphaInputMode) nextMode).switchToCurrent();
            }
            return nextMode;
        }
    }

    /**
     * Class for full screen handwriting state management
     */
    public static class FullScreenHandwritingState {
        /**
         * Owning handwriting mode; its language id and mode name form the preference key, and it
         * supplies the context.
         */
        private InputMode mParent;
        private String mRememberFullScreenModeKey;

        public FullScreenHandwritingState(InputMode parent) {
            mParent = parent;
            // For language 0x109 and mode "handwriting" the key is
            // "109.handwriting.fullscreen.enabled"; isUseInFullScreenMode reads it with a default
            // of false.
            mRememberFullScreenModeKey = composeIntKey(parent.getLanguageId())
                                         + "."
                                         + parent.mInputMode + ".fullscreen.enabled";
        }

        public void setUseInFullScreenMode(boolean set) {
            SharedPreferences preferences = Settings.getPreferences(mParent.getContext());
            Settings.setBoolean(preferences, mRememberFullScreenModeKey, set);
        }

        public boolean isUseInFullScreenMode() {
            SharedPreferences preferences = Settings.getPreferences(mParent.getContext());
            boolean fullScreen = preferences.getBoolean(mRememberFullScreenModeKey, false);
            return fullScreen;
        }
    }

    /**
     * Keyboard layout parsed from a Layout tag; the leaf of the tree, with its enabled flag stored
     * per language, mode and layout id.
     */
    public static class Layout {
        public int mLayoutId;
        public String mDisplayLayoutName;
        public int mLayoutResID;
        public int mLayoutShiftResID;
        /**
         * XML default used by isEnabled when no preference is stored.
         */
        private boolean mDefaultEnabled;

        public InputMode mParent;
        /**
         * Built in the constructor; read back through getEnabledPrefKey.
         */
        private String mEnabledPrefKey;

        /**
         * Reads the layout id, display name, the normal and shifted resource ids and the
         * default-enabled flag; the parent mode must already know its language.
         */
        public Layout(Resources resources, InputMode parent, XmlResourceParser parser) {
            this.mParent = parent;
            TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);

            mLayoutId = a.getInt(R.styleable.XT9_layoutId, 0);
            mDisplayLayoutName = a.getString(R.styleable.XT9_layoutName);
            mLayoutResID = a.getResourceId(R.styleable.XT9_layout, 0);
            mLayoutShiftResID  = a.getResourceId(R.styleable.XT9_layoutShift, 0);
            mDefaultEnabled = a.getBoolean(R.styleable.XT9_enabled, true);
            a.recycle();

            // There is no separator between the mode key and the layout id: language 0x109, mode
            // "abc" (keyed as "ambig") and layout 0x600 give "109.ambig600.enabled".
            mEnabledPrefKey = InputMethods.composeIntKey(getLanguageId()) + "."
            + mParent.getModeNameAsKey() + composeIntKey(mLayoutId) + ".enabled";
            // Walks Layout to InputMode to Language to InputMethods to reach the locale-change
            // flag; on a change the XML default overwrites the stored flag.
            if (mParent.mParent.mParent.mLocaledChanged) {
                SharedPreferences preferences = Settings.getPreferences(getContext());
                Settings.setBoolean(preferences, mEnabledPrefKey, mDefaultEnabled);
            }
        }

        private Layout() {
        }

        public String getEnabledPrefKey() {
            return mEnabledPrefKey;
        }

        /**
         * Stores this layout's id as the current one for its language, its mode key and the
         * current screen orientation, so each orientation remembers its own layout.
         */
        public void saveAsCurrent() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            InputMethods.saveKeyboardLayout(preferences,
                    getLanguageId(),
                    mParent.getModeNameAsKey(),
                    getScreenOrientation(),
                    mLayoutId);
        }

        public void setEnabled(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            Settings.setBoolean(preferences, mEnabledPrefKey, enabled);
        }

        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled);
        }

        private Context getContext() {
            return mParent.getContext();
        }

        private int getScreenOrientation() {
            return mParent.getScreenOrientation();
        }

        private int getLanguageId() {
            return mParent.getLanguageId();
        }

        /**
         * Layouts are equal when their ids match and their parent modes are equal, which means the
         * same mode name in the same language.
         */
        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other instanceof Layout) {
                Layout layout = (Layout) other;
                if (layout.mLayoutId == mLayoutId && layout.mParent.equals(mParent)) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * @class InputMode
     * @brief Describe an input mode.
     */
    public static class InputMode {
        /**
         * Suffixes appended directly to mEnabledPrefKey to form per-mode feature keys: mode
         * "ambig" of language 0x109 gives "109.ambig.enabledtrace".
         */
        private static String MIX_LETTER_AND_SYMBOL = "mix_letter_and_symbol";
        private static String MIX_LETTER_AND_PUNCTUATION = "mix_letter_punctuation";
        private static String MIX_LETTER_AND_DIGIT = "mix_letter_digit";

        private static String RECAPTURE = "recapture";
        private static String NEXT_WORD_PREDICTION = "next_word_prediction";
        private static String AUTO_CORRECTION = "auto_correction";
        private static String WORD_COMPLETION = "word_completion";
        private static String TRACE = "trace";
        private static String TRACE_AUTO_ACCEPT = "trace_auto_accept";

        /**
         * Mode name from the XML, or the language's default mode when the attribute is missing.
         */
        public String mInputMode;
        /**
         * Layout chosen when no layout id is stored for the current orientation.
         */
        public int mDefaultLayoutId;
        /**
         * Display name, falling back to the raw mode name from the XML.
         */
        public String mDisplayInputMode;

        /**
         * Protected so subclass constructors can reset it; it is the fallback used when no enabled
         * preference is stored.
         */
        protected boolean mDefaultEnabled;
        /**
         * Cached copies of feature preferences; the getters below refresh them from preferences,
         * using the cached value as the default.
         */
        private boolean mEnabledTrace;
        private boolean mTraceAutoAccept;
        public boolean mMixLetterAndSymbol;
        public boolean mMixLetterAndPunctuation;
        public boolean mMixLetterAndDigit;
        public String mChtBackKeyString;

        /**
         * Layouts in XML order; addLayout rejects duplicates by layout id within the same mode.
         */
        public List<Layout> mLayouts = new ArrayList<Layout>();
        public Language mParent;

        protected String mEnabledPrefKey;

        private InputMode() {
        }

        /**
         * Reads the mode attributes from the XT9 styleable; the parent Language must be constructed
         * first, because its default mode name and trace flag act as fallbacks here.
         */
        public InputMode(Resources resources, Language parent, XmlResourceParser parser) {
            this.mParent = parent;

            TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);
            mInputMode = a.getString(R.styleable.XT9_inputMode);
            mDefaultLayoutId = a.getInt(R.styleable.XT9_defaultLayoutId, 0);
            mDefaultEnabled = a.getBoolean(R.styleable.XT9_enabled, true);
            mDisplayInputMode = a.getString(R.styleable.XT9_inputModeName);
            if (mDisplayInputMode == null) {
                mDisplayInputMode = mInputMode;
            }

            if (mInputMode == null) {
                mInputMode = mParent.mDefaultInputMode;
            }

            // The trace default is inherited from the language's own trace attribute when the
            // mode's XML omits it.
            mEnabledTrace = a.getBoolean(R.styleable.XT9_enableTrace, mParent.mEnabledTrace);
            mTraceAutoAccept = a.getBoolean(R.styleable.XT9_traceAutoAccept, true);
            mChtBackKeyString = a.getString(R.styleable.XT9_backKeyString);

            // Uses the raw mode name, unlike the layout keys, which map "abc" to "ambig"; for
            // example "109.abc.enabled".
            mEnabledPrefKey = composeIntKey(getLanguageId()) + "." + mInputMode + ".enabled";

            mMixLetterAndSymbol = a.getBoolean(R.styleable.XT9_handwriting_mix_letter_and_symbol, true);
            mMixLetterAndPunctuation = a.getBoolean(R.styleable.XT9_handwriting_mix_letter_and_punctuation, true);
            mMixLetterAndDigit = a.getBoolean(R.styleable.XT9_handwriting_mix_letter_and_digit, false);
            a.recycle();

            // On a locale change the mode's default also requires its language to be enabled, and
            // the combined value is written to preferences.
            if (mParent.mParent.mLocaledChanged) {
                mDefaultEnabled = mDefaultEnabled && mParent.isEnabled();
                SharedPreferences preferences = Settings.getPreferences(getContext());
                Settings.setBoolean(preferences, mEnabledPrefKey, mDefaultEnabled);
            }
        }

        /**
         * Always 0 for "abc" and handwriting modes, whatever their layouts; other modes count
         * their enabled layouts.
         */
        public int enabledKeyboardLayoutCount() {
            int enabledKeyboardCount = 0;
            if (!isABCMode() && !isHandwriting()) {
                for (Layout layout : mLayouts) {
                    if (layout.isEnabled()) {
                        ++enabledKeyboardCount;
                    }
                }
            }
            return enabledKeyboardCount;
        }

        public boolean isABCMode() {
            return mInputMode.equals("abc");
        }

        public boolean isHandwriting() {
            return mInputMode.equals("handwriting");
        }

        public boolean isChineseTraceInputMode() {
            return mInputMode.equals("chinese_trace");
        }

        public int getLanguageId() {
            return mParent.mLanguageId;
        }

        public boolean isAlphaInputMode() {
            return mInputMode.equals("chinese_alpha");
        }

        public String getEnabledPrefKey() {
            return mEnabledPrefKey;
        }

        /**
         * equals compares layout id and parent mode, so a second Layout tag with the same id under
         * one mode is logged and dropped.
         */
        private void addLayout(Layout layout) {
            if (!mLayouts.contains(layout)) {
                mLayouts.add(layout);
            } else {
                Log.w(toString(), "Duplicated layout(" + Integer.toHexString(layout.mLayoutId) + ")for input mode(" + mInputMode
                        + ") - IGNORED");
            }
        }

        /**
         * Looks up the layout id stored for this language, mode key and orientation, or the
         * default id. A missing layout is replaced by the default one; a disabled one goes to
         * getNextEnabledLayout, which saves its pick. That method can hand back the starting
         * layout when no other is enabled, so the result may be disabled.
         */
        public Layout getCurrentLayout() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            int layoutId = getKeyboardLayoutId(preferences, getLanguageId(), getModeNameAsKey(),
                    getScreenOrientation(), mDefaultLayoutId);
            Layout layout = findLayout(layoutId);
            // An existing, enabled stored layout skips the whole fallback chain.
            if (layout == null || !layout.isEnabled()) {
                if (layout == null) { //find default layout
                    layout = findLayout(mDefaultLayoutId);
                }
                if (layout != null && !layout.isEnabled()) {
                    layout = getNextEnabledLayout(layout);
                }
                // still no layout, fall back to the default one
                if (layout == null) {
                    layout = findLayout(mDefaultLayoutId);
                    if (layout != null) {
                        layout.saveAsCurrent();
                        layout.setEnabled(true);
                    }
                }
            }
            // Reached only when neither the stored id nor the default id matches a layout of this
            // mode.
            if (layout == null) {
                Log.e(toString(), "Error - can't find the current or default layout for languageId(0x"
                        + Integer.toHexString(getLanguageId())
                        + ") with input mode("
                        + mInputMode
                        + ")");
            }
            return layout;
        }

        /**
         * The language is saved first, then this mode's name under the language's hex id key.
         */
        public void saveAsCurrent() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mParent.saveAsCurrent();
            saveInputMode(preferences, getLanguageId(), mInputMode);
        }

        /**
         * Writes the mode flag and the same value into the language flag, so enabling a mode
         * enables its language and disabling one disables the whole language.
         */
        public void setEnabled(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            Settings.setBoolean(preferences, mEnabledPrefKey, enabled);
            mParent.setEnabled(enabled);
        }

        /**
         * Requires both the mode's own flag and its language's flag.
         */
        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled) && mParent.isEnabled();
        }

        public String getRecapturePrefKey() {
            return mEnabledPrefKey + RECAPTURE;
        }

        /**
         * Recapture defaults to on when nothing is stored.
         */
        public boolean isRecaptureEnabled() {
            return Settings.getPreferences(getContext()).getBoolean(getRecapturePrefKey(), true);
        }

        public void enableRecapture(boolean enabled) {
            Settings.setBoolean(Settings.getPreferences(getContext()), getRecapturePrefKey(), enabled);
        }

        public String getNextWordPredictionPrefKey() {
            return mEnabledPrefKey + NEXT_WORD_PREDICTION;
        }

        /**
         * Next-word prediction defaults to off when nothing is stored.
         */
        public boolean isNextWordPredictionEnabled() {
            return Settings.getPreferences(getContext()).getBoolean(getNextWordPredictionPrefKey(), false);
        }

        public void enableNextWordPrediction(boolean enabled) {
            Settings.setBoolean(Settings.getPreferences(getContext()), getNextWordPredictionPrefKey(), enabled);
        }

        public String getAutoCorrectionPrefKey() {
            return mEnabledPrefKey + AUTO_CORRECTION;
        }

        /**
         * Stored as a string, default "0"; Integer.valueOf throws NumberFormatException if a
         * non-numeric string was stored under this key.
         */
        public int getAutoCorrectionMode() {
            return Integer.valueOf(Settings.getPreferences(getContext()).getString(
                    getAutoCorrectionPrefKey(), String.valueOf(0)));
        }

        public void setAutoCorrectionMode(int value) {
            Settings.setString(Settings.getPreferences(getContext()), getAutoCorrectionPrefKey(), String.valueOf(value));
        }

        public String getWordCompletionPrefKey() {
            return mEnabledPrefKey + WORD_COMPLETION;
        }

        /**
         * Stored as a string, default "3", and parsed the same way as the auto-correction mode.
         */
        public int getWordCompletionPoint() {
            return Integer.valueOf(Settings.getPreferences(getContext()).getString(getWordCompletionPrefKey(),
                    String.valueOf(3)));
        }

        public void setWordCompletionPoint(int value) {
            Settings.setString(Settings.getPreferences(getContext()), getWordCompletionPrefKey(), String.valueOf(value));
        }

        public String getTraceEnabledPrefKey() {
            return mEnabledPrefKey + TRACE;
        }

        /**
         * Refreshes the cached flag from preferences, with the previous cached value as default,
         * then also requires the language to support trace.
         */
        public boolean isTraceEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mEnabledTrace = preferences.getBoolean(getTraceEnabledPrefKey(), mEnabledTrace);
            return mEnabledTrace && mParent.isTraceFeatureSupport();
        }

        public void enableTrace(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mEnabledTrace = enabled;
            Settings.setBoolean(preferences, getTraceEnabledPrefKey(), mEnabledTrace);
        }

        public String getTraceAutoAcceptEnabledPrefKey() {
            return mEnabledPrefKey + TRACE_AUTO_ACCEPT;
        }

        /**
         * Reads through Settings.getAutoAcceptEnabled with the cached flag as default and caches
         * the result; enableTraceAutoAccept writes under the per-mode auto-accept key.
         */
        public boolean isTraceAutoAcceptEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mTraceAutoAccept = Settings.getAutoAcceptEnabled(preferences, mTraceAutoAccept);
            return mTraceAutoAccept;
        }

        public void enableTraceAutoAccept(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mTraceAutoAccept = enabled;
            Settings.setBoolean(preferences, getTraceAutoAcceptEnabledPrefKey(), mTraceAutoAccept);
        }

        /**
         * Finds the index of currentLayout, then steps forward circularly until a layout is
         * enabled or the start is reached again. Example: layouts A, B, C with B current and only
         * A enabled: index 1, then C at 2 is disabled, then A at 0 is enabled, so A. The list must
         * be non-empty, and when no layout is enabled it must contain currentLayout for the loop
         * to stop. The pick is saved as current.
         */
        private Layout getNextEnabledLayout(Layout currentLayout) {
            int loop = 0;
            int size = mLayouts.size();
            while (loop < size) {
                if (currentLayout.equals(mLayouts.get(loop)))
                    break;
                ++loop;
            }
            Layout nextLayout = null;
            while (nextLayout == null) {
                loop = (loop + 1) % size;
                Layout layout = mLayouts.get(loop);
                if (layout.isEnabled() || currentLayout.equals(layout)) {
                    nextLayout = layout;
                }
            }
            nextLayout.saveAsCurrent();
            return nextLayout;
        }

        /**
         * Moves one step forward from the current layout and saves the result.
         */
        public Layout getNextLayout() {
            return getNextEnabledLayout(getCurrentLayout());
        }

        public Layout findLayout(int layoutId) {
            for (Layout layout : mLayouts) {
                if (layout.mLayoutId == layoutId) {
                    return layout;
                }
            }
            return null;
        }

        /**
         * Return the layouts of this input mode whose id is one of the keyboard layout ids
         */
        public List<Layout> getKeyboardLayouts() {
            List<Layout> layouts = new LinkedList<Layout>();
            for (Layout layout : mLayouts) {
                if ((layout.mLayoutId == PORTRAIT_KEYBOARD_LAYOUT_ID)
                        || (layout.mLayoutId == LANDSCAPE_KEYBOARD_LAYOUT_ID)
                        || (layout.mLayoutId == INVERT_KEYBOARD_LAYOUT_ID)) {
                    layouts.add(layout);
                }
            }
            return layouts;
        }


        protected Context getContext() {
            return mParent.getContext();
        }

        /**
         * Orientation stored by syncWithCurrentUserConfiguration; it is 0 until that method first
         * runs, and layout keys depend on it.
         */
        private int getScreenOrientation() {
            return mParent.mParent.mOrientation;
        }

        /**
         * Modes are equal when their names match and their languages have the same id.
         */
        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other instanceof InputMode) {
                InputMode inputMode = (InputMode) other;
                if (inputMode.mInputMode.equals(mInputMode) && inputMode.mParent.equals(mParent)) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Stops at the first enabled layout; an empty layout list gives false.
         */
        protected boolean isAtLeastOneLayoutIsEnabled() {
            boolean atleastOneEnable = false;
            for (Layout layout : mLayouts) {
                atleastOneEnable = layout.isEnabled();
                if (atleastOneEnable) {
                    break;
                }
            }
            return atleastOneEnable;
        }

        /**
         * If no layout is enabled, the default layout is enabled, or else the first one; an empty
         * layout list makes mLayouts.get(0) throw IndexOutOfBoundsException.
         */
        protected void ensureAtleastOneLayoutIsEnabled() {
            if (!isAtLeastOneLayoutIsEnabled()) {
                Layout defaultLayout = findLayout(mDefaultLayoutId);
                if (defaultLayout != null) {
                    defaultLayout.setEnabled(true);
                } else {
                    Log.w(toString(), "Can not find the default layout, make the first layout as default");
                    Layout layout = mLayouts.get(0);
                    layout.setEnabled(true);
                }
            }
        }

        public String getLetterAndSymbolEnabledPrefKey() {
            return mEnabledPrefKey + MIX_LETTER_AND_SYMBOL;
        }

        /**
         * Each mix getter refreshes its public field from the per-mode preference, with the
         * field's current value as default, and each setter writes the field and the preference
         * together.
         */
        public boolean isMixLetterAndSymbolEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndSymbol = preferences.getBoolean(getLetterAndSymbolEnabledPrefKey(),
                    mMixLetterAndSymbol);
            return mMixLetterAndSymbol;
        }

        public void enableMixLetterAndSymbol(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndSymbol = enabled;
            Settings.setBoolean(preferences, getLetterAndSymbolEnabledPrefKey(),
                    mMixLetterAndSymbol);
        }

        public String getMixLetterAndPunctuationEnabledPrefKey() {
            return mEnabledPrefKey + MIX_LETTER_AND_PUNCTUATION;
        }

        public boolean isMixLetterAndPunctuationEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndPunctuation = preferences.getBoolean(getMixLetterAndPunctuationEnabledPrefKey(),
                    mMixLetterAndPunctuation);

            return mMixLetterAndPunctuation;
        }

        public void enableMixLetterAndPunctuation(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndPunctuation = enabled;
            Settings.setBoolean(preferences, getMixLetterAndPunctuationEnabledPrefKey(),
                    mMixLetterAndPunctuation);
        }

        public String getMixLetterAndDigitEnabledPrefKey() {
            return mEnabledPrefKey + MIX_LETTER_AND_DIGIT;
        }

        public boolean isMixLetterAndDigitEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndDigit = preferences.getBoolean(getMixLetterAndDigitEnabledPrefKey(), mMixLetterAndDigit);
            return mMixLetterAndDigit;
        }

        public void enableMixLetterAndDigit(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            mMixLetterAndDigit = enabled;
            Settings.setBoolean(preferences, getMixLetterAndDigitEnabledPrefKey(), mMixLetterAndDigit);
        }

        /**
         * Layout keys store "abc" as "ambig", so an "abc" mode and a mode named "ambig" in the
         * same language share layout preference keys.
         */
        private String getModeNameAsKey() {
            return isABCMode() ? "ambig" : mInputMode;
        }
    }

    /**
     * Mode used for every Chinese language. Its enabled state ignores the language flag and
     * instead needs at least one enabled layout.
     */
    public static class ChineseInputMode extends InputMode {

        public ChineseInputMode(Resources resources, Language parent, XmlResourceParser parser) {
            super(resources, parent, parser);
        }

        @Override
        public void saveAsCurrent() {
            super.saveAsCurrent();
        }

        /**
         * A mode with no enabled layout, including one with no layouts at all, is never enabled,
         * whatever its stored flag says.
         */
        @Override
        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled)
                    && isAtLeastOneLayoutIsEnabled();
        }

        /**
         * Enabling first makes sure some layout is enabled; unlike the base class, the language
         * flag is not changed.
         */
        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) {
                ensureAtleastOneLayoutIsEnabled();
            }
            SharedPreferences preferences = Settings.getPreferences(getContext());
            Settings.setBoolean(preferences, mEnabledPrefKey, enabled);
        }

    }

    /**
     * @class AlphaInputMode Alphabetic input mode.
     */

    public static class AlphaInputMode extends InputMode {

        public AlphaInputMode(Resources resources, Language parent, XmlResourceParser parser) {
            super(resources, parent, parser);
        }

        /**
         * If this is not handwriting and counts no enabled keyboard layout (always the case for
         * "abc"), the language's enabled handwriting mode or else its first ambiguous mode becomes
         * the stored mode. A disabled handwriting mode is replaced by the first ambiguous mode.
         * Otherwise nothing is stored and this mode is returned. A language without an ambiguous
         * mode makes get(0) throw.
         */
        public InputMode syncCurrentInputMode() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            InputMode inputMode = this;

            // No keyboard layout enabled: use the handwriting input mode if it is enabled,
            // otherwise the first ambiguous input mode
            if (!isHandwriting() && 0 == enabledKeyboardLayoutCount()) {
                if (mParent.getHandwritingMode() != null && mParent.getHandwritingMode().isEnabled()) {
                    inputMode = mParent.getHandwritingMode();
                    saveInputMode(preferences, getLanguageId(), inputMode.mInputMode);
                } else {
                    inputMode = mParent.getAmbigousInputModes().get(0);
                    saveInputMode(preferences, getLanguageId(), inputMode.mInputMode);
                }
            } else if (isHandwriting() && !isEnabled()) {
                inputMode = mParent.getAmbigousInputModes().get(0);
                saveInputMode(preferences, getLanguageId(), inputMode.mInputMode);
            }
            return inputMode;

        }

        /**
         * Always stores the language and this mode's name, even for subclasses whose saveAsCurrent
         * stores only the language.
         */
        public void switchToCurrent() {
            mParent.saveAsCurrent();
            SharedPreferences preferences = Settings.getPreferences(getContext());
            saveInputMode(preferences, getLanguageId(), mInputMode);
        }
    }

    /**
     * @class AlphaAmbigInputMode
     */
    public static class AlphaAmbigInputMode extends AlphaInputMode {

        /**
         * On a locale change the language's stored mode is reset to the language's default mode
         * name, not necessarily this mode.
         */
        public AlphaAmbigInputMode(Resources resources, Language parent,
                XmlResourceParser parser) {
            super(resources, parent, parser);
            if (mParent.mParent.mLocaledChanged) {
                SharedPreferences preferences = Settings.getPreferences(getContext());
                saveInputMode(preferences, getLanguageId(), mParent.mDefaultInputMode);
            }
        }

        /**
         * Stores only the language as current, leaving the stored mode name alone, so
         * syncCurrentInputMode or switchToCurrent decide the mode.
         */
        @Override
        public void saveAsCurrent() {
            mParent.saveAsCurrent();
        }

        /**
         * Needs the stored flag, the language flag, and either an enabled layout or an enabled
         * handwriting mode, so a handwriting-only setup still counts this mode as enabled.
         */
        @Override
        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            InputMode hwrInputMode = mParent.getHandwritingMode();
            boolean hwrEnabled = false;
            if (hwrInputMode != null) {
                hwrEnabled = hwrInputMode.isEnabled();
            }
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled)
                    && (isAtLeastOneLayoutIsEnabled() || hwrEnabled) && mParent.isEnabled();
        }

        /**
         * Enabling first makes sure a layout is enabled; the inherited setter then writes both
         * this mode's flag and the language flag.
         */
        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) {
                ensureAtleastOneLayoutIsEnabled();
            }
            super.setEnabled(enabled);
        }
    }

    public static class AlphaHandwritingInputMode extends AlphaInputMode {
        /**
         * Per-mode full-screen preference, keyed by this mode's language and name.
         */
        FullScreenHandwritingState mFullScreenHandwritingState;

        /**
         * The base constructor has already ANDed the default with the language's enabled state;
         * the attribute is read again here so, on a locale change, handwriting's stored flag
         * follows the XML alone.
         */
        public AlphaHandwritingInputMode(Resources resources, Language parent, XmlResourceParser parser) {
            super(resources, parent, parser);
            mFullScreenHandwritingState = new FullScreenHandwritingState(this);

            if (mParent.mParent.mLocaledChanged) {
                TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);
                mDefaultEnabled = a.getBoolean(R.styleable.XT9_enabled, true);
                a.recycle();
                SharedPreferences preferences = Settings.getPreferences(getContext());
                Settings.setBoolean(preferences, mEnabledPrefKey, mDefaultEnabled);
            }
        }

        @Override
        public boolean isEnabled() {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            return preferences.getBoolean(mEnabledPrefKey, mDefaultEnabled) && mParent.isEnabled();
        }

        /**
         * Writes only the mode flag; the language flag is left alone, unlike the base class.
         */
        @Override
        public void setEnabled(boolean enabled) {
            SharedPreferences preferences = Settings.getPreferences(getContext());
            Settings.setBoolean(preferences, mEnabledPrefKey, enabled);
        }

        /**
         * Same steps as InputMode.saveAsCurrent: language first, then this mode's name.
         */
        @Override
        public void saveAsCurrent() {
            mParent.saveAsCurrent();
            SharedPreferences preferences = Settings.getPreferences(getContext());
            saveInputMode(preferences, getLanguageId(), mInputMode);
        }

        /**
         * Always the first layout in XML order, ignoring stored layout ids and orientation; null
         * when the mode has no layouts.
         */
        @Override
        public Layout getCurrentLayout() {
            return mLayouts != null && mLayouts.size() > 0 ? mLayouts.get(0) : null;
        }
    }

    /**
     * Chinese handwriting: enabled state comes from ChineseInputMode, and it holds its own
     * full-screen preference.
     */
    public static class ChineseHandwritingInputMode extends ChineseInputMode {
        public FullScreenHandwritingState mFullScreenHandwritingState;

        public ChineseHandwritingInputMode(Resources resources, Language parent, XmlResourceParser parser) {
            super(resources, parent, parser);
            mFullScreenHandwritingState = new FullScreenHandwritingState(this);
        }

        /**
         * Same rule as alphabetic handwriting: the first layout, or null without layouts.
         */
        @Override
        public Layout getCurrentLayout() {
            return mLayouts != null && mLayouts.size() > 0 ? mLayouts.get(0) : null;
        }
    }


    /**
     * Reads the device languages and the build flags, compares locales, then parses the XML in a
     * single pass, attaching each node to the most recent enclosing one. It ends by resetting
     * defaults on a locale change and taking the backup copy of the language list.
     */
    public InputMethods(Context context) {
        mContext = context;
        mDatabaseConfig = new DatabaseConfig(context);

        mInputLanguages = new LinkedList<Language>();
        mInputLanguagesBackup = new LinkedList<Language>();

        Resources resources = context.getResources();
        //1. Get Languages that device support
        Map<Integer, Integer> languagesOnDevice = NativeConfigInput.getAvailableLanguagesOnDevice(mDatabaseConfig
                .getDatabaseConfigureFile());

        //2. Get build features
        mT9WriteAlphaBuildEnabled = NativeConfigInput.isWriteAlphaBuildEnabled();
        // The remaining build flags are read before parsing because the Language constructor and
        // the end-tag filters depend on them.
        mT9WriteBuildChineseEnabled = NativeConfigInput.isWriteChineseBuildEnabled();
        mT9TraceBuildEnabled = NativeConfigInput.isTraceBuildEnabled();
        mXT9ChineseInputBuildEnabled = NativeConfigInput.isChineseInputBuildEnabled();
        mT9ChineseBuildTraceEnabled = NativeConfigInput.isChineseTraceEnabled();
        // The new locale is stored at once, so the next instance built under the same locale sees
        // no change and keeps user settings.
        SharedPreferences preferences = Settings.getPreferences(context);
        String savedLocale = preferences.getString("savedLocale", "null");
        String currentLocale = context.getResources().getConfiguration().locale.toString();
        mLocaledChanged = !currentLocale.equals(savedLocale);
        Settings.setString(preferences, "savedLocale", currentLocale);

        // HKB enabled lang Id list
        long[] hardwareKeyboardEnabledList = getLongIntArray(context.getResources(), R.array.config_hardwareKeyboardEnabledList);
        // Sorted so that Arrays.binarySearch at each Language end tag gives a correct answer.
        if (hardwareKeyboardEnabledList != null) {
            Arrays.sort(hardwareKeyboardEnabledList);
        }

        // language, inputMode and layout hold the most recently started element of each kind; the
        // code relies on Layout tags nesting inside InputMode and InputMode inside Language.
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.inputmethods);
        Language language = null;
        InputMode inputMode = null;
        Layout layout = null;

        // Any exception ends parsing; languages already added stay, and the steps after the loop
        // still run.
        try {
            for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (TAG_INPUT_METHOD.equals(tagName)) {
                        TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);
                        // Only the default language id is taken from the root tag.
                        mDefaultLanguageId = a.getInt(R.styleable.XT9_defaultLanguageId, 0);
                        a.recycle();
                    } else if (TAG_INPUT_LANGUAGE.equals(tagName)) {
                        // Created at the start tag, but the language joins the list only at its
                        // end tag after the filters.
                        language = new Language(resources, this, parser);
                    } else if (TAG_INPUT_MODE.equals(tagName)) {
                        // Chooses the subclass from the mode name and language; the result is null
                        // when neither the mode nor the language names a mode.
                        inputMode = createInputMode(resources, language, parser);
                    } else if (TAG_INPUT_LAYOUT.equals(tagName)) {
                        // Bound to the most recent mode, which is not necessarily attached to its
                        // language yet.
                        layout = new Layout(resources, inputMode, parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    /*
                     * Ensure that all languages defined in the inputmethods.xml file
                     * are also found in the database. If so, add the language
                     */
                    if (TAG_INPUT_LANGUAGE.equals(tagName)) {
                        // Kept when the native configuration lists the id or the id is Korean, but
                        // never a Chinese language while the Chinese input build is disabled. Its
                        // modes were attached already, so a rejected language takes them with it.
                        if ((languagesOnDevice.containsKey(language.mLanguageId) || Language.isKoreanLanguageId(language.mLanguageId))
                                && !(Language.isChineseLanguageId(language.mLanguageId) && !mXT9ChineseInputBuildEnabled)) {

                            // Set enabled HKB flag
                            if (language != null && hardwareKeyboardEnabledList != null) {
                                // The int id is widened to long to search the long array; a hit
                                // marks hardware keyboard support.
                                if (Arrays.binarySearch(hardwareKeyboardEnabledList, language.mLanguageId) >= 0) {
                                    language.mEnabledHardwareKeyboard = true;
                                }
                            }
                           addLanguage(language);
                        }
                    } else if (TAG_INPUT_MODE.equals(tagName)) {
                        // Handwriting modes need the matching write build (Chinese or alphabetic),
                        // "chinese_trace" needs the Chinese trace build, and every other mode is
                        // always attached.
                        if (inputMode != null) {
                            if (inputMode.mInputMode.equals("handwriting")) {
                                if (isWriteBuildEnabled(inputMode)) {
                                    language.addInputMode(inputMode);
                                }
                            } else if (inputMode.mInputMode.equals("chinese_trace")) {
                                if (isChineseTraceBuildEnabled(inputMode)) {
                                    language.addInputMode(inputMode);
                                }
                            } else {
                                language.addInputMode(inputMode);
                            }
                        }
                    } else if (TAG_INPUT_LAYOUT.equals(tagName)) {
                        // The layout joins its mode even when that mode was not attached to its
                        // language.
                        inputMode.addLayout(layout);
                    }
                }
            }
        } catch (Exception e) {
            // Logs and swallows the error so the instance can still be used with whatever was
            // parsed.
            Log.e("ModeCyle", "Parse error:" + e);
            e.printStackTrace();
        }
        parser.close();
        //When locale(change language of system) change, reset default language and default Mode
        if (mLocaledChanged) {
            // On a locale change the default language's default mode becomes current and enabled;
            // for a plain InputMode setEnabled also re-enables the language.
            Language defaultLanguage = findInputLanguage(mDefaultLanguageId);
            if (null != defaultLanguage) {
                InputMode defaultInputMode = defaultLanguage.findInputMode(defaultLanguage.mDefaultInputMode);

                defaultInputMode.saveAsCurrent();
                defaultInputMode.setEnabled(true);
            } else {
                Log.e("InputMethods", "Can find default language Id 0x"
                        + Integer.toHexString(mDefaultLanguageId)
                        + " locale = " + currentLocale);
            }
        }
        // Snapshot after parsing and filtering; restoreInputLanguage copies it back.
        mInputLanguagesBackup.clear();
        mInputLanguagesBackup = (LinkedList<Language>)mInputLanguages.clone();
    }

    /**
     * Only logs when the object is finalized; it releases nothing.
     */
    @Override
    public void finalize() {
        Log.d("InputMethods", "InputMethods.finalize()");
    }

    /**
     * Chinese languages get ChineseHandwritingInputMode for "handwriting" and ChineseInputMode
     * otherwise. Other languages get AlphaHandwritingInputMode for "handwriting",
     * AlphaAmbigInputMode for "ambig", and a plain InputMode for anything else, including "abc".
     * Plain modes are not AlphaInputMode, so syncCurrentAlphaInputMode leaves them as they are.
     */
    private InputMode createInputMode(Resources resources, Language parent, XmlResourceParser parser) {
        TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.XT9);
        String mode = a.getString(R.styleable.XT9_inputMode);
        a.recycle();

        if ((mode == null) && (parent.mDefaultInputMode != null)) {
            mode = parent.mDefaultInputMode;
        }
        if (mode != null) {
            if (Language.isChineseLanguageId(parent.mLanguageId)) {
                return mode.equals("handwriting") ? new ChineseHandwritingInputMode(resources, parent, parser) : new ChineseInputMode(resources, parent, parser);
            } else if (mode.equals("handwriting")) {
                return new AlphaHandwritingInputMode(resources, parent, parser);
            } else if (mode.equals("ambig")){
                return new AlphaAmbigInputMode(resources, parent, parser);
            } else {
                return new InputMode(resources, parent, parser);
            }
        }
        return null;
    }

    /**
     * Chooses the Chinese or the alphabetic write build flag by the mode's language.
     */
    private boolean isWriteBuildEnabled(InputMode inputMode) {
        return Language.isChineseLanguageId(inputMode.getLanguageId()) ? mT9WriteBuildChineseEnabled : mT9WriteAlphaBuildEnabled;
    }

    /**
     * Depends only on the Chinese trace build flag; the mode is not consulted.
     */
    private boolean isChineseTraceBuildEnabled(InputMode inputMode) {
        return mT9ChineseBuildTraceEnabled;
    }

    /**
     * Duplicates are detected by language id. While a UDB flag is set only languages of the
     * matching Chinese script are added; traditional is checked before simplified.
     */
    private void addLanguage(Language language) {
        if (!mInputLanguages.contains(language)) {
            if(isUDBTraditionalField()) {
                if(Language.isChineseTraditional(language.mLanguageId)) {
                    mInputLanguages.add(language);
                }
            } else if(isUDBSimplifyField()) {
                if(Language.isChineseSimplified(language.mLanguageId)) {
                    mInputLanguages.add(language);
                }
            } else {
                mInputLanguages.add(language);
            }
        } else {
            Log.w(toString(), "Duplicate language (0x" + Integer.toHexString(language.mLanguageId) + ") - IGNORED");
        }
    }

    /**
     * Does nothing unless a narrowing happened. The cycling lists were built from the narrowed
     * list, so they must be rebuilt after the restore.
     */
    public void restoreInputLanguage(){
        if(mIsRestoreLanguageList){
            mInputLanguages.clear();
            mInputLanguages = (LinkedList<Language>)mInputLanguagesBackup.clone();
            syncWithCurrentUserConfiguration(); // re-sync with the restored language list
            mIsRestoreLanguageList = false;
        }
    }

    /**
     * this method means that mInputLanguages will contains
     * only language with inputLanguageId which is passed as parameter.
     */
    public void createLanguageListForUDB(int inputLanguageId){
        // Keeps every language whose id matches; the restore flag is set even when none matches
        // and the list becomes empty. The backup always holds the list taken in the constructor,
        // so restoring after several narrowings returns the full list.
        LinkedList<Language> filterLanguages = new LinkedList<Language>();

        int size = mInputLanguages.size();
        for(int i = 0; i < size; i++){
            Language lang = mInputLanguages.get(i);
            if(lang.mLanguageId == inputLanguageId){
                filterLanguages.add(lang);
            }
        }

        mInputLanguages.clear();
        mInputLanguages = filterLanguages;
        mIsRestoreLanguageList = true;
    }

    /**
     * Ids of the three keyboard layouts picked out by InputMode.getKeyboardLayouts.
     */
    private static final int PORTRAIT_KEYBOARD_LAYOUT_ID = 0x600;
    private static final int LANDSCAPE_KEYBOARD_LAYOUT_ID = 0x900;
    private static final int INVERT_KEYBOARD_LAYOUT_ID = 0xA00;

    public void setUDBSimplifyField(boolean isSimplifyField) {
        mUDBChineseSimplifyField = isSimplifyField;
    }

    public boolean isUDBSimplifyField() {
        return mUDBChineseSimplifyField;
    }

    public void setUDBTraditionalField(boolean isTraditionalField) {
        mUDBChineseTraditionalField = isTraditionalField;
    }

    public boolean isUDBTraditionalField() {
        return mUDBChineseTraditionalField;
    }

    /**
     * True only when a UDB flag is set and the id belongs to that flag's script, for example 0xE3
     * while the simplified flag is set.
     */
    public boolean isUDBChinese(int languageID){
        return (isUDBSimplifyField() && Language.isChineseSimplified(languageID))
                || (isUDBTraditionalField() && Language.isChineseTraditional(languageID));
    }

    /**
     * Returns the working list itself, not a copy; a reference held across
     * createLanguageListForUDB or restoreInputLanguage points at a list that is no longer in use.
     */
    public List<Language> getInputLanguages () {
        return mInputLanguages;
    }

    /**
     * Non-Chinese languages in list order, including Japanese and Korean, which isAlphabetic would
     * exclude.
     */
    public List<Language> getAlphabeticInputLanguages () {
        List<Language> alphaInputLanguages = new ArrayList<Language>();
        for (Language language : mInputLanguages) {
            if (!Language.isChineseLanguageId(language.mLanguageId)) {
                alphaInputLanguages.add(language);
            }
        }
        return alphaInputLanguages;
    }

    public List<Language> getChineseInputLanguages () {
        List<Language> chineseInputLanguages = new ArrayList<Language>();
        for (Language language : mInputLanguages) {
            if (Language.isChineseLanguageId(language.mLanguageId)) {
                chineseInputLanguages.add(language);
            }
        }
        return chineseInputLanguages;
    }

    public int getInputLanguageCount () {
        return mInputLanguages != null ? mInputLanguages.size() : 0;
    }

    /**
     * Checks only id 0xE1; Singapore Chinese does not count here.
     */
    public boolean isChineseSimpliedOnDevice () {
        return findInputLanguage(Language.CHINESE_SIMP_LANGUAGEID) != null;
    }

    /**
     * Ids of languages with at least one enabled ambiguous mode; "abc" and handwriting modes are
     * not considered.
     */
    public LinkedList<Integer> getEnabledlanguages(){
        LinkedList<Integer> languages = new LinkedList<Integer>();
        for (int i = 0; i < mInputLanguages.size(); i++) {
            Language lang = mInputLanguages.get(i);
            List<InputMode> inputModes = lang.getAmbigousInputModes();
            for (InputMode inputMode : inputModes) {
                if (inputMode.isEnabled()) {
                    languages.add(new Integer(lang.mLanguageId));
                    break;
                }
            }
        }
        return languages;
    }

    /**
     * Same as getEnabledlanguages but any mode, handwriting and "abc" included, can qualify a
     * language.
     */
    public LinkedList<Integer> getAvailablelanguages(){
        LinkedList<Integer> languages = new LinkedList<Integer>();
        for (int i = 0; i < mInputLanguages.size(); i++) {
            Language lang = mInputLanguages.get(i);
            List<InputMode> inputModes = lang.getAllInputModes();
            for (InputMode inputMode : inputModes) {
                if (inputMode.isEnabled()) {
                    languages.add(new Integer(lang.mLanguageId));
                    break;
                }
            }
        }
        return languages;
    }

    /**
     * Rebuilds the two cycling lists from the enabled modes: alphabetic languages join as whole
     * languages and Chinese modes join one by one. If both lists end up empty, the default
     * language's default mode is enabled and added. It then makes sure the stored current mode is
     * usable.
     */
    public void syncWithCurrentUserConfiguration() {
        // Read first, because layout keys depend on the orientation saved here.
        mOrientation = mContext.getResources().getConfiguration().orientation;

        // Find all alphabetic input languages and the corresponding enabled input modes
        mAlphaInputLanguageCycling.clear();
        mHasAlphaEnable = false;
        // A non-Chinese language joins the cycle once it has any enabled mode; handwriting counts.
        List<Language> alphaLanguages = getAlphabeticInputLanguages();
        for (Language alphaLanguage : alphaLanguages) {
            if (getEnabledInputModes(alphaLanguage).size() > 0) {
                mAlphaInputLanguageCycling.add (alphaLanguage);
                if (Language.ENGLISH_LANGUAGEID == alphaLanguage.mLanguageId) {
                    // The flag is cleared with the cycle above; getAlphaInputMode relies on it to
                    // find English in the cycle.
                    mHasAlphaEnable = true;
                }
            }
        }
        // Find all Chinese input languages and its chinese input modes
        mChineseInputModeCycling.clear();
        List<Language> chineseLanguages = getChineseInputLanguages();
        for (Language chineseLanguage : chineseLanguages) {
            List<InputMode> enabledChineseInputModes = getEnabledInputModes(chineseLanguage);
                if (enabledChineseInputModes.size() > 0) {
                // Each enabled Chinese mode is its own stop, so a language with pinyin and stroke
                // enabled adds two entries.
                mChineseInputModeCycling.addAll(enabledChineseInputModes);
            }
        }

        // Set the default language or Input mode if none of any is enabled
        if (mAlphaInputLanguageCycling.size() == 0 && mChineseInputModeCycling.size() == 0) {
            Language defaultLanguage = findInputLanguage(mDefaultLanguageId);
            // Needs the default language and its default mode to exist; the mode is made current
            // and enabled before it joins a cycle.
            InputMode defaultInputMode = defaultLanguage.findInputMode(defaultLanguage.mDefaultInputMode);
            defaultInputMode.saveAsCurrent();
            defaultInputMode.setEnabled(true);
            if (Language.isChineseLanguageId(defaultLanguage.mLanguageId)) {
                mChineseInputModeCycling.add(defaultInputMode);
            } else {
                // When IME.mnDictionaryMode is -1 the default language always joins; otherwise the
                // alphabetic cycle is cleared and the language joins only if its id is English,
                // Japanese or 263.
                if (IME.mnDictionaryMode == -1) {
                    mAlphaInputLanguageCycling.add (defaultLanguage);
                } else {
                    mAlphaInputLanguageCycling.clear();
                    if ((Language.ENGLISH_LANGUAGEID == defaultLanguage.mLanguageId) ||
                            (Language.JAPANESE_LANGUAGEID == defaultLanguage.mLanguageId) ||
                            (263 == defaultLanguage.mLanguageId)) {
                        mAlphaInputLanguageCycling.add(defaultLanguage);
                    }
                }

                if (Language.ENGLISH_LANGUAGEID == defaultLanguage.mLanguageId) {
                    mHasAlphaEnable = true;
                }
            }
        }

        // Make sure the current input mode is an enabled one
        Language currentLanguage = getCurrentInputLanguage();
        // The stored current mode may be disabled after settings changes;
        // enableNextDefaultInputMode replaces it if so.
        InputMode currentInputMode = currentLanguage.getCurrentInputMode();
        enableNextDefaultInputMode (currentInputMode);
    }

    /**
     * For Chinese languages "chinese_alpha" always counts as enabled and other modes use their own
     * isEnabled. For other languages a mode counts when any mode of its language is enabled, even
     * if this one is not.
     */
    private boolean isInputModeEnabled(InputMode currentInputMode) {
        boolean enabled = true;
        if (Language.isChineseLanguageId(currentInputMode.getLanguageId())) {
            if (!currentInputMode.isAlphaInputMode()) {
                enabled = currentInputMode.isEnabled();
            }
        } else {
            if (getEnabledInputModes(currentInputMode.mParent).size() <= 0) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Keeps the given mode when it is usable, otherwise picks a replacement, then stores it and
     * lets alphabetic modes settle their stored mode name.
     */
    private void enableNextDefaultInputMode(InputMode currentInputMode) {
        InputMode nextEnabledInputMode = currentInputMode;
        if (!isInputModeEnabled(currentInputMode)) {
            nextEnabledInputMode = null;
            // The alphabetic search runs for a non-Chinese mode while the alphabetic cycle has
            // entries, or whenever the Chinese cycle is empty. Example: alphabetic languages en,
            // fr, de with fr current and unusable and de usable: the loop picks de; if no later
            // language qualifies, the first alphabetic cycle entry is used.
            if ((!Language.isChineseLanguageId(currentInputMode.getLanguageId())
                    && mAlphaInputLanguageCycling.size() != 0) || mChineseInputModeCycling.size() <= 0) {
                Language nextLanguage = null;
                List<Language> languages = getAlphabeticInputLanguages();
                int current = languages.indexOf(currentInputMode.mParent);
                if (current != -1) {
                    for (int next = current + 1; next < languages.size(); next++) {
                        if (getEnabledInputModes(languages.get(next)).size() > 0) {
                            nextLanguage = languages.get(next);
                            break;
                        }
                    }
                }
                if (null == nextLanguage) {
                    nextLanguage = mAlphaInputLanguageCycling.get(0);
                }
                // Takes that language's stored mode, which may itself be disabled; the sync step
                // below corrects alphabetic modes.
                nextEnabledInputMode = nextLanguage.getCurrentInputMode();
            } else {
                // Looks for the next enabled Chinese mode after the current one within the same
                // language, then falls back to the first Chinese cycle entry, which may belong to
                // another Chinese language.
                List<InputMode> chineseInputModes = currentInputMode.mParent.getChineseInputModes();
                int current = chineseInputModes.indexOf(currentInputMode);
                if (current != -1) {
                    for (int next = current + 1; next < chineseInputModes.size(); next++) {
                        if (chineseInputModes.get(next).isEnabled()) {
                            nextEnabledInputMode = chineseInputModes.get(next);
                            break;
                        }
                    }
                }
                if (null == nextEnabledInputMode) {
                    nextEnabledInputMode = mChineseInputModeCycling.get(0);
                }
            }
        }
        // Saving comes first so that the mode name stored by syncCurrentInputMode is the one that
        // is kept.
        nextEnabledInputMode.saveAsCurrent();
        syncCurrentAlphaInputMode(nextEnabledInputMode);
    }

    /**
     * Only AlphaInputMode subclasses (ambiguous and alphabetic handwriting) are adjusted; plain
     * and Chinese modes pass through unchanged.
     */
    private void syncCurrentAlphaInputMode(InputMode currentInputMode) {
        if (currentInputMode instanceof AlphaInputMode) {
            ((AlphaInputMode) currentInputMode).syncCurrentInputMode();
        }
    }

    private void debugShowLanguageAndMode () {
        int count = mInputLanguages.size();
        for (int index = 0; index < count; index ++) {
            Language language = mInputLanguages.get(index);
            language.isEnabled();
            if (!Language.isChineseLanguageId(language.mLanguageId)) {
                List<InputMode> inputModes = language.getAmbigousInputModes();
                if (language.getHandwritingMode() != null) {
                    inputModes.add(language.getHandwritingMode());
                }
                for (int i = 0; i < inputModes.size(); ++i) {
                    InputMode inputMode = inputModes.get(i);
                    inputMode.isEnabled();
                }
            } else {
                List<InputMode> inputModes = language.getChineseInputModes();
                for (int i = 0; i < inputModes.size(); ++i) {
                    InputMode inputMode = inputModes
                            .get(i);
                    inputMode.isEnabled();
                }
            }
        }
    }

    private List<InputMode> getEnabledInputModes(Language language) {
        return language.getEnabledInputModes();
    }

    /**
     * Filled by syncWithCurrentUserConfiguration: Chinese entries are modes and alphabetic entries
     * are languages, and both are walked in order by getNextInputLanguage.
     */
    private List<InputMode> mChineseInputModeCycling = new ArrayList<InputMode>();
    private List<Language> mAlphaInputLanguageCycling = new ArrayList<Language>();
    private boolean mHasAlphaEnable = false;

    /**
     * Number of stops in one full cycle, for example 2 alphabetic languages plus 3 Chinese modes
     * gives 5.
     */
    public int countEnabledLanguageMode() {
        return mAlphaInputLanguageCycling.size() + mChineseInputModeCycling.size();
    }

    /**
     * Advances one stop: alphabetic languages first, then Chinese modes, wrapping around. Example
     * with alphabetic en, fr and Chinese pinyin, stroke: fr goes to pinyin, pinyin to stroke, and
     * stroke to en, because a Chinese language is not in the alphabetic list, so indexOf gives -1
     * and the next index is 0.
     */
    public Language getNextInputLanguage(InputMode previousInputMode) {
        Language currentLanguage = getCurrentInputLanguage();
        InputMode currentInputMode = currentLanguage.getCurrentInputMode();
        InputMode nextInputMode = null;
        int nextIndex = -1;
        Language nextLanguage = null;
        // get next token
        if (Language.isChineseLanguageId(currentLanguage.mLanguageId)) {
            // While "chinese_alpha" is current, the walk resumes after the mode the caller came
            // from instead of after the alpha mode.
            if (currentInputMode.isAlphaInputMode() && previousInputMode != null) {
                nextIndex = mChineseInputModeCycling.indexOf(previousInputMode) + 1;
            } else {
                nextIndex = mChineseInputModeCycling.indexOf(currentInputMode) + 1;
            }
            if (nextIndex < mChineseInputModeCycling.size()) {
                nextInputMode  = mChineseInputModeCycling.get(nextIndex);
            }
            // With no alphabetic languages the Chinese modes wrap onto themselves.
            if (null == nextInputMode && mAlphaInputLanguageCycling.size() == 0) {
                // if no alpha language cycling the first mode cycling will be the first language cycling
                nextInputMode = mChineseInputModeCycling.get(0);
            }
            if (null != nextInputMode) {
                // Stores the mode, which also stores its language, and returns that language.
                nextInputMode.saveAsCurrent();
                nextLanguage = nextInputMode.mParent;
                return nextLanguage;
            }
        }
        nextIndex = mAlphaInputLanguageCycling.indexOf(currentLanguage) + 1;
        if (nextIndex < mAlphaInputLanguageCycling.size()) {
            nextLanguage = mAlphaInputLanguageCycling.get(nextIndex);
            nextLanguage.saveAsCurrent();
            nextInputMode  = nextLanguage.getCurrentInputMode();
            syncCurrentAlphaInputMode(nextInputMode);
        } else {
            if (mChineseInputModeCycling.size() > 0) {
                nextInputMode = mChineseInputModeCycling.get(0);
                nextInputMode.saveAsCurrent();
                nextLanguage = nextInputMode.mParent;
            } else {
                // Wraps to the first alphabetic language; its mode is saved explicitly here,
                // unlike in the in-range branch above.
                nextLanguage = mAlphaInputLanguageCycling.get(0);
                nextLanguage.saveAsCurrent();
                nextInputMode  = nextLanguage.getCurrentInputMode();
                nextInputMode.saveAsCurrent();
                syncCurrentAlphaInputMode(nextInputMode);
            }
        }
        return nextLanguage;
    }

    /**
     * Returns null unless English was put in the alphabetic cycle; otherwise English becomes
     * current and its mode is synced.
     */
    public Language getAlphaInputMode() {
        Language language = null;
        if (mHasAlphaEnable) {
            int index = mAlphaInputLanguageCycling.indexOf(findInputLanguage(Language.ENGLISH_LANGUAGEID));
            language = mAlphaInputLanguageCycling.get(index);
            language.saveAsCurrent();
            InputMode alphaInputMode  = language.getCurrentInputMode();
            syncCurrentAlphaInputMode(alphaInputMode);
        }
        return language;
    }

    /**
     * Makes the given language current and runs the alphabetic sync on the given mode; the mode is
     * stored only if that sync changes it.
     */
    public Language getChineseInputMode(Language language, InputMode inputmode) {
        language.saveAsCurrent();
        syncCurrentAlphaInputMode(inputmode);
        return language;
    }

    /**
     * Falls back to the default language id when nothing is stored; returns null and logs when the
     * id is not in the working list, for example after a UDB narrowing.
     */
    public Language getCurrentInputLanguage() {
        SharedPreferences preferences = Settings.getPreferences(mContext);
        int currentLanguageId = getSavedLanguage(preferences, mDefaultLanguageId);
        Language language = findInputLanguage(currentLanguageId);
        if (null == language) {
            Log.e(toString(), "Can not find the current Language with languageId = 0x"
                    + Integer.toHexString(currentLanguageId));
        }
        return language;
    }

    public Language findInputLanguage(int languageID) {
        for (Language language : mInputLanguages) {
            if (language.mLanguageId == languageID) {
                return language;
            }
        }
        return null;
    }

    /**
     * With a Chinese default the English language is returned, or null when it is not listed.
     * Otherwise the current language's default alphabetic id is used when non-zero, else the
     * default language.
     */
    public Language getDefaultAlphabeticInputLanguage() {
        if (Language.isChineseLanguageId(mDefaultLanguageId)) {
            for (Language language : mInputLanguages) {
                if (!Language.isChineseLanguageId(language.mLanguageId) && (Language.ENGLISH_LANGUAGEID == language.mLanguageId)) {
                    return language;
                }
            }
        } else {
            int defaultAlphaLanguageId = getCurrentInputLanguage().mDefaultAlphaLanguageId;
            if (defaultAlphaLanguageId != 0) {
                return findInputLanguage(defaultAlphaLanguageId);
            } else {
                return findInputLanguage(mDefaultLanguageId);
            }
        }
        return null;
    }

    /**
     * Widens each int to long so the result can be searched with Arrays.binarySearch on a long
     * array.
     */
    private long[] getLongIntArray(Resources resources, int res) {
        int[] intArray = resources.getIntArray(res);
        long[] result;
        if (intArray == null) {
            result = null;
        } else {
            result = new long[intArray.length];
            for (int i = 0; i < intArray.length; i ++) {
                result[i] = intArray[i];
            }
        }
        return result;
    }

    /**
     * The key is the bare hex language id, for example "109" maps to "ambig"; commit writes
     * synchronously.
     */
    public static void saveInputMode(SharedPreferences preferences,
                                     int languageId,
                                     String inputMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(composeIntKey(languageId), inputMode);
        editor.commit();
    }

    public static String getSavedInputMode(SharedPreferences preferences,
                                           int languageId,
                                           String defaultInputMode) {
        return preferences.getString(composeIntKey(languageId), defaultInputMode);
    }

    /**
     * Reads "current_language" as an int; getInt throws ClassCastException when the stored value
     * has another type, which the catch repairs.
     */
    public static int getSavedLanguage(SharedPreferences preferences, final int defaultLangId) {
        try {
            return preferences.getInt("current_language", defaultLangId);
        } catch (ClassCastException e) {
            // The stored preference has the wrong type: clear it and fall back to the default language.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("current_language");
            editor.commit();
            saveLanguage(preferences, defaultLangId);
            return defaultLangId;
        }
    }

    public static void saveLanguage(SharedPreferences preferences, int languageId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("current_language", languageId);
        editor.commit();
    }

    /**
     * Stored ids are strings like "0x600", which Integer.decode parses as hex. The default goes
     * through Integer.toString, so 0x600 becomes "1536" and decodes as decimal 1536, the same
     * value.
     */
    public static int getKeyboardLayoutId(SharedPreferences preferences,
                                          int languageId,
                                          String inputModeName,
                                          int orientation,
                                          int defaulKeyboardtLayoutId) {
        String key = composeKeyForKeyboardLayout(languageId, inputModeName, orientation);
        int layoutId = Integer.decode(preferences.getString(key,
                                                            Integer.toString(defaulKeyboardtLayoutId)));
        return layoutId;
    }

    public static void saveKeyboardLayout(SharedPreferences preferences,
                                          int languageId,
                                          String inputModeName,
                                          int orientation,
                                          int KeyboardLayoutId) {
        // Language 0x109, mode key "ambig" and orientation 1 give the key "109.ambig.1"; the value
        // is written with a "0x" prefix.
        String key = composeKeyForKeyboardLayout(languageId, inputModeName, orientation);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, "0x" + Integer.toHexString(KeyboardLayoutId));
        editor.commit();
    }

    private static String composeKeyForKeyboardLayout(int languageID,
                                                      String inputModeName,
                                                      int orientation) {
        return composeIntKey(languageID) + "." + inputModeName + "." + composeIntKey(orientation);
    }

    /**
     * Lowercase hex without a prefix, for example 0xE1 gives "e1"; negative values come out as
     * their 32-bit two's-complement form.
     */
    private static String composeIntKey(int value) {
        return Integer.toHexString(value);
    }

    /**
     * Makes the found language current and syncs its stored mode; with no match nothing is stored
     * and null is returned.
     */
    public Language getLanguageById(int languageId) {
        Language language = findInputLanguage(languageId);
        if (language != null) {
            language.saveAsCurrent();
            syncCurrentAlphaInputMode(language.getCurrentInputMode());
        }
        return language;
    }
}
