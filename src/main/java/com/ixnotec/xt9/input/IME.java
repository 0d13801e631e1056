/*
 * Runs the XT9 soft keyboard as an Android InputMethodService. It picks one of several named input
 * views (alpha, Chinese, Korean, alpha or Chinese handwriting, Chinese trace) from the current
 * language and input mode, builds each view the first time it is needed and caches it, and sends
 * key, text and trace events from the keyboard to that view. Language, mode and layout changes are
 * applied either at once through setupInputView or later through the handler's
 * MSG_SWITCH_INPUTVIEW message, which rebuilds the view after the old one has finished input. A
 * broadcast receiver and outgoing broadcasts keep a separate dictionary activity in step, tracked
 * by the static mnDictionaryMode, and the input mode is saved when the dictionary opens and
 * restored when it closes. setupInputView relies on loadInputMethods to set mCurrentInputLanguage
 * before switchView selects and starts the current view.
 */
package com.ixnotec.xt9.input;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixnotec.xt9.input.InputMethods.InputMode;
import com.ixnotec.xt9.input.InputMethods.Language;
import com.ixnotec.xt9.input.InputMethods.Layout;
import com.ixnotec.xt9.input.voice.VoiceIMEConnector;
import com.ixnotec.xt9.input.xdict.DictionaryActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Acts as the listener for the keyboard view's key, text and trace events, for the candidate tool
 * bar's clicks and long clicks, and for view focus changes; each callback forwards its work to the
 * current InputView or queues a handler message.
 */
public class IME extends InputMethodService implements KeyboardViewEx.OnKeyboardActionListener,
        ToolBar.OnClickAction, View.OnFocusChangeListener {
    private static final String Activity = null;
    /**
     * The six view names below are the keys of mInputViews and the values held in
     * mCurrentInputViewName. NO_VIEW means that no view is selected, so switchView treats the next
     * name chosen after destroyAllInputs as a change and builds a view for it.
     */
    private static final String NO_VIEW = "NO_VIEW";
    private static final String ALPHA_INPUT = "Alpha.Input";
    private static final String CHINESE_INPUT = "Chinese.input";
    private static final String KOREAN_INPUT = "Korean.Input";
    private static final String ALPHA_HANDWRITING = "Alpha.HandWriting";
    private static final String CHINESE_HANDWRITING = "Chinese.HandWriting";
    private static final String CHINESE_TRACE = "Chinese.Trace";

    private static final String TAG = "XT9IME";

    private static final int DELETE_ACCELERATE_AT = 20; // Total rep count
                                                        // until auto repeat
                                                        // accelerates.
    private String mCurrentInputViewName = NO_VIEW;
    /**
     * Length of the key-press vibration in milliseconds, read once in onCreate from
     * R.integer.vibrate_duration_ms and passed to Vibrator.vibrate by vibrate().
     */
    private long mVibrateDuration;
    /**
     * Static copy of mCurrentInputLanguage.mLanguageId; each place in this class that reassigns
     * mCurrentInputLanguage also updates this field, so other code can read the id without a
     * reference to the service.
     */
    public static int mCurrentInputLanguageId;

    /**
     * Reflective handle to ActivityManager.isUserAMonkey, looked up once in onCreate and shared by
     * all instances because it is static; it stays null where the platform lacks the method, and
     * launchSettings then skips the check.
     */
    private static Method isUserAMonkey = null;
    // add needed state structure to save current state of the keyboard.
    public static InputMode mPreviousInputMode = null;
    /**
     * Transitions: clickOnDictButton sets 1 after starting the dictionary activity, the explain
     * broadcast sets 2, the input broadcast moves 2 back to 1, and the home broadcast and
     * sendBroadcastToCloseXDict reset it to -1.
     */
    public static int mnDictionaryMode = -1; // (-1,not open dictionary;1,input
                                             // mode; 2, explained mode)
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private AlertDialog mOptionsDialog;
    private AlertDialog mAlertMessageDialog;

    /**
     * Key codes below zero that come from the keyboard layouts and that onKey handles itself
     * instead of passing straight to the input view.
     */
    public static final int KEYCODE_OPTION_MENU = -100;
    public static final int KEYCODE_LANGUAGE_MENU = -101;
    public static final int KEYCODE_VOICEINPUT_MENU = -102;
    public static final int KEYCODE_EMOTICONS_KBD_SHOW = -103;

    /**
     * Cache of created input views keyed by view name. It is null until createInputViewFor first
     * runs and is emptied and dropped by destroyAllInputs, after which every view is inflated
     * again on demand.
     */
    private Map<String, InputView> mInputViews;

    /**
     * Set of enabled languages and modes; loadInputMethods builds a new one on the first call and
     * after each locale change, and onDestroy drops it.
     */
    private InputMethods mInputMethods;

    private boolean mSoundOn;
    private boolean mVibrateOn;
    private boolean mSilentMode;
    /**
     * True when onKey sees the same key code again within QUICK_PRESS milliseconds of the previous
     * key; only handleSpace receives it.
     */
    private boolean mQuickPressed;
    /**
     * Starts true so that the first loadInputMethods call builds InputMethods and syncs it with
     * the user configuration; onConfigurationChanged sets it again.
     */
    private boolean mLocaleChanged = true;
    private String mLocale;
    /**
     * The three UDB flags are copied from InputFieldInfo in setInputFieldInfo for each new field;
     * the simplified and traditional flags decide in loadInputMethods whether a UDB language list
     * is built for that Chinese language.
     */
    public boolean mUDBSubstitutionField = false;
    public boolean mUDBChineseSimplifyField = false;
    public boolean mUDBChineseTraditionalField = false;

    /**
     * Language used for input. loadInputMethods sets it through setInputLanguage, and most methods
     * below read it without a null test, so they depend on a setup having run first.
     */
    private Language mCurrentInputLanguage;
    private BuildInfo mBuildInfo;
    private final float FX_VOLUME = 1.0f;
    InputFieldInfo mInputFieldInfo;
    private View mEmptyView; // the view shown instead of the input view when
                             // a physical keyboard is present.
    private Configuration mCurConf;

    /**
     * Language that handleChineseKeyboardShow switches to when it is not null.
     */
    public Language mTmpInputMode = null;

    /**
     * Set when a mode is picked from the language menu; the next MSG_SWITCH_INPUTVIEW uses it to
     * tell an open dictionary about the new language and then clears it.
     */
    private boolean mbLongPressMenu;

    /**
     * Created in onCreate with the preferences and mHandler; MSG_VOICE_RESULTS hands voice results
     * back to it on the handler's thread.
     */
    private VoiceIMEConnector mVoiceConnector;
    /**
     * Text delivered to onStart under the "myData" extra; onEvaluateInputViewShown commits it to
     * the editor and resets it to the empty string.
     */
    private String voiceText = "";

    /**
     * Handles system ringer and shutdown broadcasts and the dictionary activity's broadcasts; the
     * filters for all of them are registered in onCreate and released in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A ringer change only refreshes mSilentMode; key sounds are suppressed while the
            // ringer is not in normal mode.
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                updateRingerMode();
            } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                // On shutdown the service tears itself down directly, hiding the window and
                // destroying all input views.
                IME.this.onDestroy();
            } else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_committext")) {
                // Text chosen in the dictionary is held here and committed to the next editor by
                // onStartInput, not written to the current connection now.
                String str = intent.getStringExtra("keyname");
                System.out
                        .println("-------------------get the intent keyname is: " + str);
                mDictStr = str;
            } else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_click_home")) {
                Log.i("Dictionary activity click home", "set mnDictionaryMode = -1");
                // The dictionary has been left with its home action, so dictionary mode ends and
                // the keyboard's dictionary key shows as disabled.
                mnDictionaryMode = -1;
                updateDictKeyState(0); // icon disable
                // When the extra is false, the language is remembered for the next opening and the
                // mode saved before the dictionary opened is restored; when it is true both steps
                // are skipped here.
                boolean bCommandToCloseXDict = intent.getExtras().getBoolean(
                        "CommandToCloseDictionary");
                if (!bCommandToCloseXDict) {
                    SharedPreferences setting = getSharedPreferences(XDICT_PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    int languageId = mCurrentInputLanguage.mLanguageId;
                    // The chinese_alpha mode is stored as the English id, so the next dictionary
                    // session opens in English rather than in the Chinese language that owns that
                    // mode.
                    if (mCurrentInputLanguage.getCurrentInputMode().mInputMode
                            .equals("chinese_alpha"))
                        languageId = Language.ENGLISH_LANGUAGEID;
                    editor.putInt(XDICT_PREFS_LANGUAGEID, languageId);
                    editor.commit();

                    // Restores the input mode saved in clickOnDictButton; goToLanguage(InputMode)
                    // does nothing when that saved mode is null.
                    goToLanguage(mSavedCurrentModeBeforeXDict);
                }
            } else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_mode_explain")) {
                mnDictionaryMode = 2;// explain mode
            } else if (intent.getAction().equals("com.ixnotec.xt9.input.dictionary_mode_input")) {
                // Only a switch back from explain mode counts; the broadcast is ignored while the
                // dictionary is closed (-1) or already in input mode (1).
                if (2 == mnDictionaryMode) {
                    mnDictionaryMode = 1;// input mode
                }
            }
        }
    };

    /**
     * What values for mHandler; each sender removes any queued copy of its message before sending,
     * so at most one of each kind waits at a time.
     */
    private static final int MSG_SWITCH_INPUTVIEW = 101;
    private static final int MSG_CYCLING_LANGUAGE = 102;
    private static final int MSG_CYCLING_KEYBOARD_INPUTS = 103;
    private static final int MSG_SHOW_KEYBOARD_MENU = 104;
    private static final int MSG_SHOW_LANGUAGE_MENU = 105;
    private static final int MSG_LAUNCH_SETTINGS = 106;
    private static final int MSG_TOGGLE_HWR_KEYBOARD = 107;
    private static final int MSG_TOGGLE_FULLSCREEN_HWR = 108;
    private static final int MSG_SHOW_EXPIRATION_DIALOG = 109;
    private static final int MSG_SHOW_TRIAL_DISCLAIMER_DIALOG = 110;
    private static final int MSG_VOICE_RESULTS = 111;

    /**
     * Window in milliseconds for a repeated press to count as quick: the same key again at 600 ms
     * is quick, at 750 ms or later it is not.
     */
    private static final int QUICK_PRESS = 750;

    private int mLastHardwareKeyCode = -1;

    /**
     * Created on the service's main thread, so the deferred view switches, menus and toggles run
     * after the current event has returned, once the input view is no longer in the middle of
     * handling it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SWITCH_INPUTVIEW:
                // Rebuilds the view with restarting true, without refreshing InputMethods and
                // outside the first-boot path, after callers have already saved the new mode or
                // language.
                setupInputView(mInputFieldInfo, true, false, false);
                // Only menu-driven switches report back: when the dictionary is open, the new
                // language id is broadcast, with the chinese_alpha mode reported as English.
                if (mbLongPressMenu) {
                    if (-1 != mnDictionaryMode) {
                        Intent intent = new Intent(
                                "com.ixnotec.xt9.input.keyboard_ui_language_changed");
                        Bundle bundle = new Bundle();
                        int languageId = mCurrentInputLanguage.mLanguageId;
                        if (mCurrentInputLanguage.getCurrentInputMode().mInputMode
                                .equals("chinese_alpha"))
                            languageId = Language.ENGLISH_LANGUAGEID;
                        bundle.putInt("languageId", languageId);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                    mbLongPressMenu = false;
                }
                break;
            case MSG_CYCLING_LANGUAGE:
                handleXT9LanguageCyclingKey();
                break;
            case MSG_CYCLING_KEYBOARD_INPUTS:
                cyclingKeyboardInput();
                break;
            case MSG_SHOW_KEYBOARD_MENU:
                showKeyboardLayoutOption();
                break;
            case MSG_SHOW_LANGUAGE_MENU:
                showLanguageMenu();
                break;
            case MSG_LAUNCH_SETTINGS:
                launchSettings();
                break;
            case MSG_TOGGLE_HWR_KEYBOARD:
                toggleHwrAndKeyboardInputMode();
                break;
            case MSG_TOGGLE_FULLSCREEN_HWR:
                toggleFullScreenHwr();
                break;
            case MSG_VOICE_RESULTS:
                mVoiceConnector.handleVoiceResults(true);
                break;
            }
        }
    };

    /**
     * Label for the key that returns to the previous input mode; setupInputView sets a
     * per-language label in alpha mode, setPreviousChar copies it from the language or mode, and
     * key -2 sets "ABC".
     */
    private String mPreviousInputModeChar = "";

    public String getPreviousInputModeChar() {
        return mPreviousInputModeChar;
    }

    private boolean mNeedAdjustInputModeByInputField = false; // indicate whether
                                                              // or not
                                                              // according
                                                              // current input
                                                              // field, input
                                                              // mode need to
                                                              // be changed

    private String setCurrentInputViewName() {

        // Picks mCurrentInputViewName from the current language and mode and returns the name that
        // was current before, which switchView compares with the new one to decide whether the
        // window view must change.
        String prevInputViewName = mCurrentInputViewName;

        InputMode inputMode = mCurrentInputLanguage.getCurrentInputMode();

        boolean isKoreanLanuage =
                Language.isKoreanLanguageId(mCurrentInputLanguage.mLanguageId);
        // Without field information prediction counts as off, so a CJK language outside
        // handwriting falls to the alphabetic branch below.
        boolean predictionOn = false;
        if(mInputFieldInfo != null){
            predictionOn = mInputFieldInfo.isSuggestionEnabledInCKJ();
        }
        boolean isCJKLanguage = Language.isCKJ(mCurrentInputLanguage.mLanguageId);

        // Example: a Chinese language in a field without suggestions and not in handwriting
        // replaces the current language with the default alphabetic one, choosing the alpha or
        // alpha handwriting view by that language's mode; if no alphabetic language exists, the
        // name stays unchanged.
        if (!predictionOn && isCJKLanguage && !inputMode.isHandwriting()) {
            Language language = mInputMethods.getDefaultAlphabeticInputLanguage();
            if (language != null) {
                mCurrentInputLanguage = language;
                mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
                final InputMode alphaInputMode = mCurrentInputLanguage.getCurrentInputMode();
                if (alphaInputMode.isHandwriting()) {
                    mCurrentInputViewName = ALPHA_HANDWRITING;
                } else {
                    mCurrentInputViewName = ALPHA_INPUT;
                }
            }
        } else if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)) {

            // For Chinese, handwriting is tested first, then trace, then the alpha mode, and any
            // other mode uses the Chinese input view.
            if (inputMode.isHandwriting()) {
                mCurrentInputViewName = CHINESE_HANDWRITING;
            } else if (inputMode.isChineseTraceInputMode()) {
                mCurrentInputViewName = CHINESE_TRACE;
            }else if(inputMode.isAlphaInputMode()){
                mCurrentInputViewName = ALPHA_INPUT;
            }
            else {
                mCurrentInputViewName = CHINESE_INPUT;
            }
        } else if (isKoreanLanuage) {
            // Korean uses the alpha view for its alpha mode and the Korean view otherwise; Korean
            // has no handwriting branch here.
            if (inputMode.isAlphaInputMode()) {
                mCurrentInputViewName = ALPHA_INPUT;
            } else {
                mCurrentInputViewName = KOREAN_INPUT;
            }
        } else {
            // Every other language uses alpha handwriting or alpha input according to the mode.
            if (inputMode.isHandwriting()) {
                mCurrentInputViewName = ALPHA_HANDWRITING;
            } else {
                mCurrentInputViewName = ALPHA_INPUT;
            }
        }
        return prevInputViewName;
    }

    /**
     * Sets up per-service state: the monkey check, build info, first-boot flag, locale, vibration
     * length, receivers, voice connector and subtype switcher. Input views are not built here;
     * they are created when input starts.
     */
    @Override
    public void onCreate() {

        // The reflective lookup runs only once per process because the handle is static; a
        // NoSuchMethodException leaves it null.
        if (isUserAMonkey == null) {
            try {
                isUserAMonkey = ActivityManager.class.getMethod("isUserAMonkey");
            } catch (NoSuchMethodException e) {
                // Not available on this platform
            }
        }

        // At first launching, we have to initialize the build info.
        mBuildInfo = new BuildInfo(this);
        // Makes the first setupInputView after creation move the current language to its default
        // input mode.
        mFirstBoot = true;

        super.onCreate();

        // Copies the configuration so later code keeps its own instance; mLocale holds the
        // locale's string form for comparison.
        mCurConf = new Configuration(getResources().getConfiguration());
        mLocale = mCurConf.locale.toString();
        mVibrateDuration = getResources().getInteger(R.integer.vibrate_duration_ms);
        // Ensures the first language shown after creation gets a toast.
        mWantToast = true;

        // The ringer and shutdown filters are registered without an export flag, while the four
        // dictionary filters use RECEIVER_NOT_EXPORTED, so those actions are accepted only from
        // this app.
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter("com.ixnotec.xt9.input.dictionary_committext");
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.ixnotec.xt9.input.dictionary_click_home");
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.ixnotec.xt9.input.dictionary_mode_explain");
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.ixnotec.xt9.input.dictionary_mode_input");
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mVoiceConnector = VoiceIMEConnector.init(this, prefs, mHandler);
        SubtypeSwitcher.init(this, prefs);
        // Set up tool tip state.
        EditState.resetToolTipState();
    }

    /**
     * Hides the window, cancels queued work, finishes and destroys every cached view, unregisters
     * the receiver and finally releases the Chinese trace engine when its view was used.
     */
    @Override
    public void onDestroy() {
        super.hideWindow();

        // The check must happen before destroyAllInputs, which drops the map that records whether
        // the trace view was ever created.
        boolean chineseTraceUsed = false;
        if (mInputViews != null && mInputViews.size() > 0 && mInputViews.containsKey(CHINESE_TRACE)) {
            chineseTraceUsed = true;
        }
        // remove the pending messages firstly
        removeAllPendingMsgs();
        destroyAllInputs();
        // unregister all broadcast receiver.
        unregisterReceiver(mReceiver);
        mInputMethods = null;

        if (chineseTraceUsed) {
            // The trace engine singleton is destroyed only when the trace view was created in this
            // service's lifetime.
            ChineseTraceInput.destroyInstance();
        }
        super.onDestroy();
    }

    // Returns current input view. Returns null if none.
    public InputView getCurrentInputView() {
        // Returns null when no view has been cached yet, and also when the current name, such as
        // NO_VIEW, has no entry in the map.
        return (mInputViews == null || mInputViews.isEmpty())
                ? null
                : mInputViews.get(mCurrentInputViewName);
    }

    // list all available view. And then destroy individually.
    private void destroyAllInputView() {
        // Walks a snapshot of the keys and destroys each view; the entries stay in the map until
        // resetInputView drops it.
        if (mInputViews != null) {
            Object[] keyArray = mInputViews.keySet().toArray();
            InputView inputView;
            for (int i = 0; i < mInputViews.size(); i++) {
                inputView = mInputViews.get(keyArray[i].toString());
                if (inputView != null) {
                    inputView.destroy();
                }
            }
        }
    }

    // finish all inputviews.
    private void finishAllInputView() {
        // Same walk as destroyAllInputView, calling finishInput on each view so none keeps an
        // active input session.
        if (mInputViews != null) {
            Object[] keyArray = mInputViews.keySet().toArray();
            InputView inputView;
            for (int i = 0; i < mInputViews.size(); i++) {
                inputView = mInputViews.get(keyArray[i].toString());
                if (inputView != null) {
                    inputView.finishInput();
                }
            }
        }
    }

    /**
     * Clears and drops the map; the next createInputViewFor starts with a new empty map.
     */
    private void resetInputView() {
        if (mInputViews != null) {
            mInputViews.clear();
        }
        mInputViews = null;
    }

    /**
     * Finishes, destroys and drops all input views in sequence.
     */
    private void destroyAllInputs() {

        // Views are finished before they are destroyed, then the map is dropped and the name
        // reset, so getCurrentInputView returns null afterwards.
        finishAllInputView();
        destroyAllInputView();
        resetInputView();
        mCurrentInputViewName = NO_VIEW;
    }

    /**
     * Only records the change; the next loadInputMethods rebuilds InputMethods for the new locale
     * and resyncs it.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        mLocaleChanged = true;
        mLocale = conf.locale.toString();
        super.onConfigurationChanged(conf);
    }

    /**
     * Brings InputMethods up to date and adopts its current language. The refresh argument, true
     * from onStartInputView and false from the other setups, forces a sync with the user
     * configuration even without a locale change.
     */
    private void loadInputMethods(boolean refresh) {
        // A new InputMethods is built on the first call and after a locale change; otherwise the
        // existing instance is reused.
        if (mInputMethods == null || mLocaleChanged) {
            mInputMethods = null;
            mInputMethods = new InputMethods(this);
        }

        if (mInputMethods != null) {
            // The saved language is restored before the UDB flags are applied, so the UDB language
            // lists are built against the restored state.
            mInputMethods.restoreInputLanguage();
            mInputMethods.setUDBSimplifyField(this.mUDBChineseSimplifyField);
            if (mUDBChineseSimplifyField) {
                mInputMethods.createLanguageListForUDB(Language.CHINESE_SIMP_LANGUAGEID);
            }
            mInputMethods.setUDBTraditionalField(this.mUDBChineseTraditionalField);
            if (mUDBChineseTraditionalField) {
                mInputMethods.createLanguageListForUDB(Language.CHINESE_TRAD_LANGUAGEID);
            }
        }
        // mLocaleChanged is cleared only after both the rebuild and the sync have seen it.
        if (refresh || mLocaleChanged) {
            mInputMethods.syncWithCurrentUserConfiguration();
        }
        mLocaleChanged = false;

        setInputLanguage(mInputMethods.getCurrentInputLanguage());
    }

    public InputMethods getInputMethods() {
        return mInputMethods;
    }

    /**
     * A toast is requested only when the language id actually changes, or when no language was set
     * before.
     */
    private void setInputLanguage(Language inputLanguage) {
        if (mCurrentInputLanguage == null
                || mCurrentInputLanguage.mLanguageId != inputLanguage.mLanguageId)
            mWantToast = true;
        mCurrentInputLanguage = inputLanguage;
        mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
    }

    /**
     * Returns the View to place in the IME window for a view name, inflating, creating and caching
     * the InputView on first use. Names are compared by reference, so callers pass the constants
     * above; an unknown name returns null.
     */
    private View createInputViewFor(String inputViewName) {
        View view = null;
        if (mInputViews == null) {
            mInputViews = new HashMap<String, InputView>();
        }
        InputView inputView = mInputViews.get(inputViewName);
        Log.i(TAG, "in put view name:" + inputViewName);
        // Password and phone-number fields always get the alpha view, whatever name was asked for,
        // and mCurrentInputViewName is overwritten to match so getCurrentInputView returns that
        // view.
        if (inputViewName == ALPHA_INPUT || mInputFieldInfo.isPasswordField()
                || mInputFieldInfo.isPhoneNumberField()) {
            // kept under its own name, so that the next field of another kind gets its mode's view
            inputViewName = mCurrentInputViewName = ALPHA_INPUT;
            inputView = mInputViews.get(inputViewName);
            if (inputView == null) {
                inputView = (AlphaInputView) getLayoutInflater()
                        .inflate(R.layout.alpha_input, null);
                // create(this) binds the new view to this service before it is cached, so each
                // cached view has been created once.
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }
            view = inputView;

        } else if (inputViewName == CHINESE_INPUT) {
            if (inputView == null) {
                inputView = (ChineseInputView) getLayoutInflater()
                        .inflate(R.layout.chinese_input, null);
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }
            view = inputView;

        } else if (inputViewName == CHINESE_TRACE) {
            if (inputView == null) {
                inputView = (ChineseTraceInputView) getLayoutInflater().inflate(
                        R.layout.chinese_trace, null);
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }

            view = inputView;
        } else if (inputViewName == ALPHA_HANDWRITING) {
            if (inputView == null) {
                // Handwriting views live inside a container: the container is inflated and
                // initialised, the inner input view is created and cached, and the container, not
                // the cached view, is returned for the window.
                AlphaHandWritingContainerView alphaHandwritingContainer = (AlphaHandWritingContainerView) getLayoutInflater()
                        .inflate(R.layout.alpha_handwriting_container,
                                null);
                alphaHandwritingContainer.initViews();
                inputView = alphaHandwritingContainer.getInputView();
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }

            view = ((AlphaHandWritingInputView) inputView).getContainerView();
        } else if (inputViewName == CHINESE_HANDWRITING) {
            if (inputView == null) {
                ChineseHandWritingContainerView chineseHandwritingContainer = (ChineseHandWritingContainerView) getLayoutInflater()
                        .inflate(R.layout.chinese_handwriting_container,
                                null);
                chineseHandwritingContainer.initViews();
                inputView = chineseHandwritingContainer
                        .getInputView();
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }
            // As with alpha handwriting, the window gets the container view while the map holds
            // the inner input view.
            view = ((ChineseHandWritingInputView) inputView).getContainerView();
        } else if (inputViewName == KOREAN_INPUT) {
            if (inputView == null) {
                inputView = (KoreanInputView) getLayoutInflater()
                        .inflate(R.layout.korean_input, null);
                inputView.create(this);
                mInputViews.put(inputViewName, inputView);
            }
            view = inputView;
        }

        // Null when the name matched no branch.
        return view;
    }

    // set up the current view
    private void switchView() {

        // The previous view is taken before setCurrentInputViewName changes the name, so it can be
        // finished after the new view is installed.
        InputView prevInputView = getCurrentInputView();

        String prevInputViewName = setCurrentInputViewName();
        // The window view is replaced only when the name changed; a setup that keeps the same name
        // reuses the view that is already shown.
        if (prevInputViewName != mCurrentInputViewName) {
            // Input view shall be changed
            View inputView;
            inputView = createInputViewFor(mCurrentInputViewName);
            // With a hardware keyboard present and no handwriting mode, an empty view is shown in
            // place of the input view, but the input view is still created and cached so key
            // events keep reaching it.
            if (!isInputViewCanBeShown()) {
                mEmptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
                if (mEmptyView != null) {
                    inputView = mEmptyView;
                }
            } else {
                mEmptyView = null;
            }

            if (inputView != null) {
                // A view can have only one parent, so a cached view reattached after an earlier
                // window use is detached before setInputView adds it again.
                removeViewParent(inputView);
                setInputView(inputView);

                View candidateView = createCandidatesView();
                if (candidateView != null) {
                    removeViewParent(candidateView);
                    setCandidatesView(candidateView);
                }
            }
            // The old view is finished only when it is a different object from the one now shown.
            if (prevInputView != null && prevInputView != inputView) {
                prevInputView.finishInput();
            }
        }
    }

    /**
     * Asks the current input view for its candidate view and takes the tool bar from either known
     * container type. mToolBar is reset first so a bar from the previous view is never kept.
     */
    private View createCandidatesView() {
        View view = null;
        if (mInputViews != null && !mInputViews.isEmpty()) {
            view = getCurrentInputView().createCandidatesView();
            mToolBar = null;

            if (view instanceof WordListViewContainer) {
                mToolBar = ((WordListViewContainer) view).getToolBar();
            } else if (view instanceof SpellPhraseViewContainer) {
                mToolBar = ((SpellPhraseViewContainer) view).getToolBar();
            }
            if (mToolBar != null)
                mToolBar.setOnClickActionListener(this);
        } else {
            Debug.error(TAG, "createCandidatesView()...no input views");
        }
        return view;
    }

    /**
     * Refreshes the tool bar for the current language and field; for a handwriting view it also
     * reflects whether that view is in full-screen mode. Nothing happens without a tool bar or a
     * language.
     */
    private void updateToolBar(InputFieldInfo inputFieldInfo) {

        if (mToolBar != null && mCurrentInputLanguage != null) {
            mToolBar.updateToolBar(mCurrentInputLanguage, inputFieldInfo);
            final InputView inputView = getCurrentInputView();
            if (inputView instanceof HandWritingInputView) {
                boolean isFullScreen =
                        ((HandWritingInputView) inputView).isFullScreenHandWritingView();
                mToolBar.updateFullScreenHandWriting(isFullScreen);
            }
        }
    }

    private ToolBar mToolBar;

    @Override
    public View onCreateInputView() {
        if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
            mOptionsDialog.dismiss();
            mOptionsDialog = null;
        }

        // The inputview shall be nil. Create the inputview in onStartInputView.
        removeAllPendingMsgs();
        destroyAllInputs();
        return null;
    }

    /**
     * Returns null because switchView sets the candidate view when it installs an input view.
     */
    @Override
    public View onCreateCandidatesView() {
        // The candidates view shall be nil. It is created in switchView().
        return null;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // force to half screen
        return false;
    }

    // whether the current input field is a text field with suggestions enabled
    private boolean mTextEntryWithPredictionOn;

    /**
     * Central setup: reads settings, loads languages, adjusts the mode to the field, applies
     * default modes, switches the window view, starts input on the current view and updates
     * keyboard keys and the tool bar. switchView must run before the getCurrentInputView calls
     * below it.
     */
    private void setupInputView(InputFieldInfo inputFieldInfo, boolean restarting,
            boolean refreshInputMethods, boolean firstboot) {
        // Cancels any queued switch so a rebuild that was already queued does not run again after
        // this one.
        mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
        // Clearing the last key means the next key press cannot count as a quick repeat of a key
        // from before this setup.
        mLastKey = -1;

        // load the user settings from preference
        loadSettings();
        // Select the IMPs that can be used.
        loadInputMethods(refreshInputMethods);
        if (mNeedAdjustInputModeByInputField) {
            adjustInputModeByInputField();
        }

        // With no previous mode remembered and an alphabetic language in its alpha mode, the
        // language moves to its own keyboard mode: ids 286, 281, 264, 257, 269 and 297 each take
        // the mode named in their branch, and any other id takes "ambig".
        if (mPreviousInputMode == null
                && mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()
                && Language.isAlphabetic(mCurrentInputLanguage.mLanguageId)) {

            if (mCurrentInputLanguage.mLanguageId == 286) {
                InputMode mode = mCurrentInputLanguage.findInputMode("thai");
                mode.saveAsCurrent();
            }  else if (mCurrentInputLanguage.mLanguageId == 281 ) {
                InputMode mode = mCurrentInputLanguage.findInputMode("russian");
                mode.saveAsCurrent();
            } else if (mCurrentInputLanguage.mLanguageId == 264 ) {
                InputMode mode = mCurrentInputLanguage.findInputMode("greek");
                mode.saveAsCurrent();
            } else if (mCurrentInputLanguage.mLanguageId == 257 ) {
                InputMode mode = mCurrentInputLanguage.findInputMode("arabic");
                mode.saveAsCurrent();
            } else if (mCurrentInputLanguage.mLanguageId == 269 ) {
                InputMode mode = mCurrentInputLanguage.findInputMode("hebrew");
                mode.saveAsCurrent();
            } else if (mCurrentInputLanguage.mLanguageId == 297 ) {
                InputMode mode = mCurrentInputLanguage.findInputMode("farsi");
                mode.saveAsCurrent();
            }else {
                final InputMode inputMode =
                        mCurrentInputLanguage.findInputMode("ambig");
                inputMode.saveAsCurrent();
            }
        }

        // The toast for the current language is shown only for suggestion-enabled text fields, and
        // only when the caller did not pass firstboot; onStartInputView always passes true.
        if (mTextEntryWithPredictionOn && !firstboot) {
            showCurrentLanguage();
        }

        // switch to the default input mode for the current language
        if (mFirstBoot) {

            final InputMode inputMode;
            if (mCurrentInputLanguage.mLanguageId == Language.CHINESE_TRAD_LANGUAGEID) {
                inputMode = mCurrentInputLanguage
                        .getEnabledInputMode(Language.CHINESE_TRAD_LANGUAGEID);
            } else if (mCurrentInputLanguage.mLanguageId == Language.CHINESE_SIMP_LANGUAGEID) {
                inputMode = mCurrentInputLanguage
                        .getEnabledInputMode(Language.CHINESE_SIMP_LANGUAGEID);
            } else {
                inputMode = mCurrentInputLanguage.findInputMode(mCurrentInputLanguage.mDefaultInputMode);
            }
            inputMode.saveAsCurrent();
            mFirstBoot = false;
        }

        // In alpha mode the back-key label follows the language; ids without a branch here keep
        // whatever label was set before.
        if (mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
            if (mCurrentInputLanguage.mLanguageId == 281) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_ru);
            }
            else if(mCurrentInputLanguage.mLanguageId == 286) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_th);
            }
            else if(mCurrentInputLanguage.mLanguageId == 257) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_ar);
            }
            else if(mCurrentInputLanguage.mLanguageId == 269) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_he);
            }
            else if(mCurrentInputLanguage.mLanguageId == 264) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_greek);
            }
            else if(mCurrentInputLanguage.mLanguageId == Language.KOREAN_LANGUAGEID) {
	              mPreviousInputModeChar = getResources().getString(R.string.back_key_korean);
            }else if(mCurrentInputLanguage.mLanguageId == Language.CHINESE_TRAD_LANGUAGEID
                    || mCurrentInputLanguage.mLanguageId == Language.CHINESE_SIMP_LANGUAGEID) {
                mPreviousInputModeChar = getResources().getString(R.string.back_key_cht);
            }else if(mCurrentInputLanguage.mLanguageId == 297){
                mPreviousInputModeChar = getResources().getString(R.string.back_key_fa);
            }
        }

        switchView();

        // The language is given to the view before startInput so input starts with the correct
        // language.
        getCurrentInputView().setCurrentInputLanguage(mCurrentInputLanguage);
        Log.i(TAG, "mcurrent input language:" + mCurrentInputLanguage.mLanguageId);
        getCurrentInputView().startInput(inputFieldInfo, restarting);
        // The keyboard may be null; when present it receives the back-key label and the whole view
        // is redrawn.
        final XT9Keyboard keyboard = (XT9Keyboard)getCurrentInputView().getKeyboard();
        if (keyboard != null) {
            keyboard.setPreModeKey(mPreviousInputModeChar);
            getCurrentInputView().invalidate();
        }

        // Only the space key is redrawn after its icon is updated for the language id.
        KeyboardEx.Key spaceKey = keyboard == null ? null
                : keyboard.updateSpaceKeyIcon(mCurrentInputLanguage.mLanguageId);

        if (spaceKey != null) {
            getCurrentInputView().invalidateKey(spaceKey);
        }

        updateToolBar(inputFieldInfo);
        updateLanguageCyclingKey(false);

        // The listener is attached last, after the view has started input; onFinishInput detaches
        // it again.
        getCurrentInputView().setOnKeyboardActionListener(this);
    }

    /**
     * This is the main point where we do our initialization of the input
     * method to begin operating on an application. At this point we have been
     * bound to the client, and are now receiving all of the detailed
     * information about the target of our edits.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        mNeedAdjustInputModeByInputField = true;

        setInputFieldInfo(attribute);
        setupInputView(mInputFieldInfo, restarting, true, true);

        checkTrialBuildInfo();
    }

    /**
     * Finishes the current view, detaches this listener and cancels a queued switch;
     * super.onFinishInput is called only when input views exist.
     */
    @Override
    public void onFinishInput() {
        if (mInputViews != null && !mInputViews.isEmpty()) {
            mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);

            final InputView inputView = getCurrentInputView();
            if (inputView != null) {
                inputView.finishInput();
                inputView.setOnKeyboardActionListener(null);
            }
            super.onFinishInput();
        } else {
            Debug.error(TAG, "onFinishInput()...no input view");
        }
    }

    /**
     * onKeyUp acts on a Ctrl+Shift or Ctrl+Space combination only while this is false; each
     * combination clears it again.
     */
    public boolean mPunc = false;
    private boolean mFirstBoot = false;

    /**
     * For trial builds, queues the expiration dialog message when the trial has ended, or, for
     * prerelease builds, queues the disclaimer message once. The 200 ms delay lets the soft
     * keyboard finish hiding first.
     */
    private void checkTrialBuildInfo() {
        if (mBuildInfo.isTrialBuild()) {
            // Check expiration status.
            mBuildInfo.updateExpirationPeriod(); // Checks expiration.
            if (mBuildInfo.isTrialPeriodExpired()) {
                // Trial period has expired.
                // Show Expiration dialog as a delayed message to avoid issues
                // on hiding soft-keyboard.
                mHandler.removeMessages(MSG_SHOW_EXPIRATION_DIALOG);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_EXPIRATION_DIALOG),
                        200);
            }
            // Check if prerelease/candidate build.
            else if (mBuildInfo.isPrereleaseCandidateBuild()) {
                // Show trial disclaimer info message/dialog if has not been
                // shown before.
                SharedPreferences sp = Settings.getPreferences(this);
                boolean trialDisclaimerInfoShown = sp
                        .getBoolean("trial_disclaimer_msg_already_shown", false);
                if (!trialDisclaimerInfoShown) {
                    // The flag is stored before the message is queued, so the disclaimer is queued
                    // at most once for this preferences store.
                    Settings.setBoolean(sp, "trial_disclaimer_msg_already_shown", true); // Never
                                                                                         // show
                                                                                         // this
                                                                                         // message
                                                                                         // again.
                    // Show Disclaimer dialog as a delayed message to avoid
                    // issues on hiding soft-keyboard.
                    mHandler.removeMessages(MSG_SHOW_TRIAL_DISCLAIMER_DIALOG);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SHOW_TRIAL_DISCLAIMER_DIALOG), 200);
                }
            }
        }
    }

    /**
     * Computes unique input attribute flags int given an {@link EditorInfo}.
     */
    private void setInputFieldInfo(EditorInfo attribute) {
        // A single InputFieldInfo is reused across fields; each call overwrites its attributes and
        // recomputes the cached prediction and UDB flags.
        if (mInputFieldInfo == null)
            mInputFieldInfo = new InputFieldInfo();
        mInputFieldInfo.setAttribute(attribute,this);
        mTextEntryWithPredictionOn = mInputFieldInfo.textInputFieldWithSuggestionEnabled();
        mUDBSubstitutionField = mInputFieldInfo.isUDBSubstitutionField();
        mUDBChineseSimplifyField = mInputFieldInfo.isUDBChineseSimplifyField();
        mUDBChineseTraditionalField = mInputFieldInfo.isUDBChineseTraditionalField();
    }

    // show next language Soft key.
    void updateLanguageCyclingKey(boolean bInvalidate) {

        final InputView inputView = getCurrentInputView();
        // Both keys are changed only on an XT9Keyboard; other keyboards, such as handwriting ones,
        // are left unchanged.
        final KeyboardEx keyboard = inputView.getKeyboard();
        // Switch the key only if we are on xt9 keyboard
        if (keyboard instanceof XT9Keyboard) {
            final boolean show = mInputMethods.getInputLanguageCount() > 1;
            final KeyboardEx.Key key = ((XT9Keyboard)inputView.getKeyboard()).updateLanguageCyclingKey(show);
            if (key != null && bInvalidate) {
                inputView.invalidateKey(key);
            }
        }

        if (mnDictionaryMode == -1) {
            updateDictKeyState(0); // disable
        } else {
            updateDictKeyState(1); // enable
        }
    }

    /**
     * Sets the dictionary key's state, with 0 for disabled and 1 for enabled as used by the
     * callers, and redraws the key when the keyboard returns it.
     */
    private void updateDictKeyState(int state) {
        final InputView inputView = getCurrentInputView();
        final KeyboardEx keyboard = inputView.getKeyboard();

        // Switch the key only if we are on xt9 keyboard
        if (keyboard instanceof XT9Keyboard) {
            final KeyboardEx.Key key = ((XT9Keyboard) inputView.getKeyboard()).updateDictKeyState(state);

            if (key != null) {
                inputView.invalidateKey(key);
            }
        }
    }

    /**
     * Set whenever the language or mode changes; showCurrentLanguage clears it after one toast, so
     * repeated setups with no change show nothing.
     */
    private boolean mWantToast;

    /**
     * Chooses the toast text: Chinese languages show the mode's display name, other languages in
     * alpha mode show the "english" string, and the rest show the language's display name.
     */
    private void showCurrentLanguage() {
        final String message;
        if(Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)){
            message = mCurrentInputLanguage.getCurrentInputMode().mDisplayInputMode;
        }
        else {
            if (mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
                message = getResources().getString(R.string.english);
            } else {
                message = mCurrentInputLanguage.mDisplayLanguageName;
            }
        }
        if (message != null && mWantToast) {
            InputMethodToast.show(this, message, Toast.LENGTH_SHORT);
            mWantToast = false;
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        /**
         * triggered when the selection moved. newSelStart: The new selection
         * start location in the buffer. newSelEnd: The new selection end
         * location in the buffer. candidatesStart: The start of the composing
         * text. -1 means no composing text candidatesEnd: The end of the
         * composing text. -1 means no composing text
         */
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        // Selection changes are forwarded to the current view, which tracks the composing region;
        // with no views they are only logged.
        if (mInputViews != null && !mInputViews.isEmpty()) {
            getCurrentInputView().updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        } else {
            Debug.error(TAG, "onUpdateSelection()...no input view");
        }
    }

    @Override
    // Closes open dialogs and the current input view before hiding the window
    public void hideWindow() {
        // The alert dialog is dismissed but its reference kept, while the options dialog reference
        // is dropped so the next menu builds a new one.
        if (mAlertMessageDialog != null && mAlertMessageDialog.isShowing()) {
            mAlertMessageDialog.dismiss();
        }
        if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
            mOptionsDialog.dismiss();
            mOptionsDialog = null;
        }
        final InputView inputView = getCurrentInputView();
        if (inputView != null) {
            inputView.handleClose();
        }

        super.hideWindow();
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
    }

    /**
     * A tap on the extracted text commits the active word before EditState restarts, so composing
     * text is not left in the buffer.
     */
    @Override
    public void onExtractedTextClicked() {
        final InputView view = getCurrentInputView();
        if (view != null) {
            view.flushCurrentActiveWord();
            EditState.start();
        }
    }

    /**
     * Hiding is always passed on; showing is allowed only when isCandidateCanBeShown holds, so
     * candidates stay hidden behind a hardware keyboard unless the language enables them or the
     * mode is handwriting.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        if (!shown || isCandidateCanBeShown()) {
            super.setCandidatesViewShown(shown);
        }
    }

    /**
     * Outside full-screen mode, the content top is set to the visible top so the application is
     * laid out against the whole visible keyboard area.
     */
    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    // ctrl+shift cycles languages, ctrl+space switches language
    private boolean mCycling;
    private boolean mSwitching;

    /**
     * Use this to monitor key events being delivered to the application. We get
     * first crack at them, and can either resume them or let them continue to
     * the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Event Start
        boolean handled = false;
        if (mBuildInfo.isTrialPeriodExpired()) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            final InputView inputView = getCurrentInputView();
            final boolean ctrl = isCtrlPressed(event);
            // Only events with a scan code, that is keys from a physical keyboard, are offered to
            // the input view.
            if (event.getScanCode() != 0) {
                if (inputView != null && inputView.handleKeyDown(keyCode, event)) {
                    handled = true;
                }
            }

            // Runs whether or not the view handled the key: Back while the dictionary is in input
            // mode closes the dictionary.
            closeDictIfNeed(event);
            // Ctrl+Shift and Ctrl+Space are only recorded here; the cycle or switch happens in
            // onKeyUp when a key is released.
            if (!handled && ctrl && (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode || KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode)) {
                Log.v("onKeyDown", "shift + ctrl is down");
                mCycling = true;
                handled = true;
                mPunc = false;
            } else if(!handled && ctrl && KeyEvent.KEYCODE_SPACE == keyCode) {
                Log.v("onKeyDown", "ctrl + space is down");
                mSwitching = true;
                handled = true;
                mPunc = false;
            }

            if (!handled) {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * Use this to monitor key events being delivered to the application. We get
     * first crack at them, and can either resume them or let them continue to
     * the app.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        isCtrlPressed(event);
        boolean handled = false;
        Log.v(Activity, "mCycling = " + mCycling + ", mSwitching = " + mSwitching + ", mPunc = " + mPunc);

        // Releasing a key after Ctrl+Shift cycles to the next language, then the flag is cleared
        // so one combination gives one cycle.
        if (mCycling && !mPunc && getCurrentInputView() != null) {
            Log.v("onKeyUp", "shift + ctrl is up");
            handleXT9LanguageCyclingKey();
            mCycling = false;
            handled = true;
            mPunc = false;
        }

        // Releasing a key after Ctrl+Space asks the current view to switch language.
        if (mSwitching && !mPunc && getCurrentInputView() != null) {
            Log.v("onKeyUp", "ctrl + space is up");
            getCurrentInputView().switchLanguage();
            mSwitching = false;
            handled = true;
            mPunc = false;
        }

        // Any hardware key release ends an auto-repeat run, so the next backspace or space starts
        // counting from zero.
        mRepeatedKeyCount = 0;

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Number of onKey calls since the last onPress or hardware key release; auto-repeat raises it,
     * and handleBackspace and handleSpace receive it.
     */
    private int mRepeatedKeyCount;

    // Implementation of KeyboardViewListener
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        if (mBuildInfo.isTrialPeriodExpired())
            return;
        final InputView currentInputView = getCurrentInputView();
        if (currentInputView == null)
            return;

        // Example: space at 1000 ms and again at 1500 ms is quick; at 1800 ms it is not, since
        // 1800 is not below 1000 + 750. A different key code is never quick.
        long when = SystemClock.uptimeMillis();
        if (primaryCode != mLastKey
                || when >= mLastKeyTime + QUICK_PRESS) {
            mQuickPressed = false;
        } else {
            mQuickPressed = true;
        }
        mLastKeyTime = when;
        mLastKey = primaryCode;

        mRepeatedKeyCount++;

        switch (primaryCode) {
            // The emoticon key marks the key preview as changed before switching to the emoticon
            // keyboard, then updates the cycling and dictionary keys.
            case KEYCODE_EMOTICONS_KBD_SHOW: {
                Log.i(Activity, "test 12# long press...........");
                currentInputView.setkeyIconPreviewChanged(true);
                currentInputView.changeKeyboardEmoticonsMode();
                updateLanguageCyclingKey(true);
            }
            break;

            case KEYCODE_VOICEINPUT_MENU: // voice input key setting
            case -31:
            {
                // Voice input starts only when the product name is not CN_epad and the input view
                // is shown; if the view is hidden the method returns before the Enter check at its
                // end, and on CN_epad the key does nothing.
                if (!SystemProperties.get("ro.product.name").equals("CN_epad")) {
                    if (isInputViewShown()) {
                        VoiceIMEConnector connector = VoiceIMEConnector.getInstance();
                        final boolean playTone = false;
                        connector.startListening(playTone, getCurrentInputView().getWindowToken());
                        break;
                    }
                    return;
                }
            }
                break;

            case KEYCODE_LANGUAGE_MENU: // language cycling menu
            {
                showLanguageMenu();
            }
                break;

            case KEYCODE_OPTION_MENU: {
                showOptionMenu();
            }
                break;

            // Returns to the previous input mode, tells an open dictionary which language is now
            // active, and refreshes the cycling and dictionary keys.
            case -30:
                handlePreInputModeShow();
                if (-1 != mnDictionaryMode) {
                    Intent intent = new Intent("com.ixnotec.xt9.input.keyboard_ui_language_changed");
                    Bundle bundle = new Bundle();
                    int languageId = mCurrentInputLanguage.mLanguageId;
                    if (mCurrentInputLanguage.getCurrentInputMode().mInputMode
                            .equals("chinese_alpha"))
                        languageId = Language.ENGLISH_LANGUAGEID;
                    bundle.putInt("languageId", languageId);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
                updateLanguageCyclingKey(true);
                break;

            // Switches the current view to its symbols keyboard.
            case -29:
                currentInputView.changeKeyboardSymbolsMode();
                break;

            // Switches the current view to its emoticons keyboard without the preview flag set by
            // the long-press code above.
            case -28:
                currentInputView.changeKeyboardEmoticonsMode();
                break;

            // Both shift codes reach the view as the single KEYCODE_SHIFT.
            case KeyboardEx.KEYCODE_SHIFT2:
            case KeyboardEx.KEYCODE_SHIFT:
                currentInputView.handleKey(KeyboardEx.KEYCODE_SHIFT, false, 1);
                break;

            // Moves to the language's chinese_alpha keyboard and, with the dictionary open,
            // reports the language as English since the mode is then chinese_alpha.
            case -26: {
                currentInputView.setToggleAlphaKeyboardKey(true);
                handleChineseAlphaKeyboardShow();
                if (-1 != mnDictionaryMode) {
                    Intent intent = new Intent(
                            "com.ixnotec.xt9.input.keyboard_ui_language_changed");
                    Bundle bundle = new Bundle();
                    int languageId = mCurrentInputLanguage.mLanguageId;
                    if (mCurrentInputLanguage.getCurrentInputMode().mInputMode
                            .equals("chinese_alpha"))
                        languageId = Language.ENGLISH_LANGUAGEID;
                    bundle.putInt("languageId", languageId);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
                updateLanguageCyclingKey(true);
                break;
            }

            case -25:
                currentInputView.handleKey(-25, false, 1);
                break;

            // Opens the dictionary when closed and closes it when open.
            case -24:
                // open or close the dictionary
                clickOnDictButton();
                break;

            case -21:
                currentInputView.handleKey(-21, false, 1);
                break;

            // Cycles to the next language and then reports the new language to an open dictionary.
            case -20:
                handleXT9LanguageCyclingKey();

                if (-1 != mnDictionaryMode) {
                    Intent intent = new Intent("com.ixnotec.xt9.input.keyboard_ui_language_changed");
                    Bundle bundle = new Bundle();
                    int languageId = mCurrentInputLanguage.mLanguageId;
                    if (mCurrentInputLanguage.getCurrentInputMode().mInputMode
                            .equals("chinese_alpha"))
                        languageId = Language.ENGLISH_LANGUAGEID;
                    bundle.putInt("languageId", languageId);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
                break;

            // This key acts only in suggestion-enabled text fields; elsewhere it is ignored.
            case -19:
                if (mTextEntryWithPredictionOn) {
                    currentInputView.handleKey(-19, false, 1);
                    updateLanguageCyclingKey(true);
                }
                break;

            case -11:
                currentInputView.handleKey(-11, false, 1);
                break;

            case -10:
                currentInputView.handleKey(-10, false, 1);
                break;

            case -9:
                currentInputView.handleKey(-9, false, 1);
                break;

            case -8:
                currentInputView.handleKey(-8, false, 1);
                break;

            case -7:
                currentInputView.handleKey(-7, false, 1);
                break;

            // The repeat count lets a held backspace delete faster.
            case -5:
                handleBackspace(mRepeatedKeyCount);
                break;

            // Ignored while an options or language menu is showing, so the key does not act behind
            // the dialog.
            case -3:
                if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
                    break;
                }
                currentInputView.handleKey(-3, false, 1);
                break;

            // The back-key label becomes "ABC" before the view handles the key.
            case -2:
               mPreviousInputModeChar = "ABC";
               currentInputView.handleKey(-2, false, 1);
               updateLanguageCyclingKey(true);
               break;

            case 32:
                handleSpace(mQuickPressed, mRepeatedKeyCount);
                break;

            // Every code not listed above, including Enter (10), goes to the view as a character.
            default:
                currentInputView.handleCharKey(primaryCode, keyCodes);
                break;
        }

        // After normal handling, Enter while the dictionary is open is also broadcast to the
        // dictionary.
        if (mnDictionaryMode != -1 && 10 == primaryCode) {
            // close dictionary user input space
            Intent intent = new Intent("com.ixnotec.xt9.input.dictionary_ime_enter");
            sendBroadcast(intent);
        }
    }

    /**
     * Switches to the alphabetic language from InputMethods, finishes the current view and queues
     * a rebuild after 5 ms; nothing happens when no such language exists.
     */
    public void handleEngKeyboardShow() {
        Language language = mInputMethods.getAlphaInputMode();
        if (language != null) {
            mCurrentInputLanguage = language;
            mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
            mInputViews.get(mCurrentInputViewName).finishInput();
            mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 5);
            mWantToast = true;
        }
    }

    /**
     * Switches the current language to its chinese_alpha mode, remembering the mode being left in
     * mPreviousInputMode and its back-key label. Nothing happens when the language lacks that mode
     * or already uses it.
     */
    private void handleChineseAlphaKeyboardShow() {
        InputMode inputMode = mCurrentInputLanguage.getInputMode("chinese_alpha");
        InputMode currentMode = mCurrentInputLanguage.getCurrentInputMode();
        InputView currentInputView = getCurrentInputView();

        if (inputMode != null && !inputMode.equals(currentMode)) {
            mPreviousInputMode = mCurrentInputLanguage.getCurrentInputMode();
            setPreviousChar();
            inputMode.saveAsCurrent();
            mWantToast = true;
            // For Chinese languages the view type changes, so the active word is committed and the
            // rebuild is queued for 10 ms later; other languages rebuild at once.
            if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)) {
                currentInputView.flushCurrentActiveWord();
                mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 10);
            } else {
                currentInputView.finishInput();
                setupInputView(mInputFieldInfo, true, false, false);
                currentInputView.invalidate();
            }
        }
    }

    /**
     * Copies the back-key label: Chinese languages take it from the current mode's
     * mChtBackKeyString, others from the language's mBackKeyString. A null label, or a
     * NullPointerException on the way, leaves the existing label unchanged.
     */
    private void setPreviousChar() {
        try {
            String backKeyString = null;
            if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)) {
                backKeyString = mCurrentInputLanguage.getCurrentInputMode().mChtBackKeyString;
            } else
                backKeyString = mCurrentInputLanguage.mBackKeyString;
            if (backKeyString != null)
            {
                mPreviousInputModeChar = backKeyString;
            }
        } catch (NullPointerException e) {
        }

    }

    /**
     * Returns to the previous input mode. With none recorded, traditional Chinese bpmf is used; on
     * Korean, the Korean default mode replaces it. A mode saved before the dictionary opened takes
     * priority once the dictionary is closed.
     */
    private void handlePreInputModeShow() {
        final InputView currentInputView = getCurrentInputView();
        if(mPreviousInputMode == null) {
            mPreviousInputMode = mInputMethods.findInputLanguage(Language.CHINESE_TRAD_LANGUAGEID)
                    .getInputMode("bpmf");
        }
        else if (Language.isKoreanLanguageId(mCurrentInputLanguage.mLanguageId)) {
            Language korean =
                    mInputMethods.findInputLanguage(Language.KOREAN_LANGUAGEID);
            mPreviousInputMode =
                    korean != null ? korean.getInputMode(korean.mDefaultInputMode) : null;
        }

        // restore the previous mode saved before the dictionary was opened
        if(-1 == mnDictionaryMode&&null != mSavedPreviousModeBeforeXDict) {
            mPreviousInputMode = mSavedPreviousModeBeforeXDict;
            mSavedPreviousModeBeforeXDict = null;
        }

        /**
         * Fall back to the enabled Chinese input mode when the previous mode
         * cannot be used.
         */
        if (!mCurrentInputLanguage.getChineseInputModes().contains(mPreviousInputMode)
                && mCurrentInputLanguage.mLanguageId == Language.ENGLISH_LANGUAGEID
                ||  (mPreviousInputMode.mInputMode.equals("chinese_alpha"
                ))) {
            if(Language.CHINESE_SIMP_LANGUAGEID == mCurrentInputLanguage.mLanguageId){
                mPreviousInputMode = mCurrentInputLanguage
                .getEnabledInputMode(Language.CHINESE_SIMP_LANGUAGEID);
            }else if(Language.CHINESE_TRAD_LANGUAGEID == mCurrentInputLanguage.mLanguageId){
                mPreviousInputMode = mCurrentInputLanguage
                .getEnabledInputMode(Language.CHINESE_TRAD_LANGUAGEID);
            }

        }
        mPreviousInputMode.saveAsCurrent();
        mWantToast = true;

        // Non-alphabetic languages commit the active word and queue the rebuild; alphabetic ones
        // finish input and rebuild immediately.
        if (!Language.isAlphabetic(mCurrentInputLanguage.mLanguageId)) {
            currentInputView.flushCurrentActiveWord();
            mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 10);
        } else {
            currentInputView.finishInput();
            setupInputView(mInputFieldInfo, true, false, false);
            currentInputView.invalidate();
        }
    }

    /**
     * Set when a password, email or URL field forced chinese_alpha; a later field of another kind
     * restores the previous mode only while this is set.
     */
    boolean needsavepreviousinputmode = false;

    /**
     * Runs once per started field. Password, email and URL fields force chinese_alpha when the
     * language has it, saving the mode being left. Other fields in chinese_alpha pick a previous
     * mode and restore it only if a field forced the switch. Example: password field then plain
     * text field returns to the earlier mode.
     */
    private void adjustInputModeByInputField() {
        if (mNeedAdjustInputModeByInputField) {
            mNeedAdjustInputModeByInputField = false;
            InputMode mode = mCurrentInputLanguage.getInputMode("chinese_alpha");
            InputMode currentMode = mCurrentInputLanguage.getCurrentInputMode();
            if (mInputFieldInfo != null && mode != null) {
                if (mInputFieldInfo.isPasswordField() || mInputFieldInfo.isEmailAddressField()
                        || mInputFieldInfo.isURLField()) {
                    if (!mode.equals(currentMode)) {
                        mPreviousInputMode = mCurrentInputLanguage.getCurrentInputMode();
                        setPreviousChar();
                        mode.saveAsCurrent();

                        mWantToast = true;
                        needsavepreviousinputmode = true;
                    }
                } else {
                    if (mode.equals(currentMode)) {
                        if (mPreviousInputMode == null) {
                            mPreviousInputMode = mInputMethods.findInputLanguage(
                                    Language.CHINESE_TRAD_LANGUAGEID).getInputMode(
                                            "bpmf");
                        } else if (Language.isKoreanLanguageId(mCurrentInputLanguage.mLanguageId)) {
                            Language korean =
                                    mInputMethods.findInputLanguage(Language.KOREAN_LANGUAGEID);
                            mPreviousInputMode =
                                    korean != null ? korean.getInputMode(korean.mDefaultInputMode)
                                            : null;
                        }
                        if (needsavepreviousinputmode) {
                            mPreviousInputMode.saveAsCurrent();
                        }
                        needsavepreviousinputmode = false;
                        mWantToast = true;
                    }
                }
            }
        }
    }

    // handle the switch function
    void handleChineseKeyboardShow() {
        Language inputLanguage = mTmpInputMode;
        if (inputLanguage != null) {
            mTmpInputMode.saveAsCurrent();
            mCurrentInputLanguage = inputLanguage;
            mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
            mInputViews.get(mCurrentInputViewName).finishInput();
            mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 5);
            mWantToast = true;
        }
    }

    // handle cycling languages.
    void handleXT9LanguageCyclingKey() {
        mWantToast = true;
        onStartInputView(getCurrentInputEditorInfo(), false);
        if (mPreviousInputMode != null) {
            // In a password field the next language is taken relative to the previous mode; a
            // Chinese result is skipped once by asking again.
            if (mInputFieldInfo.isPasswordField()) {
                final InputView currentInputView = getCurrentInputView();
                mCurrentInputLanguage = mInputMethods.getNextInputLanguage(mPreviousInputMode);
                if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId))
                    mCurrentInputLanguage = mInputMethods.getNextInputLanguage(mPreviousInputMode);
                mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
                currentInputView.finishInput();
                setupInputView(mInputFieldInfo, true, false, false);
                currentInputView.invalidate();
                return;
            } else if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)
                    && mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
                // Chinese in alpha mode first restores the previous Chinese mode, then moves on
                // from it.
                mPreviousInputMode.saveAsCurrent();
                InputView currentInputView = getCurrentInputView();
                mCurrentInputLanguage = mInputMethods.getNextInputLanguage(mPreviousInputMode);
                mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
                currentInputView.finishInput();
                setupInputView(mInputFieldInfo, true, false, false);
                currentInputView.invalidate();
                return;
            }
        }

        Language inputLanguage = mInputMethods.getNextInputLanguage(null);
        if (inputLanguage != null) {

            final InputView currentInputView = getCurrentInputView();
            final int oldLanguage = mCurrentInputLanguage.mLanguageId;
            final int newLanguage = inputLanguage.mLanguageId;
            mCurrentInputLanguage = inputLanguage;
            mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
            // Moving between a Chinese and a non-Chinese language changes the view type, so the
            // view is closed and the rebuild queued; otherwise the same view is rebuilt at once.
            if ((Language.isChineseLanguageId(newLanguage) && !Language
                    .isChineseLanguageId(oldLanguage))
                    || (!Language.isChineseLanguageId(newLanguage) && Language
                            .isChineseLanguageId(oldLanguage))) {
                currentInputView.finishInput();
                currentInputView.handleClose();
                mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 10);
            } else {
                currentInputView.finishInput();
                setupInputView(mInputFieldInfo, true, false, false);
                currentInputView.invalidate(); // Assure that keyboard key
                                               // showed instead of special
                                               // registered key
            }

        }
    }

    /**
     * The view gets the first chance; if it is missing or does not consume the key, a raw delete
     * is sent to the editor.
     */
    private void handleBackspace(int repeatedCount) {
        final InputView inputView = getCurrentInputView();

        if (inputView == null || !inputView.handleKey(-5, false, repeatedCount)) {
            sendBackspace(repeatedCount);
        }
    }

    /**
     * As with backspace, a plain space character is sent when the view does not consume the key.
     */
    private void handleSpace(boolean quickPressed, int repeatedCount) {
        final InputView inputView = getCurrentInputView();

        if (inputView == null || !inputView.handleKey(32, quickPressed, repeatedCount)) {
            sendSpace();
        }
    }

    private int mLastKey; // last pressed key, used to detect quick repeated
                          // presses.
    private long mLastKeyTime;

    // Implementation of KeyboardViewListener
    @Override
    public void onText(CharSequence text) {

        if (mBuildInfo.isTrialPeriodExpired())
            return;
        Log.v("jdoe", "IME on Text + " + text);

        if (mCurrentInputViewName == CHINESE_INPUT && text.equals(".")) {
            text = "...";
        }

        final InputView currentInputView = getCurrentInputView();
        currentInputView.onText(text);
    }

    /**
     * Example: at repeat count 21 or more, above DELETE_ACCELERATE_AT, each event sends two
     * deletes instead of one.
     */
    public void sendBackspace(int repeatedCount) {
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        if (repeatedCount > DELETE_ACCELERATE_AT) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }

    public void sendSpace() {
        sendKeyChar(' ');
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Gives touch feedback on every press and resets the repeat count, so the following onKey
     * counts this press as 1.
     */
    @Override
    public void onPress(int primaryCode) {
        vibrate();
        playKeyClick(primaryCode);
        mRepeatedKeyCount = 0;
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onMultitapTimeout() {
        getCurrentInputView().onMultitapTimeout();
    }

    @Override
    public void onTrace(ArrayList<Point> points) {

        if (mBuildInfo.isTrialPeriodExpired())
            return;
        final InputView currentInputView = getCurrentInputView();
        currentInputView.handleTrace(points);
    }

    /**
     * Silent mode means any ringer mode other than normal, such as vibrate or silent.
     */
    private void updateRingerMode() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
            mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Plays the keypress sound effect for the key: delete for -5, return for 10, spacebar for
     * space, and standard for the rest, unless sound is off or the ringer is not normal.
     */
    private void playKeyClick(int primaryCode) {
        // The AudioManager and ringer mode are fetched lazily once views exist; later ringer
        // changes arrive through the receiver.
        if (mAudioManager == null && mInputViews != null) {
            updateRingerMode();
        }
        if (mSoundOn && !mSilentMode) {
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (primaryCode) {
                case -5:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 10:
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case ' ':
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }
            mAudioManager.playSoundEffect(sound, FX_VOLUME);
        }
    }

    /**
     * Vibrates for mVibrateDuration when the preference is on, getting the Vibrator on first use.
     */
    public void vibrate() {
        if (mVibrateOn) {
            if (mVibrator == null) {
                mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (mVibrator != null) {
                mVibrator.vibrate(mVibrateDuration);
            }
        }
    }

    /**
     * Closes the current view, then asks the framework to hide the keyboard.
     */
    private void handleClose() {

        if (getCurrentInputView() != null) {
            getCurrentInputView().handleClose();
        }

        requestHideSelf(0);
    }

    /**
     * Opens the settings activity unless isUserAMonkey reports true; any reflection failure also
     * returns without opening it. The keyboard is closed first, and NEW_TASK is needed because the
     * activity is started from a service.
     */
    private void launchSettings() {
        try {
            if (isUserAMonkey != null) {
                Boolean isUserAMonkeyFlag = (Boolean)isUserAMonkey.invoke(null);
                if (isUserAMonkeyFlag) return;
            }
        } catch (Exception e) {
            return;
        }

        handleClose();
        Intent intent = new Intent();
        intent.setClass(this, Settings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reads key-press feedback preferences on every setup, with vibration on and sound off by
     * default.
     */
    private void loadSettings() {
        // Get the settings preferences
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mVibrateOn = sp.getBoolean("vibrate_on_keypress", true);
        mSoundOn = sp.getBoolean("sound_on_keypress", false);
    }

    /**
     * Shows the language and mode chooser; it shares the mOptionsDialog slot with the other menus,
     * so a menu already showing blocks a second one.
     */
    private void showLanguageMenu() {
        if (mOptionsDialog == null || !mOptionsDialog.isShowing()) { // do not
                                                                     // stack
                                                                     // dialogs
            final LanguageListAdapter languageAdatper = new LanguageListAdapter(this, mInputMethods);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_CALL && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setAdapter(languageAdatper, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // Picking a mode saves it, finishes the current view and queues a rebuild with
                    // mbLongPressMenu set, so the rebuild also tells an open dictionary about the
                    // language.
                    dialog.dismiss();
                    View itemView = (View)languageAdatper.getItem(position);
                    final Object tag = itemView.getTag();
                    if (tag instanceof InputMode) {
                        InputMode mode = (InputMode)tag;
                        mode.saveAsCurrent();
                        mInputViews.get(mCurrentInputViewName).finishInput();
                        mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                        mbLongPressMenu = true;
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 5);
                        mWantToast = true;
                    }
                    return;
                }
            });
            builder.setTitle(getResources().getString(R.string.language_category_title));
            mOptionsDialog = builder.create();
            Window window = mOptionsDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is attached to the input view's window token as an attached application
            // dialog; FLAG_ALT_FOCUSABLE_IM inverts how the window relates to the input method.
            lp.token = mInputViews.get(mCurrentInputViewName).getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mOptionsDialog.show();
            return;
        }
    }

    /**
     * Shows the settings and input-method picker menu, only when a window token is available from
     * the input view or, failing that, the empty view.
     */
    private void showOptionMenu() {

        if (mOptionsDialog == null || !mOptionsDialog.isShowing()) { // do not
                                                                     // stack
                                                                     // dialogs
            IBinder windowToken = getWindowToken();
            if (windowToken != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_dialog_keyboard);
                builder.setNegativeButton(android.R.string.cancel, null);

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_CALL
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });

                CharSequence itemSettings = getString(R.string.ime_settings);
                CharSequence itemInputMethod = getString(R.string.select_input_method);
                builder.setItems(new CharSequence[] {
                        itemSettings, itemInputMethod
                },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {
                                di.dismiss();
                                switch (position) {
                                    // The positions match the item order: settings at 0, the
                                    // system input method picker at 1.
                                    case POS_SETTINGS:
                                        launchSettings();
                                        break;
                                    case POS_METHOD:
                                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .showInputMethodPicker();
                                        break;
                                }
                            }
                        });
                builder.setTitle(getResources().getString(R.string.ime_name));
                mOptionsDialog = builder.create();
                Window window = mOptionsDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = mInputViews.get(mCurrentInputViewName).getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mOptionsDialog.show();
            }
        }
    }

    private static final int POS_SETTINGS = 0;
    private static final int POS_METHOD = 1;

    /**
     * Shows the keyboard layouts of the current mode; with no layouts no dialog is built.
     */
    public void showKeyboardLayoutOption() {

        if (mOptionsDialog == null || !mOptionsDialog.isShowing()) { // do not
                                                                     // stack
                                                                     // dialogs

            final KeyboardLayoutListAdapter listAdapter = new KeyboardLayoutListAdapter(this,
                    mCurrentInputLanguage.getCurrentInputMode());
            if (listAdapter.mKeyboardLayouts.size() < 1)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setIcon(R.drawable.xt9_white_32);
            builder.setNegativeButton(android.R.string.cancel, null);

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_CALL
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });

            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int position) {
                    dialog.dismiss();
                    View itemView = (View)listAdapter.getItem(position);
                    final Object tag = itemView.getTag();
                    if (tag instanceof Layout) {
                        Layout layout = (Layout) tag;
                        // A chosen layout is saved as current and the view is rebuilt 5 ms later.
                        layout.saveAsCurrent();
                        mInputViews.get(mCurrentInputViewName).finishInput();
                        mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW),
                                5);
                    } else {
                        // Should NEVER happen
                        Log.e(this.toString(), "NOT a valid keyboard layout");
                    }
                }
            });
            builder.setTitle(getResources().getString(R.string.keyboard_layouts_dialog_title));
            mOptionsDialog = builder.create();
            Window window = mOptionsDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Set the window token for current active input view to show the
            // dialog
            lp.token = mInputViews.get(mCurrentInputViewName).getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mOptionsDialog.show();
        }
    }

    /**
     * Shows a message from the given string resource, dismissing any alert already showing,
     * attached to the input view's window.
     */
    private void showAlertMessageDialog(int resourceId) {

        if (mAlertMessageDialog != null && mAlertMessageDialog.isShowing()) {
            mAlertMessageDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.xt9_white_32);
        builder.setTitle(getResources().getString(R.string.ime_name));
        builder.setNegativeButton(android.R.string.ok, null);
        mAlertMessageDialog = builder.create();
        mAlertMessageDialog.setMessage(getResources().getString(resourceId));

        Window window = mAlertMessageDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = mInputViews.get(mCurrentInputViewName).getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertMessageDialog.show();
    }

    /**
     * Advances to the mode's next layout; only when it differs from the current one is the active
     * word committed and the view rebuilt.
     */
    private void cyclingKeyboardInput() {
        final InputMode inputMode = mCurrentInputLanguage.getCurrentInputMode();
        Layout currentLayout = inputMode.getCurrentLayout();
        Layout nextLayout = inputMode.getNextLayout();
        if (!currentLayout.equals(nextLayout)) {
            mInputViews.get(mCurrentInputViewName).flushCurrentActiveWord();
            mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 5);
        }
    }

    /**
     * Toggles between handwriting and keyboard input for the language and rebuilds only when a
     * different mode results and that mode is enabled.
     */
    private void toggleHwrAndKeyboardInputMode() {
        final InputMode currentInputMode = mCurrentInputLanguage.getCurrentInputMode();
        final InputMode newInputMode = mCurrentInputLanguage.toggleHandwritingAndInputMode();
        if (newInputMode != null && !newInputMode.equals(currentInputMode)) {
            if (newInputMode.isEnabled()) {
                mInputViews.get(mCurrentInputViewName).finishInput();
                mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 5);
            }
        }
    }

    /**
     * Toggles full-screen handwriting on a handwriting view, re-evaluates whether the input view
     * is shown, redisplays the handwriting view and updates the tool bar button.
     */
    private void toggleFullScreenHwr() {
        final InputView inputView = getCurrentInputView();
        if (inputView != null && inputView instanceof HandWritingInputView) {
            final HandWritingInputView hwrKeyboardView = (HandWritingInputView)inputView;
            final boolean isFullScreen = hwrKeyboardView.toggleFullScreenHandWritingView();
            updateInputViewShown();
            hwrKeyboardView.showHandWritingView(true);
            mToolBar.updateFullScreenHandWriting(isFullScreen);
        }
    }

    /**
     * Cancels queued tool bar actions and view switches before views are discarded, so none runs
     * against a destroyed view.
     */
    private void removeAllPendingMsgs() {
        mHandler.removeMessages(MSG_CYCLING_LANGUAGE);
        mHandler.removeMessages(MSG_CYCLING_KEYBOARD_INPUTS);
        mHandler.removeMessages(MSG_LAUNCH_SETTINGS);
        mHandler.removeMessages(MSG_TOGGLE_HWR_KEYBOARD);
        mHandler.removeMessages(MSG_TOGGLE_FULLSCREEN_HWR);
        mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
    }

    /**
     * Tool bar clicks are handled 5 ms later through the handler, cancelling any copy already
     * queued; all clicks are ignored after trial expiry.
     */
    @Override
    public void onClick(int id) {
        if (mBuildInfo.isTrialPeriodExpired())
            return;
        switch (id) {
            case ToolBar.TOOL_BAR_LANGUAGE_BUTTON:
                mHandler.removeMessages(MSG_CYCLING_LANGUAGE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CYCLING_LANGUAGE), 5);
                break;
            case ToolBar.TOOL_BAR_KEYBOARD_LAYOUTS:
                mHandler.removeMessages(MSG_CYCLING_KEYBOARD_INPUTS);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CYCLING_KEYBOARD_INPUTS), 5);
                break;
            case ToolBar.TOOL_BAR_SETTINGS:
                mHandler.removeMessages(MSG_LAUNCH_SETTINGS);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LAUNCH_SETTINGS), 5);
                break;
            case ToolBar.TOOL_BAR_HWR_KEYBOARD_TOGGLE:
                mHandler.removeMessages(MSG_TOGGLE_HWR_KEYBOARD);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TOGGLE_HWR_KEYBOARD), 5);
                break;
            case ToolBar.TOOL_BAR_FULLSCREEN_HWR_TOGGLE:
                mHandler.removeMessages(MSG_TOGGLE_FULLSCREEN_HWR);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TOGGLE_FULLSCREEN_HWR), 5);
                break;
        }
    }

    /**
     * Long clicks on the language and layout buttons open their menus instead of cycling.
     */
    @Override
    public void onLongClick(int id) {

        if (mBuildInfo.isTrialPeriodExpired())
            return;
        switch (id) {
            case ToolBar.TOOL_BAR_LANGUAGE_BUTTON:
                mHandler.removeMessages(MSG_SHOW_LANGUAGE_MENU);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_LANGUAGE_MENU), 5);
                break;
            case ToolBar.TOOL_BAR_KEYBOARD_LAYOUTS:
                mHandler.removeMessages(MSG_SHOW_KEYBOARD_MENU);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_KEYBOARD_MENU), 5);
                break;
        }
    }

    /**
     * Hands voice results to the connector on the handler's thread 2 ms later.
     */
    public void updateVoiceResults() {
        Log.i(Activity, "send message handle voice results ....");
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_VOICE_RESULTS), 2);
    }

    /**
     * Commits an empty string, which replaces any composing text in the editor with nothing.
     */
    public void commitTyped(InputConnection inputView) {
        if (inputView != null) {
            inputView.commitText("", 1);
        }
    }

    /**
     * Returns 0 when no language has been set.
     */
    public int getCurrentLanguageId() {
        return mCurrentInputLanguage != null ? mCurrentInputLanguage.mLanguageId : 0;
    }

    /**
     * Puts the current input view back into the window in place of the empty view, hides
     * candidates, re-evaluates view visibility and runs a full setup.
     */
    public void switchToKeyboardView() {
        final InputView inputView = getCurrentInputView();
        if (inputView != null) {
            final ViewParent viewParent = inputView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)viewParent;
                viewGroup.removeView(inputView);
            }

            setInputView(inputView);
        }

        // "Close" candidate view.
        setCandidatesViewShown(false);

        updateInputViewShown();
        setupInputView(mInputFieldInfo, true, false, false);
        inputView.invalidate();
    }

    private DatabaseConfig mDabaseConfig;

    /**
     * Builds the database configuration on first use and returns its configuration file.
     */
    public String getDatabaseConfigFile() {
        if (mDabaseConfig == null) {
            mDabaseConfig = new DatabaseConfig(this);

        }
        return mDabaseConfig.getDatabaseConfigureFile();

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    public Dialog getSoftInputWindow() {
        return getWindow();
    }

    /**
     * Returns 0 before InputMethods is loaded or after onDestroy drops it.
     */
    public int countEnabledLanguageMode() {
        return mInputMethods != null ? mInputMethods.countEnabledLanguageMode() : 0;
    }

    @Override
    public void finalize() {
        Log.d(TAG, "XT9IME.finalize()");
    }

    /**
     * Starts the voice recognition activity in a new task.
     */
    private void handleVoiceInput() {
        Intent intent = new Intent();
        intent.setClass(this, VoiceInputRecognition.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v(Activity, "on start ..............");

        if (intent == null) {
            return;
        }
        else {

            Bundle extBundle = intent.getExtras();
            if (extBundle == null) {
                return;
            }
            else {
                if ("FLAG".equals(extBundle.getString("flag"))) {
                    voiceText = extBundle.getString("myData");
                }

            }
        }
    }

    String mDictStr = "";
    /**
     * Text picked in the dictionary is committed into the newly started editor, then the soft
     * keyboard is toggled with HIDE_NOT_ALWAYS, before the normal start runs.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {

        if (mDictStr != "") {
            final InputConnection ic = getCurrentInputConnection();
            ic.commitText(mDictStr, 1);
            mDictStr = "";
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onStartInput(attribute, restarting);

    }

    /**
     * Private preferences file and key that remember which language the dictionary should open
     * with.
     */
    private final String XDICT_PREFS_TAG = "com.ixnotec.xt9.input.";
    private final String XDICT_PREFS_NAME = XDICT_PREFS_TAG + "xdict.preferences.file";
    private final String XDICT_PREFS_LANGUAGEID = XDICT_PREFS_TAG + "xdict.preferences.language.id";

    @Override
    public boolean onEvaluateInputViewShown() {
        Log.i("mDictStr", mDictStr);
        if (voiceText != "") {
            final InputConnection ic = getCurrentInputConnection();
            ic.commitText(voiceText, 1);
            voiceText = "";
        }

        return true;
    }
    /**
     * Remove {@link View}'s parent before adding it to a new parent.
     */
    private void removeViewParent(View view) {
        if (view != null) {
            final ViewParent oldParent = view.getParent();
            if (oldParent != null && oldParent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)oldParent;
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Returns an empty view.
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Returns true if physical hardware keyboard is presented. Returns false
     * otherwise.
     */
    public boolean isHardwareKeyboardPresented() {
        // Reads a fresh configuration on each call. Example: with a slide-out keyboard closed,
        // hardKeyboardHidden is HARDKEYBOARDHIDDEN_YES and the result is false.
        mCurConf = new Configuration(getResources().getConfiguration());

        return mCurConf.keyboard != Configuration.KEYBOARD_NOKEYS
                && mCurConf.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * Candidates may show when there is no hardware keyboard, or when the language enables them
     * for hardware keys, or when the mode is handwriting.
     */
    public boolean isCandidateCanBeShown() {
        return !isHardwareKeyboardPresented()
                || mCurrentInputLanguage.mEnabledHardwareKeyboard
                || mCurrentInputLanguage.getCurrentInputMode().isHandwriting();
    }

    /**
     * Uses the input view's token, falling back to the empty view's token when the input view is
     * not attached to a window.
     */
    private IBinder getWindowToken() {
        IBinder windowToken = mInputViews.get(mCurrentInputViewName).getWindowToken();
        if (windowToken == null && mEmptyView != null) {
            windowToken = mEmptyView.getWindowToken();
        }
        return windowToken;
    }

    /**
     * && binds first: true without a hardware keyboard, or when a language is set and its mode is
     * handwriting.
     */
    private boolean isInputViewCanBeShown() {
        return !isHardwareKeyboardPresented() || mCurrentInputLanguage != null
                && mCurrentInputLanguage.getCurrentInputMode().isHandwriting();
    }

    public static boolean isShiftPressed(KeyEvent event) {
        return event.isShiftPressed();
    }

    public static boolean isAltPressed(KeyEvent event) {
        return event.isAltPressed();
    }

    /**
     * Tests the META_CTRL_ON bits of the event's meta state.
     */
    public static boolean isCtrlPressed(KeyEvent event) {
        return (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
    }

    public static boolean isCapsLocked(KeyEvent event) {
        return (event.getMetaState() & 0x8000) != 0;
    }

    /**
     * When the window hides while the dictionary is open and the default input method is now
     * another one, the dictionary is closed without toggling the keyboard.
     */
    @Override public void onWindowHidden() {
        String defIME = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.i("default IME name is:", defIME);
        if (-1 != mnDictionaryMode
                && 0 != defIME.compareTo("com.ixnotec.xt9.input/.IME")) {
            Log.i("default IME name is not ", defIME);
            sendBroadcastToCloseXDict(false);
        }
    }

    /**
     * Back while the dictionary is in input mode closes it and toggles the keyboard.
     */
    private void closeDictIfNeed(KeyEvent event) {
        if (1 == mnDictionaryMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sendBroadcastToCloseXDict(true); // close dictionary
        }
    }

    /**
     * Opens the dictionary when the device language or English is available, choosing its language
     * and saving the current and previous modes; when already open, closes it.
     */
    private void clickOnDictButton() {
        if (-1 == mnDictionaryMode) {
            Log.i("ime", "click dict");
            int countryLan = getCountryLanguageId();
            LinkedList<Integer> availableLanguages = mInputMethods.getAvailablelanguages();
            if (availableLanguages.contains(countryLan)
                    || availableLanguages.contains(Language.ENGLISH_LANGUAGEID)) {
                updateDictKeyState(1);
                mSavedCurrentModeBeforeXDict = mCurrentInputLanguage.getCurrentInputMode();
                mSavedPreviousModeBeforeXDict = mPreviousInputMode;

                SharedPreferences setting = getSharedPreferences(XDICT_PREFS_NAME, MODE_PRIVATE);

                // Example: on a TW_epad device with no stored id, languageId becomes the
                // traditional Chinese id; if that is unavailable it falls back to English. A
                // stored English id stays English, or becomes the country id when English is
                // unavailable.
                int languageId = setting.getInt(XDICT_PREFS_LANGUAGEID, 0);
                if (languageId != Language.ENGLISH_LANGUAGEID)
                    languageId = countryLan;

                if (!availableLanguages.contains(languageId)) {
                    if (languageId == countryLan)
                        languageId = Language.ENGLISH_LANGUAGEID;
                    else if (languageId == Language.ENGLISH_LANGUAGEID)
                        languageId = countryLan;
                }

                // The keyboard switches to that language before the dictionary activity starts
                // with the same id.
                goToLanguage(languageId);

                Intent intent = new Intent();
                intent.setClass(this, DictionaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("languageId", languageId);
                intent.putExtras(bundle);
                startActivity(intent);

                // Dictionary mode becomes input mode only after the activity has been started.
                mnDictionaryMode = 1;
            }
        } else {
            sendBroadcastToCloseXDict(true); // close dictionary
        }
    }
    /**
     * Switches to a language by id and returns false only when InputMethods has no such language.
     * In chinese_alpha of the same Chinese language it returns to the Chinese mode; the same id
     * otherwise does nothing and returns true.
     */
    private boolean goToLanguage(int languageId) {
        boolean bOperationSuccess = false;
        Log.i("Ime", "go to Language : " + languageId
                + ", current lan is : "
                + mCurrentInputLanguage.mLanguageId + "current Mode is : "
                + mCurrentInputLanguage.getCurrentInputMode().mInputMode);
        if (mCurrentInputLanguage.getCurrentInputMode().mInputMode.equals("chinese_alpha")
                && mCurrentInputLanguage.mLanguageId == languageId
                && (languageId == Language.CHINESE_SIMP_LANGUAGEID ||
                        languageId == Language.CHINESE_TRAD_LANGUAGEID)) {
            handlePreInputModeShow();
            updateLanguageCyclingKey(true);
            bOperationSuccess = true;
        } else {
            if (languageId != mCurrentInputLanguage.mLanguageId) {
                Language inputLanguage = null;
                inputLanguage = mInputMethods.getLanguageById(languageId);
                if (inputLanguage == null) {
                    bOperationSuccess = false;
                } else {
                    mWantToast = true;
                    InputView currentInputView = getCurrentInputView();
                    final int oldLanguage = mCurrentInputLanguage.mLanguageId;
                    final int newLanguage = inputLanguage.mLanguageId;
                    mCurrentInputLanguage = inputLanguage;
                    // A Chinese language is replaced by the parent of its enabled mode, so the
                    // language object that owns that mode becomes current.
                    if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)) {
                        mCurrentInputLanguage = mCurrentInputLanguage.getEnabledInputMode(
                                mCurrentInputLanguage.mLanguageId).mParent;
                    }
                    mCurrentInputLanguageId = mCurrentInputLanguage.mLanguageId;
                    // Crossing between Chinese and non-Chinese closes the view and queues the
                    // rebuild; otherwise it rebuilds now.
                    if ((Language.isChineseLanguageId(newLanguage) && !Language
                            .isChineseLanguageId(oldLanguage))
                            || (!Language.isChineseLanguageId(newLanguage) && Language
                                    .isChineseLanguageId(oldLanguage))) {
                        currentInputView.finishInput();
                        currentInputView.handleClose();
                        mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 10);
                    } else {
                        currentInputView.finishInput();
                        setupInputView(mInputFieldInfo, true, false, false);
                        currentInputView.invalidate();
                    }
                    bOperationSuccess = true;
                }
            } else {
                bOperationSuccess = true;
            }
        }
        return bOperationSuccess;
    }

    InputMode mSavedCurrentModeBeforeXDict;
    InputMode mSavedPreviousModeBeforeXDict;

    /**
     * Restores a saved mode. A chinese_alpha mode is saved first and mPreviousInputMode then takes
     * what the language reports as current, followed by an immediate rebuild. Any other mode
     * records the mode being left and switches unless it is null or already current.
     */
    private void goToLanguage(InputMode mode) {
        if (mode != null && mode.mInputMode.equals("chinese_alpha")) {
            InputView currentInputView = getCurrentInputView();
            mode.saveAsCurrent();
            mPreviousInputMode = mCurrentInputLanguage.getCurrentInputMode();
            currentInputView.finishInput();
            setupInputView(mInputFieldInfo, true, false, false);
            currentInputView.invalidate();
        } else {
            InputMode currentMode = mCurrentInputLanguage.getCurrentInputMode();
            InputView currentInputView = getCurrentInputView();
            if (mode != null && !mode.equals(currentMode)) {
                mPreviousInputMode = mCurrentInputLanguage.getCurrentInputMode();
                mode.saveAsCurrent();
                mWantToast = true;
                if (Language.isChineseLanguageId(mCurrentInputLanguage.mLanguageId)) {
                    mHandler.removeMessages(MSG_SWITCH_INPUTVIEW);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_INPUTVIEW), 10);
                } else {
                    currentInputView.finishInput();
                    setupInputView(mInputFieldInfo, true, false, false);
                    currentInputView.invalidate();
                }
            }
        }
    }
    /**
     * Tells the dictionary to close, with the toggle or no-toggle action, ends dictionary mode,
     * remembers the language id, with chinese_alpha stored as English, and restores the mode saved
     * when the dictionary opened.
     */
    private void sendBroadcastToCloseXDict(boolean bToggleKeyboardAfterCloseXDict) {
        /**
         * -1:non_xdict mode, 1:inputmode, 2:explainmode
         */
        if (bToggleKeyboardAfterCloseXDict) {
            Intent intent = new Intent("com.ixnotec.xt9.input.dictionary_close_toggle_keyboard");
            sendBroadcast(intent);
            mnDictionaryMode = -1;
            updateDictKeyState(0); // set dictionary icon disable.
        }
        else
        {
            Intent intent = new Intent("com.ixnotec.xt9.input.dictionary_close_not_toggle_ime");
            sendBroadcast(intent);
            mnDictionaryMode = -1;
            updateDictKeyState(0); // set dictionary icon disable.
        }
        SharedPreferences setting = getSharedPreferences(XDICT_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        int languageId = mCurrentInputLanguage.mLanguageId;
        if (mCurrentInputLanguage.getCurrentInputMode().mInputMode.equals("chinese_alpha"))
            languageId = Language.ENGLISH_LANGUAGEID;
        editor.putInt(XDICT_PREFS_LANGUAGEID, languageId);
        editor.commit();
        goToLanguage(mSavedCurrentModeBeforeXDict);
    }

    /**
     * Maps the product name to a language id: TW_epad gives traditional Chinese, CN_epad
     * simplified Chinese, and every other name English.
     */
    int getCountryLanguageId() {
        String sku = SystemProperties.get("ro.product.name");
        int language_id = 0;
        if (sku.equals("TW_epad"))
            language_id = Language.CHINESE_TRAD_LANGUAGEID;
        else if (sku.equals("CN_epad"))
            language_id = Language.CHINESE_SIMP_LANGUAGEID;
        else if (sku.equals("US_epad"))
            language_id = Language.ENGLISH_LANGUAGEID;
        else if (sku.equals("WW_epad"))
            language_id = Language.ENGLISH_LANGUAGEID;
        else
            language_id = Language.ENGLISH_LANGUAGEID;
        Log.i(Activity, "IME....mSKU" + sku);
        return language_id;
    }
}
