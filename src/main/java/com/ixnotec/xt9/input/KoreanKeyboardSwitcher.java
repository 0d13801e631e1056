/*
 * Chooses and caches the keyboards an input view shows for Korean input, and switches among the
 * alphabet layouts, symbol pages, emoticon pages and phone pad. setKeyboardMode is the central
 * path. It records the mode, IME options and language, reads the shift state of the keyboard on
 * screen, and installs a layout it looks up in, or adds to, a cache keyed by layout id, resource,
 * mode and input-mode name. The toggle and change methods flip between paired pages by reference
 * comparison, and they return to the alphabet layout by calling setKeyboardMode again with the
 * stored values. makeKeyboards must run before the first layout is built because it creates the
 * cache, and setInputView must run before any method that reads the current keyboard.
 */
package com.ixnotec.xt9.input;

import java.util.HashMap;
import java.util.Map;

public class KoreanKeyboardSwitcher {
    /**
     * Modes passed to setKeyboardMode. Only phone, IM and emoticons get their own branch there,
     * and every other value, including text, URL, email and password, gets the normal alphabet
     * layout.
     */
    public static final int MODE_TEXT = 1;
    public static final int MODE_SYMBOLS = 2;
    public static final int MODE_PHONE = 3;
    public static final int MODE_URL = 4;
    public static final int MODE_EMAIL = 5;
    public static final int MODE_IM = 6;
    public static final int MODE_EMOTICONS = 7;
    public static final int MODE_PASSWORD = 8;

    /**
     * Layout mode ids handed to XT9Keyboard and folded into the cache key. Each has a one-language
     * twin, which setKeyboardMode picks when at most one language mode is enabled; of these pairs,
     * setKeyboardMode uses only the normal and IM ones.
     */
    public static final int KEYBOARDMODE_NORMAL = R.id.mode_normal;
    public static final int KEYBOARDMODE_URL = R.id.mode_url;
    public static final int KEYBOARDMODE_EMAIL = R.id.mode_email;
    public static final int KEYBOARDMODE_IM = R.id.mode_im;
    public static final int KEYBOARDMODE_PASSWORD = R.id.mode_password;
    public static final int KEYBOARDMODE_NORAML_WITH_ONELANGUAGE =
        R.id.mode_normal_with_onelanguage;
    public static final int KEYBOARDMODE_URL_WITH_ONELANGUAGE = R.id.mode_url_with_onelanguage;
    public static final int KEYBOARDMODE_EMAIL_WITH_ONELANGUAGE =
        R.id.mode_email_with_onelanguage;
    public static final int KEYBOARDMODE_IM_WITH_ONELANGUAGE = R.id.mode_im_with_onelanguage;
    public static final int KEYBOARDMODE_PASSWORD_WITH_ONELANGUAGE =
        R.id.mode_password_with_onelanguage;

    /**
     * Width the cached keyboards were built for. It stays 0 until a makeKeyboards call finds the
     * cache already present, so the first two calls both reach the clearing step unless the width
     * is 0.
     */
    private int mLastDisplayWidth;


    /**
     * Alphabet layouts keyed by composeUniqueKeyboardLayoutName, so each combination of layout,
     * resource, mode and input-mode name is built once until makeKeyboards clears the table.
     */
    private Map<String, XT9Keyboard> mKoreanKeyboardTable;
    private XT9Keyboard mPhoneKeyboard;
    private XT9Keyboard mPhoneSymbolsKeyboard;

    /**
     * Symbol and emoticon pages are created lazily by the toggle methods and compared by reference
     * to tell which page is showing. While a field is null, a comparison with it matches only a
     * null current keyboard.
     */
    private XT9Keyboard mSymbolsKeyboard;
    private XT9Keyboard mSymbolsShiftedKeyboard;
    private XT9Keyboard mEmoticonsKeyboard;
    private XT9Keyboard mEmoticonsShiftedKeyboard;

    /**
     * Last values given to setKeyboardMode, kept so the shift and toggle methods can rebuild the
     * alphabet keyboard without new arguments.
     */
    private int mMode;
    private int mImeOptions;

    private InputMethods.Layout mKeyboardLayout;
    private InputMethods.Language mCurrentInputLanguage;
    private boolean mHasOneLanguageMode = false;

    IME mContext;
    InputView mInputView;

    KoreanKeyboardSwitcher(IME context) {
        mContext = context;
    }

    void setInputView(InputView in) {
        mInputView = in;
    }

    /**
     * Builds nothing itself: when the display width changes, it drops every cached keyboard, and
     * the lazy-creation code elsewhere builds fresh ones on next use.
     */
    void makeKeyboards() {
        if (mKoreanKeyboardTable != null) {
            int displayWidth = mContext.getMaxWidth();
            // The same width as the last rebuild means the existing keyboards still fit, so the
            // cache is kept.
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        if(mKoreanKeyboardTable == null) {
            mKoreanKeyboardTable = new HashMap<String, XT9Keyboard>();
        }
        mPhoneKeyboard = null;
        mPhoneSymbolsKeyboard = null;
        mSymbolsKeyboard = null;
        mSymbolsShiftedKeyboard = null;
        mEmoticonsKeyboard = null;
        mEmoticonsShiftedKeyboard = null;
        mKoreanKeyboardTable.clear();
    }

    /**
     * Any non-zero shift state selects the shifted resource, so a change in shift state is what
     * makes setKeyboardMode move to a different cached keyboard. mKeyboardLayout and
     * mCurrentInputLanguage must be set first, which setKeyboardMode does before calling.
     */
    private XT9Keyboard createKoreanKeyboardLayout(int mode, int shiftState) {
        int layoutResId = 0;
        if(shiftState == 0) {
            layoutResId = mKeyboardLayout.mLayoutResID;
        } else {
            layoutResId = mKeyboardLayout.mLayoutShiftResID;
        }
        String modeName =
            mCurrentInputLanguage.getCurrentInputMode().mInputMode;
        String keyboardLayOutName = composeUniqueKeyboardLayoutName(
            mKeyboardLayout.mLayoutId, layoutResId, mode, modeName);
        XT9Keyboard xt9KeyboardLayout = mKoreanKeyboardTable.get(keyboardLayOutName);
        if (xt9KeyboardLayout == null) {
            xt9KeyboardLayout = new XT9Keyboard(mContext, layoutResId, mode);
            mKoreanKeyboardTable.put(keyboardLayOutName, xt9KeyboardLayout);
        }
        // Also runs on cache hits, so a reused keyboard gets shift lock enabled each time it is
        // returned.
        xt9KeyboardLayout.enableShiftLock();
        return xt9KeyboardLayout;
    }

    /**
     * The parameter names do not match the caller's order: the second value is the layout resource
     * and the third is the keyboard mode. Each int is hex-formatted; for example, 1, 26, 255 and
     * "x" give "0x01.0x1a.0xff.x", because the first value always gets a "0x0" prefix.
     */
    private String composeUniqueKeyboardLayoutName( int keyboardLayoutId,
        int keyboardModeId,
        int xmlKeyboardLayoutResId,
        String inputMode ) {
        String name = "0x0" + Integer.toHexString(keyboardLayoutId) +
            ".0x" + Integer.toHexString(keyboardModeId) + ".0x" +
            Integer.toHexString(xmlKeyboardLayoutResId) + "." + inputMode;
        return name;
    }

    /**
     * Acts only on a real change. After the new state is set on the current keyboard,
     * setKeyboardMode reads it back and moves to the shifted or unshifted layout. The current
     * keyboard must be a non-null XT9Keyboard for the cast and call to succeed.
     */
    public void setShiftState( int shiftState ) {
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        int currentShiftState = currentKeyboard.getCurrentShiftState();
        if(currentShiftState != shiftState) {
            currentKeyboard.setShiftState(shiftState);
            setKeyboardMode(mMode, mImeOptions, mCurrentInputLanguage);
        }
    }

    public int getCurrentShiftState() {
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        return currentKeyboard.getCurrentShiftState();

    }

    /**
     * Emoticon pages and the plain phone pad are not counted as symbol keyboards.
     */
    public boolean isSymbolKeyboard() {
        KeyboardEx currentKeyboard = mInputView.getKeyboard();
        return (currentKeyboard == mSymbolsKeyboard || currentKeyboard == mSymbolsShiftedKeyboard
            || currentKeyboard == mPhoneSymbolsKeyboard);
    }

    public boolean isAmbigousInput() {
        // Input-mode names are compared case-sensitively; a layout id other than 2304 together
        // with the "pinyin" or "bpmf" mode returns true.
        if (mKeyboardLayout.mLayoutId != Settings.QWERTY_KEYBOARD_LAYOUT &&
            (mCurrentInputLanguage.getCurrentInputMode().mInputMode.compareTo(
            "pinyin") == 0 ||
            mCurrentInputLanguage.getCurrentInputMode().mInputMode.compareTo(
            "bpmf") == 0 )) {
            return true;
        }
        return false;
    }

    public boolean isKeypadInput() {
        // Every layout id except 2304 counts as keypad input, whatever the input mode.
        if (mKeyboardLayout.mLayoutId != Settings.QWERTY_KEYBOARD_LAYOUT) {
            return true;
        }
        return false;
    }

    public boolean isAlphabetMode() {
        KeyboardEx currentKeyboard = mInputView.getKeyboard();
        // Any keyboard that is not one of the six cached special pages counts as alphabet,
        // including one shown before those pages exist.
        return currentKeyboard != mPhoneKeyboard && currentKeyboard != mPhoneSymbolsKeyboard &&
            currentKeyboard != mSymbolsKeyboard && currentKeyboard != mSymbolsShiftedKeyboard &&
            currentKeyboard != mEmoticonsKeyboard && currentKeyboard != mEmoticonsShiftedKeyboard;
    }

    /**
     * Every other path back to the alphabet keyboard ends here with the stored mode, options and
     * language.
     */
    void setKeyboardMode( int mode, int imeOptions, InputMethods.Language language ) {
        mCurrentInputLanguage = language;
        mMode = mode;
        mImeOptions = imeOptions;
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        // Re-enabled on every call, so leaving phone mode, which turns preview off below, restores
        // it.
        mInputView.setPreviewEnabled(true);

        // Carries the shift state across the switch; with no keyboard shown yet, it starts
        // unshifted at 0.
        int currentShiftState = 0;
        if(currentKeyboard != null) {
            currentShiftState = currentKeyboard.getCurrentShiftState();
        }
        // True when zero or one language modes are enabled, which selects the one-language layout
        // variants.
        mHasOneLanguageMode = mContext.countEnabledLanguageMode()<=1;
        mKeyboardLayout = mCurrentInputLanguage.getCurrentInputMode().getCurrentLayout();
        switch (mode) {
        case MODE_PHONE:
            if (mPhoneKeyboard == null) {
                mPhoneKeyboard = new XT9Keyboard(mContext, R.xml.kbd_phone);
            }
            mInputView.setPhoneKeyboard(mPhoneKeyboard);
            // The phone symbol pad is built here too, because the toggles swap to it by reference
            // once the phone pad is showing.
            if (mPhoneSymbolsKeyboard == null) {
                mPhoneSymbolsKeyboard =
                    new XT9Keyboard(mContext, R.xml.kbd_phone_symbols);
            }
            currentKeyboard = mPhoneKeyboard;
            mInputView.setPreviewEnabled(false);
            break;
        case MODE_IM:
            currentKeyboard = createKoreanKeyboardLayout(mHasOneLanguageMode?
                KEYBOARDMODE_IM_WITH_ONELANGUAGE:KEYBOARDMODE_IM, currentShiftState);
            break;
        case MODE_EMOTICONS:
            if(mEmoticonsKeyboard == null) {
                mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons );
            }
            // Both emoticon pages are made so toggleAltSymbolPage can flip to the shifted one; the
            // unshifted page is shown first.
            if(mEmoticonsShiftedKeyboard == null) {
                mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift );
            }
            currentKeyboard = mEmoticonsKeyboard;
            break;
        // Symbols mode also lands here, so it starts on the alphabet layout; the symbol pages are
        // reached only through the toggles.
        default:
            currentKeyboard = createKoreanKeyboardLayout(mHasOneLanguageMode?
                KEYBOARDMODE_NORAML_WITH_ONELANGUAGE:KEYBOARDMODE_NORMAL, currentShiftState);
            break;
        }

        mInputView.setKeyboard(currentKeyboard);
        // Applied after setKeyboard, so the emoticon and phone pads also receive the carried
        // state. The final true passed to setImeOptions differs from the false used on every
        // toggle path.
        currentKeyboard.setShiftState(currentShiftState);
        currentKeyboard.setImeOptions(mContext.getResources(), mMode, imeOptions, true);
    }

    /**
     * On alphabet keyboards the toggle goes through setKeyboardMode so that the layout for the new
     * state is loaded; on any other page it flips between paired pages instead.
     */
    public void toggleShiftState() {
        if (isAlphabetMode()) {
            XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();

            currentKeyboard.toggleShiftState();
            setKeyboardMode(mMode, mImeOptions, mCurrentInputLanguage);

        } else {
            toggleAltSymbolPage();
        }
    }

    /**
     * Swaps within a page pair: symbols with shifted symbols, and emoticons with shifted
     * emoticons. Both tests use the keyboard captured at entry, so a call swaps one pair or none,
     * and the phone pads match neither test and stay as they are.
     */
    void toggleAltSymbolPage() {
        KeyboardEx currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard == mSymbolsKeyboard) {
            // The page being left and the page being shown get the same shifted flag, which keeps
            // the pair consistent.
            mSymbolsKeyboard.setShifted(true);
            mInputView.setKeyboard(mSymbolsShiftedKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
            mSymbolsShiftedKeyboard.setImeOptions(mContext.getResources(), mMode,
                                                  mImeOptions, false);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mInputView.setKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
            mSymbolsKeyboard.setImeOptions(mContext.getResources(), mMode,
                                           mImeOptions, false);
        }

        if (currentKeyboard == mEmoticonsKeyboard ) {
            mEmoticonsKeyboard.setShifted(true);
            mInputView.setKeyboard( mEmoticonsShiftedKeyboard );
            mEmoticonsShiftedKeyboard.setShifted(true);
            mEmoticonsShiftedKeyboard.setImeOptions( mContext.getResources(), mMode, mImeOptions, false );
        } else if( currentKeyboard == mEmoticonsShiftedKeyboard ) {
            mEmoticonsShiftedKeyboard.setShifted(false);
            mInputView.setKeyboard( mEmoticonsKeyboard );
            mEmoticonsKeyboard.setShifted(false);
            mEmoticonsKeyboard.setImeOptions( mContext.getResources(), mMode, mImeOptions, false );
        }

        // Outside alpha input modes, the mode-change key is relabelled with the Korean back-key
        // string and the view is redrawn so the new label appears.
        if(!mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
            XT9Keyboard currentAlphaKeyboard = (XT9Keyboard)mInputView.getKeyboard();
            if(currentAlphaKeyboard != null) {
                currentAlphaKeyboard.setModeChangeKey(mContext.getResources().getString(R.string.back_key_korean));
                mInputView.invalidate();
            }
        }

    }

    /**
     * Creates both symbol pages and both emoticon pages up front because the branches below
     * compare the current keyboard against them. Symbol or emoticon pages return to the alphabet
     * layout through setKeyboardMode, the phone pad and phone symbol pad swap with each other, and
     * any other keyboard opens the unshifted symbol page.
     */
    void toggleSymbols() {
        KeyboardEx currentKeyboard = mInputView.getKeyboard();
        if (mSymbolsKeyboard == null) {
            mSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols);
        }
        if (mSymbolsShiftedKeyboard == null) {
            mSymbolsShiftedKeyboard = new XT9Keyboard(mContext,
                R.xml.kbd_symbols_shift );
        }

        if( mEmoticonsKeyboard == null ) {
            mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons );
        }
        if( mEmoticonsShiftedKeyboard == null ) {
            mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift );
        }

        if (currentKeyboard == mSymbolsKeyboard ||
            currentKeyboard == mSymbolsShiftedKeyboard) {
            setKeyboardMode(mMode, mImeOptions, mCurrentInputLanguage);
            return;
        } else if (currentKeyboard == mPhoneKeyboard) {
            currentKeyboard = mPhoneSymbolsKeyboard;
            mPhoneSymbolsKeyboard
                .setImeOptions(mContext.getResources(), mMode, mImeOptions,
                    false);
        } else if (currentKeyboard == mPhoneSymbolsKeyboard) {
            currentKeyboard = mPhoneKeyboard;
            mPhoneKeyboard
                .setImeOptions(mContext.getResources(), mMode, mImeOptions,
                    false);
        } else if( currentKeyboard == mEmoticonsKeyboard ||
            currentKeyboard == mEmoticonsShiftedKeyboard ) {
               setKeyboardMode(mMode, mImeOptions, mCurrentInputLanguage);
               return;
        } else {
            currentKeyboard = mSymbolsKeyboard;
            mSymbolsKeyboard
                .setImeOptions(mContext.getResources(), mMode, mImeOptions,
                    false);
        }

        mInputView.setKeyboard(currentKeyboard);
        // Set on the symbol page even when a phone pad was just shown. Outside alpha input modes,
        // the label is then replaced below with the Korean back-key string on whichever keyboard
        // is showing.
        mSymbolsKeyboard.setModeChangeKey(mContext.getPreviousInputModeChar());
        if (currentKeyboard == mSymbolsKeyboard) {
            currentKeyboard.setShifted(false);
        }

        if(!mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
            XT9Keyboard currentAlphaKeyboard = (XT9Keyboard)mInputView.getKeyboard();
            if(currentAlphaKeyboard != null) {
                currentAlphaKeyboard.setModeChangeKey(mContext
                    .getResources().getString(R.string.back_key_korean));
                mInputView.invalidate();
            }
        }
    }

    /**
     * Uses the same capture-and-restore pattern as changeKeyboardMode, but through
     * toggleSymbolsFromEmotions, which moves only off emoticon and phone pages and leaves an
     * alphabet keyboard in place.
     */
    public void changeKeyboardSymbolsMode() {
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        int currentShiftState = currentKeyboard.getCurrentShiftState();
        toggleSymbolsFromEmotions();
        if(isAlphabetMode()) {
            ((XT9Keyboard)mInputView.getKeyboard()).setShiftState(currentShiftState);
        }
    }

    /**
     * The shift state is captured first because a return to the alphabet layout goes through
     * setKeyboardMode, which copies the shift state of the page being left. Reapplying the
     * captured value keeps the alphabet keyboard's own state.
     */
    public void changeKeyboardMode()  {
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        int currentShiftState = currentKeyboard.getCurrentShiftState();
        toggleSymbols();
        if(isAlphabetMode()) {
            ((XT9Keyboard)mInputView.getKeyboard()).setShiftState(currentShiftState);
        }
    }

    /**
     * Emoticon counterpart of changeKeyboardMode, restoring the captured shift state when the
     * result is an alphabet keyboard.
     */
    public void changeKeyboardEmoticonsMode()  {
        XT9Keyboard currentKeyboard = (XT9Keyboard)mInputView.getKeyboard();
        int currentShiftState = currentKeyboard.getCurrentShiftState();
        toggleEmoticons();
        if(isAlphabetMode()) {
            ((XT9Keyboard)mInputView.getKeyboard()).setShiftState(currentShiftState);
        }
  }

  /**
   * Emoticon pages return to the alphabet layout, the phone pads swap with each other, and any
   * other keyboard, symbol pages included, opens the unshifted emoticon page. The shift state of
   * the keyboard left behind is copied onto the target before the target is shown.
   */
  private void toggleEmoticons() {
        KeyboardEx currentKeyboard = mInputView.getKeyboard();
        int currentShiftState = 0;
        if(currentKeyboard != null) {
            currentShiftState = ((XT9Keyboard)currentKeyboard).getCurrentShiftState();
        }
        if (mEmoticonsKeyboard == null) {
            mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
        }
        if (mEmoticonsShiftedKeyboard == null) {
            mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext,
                R.xml.kbd_emoticons_shift );
        }
        if( currentKeyboard == mEmoticonsKeyboard ||
            currentKeyboard == mEmoticonsShiftedKeyboard ) {
               setKeyboardMode(mMode, mImeOptions, mCurrentInputLanguage);
               return;
        } else if (currentKeyboard == mPhoneKeyboard) {
            currentKeyboard = mPhoneSymbolsKeyboard;
            mPhoneSymbolsKeyboard
                .setImeOptions(mContext.getResources(), mMode, mImeOptions,
                    false);
        } else if (currentKeyboard == mPhoneSymbolsKeyboard) {
            currentKeyboard = mPhoneKeyboard;
            mPhoneKeyboard
                .setImeOptions(mContext.getResources(), mMode, mImeOptions,
                    false);
        } else {
            currentKeyboard = mEmoticonsKeyboard;
            mEmoticonsKeyboard.setImeOptions( mContext.getResources(), mMode, mImeOptions, false );
        }
        ((XT9Keyboard)currentKeyboard).setShiftState(currentShiftState);
        mInputView.setKeyboard(currentKeyboard);
        if(!mCurrentInputLanguage.getCurrentInputMode().isAlphaInputMode()) {
            XT9Keyboard currentAlphaKeyboard = (XT9Keyboard)mInputView.getKeyboard();
            if(currentAlphaKeyboard != null) {
                currentAlphaKeyboard.setModeChangeKey(mContext
                    .getResources().getString(R.string.back_key_korean));
                mInputView.invalidate();
            }
        }
    }

  /**
   * Moves from either emoticon page to the unshifted symbol page and swaps the phone pads. For any
   * other keyboard, symbol pages included, no branch matches, and the same keyboard is set again
   * with its own shift state. Unlike the other toggles, it leaves the mode-change key label
   * unchanged.
   */
  private void toggleSymbolsFromEmotions() {
      KeyboardEx currentKeyboard = mInputView.getKeyboard();
      int currentShiftState = 0;
      if(currentKeyboard != null) {
          currentShiftState = ((XT9Keyboard)currentKeyboard).getCurrentShiftState();
      }
      if(mSymbolsKeyboard == null) {
          mSymbolsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols);
      }
      if(mSymbolsShiftedKeyboard == null) {
          mSymbolsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_symbols_shift);
      }
      if( mEmoticonsKeyboard == null ) {
          mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons );
      }
      if( mEmoticonsShiftedKeyboard == null ) {
          mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift );
      }

      if( currentKeyboard == mEmoticonsKeyboard ||
          currentKeyboard == mEmoticonsShiftedKeyboard ) {
          currentKeyboard = mSymbolsKeyboard;
      } else if (currentKeyboard == mPhoneKeyboard) {
          currentKeyboard = mPhoneSymbolsKeyboard;
          mPhoneSymbolsKeyboard.setImeOptions(mContext.getResources(),
              mMode, mImeOptions, false);
      } else if (currentKeyboard == mPhoneSymbolsKeyboard) {
          currentKeyboard = mPhoneKeyboard;
          mPhoneKeyboard.setImeOptions(mContext.getResources(), mMode,
              mImeOptions, false);
      }

      ((XT9Keyboard)currentKeyboard).setShiftState(currentShiftState);
      mInputView.setKeyboard(currentKeyboard);

    }
}
