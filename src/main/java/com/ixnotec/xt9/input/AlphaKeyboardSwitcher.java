/*
 * Chooses and swaps the keyboard layouts shown by an AlphaInputView for an IME: alpha, symbols,
 * emoticons and phone pads. setKeyboardMode resolves the input mode string and layout from the
 * language, builds or reuses a keyboard, and carries the previous shift state onto it. The
 * non-alpha keyboards are built lazily into fields. Alpha keyboards are cached in a map keyed by
 * layout, keyboard mode, layout XML and input mode. makeKeyboards drops every cached keyboard when
 * the display width changes. The toggle methods compare the current keyboard by identity against
 * those fields to decide which page comes next, so setKeyboardMode or a toggle must have run
 * before isAlphabetMode means anything.
 */
package com.ixnotec.xt9.input;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one input view and one IME context; setInputView must be called before any method that
 * reads the view's keyboard.
 */
public class AlphaKeyboardSwitcher {

    static final String TAG = "XT9IME.AlphaKeyboardSwitcher";

    /**
     * Text entry modes passed to setKeyboardMode and kept in mTextEntryMode; the switch there
     * handles all eight values.
     */
    public final static int MODE_TEXT = 1;
    public final static int MODE_SYMBOLS = 2;
    public final static int MODE_PHONE = 3;
    public final static int MODE_URL = 4;
    public final static int MODE_EMAIL = 5;
    public final static int MODE_IM = 6;
    public final static int MODE_EMOTICONS = 7;
    public final static int MODE_PASSWORD = 8;

    /**
     * Resource ids used as the keyboard-mode argument of the XT9Keyboard constructor and as the
     * second part of the alpha cache key.
     */
    public static final int KEYBOARDMODE_NORMAL = R.id.mode_normal;
    public static final int KEYBOARDMODE_URL = R.id.mode_url;
    public static final int KEYBOARDMODE_EMAIL = R.id.mode_email;
    public static final int KEYBOARDMODE_IM = R.id.mode_im;
    public static final int KEYBOARDMODE_PASSWORD = R.id.mode_password;

    /**
     * Variants chosen instead of the ones above whenever mContext.countEnabledLanguageMode()
     * returns 1 or less.
     */
    public static final int KEYBOARDMODE_NORAML_WITH_ONELANGUAGE = R.id.mode_normal_with_onelanguage;
    public static final int KEYBOARDMODE_URL_WITH_ONELANGUAGE = R.id.mode_url_with_onelanguage;
    public static final int KEYBOARDMODE_EMAIL_WITH_ONELANGUAGE = R.id.mode_email_with_onelanguage;
    public static final int KEYBOARDMODE_IM_WITH_ONELANGUAGE = R.id.mode_im_with_onelanguage;
    public static final int KEYBOARDMODE_PASSWORD_WITH_ONELANGUAGE = R.id.mode_password_with_onelanguage;
   

    // Keyboard
    private XT9Keyboard mSymbolsKeyboard;
    /**
     * Non-alpha keyboards, created on first use and set back to null by makeKeyboards;
     * isAlphabetMode treats any keyboard that is not one of these six as alpha.
     */
    private XT9Keyboard mSymbolsShiftedKeyboard;
    private XT9Keyboard mPhoneKeyboard;
    private XT9Keyboard mPhoneSymbolsKeyboard;
    private XT9Keyboard mEmoticonsKeyboard;
    private XT9Keyboard mEmoticonsShiftedKeyboard;

    /**
     * Alpha keyboards keyed by composeUniqueKeyboardLayoutName, so one instance is shared by every
     * request with the same layout, mode, XML and input mode.
     */
    private Map<String, XT9Keyboard> mAlphaKeyboardTable;

    /**
     * Stays 0 until makeKeyboards runs with an existing table, because the first call skips the
     * width check and does not store the width.
     */
    private int mLastDisplayWidth;

    private AlphaInputView mInputView;
    private IME mContext;
    private InputMethods.Layout mKeyboardLayout;

	/**
	 * Label for the mode-change key, filled by setmodeChangeKeyText just before it is applied to a
	 * keyboard.
	 */
	String modeChangeKeyText;
    private int mTextEntryMode;
    private InputMethods.Language mInputLanguage;
    private XT9Keyboard mThaiShiftedKeyboard;

    public AlphaKeyboardSwitcher(IME context) {
        mContext = context;
    }

    public void setInputView(AlphaInputView inputView) {
        mInputView = inputView;
    }

    /**
     * Trace: the first call creates the empty table. The next call compares against width 0,
     * stores the width (say 720) and clears again. Later calls at 720 return early, and cached
     * keyboards survive. Keyboards are rebuilt lazily by setKeyboardMode and the toggles.
     */
    public void makeKeyboards() {

        if (mAlphaKeyboardTable != null) {
            int displayWidth = mContext.getMaxWidth();
            // An unchanged width keeps every cached keyboard; only a change falls through to the
            // reset.
            if (displayWidth == mLastDisplayWidth)
                return;
            mLastDisplayWidth = displayWidth;
        }
		if (mAlphaKeyboardTable == null) {
			mAlphaKeyboardTable = new HashMap<String, XT9Keyboard>();
        }
        mPhoneKeyboard = null;
        mPhoneSymbolsKeyboard = null;
        mSymbolsKeyboard = null;
        mSymbolsShiftedKeyboard = null;
        mEmoticonsKeyboard = null;
        mEmoticonsShiftedKeyboard = null;
        // Clearing the table rather than replacing it keeps the same map instance for later
        // lookups.
        mAlphaKeyboardTable.clear();
    }

    /**
     * Identity checks only. A null current keyboard also gives false while any of the six fields
     * is still null, for example right after makeKeyboards.
     */
    public boolean isAlphabetMode() {

        KeyboardEx current = mInputView.getKeyboard();

        if (current == mPhoneKeyboard
                || current == mPhoneSymbolsKeyboard
                || current == mSymbolsKeyboard
                || current == mSymbolsShiftedKeyboard
                || current == mEmoticonsKeyboard
                || current == mEmoticonsShiftedKeyboard) {
            return false;
        }

        return true;
    }

    /**
     * Last IME options and input mode; the toggles reuse them when they rebuild or re-show a
     * keyboard.
     */
    private int mImeOptions;
    private int mLanguageId;
    private String mInputMode = "ambig";

    private boolean mPredictionOn = false;
    
	/**
	 * Recomputed from countEnabledLanguageMode on each createAlphaKeyboard and setShiftState call,
	 * not only once.
	 */
	private boolean mHasOneLanguageMode = false;
    /**
     * Stores mode, options, language and prediction flag for the toggles, then derives the input
     * mode and layout before picking the keyboard. The new keyboard inherits the shift state of
     * the one it replaces.
     */
    public void setKeyboardMode(int mode, int imeOptions, InputMethods.Language language, boolean predictionOn) {

        mInputLanguage = language;
        mPredictionOn = predictionOn;
        mTextEntryMode = mode;
        mThaiShiftedKeyboard = null; // built again for this mode, prediction and width
        mImeOptions = imeOptions;
        mInputMode = language.getCurrentInputMode().mInputMode;

        // without prediction, alphabetic languages fall back to their plain multitap input mode
        if (InputMethods.Language.isAlphabetic(language.mLanguageId) &&
            !mInputMode.equals("chinese_alpha"))
        {
            // Example: id 286 with prediction off gives "thai". With prediction on, the language's
            // current mode is kept. An alphabetic id not listed here falls to "abc".
            if (language.mLanguageId == 286) {
                mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "thai";
            }
            else if (language.mLanguageId == 281) {
                mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "russian";
            }
            else if (language.mLanguageId == 264)
            {
                mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "greek";
            }
            else if (language.mLanguageId == 257)
            {
            	mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "arabic";
            }
            else if (language.mLanguageId == 297)
            {
            	mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "farsi";
            }
            else if (language.mLanguageId == 269)
            {
            	mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "hebrew";
            }
            else {
                mInputMode = mPredictionOn ? language.getCurrentInputMode().mInputMode : "abc";
            }
        }

        // The layout comes from the resolved mode, so with prediction off it belongs to the
        // fallback mode, not the language's current one.
        mKeyboardLayout = language.getInputMode(mInputMode).getCurrentLayout();

        // A null layout is only logged; the alpha cases below need it, because createAlphaKeyboard
        // reads its ids.
        if (mKeyboardLayout == null) {
            Debug.warn(TAG, "mKeyboardLayout == null ");
        }

        // Shift state of the outgoing keyboard, or 0 when the view has none yet.
        int shiftState = 0;
        XT9Keyboard keyboard = (XT9Keyboard) mInputView.getKeyboard();

        // Preview is reset to on for every mode; only the phone case turns it off again.
        mInputView.setPreviewEnabled(true);

        if (keyboard != null)
            shiftState = keyboard.getCurrentShiftState();

        // Any value other than the eight MODE constants leaves keyboard as the view's current one,
        // which then must not be null for the calls below.
        switch (mode) {
            case MODE_PHONE:

                if (mPhoneKeyboard == null) {
                    mPhoneKeyboard = new XT9Keyboard(mContext, R.xml.kbd_phone);
                }
                // The phone symbols page is built here too, so the symbol toggles can swap
                // straight to it.
                mInputView.setPhoneKeyboard(mPhoneKeyboard);

                if (mPhoneSymbolsKeyboard == null) {
                    mPhoneSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_phone_symbols);
                }
                keyboard = mPhoneKeyboard;
                mInputView.setPreviewEnabled(false);
                break;

            case MODE_SYMBOLS:
                if (mSymbolsKeyboard == null) {
                    // A nonzero language symbol table replaces the default symbols XML; the same
                    // rule applies to the shifted page.
                    if (language.mSymboltableResId != 0) {
                        mSymbolsKeyboard = new XT9Keyboard(mContext, language.mSymboltableResId);
                    }
                    else {
                        mSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols);
                    }
                }

                // The shifted page is built now, because toggleAltSymbolPage switches to it
                // without creating it.
                if (mSymbolsShiftedKeyboard == null) {
                    if (language.mSymboltableShiftResId != 0) {
                        mSymbolsShiftedKeyboard = new XT9Keyboard(mContext, language.mSymboltableShiftResId);
                    }
                    else {
                        mSymbolsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols_shift);
                    }
                }
                keyboard = mSymbolsKeyboard;
                break;

            case MODE_TEXT:
            case MODE_URL:
            case MODE_EMAIL:
            case MODE_IM:
            case MODE_PASSWORD:
                keyboard = createAlphaKeyboard(mode, mInputMode, mLanguageId);
                break;

            case MODE_EMOTICONS:
                if (mEmoticonsKeyboard == null) {
                    mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
                }

                // Both emoticon pages exist before display, for the same reason as the symbol
                // pages.
                if (mEmoticonsShiftedKeyboard == null) {
                    mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift);
                }
                keyboard = mEmoticonsKeyboard;

                break;

        }

        // The keyboard is attached first, then the carried-over shift state and the IME options
        // for the current entry mode are applied.
        mInputView.setKeyboard(keyboard);
        keyboard.setShiftState(shiftState);
        
        keyboard.setImeOptions(mContext.getResources(), mTextEntryMode, imeOptions, mPredictionOn);
        
    }

    /**
     * Maps the entry mode to a keyboard-mode id, then returns the cached keyboard for the current
     * layout, or builds and caches one.
     */
    private XT9Keyboard createAlphaKeyboard(int mode, String mInputMode, int mLanguageId)
    {
    	int resId;

		// Example: one enabled language mode makes MODE_URL use KEYBOARDMODE_URL_WITH_ONELANGUAGE;
		// two or more use KEYBOARDMODE_URL.
		mHasOneLanguageMode =  mContext.countEnabledLanguageMode() <= 1 ? true : false;
		
        switch(mode)
        {
        case MODE_URL:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_URL_WITH_ONELANGUAGE
					: KEYBOARDMODE_URL;
	        break;
        case MODE_EMAIL:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_EMAIL_WITH_ONELANGUAGE
					: KEYBOARDMODE_EMAIL;
	        break;
        case MODE_TEXT:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_NORAML_WITH_ONELANGUAGE
					: KEYBOARDMODE_NORMAL;
	        break;
        case MODE_IM:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_IM_WITH_ONELANGUAGE
					: KEYBOARDMODE_IM;
	        break;
        case MODE_PASSWORD:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_PASSWORD_WITH_ONELANGUAGE
					: KEYBOARDMODE_PASSWORD;
				
        	 break;
        // Unreachable from setKeyboardMode's alpha cases; any other mode gets the normal keyboard.
        default:
			resId = mHasOneLanguageMode ? KEYBOARDMODE_NORAML_WITH_ONELANGUAGE
					: KEYBOARDMODE_NORMAL;
        }

        // keyboards are cached under a name built from layout id, keyboard mode,
        // layout xml and input mode
        String keyboardLayoutName = composeUniqueKeyboardLayoutName(mKeyboardLayout.mLayoutId, resId,
                mKeyboardLayout.mLayoutResID, mInputMode);

        Log.v(TAG, "keyboardLayoutName ...." + keyboardLayoutName);

        XT9Keyboard keyboard = mAlphaKeyboardTable.get(keyboardLayoutName);

        // On a miss the keyboard is built from the layout XML and mode id. On a hit, the same
        // instance comes back with its earlier shift state.
        if (keyboard == null) {
            keyboard = new XT9Keyboard(mContext, mKeyboardLayout.mLayoutResID, resId);
            mAlphaKeyboardTable.put(keyboardLayoutName, keyboard);
        }
        
    	// set xt9enable
		keyboard.enabledXT9Key(mPredictionOn);
		// enable shift lock
		keyboard.enableShiftLock();
		
		// The XT9 key flag and shift lock are applied on cache hits as well, so a reused keyboard
		// reflects the current mPredictionOn.
		return keyboard;
    }

    /**
     * Example: id 2560, mode 0x1f, resId 0x20 and "abc" give "0x0a00.0x1f.0x20.abc"; only the
     * first part gets the extra leading 0.
     */
    private String composeUniqueKeyboardLayoutName(int id, int mode, int resId, String inputModeString) {
        String name = "0x0" + Integer.toHexString(id)
                + "." + "0x" + Integer.toHexString(mode)
                + "." + "0x" + Integer.toHexString(resId)
                + "." + inputModeString;

        return name;
    }

    /**
     * In the Thai non-alpha case it replaces the keyboard: a shifted one for states 1 and 2, a
     * plain one otherwise. Every other language only sets the state on the current keyboard.
     */
    public void setShiftState(int nextState) {
		mHasOneLanguageMode =  mContext.countEnabledLanguageMode() <= 1 ? true : false;

		// Thai (286) outside alpha input mode swaps between plain and shifted Thai keyboards
		if (mInputLanguage.mLanguageId == 286 &&
            !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
            mInputView.getKeyboard();
			int mode = 0;
			// The IM entry mode gets the IM keyboard mode; every other entry mode gets the normal
			// one, each in its one-language variant when applicable.
			if (mTextEntryMode == MODE_IM) {
				mode = mHasOneLanguageMode ? KEYBOARDMODE_IM_WITH_ONELANGUAGE
						: KEYBOARDMODE_IM;
			} else {
				mode = mHasOneLanguageMode ? KEYBOARDMODE_NORAML_WITH_ONELANGUAGE
						: KEYBOARDMODE_NORMAL;
			}
			
            // Built once after each setKeyboardMode, which clears it, with the keyboard mode and
            // XT9 key flag of that mode.
            if (mThaiShiftedKeyboard == null) {
                mThaiShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_thai_shift, mode);
				// set xt9enable
				mThaiShiftedKeyboard.enabledXT9Key(mPredictionOn);
				// enable shift lock
				mThaiShiftedKeyboard.enableShiftLock();
            }

            XT9Keyboard kbd = null;
            // Example: nextState 2 shows the cached shifted keyboard. nextState 0 builds a fresh
            // plain Thai keyboard on every call.
            if (nextState == 1 || nextState == 2) {
                kbd = mThaiShiftedKeyboard;
				// Prediction is passed as false to setImeOptions here and in the plain branch,
				// unlike setKeyboardMode.
				mThaiShiftedKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
                        mImeOptions, false);
                ((XT9Keyboard) kbd).setShiftState(nextState);
                mInputView.setKeyboard(kbd);
            }
            else {
            	XT9Keyboard thaiKbd = new XT9Keyboard(mContext, R.xml.kbd_thai, mode);
				// set xt9enable
				thaiKbd.enabledXT9Key(mPredictionOn);
				// enable shift lock
				thaiKbd.enableShiftLock();
				
            	kbd = thaiKbd;
				thaiKbd.setImeOptions(mContext.getResources(), mTextEntryMode, mImeOptions,
                        false);
                ((XT9Keyboard) kbd).setShiftState(nextState);
                mInputView.setKeyboard(kbd);
            }
            // Keeps the view's shifted flag in line with the keyboard just installed.
            mInputView.setShifted(mInputView.getKeyboard().isShifted());
        }
        else {
            ((XT9Keyboard) mInputView.getKeyboard()).setShiftState(nextState);
        }
    }

    /**
     * Reads the shift state of the view's current keyboard; the view must already hold an
     * XT9Keyboard.
     */
    public int getCurrentShiftState() {
        return ((XT9Keyboard) mInputView.getKeyboard()).getCurrentShiftState();
    }

    /**
     * On an alpha keyboard it advances the shift state. On a symbols or emoticons keyboard it
     * flips to the other page instead.
     */
    public void toggleShiftState() {

        if (isAlphabetMode()) {
            // Thai (286) reapplies the shift state so the keyboard can be swapped
			if (mInputLanguage.mLanguageId == 286) {
				((XT9Keyboard) mInputView.getKeyboard()).toggleShiftState();
				int currenState = ((XT9Keyboard) mInputView.getKeyboard())
						.getCurrentShiftState();
				// The Thai path feeds the toggled state back into setShiftState, which swaps
				// between the plain and shifted Thai keyboards.
				setShiftState(currenState);
			} else {
				((XT9Keyboard) mInputView.getKeyboard()).toggleShiftState();
			}
			// Syncs the view's shifted flag after either path.
			mInputView.setShifted(mInputView.getKeyboard().isShifted());
		} else {
			toggleAltSymbolPage();
		}
    }

    /**
     * Every branch tests the keyboard captured before any swap, so at most one page change happens
     * per call; a phone keyboard matches no branch.
     */
    private void toggleAltSymbolPage() {

        KeyboardEx current = mInputView.getKeyboard();
        // toggle symbol shift page
        if (current == mSymbolsKeyboard) {
            mSymbolsKeyboard.setShifted(true);
            mInputView.setKeyboard(mSymbolsShiftedKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
            mSymbolsShiftedKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
                        mImeOptions, false);
        }
        else if (current == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mInputView.setKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
            mSymbolsKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
                        mImeOptions, false);
        }
        
        // toggle emoticons shift page
        if (current == mEmoticonsKeyboard) {
            mEmoticonsKeyboard.setShifted(true);
            mInputView.setKeyboard(mEmoticonsShiftedKeyboard);
            mEmoticonsShiftedKeyboard.setShifted(true);
            mEmoticonsShiftedKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
                        mImeOptions, false);
        }
        else if (current == mEmoticonsShiftedKeyboard) {
            mEmoticonsShiftedKeyboard.setShifted(false);
            mInputView.setKeyboard(mEmoticonsKeyboard);
            mEmoticonsKeyboard.setShifted(false);
            mEmoticonsKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
                        mImeOptions, false);
        }

		// After a page swap the keyboard is still non-alpha, so the view is normally marked
		// unshifted here.
		if (!isAlphabetMode()) {
			mInputView.setShifted(false);
		} else {
			mInputView.setShifted(true);
		}
		 // In non-alpha input modes the mode-change key gets a language-specific back label, and
		 // the view is redrawn to show it.
		 if (!mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			setmodeChangeKeyText();
			XT9Keyboard kb = (XT9Keyboard) mInputView.getKeyboard();
			if (kb != null) {
				kb.setModeChangeKey(modeChangeKeyText);
				mInputView.invalidate();
			}
		}
    }

    /**
     * Alpha layouts apply to every entry mode except phone and symbols.
     */
    public boolean supportsAlphaMode() {
        return (mTextEntryMode != MODE_PHONE && mTextEntryMode != MODE_SYMBOLS);
    }

    public String getCurrentInputMode() {
        return mInputMode;
    }

    /**
     * Only for layout ids 2560 and 1536 with prediction on. It flips between "abc" and "ambig",
     * rebuilding the layout and keyboard from the cache. Other input modes re-show the current
     * keyboard with its state reapplied.
     */
    public void toggleAmbigMode() {

        // only for layouts 2560 and 1536 with prediction on
        if (mPredictionOn
                && (mKeyboardLayout.mLayoutId == Settings.REDUCED_QWERTY_KEYBOARD_LAYOUT
                || mKeyboardLayout.mLayoutId == Settings.KEYPAD_KEYBOARD_LAYOUT)) {
            XT9Keyboard kb = (XT9Keyboard) mInputView.getKeyboard();
            // Captured before the swap, so the new keyboard keeps the old shift state.
            int currentState = kb.getCurrentShiftState();

            if (mInputMode.equals("abc")) {
                mInputMode = "ambig";
                // mKeyboardLayout is updated before createAlphaKeyboard because the cache key and
                // XML come from it.
                mKeyboardLayout = mInputLanguage.getInputMode(mInputMode).getCurrentLayout();
                kb = createAlphaKeyboard(mTextEntryMode, mInputMode, mLanguageId);
                kb.setImeOptions(mContext.getResources(), mTextEntryMode, mImeOptions, mPredictionOn);
            }
            else if (mInputMode.equals("ambig")) {
            	mInputMode = "abc";
                mKeyboardLayout = mInputLanguage.getInputMode(mInputMode).getCurrentLayout();
                kb = createAlphaKeyboard(mTextEntryMode, mInputMode, mLanguageId);
				kb.setImeOptions(mContext.getResources(), mTextEntryMode,
						mImeOptions, mPredictionOn);
            }
            
            kb.setShiftState(currentState);

			kb.setShifted(kb.isShifted());
			// enable shift lock
			kb.enableShiftLock();

            // The view is updated on every path through the prediction check, including when the
            // mode was neither "abc" nor "ambig".
            mInputView.setKeyboard(kb);
        }
    }

    /**
     * Saves the shift state, toggles symbols, and restores the state only when the result is an
     * alpha keyboard.
     */
    public void changeKeyboardMode() {

        int state = ((XT9Keyboard) mInputView.getKeyboard()).getCurrentShiftState();
        toggleSymbols();

        if (isAlphabetMode()) {
            ((XT9Keyboard) mInputView.getKeyboard()).setShiftState(state);
        }
    }
    
	/**
	 * Same pattern as changeKeyboardMode, toggling emoticons instead.
	 */
	public void changeKeyboardEmoticonsMode() {

		int state = ((XT9Keyboard) mInputView.getKeyboard()).getCurrentShiftState();
		toggleEmoticons();

		if (isAlphabetMode()) {
			((XT9Keyboard) mInputView.getKeyboard()).setShiftState(state);
		}
	}
	
	/**
	 * Same pattern, moving from emoticons to symbols.
	 */
	public void changeKeyboardSymbolsMode() {

		int state = ((XT9Keyboard) mInputView.getKeyboard()).getCurrentShiftState();
		toggleSymbolsFromEmotions();

		if (isAlphabetMode()) {
			((XT9Keyboard) mInputView.getKeyboard()).setShiftState(state);
		}
	}
    
	/**
	 * Builds the symbol and emoticon pages if missing. It then goes from either emoticon page to
	 * the unshifted symbols page, or between the phone and phone symbols pads. Any other keyboard
	 * stays as it is.
	 */
	private void toggleSymbolsFromEmotions() {

		KeyboardEx kb = mInputView.getKeyboard();

		int state = 0;

		if (kb != null) {
			state = ((XT9Keyboard) kb).getCurrentShiftState();
		}

		if (mSymbolsKeyboard == null) {
			if (mInputLanguage.mSymboltableResId != 0) {
				mSymbolsKeyboard = new XT9Keyboard(mContext,
						mInputLanguage.mSymboltableResId);
			} else {
				mSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols);
			}
		}

		if (mSymbolsShiftedKeyboard == null) {
			if (mInputLanguage.mSymboltableShiftResId != 0) {
				mSymbolsShiftedKeyboard = new XT9Keyboard(mContext,
						mInputLanguage.mSymboltableShiftResId);
			} else {
				mSymbolsShiftedKeyboard = new XT9Keyboard(mContext,
						R.xml.kbd_symbols_shift);
			}
		}
		if (mEmoticonsKeyboard == null) {
			mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
		}

		if (mEmoticonsShiftedKeyboard == null) {
			mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext,
					R.xml.kbd_emoticons_shift);
		}

		if (kb == mEmoticonsKeyboard || kb == mEmoticonsShiftedKeyboard) {
			kb = mSymbolsKeyboard;
		}
		else if (kb == mPhoneKeyboard) {
			kb = mPhoneSymbolsKeyboard;
			mPhoneSymbolsKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
		}
		else if (kb == mPhoneSymbolsKeyboard) {
			kb = mPhoneKeyboard;
			mPhoneKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
		}

		((XT9Keyboard) kb).setShiftState(state);

		mInputView.setKeyboard(kb);

	}

    /**
     * From a symbols or emoticons page it returns to alpha through setKeyboardMode. It swaps the
     * phone and phone symbols pads, and sends any other keyboard, such as an alpha one, to the
     * unshifted symbols page.
     */
    private void toggleSymbols() {

		KeyboardEx kb = mInputView.getKeyboard();
		int state = 0;

        if (kb != null) {
            state = ((XT9Keyboard) kb).getCurrentShiftState();
        }

        if (mSymbolsKeyboard == null) {
            if (mInputLanguage.mSymboltableResId != 0) {
                mSymbolsKeyboard = new XT9Keyboard(mContext, mInputLanguage.mSymboltableResId);
            }
            else {
                mSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols);
            }
        }

        if (mSymbolsShiftedKeyboard == null) {
            if (mInputLanguage.mSymboltableShiftResId != 0) {
                mSymbolsShiftedKeyboard = new XT9Keyboard(mContext, mInputLanguage.mSymboltableShiftResId);
            }
            else {
                mSymbolsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols_shift);
            }
        }
        if (mEmoticonsKeyboard == null) {
            mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
        }

        if (mEmoticonsShiftedKeyboard == null) {
            mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift);
        }

		// back to alpha from emoctions
		if (kb == mEmoticonsKeyboard || kb == mEmoticonsShiftedKeyboard) {
			// setKeyboardMode reads the shift state from the emoticons page still in the view and
			// carries it to the rebuilt alpha keyboard.
			setKeyboardMode(mTextEntryMode, mImeOptions, mInputLanguage,
					mPredictionOn);
			return;
		} else if (kb == mSymbolsKeyboard || kb == mSymbolsShiftedKeyboard) {
			setKeyboardMode(mTextEntryMode, mImeOptions, mInputLanguage,
					mPredictionOn);
			return;
		} else if (kb == mPhoneKeyboard) {
            kb = mPhoneSymbolsKeyboard;
			mPhoneSymbolsKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
        }
        else if (kb == mPhoneSymbolsKeyboard) {
            kb = mPhoneKeyboard;
			mPhoneKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
					mImeOptions, false);
        }
        else {
            // Reached from an alpha keyboard; the symbols page is shown with prediction off in its
            // IME options.
            kb = mSymbolsKeyboard;
			mSymbolsKeyboard.setImeOptions(mContext.getResources(), mTextEntryMode,
					mImeOptions, false);
        }

        ((XT9Keyboard) kb).setShiftState(state);

        mInputView.setKeyboard(kb);

			// The label update only runs when the path did not return early, so returning to alpha
			// leaves the key as setKeyboardMode built it.
			if (!mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
				setmodeChangeKeyText();
				XT9Keyboard keyboard = (XT9Keyboard) mInputView.getKeyboard();
				if (keyboard != null) {
					keyboard.setModeChangeKey(modeChangeKeyText);
					mInputView.invalidate();
				}
			}
    }

	/**
	 * Emoticons page counterpart of toggleSymbols. It leaves either emoticon page for alpha
	 * through setKeyboardMode, swaps the phone pads, and sends anything else to the unshifted
	 * emoticons page.
	 */
	private void toggleEmoticons() {

		KeyboardEx kb = mInputView.getKeyboard();

		int state = 0;

		if (kb != null) {
			state = ((XT9Keyboard) kb).getCurrentShiftState();
		}

		if (mEmoticonsKeyboard == null) {
			mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
		}

		if (mEmoticonsShiftedKeyboard == null) {
			mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext,
					R.xml.kbd_emoticons_shift);
		}

		if (kb == mEmoticonsKeyboard || kb == mEmoticonsShiftedKeyboard) {
			setKeyboardMode(mTextEntryMode, mImeOptions, mInputLanguage,
					mPredictionOn);
			return;
		}
		else if (kb == mPhoneKeyboard) {
			kb = mPhoneSymbolsKeyboard;
			mPhoneSymbolsKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
		}
		else if (kb == mPhoneSymbolsKeyboard) {
			kb = mPhoneKeyboard;
			mPhoneKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
		}
		else {
			kb = mEmoticonsKeyboard;
			mEmoticonsKeyboard.setImeOptions(mContext.getResources(),
					mTextEntryMode, mImeOptions, false);
		}

		((XT9Keyboard) kb).setShiftState(state);

		mInputView.setKeyboard(kb);
		
		if (!mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			setmodeChangeKeyText();
			XT9Keyboard keyboard = (XT9Keyboard) mInputView.getKeyboard();
			if (keyboard != null) {
				keyboard.setModeChangeKey(modeChangeKeyText);
				mInputView.invalidate();
			}
		}
	}
    
	/**
	 * Picks the back-label string for the six listed ids when the current input mode is not alpha.
	 * Example: id 281 gives back_key_ru, while an unlisted id such as 9 gives "ABC".
	 */
	private void setmodeChangeKeyText() {
		Resources res = mContext.getResources();
		// language ids: 286 Thai, 281 Russian, 264 Greek, 257 Arabic, 297 Farsi, 269 Hebrew
		if (mInputLanguage.mLanguageId == 286
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_th);
		} else if (mInputLanguage.mLanguageId == 281
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_ru);
		} else if (mInputLanguage.mLanguageId == 264
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_greek);
		} else if (mInputLanguage.mLanguageId == 257
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_ar);
		} else if (mInputLanguage.mLanguageId == 297
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_fa);
		} else if (mInputLanguage.mLanguageId == 269
				&& !mInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
			modeChangeKeyText = res.getString(R.string.back_key_he);
		} else {
			modeChangeKeyText = "ABC";
		}
	}

    /**
     * Only logs when the object is collected; it holds no resources to release.
     */
    @Override
    public void finalize() {
        Log.d("AlphaKeyboardSwitch", "AlphaKeyboardSwitch.finalize()");
    }
}
