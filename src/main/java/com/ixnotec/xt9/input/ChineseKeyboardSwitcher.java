/*
 * Chooses and caches the keyboard shown by the Chinese input view. setKeyboardMode records the
 * mode, IME options and input language. It then either builds the fixed symbols, emoticons or
 * phone keyboards on first use, or fetches a layout keyboard from a map keyed by layout, variation
 * and input mode, and hands the result to the InputView. The toggle methods compare the view's
 * current keyboard by identity against the held keyboards to swap pages, and call setKeyboardMode
 * to return to the stored mode. makeKeyboards drops every held keyboard so later calls rebuild
 * them, and setInputView must run before any method that reads the view.
 */
package com.ixnotec.xt9.input;

import java.util.HashMap;
import java.util.Map;

/**
 * Chinese keyboard manager.
 * <p>
 * Keyboard modes are: 
 * <ul> 
 * <li>text
 * <li>Symbols
 * <li>Emoticons
 * <li>phone.
 * </ul>
 * Keyboard mode variations are: normal, im, url and email.
 */
public class ChineseKeyboardSwitcher {

    /**
     * Mode ID definition - Symbols keyboard.
     */
    public static final int MODE_SYMBOLS = 2;
    /**
     * Mode ID definition - Phone keyboard.
     */
    public static final int MODE_PHONE = 3;
    /**
     * Mode ID definition - URL keyboard.
     */
    public static final int MODE_URL = 4;

    /**
     * Mode ID definition - Email keyboard.
     */
    public static final int MODE_EMAIL = 5;
    
    /**
     * Mode ID definition - IM keyboard.
     */
    public static final int MODE_IM = 6;

    /**
     * Variation ID definition - Normal keyboard mode.
     */
    public static final int KEYBOARDMODE_NORMAL = R.id.mode_normal;
    /**
     * Variation ID definition - URL keyboard mode.
     */
    public static final int KEYBOARDMODE_URL = R.id.mode_url;
    /**
     * Variation ID definition - Email keyboard mode.
     */
    public static final int KEYBOARDMODE_EMAIL = R.id.mode_email;
    /**
     * Variation ID definition - IM keyboard mode.
     */
    public static final int KEYBOARDMODE_IM = R.id.mode_im;
    
    /**
     * Variation ids used instead of KEYBOARDMODE_IM and KEYBOARDMODE_NORMAL when exactly one
     * language mode is enabled; setKeyboardMode picks between each pair using mHasOneLanguageMode.
     */
    public static final int KEYBOARDMODE_IM_WITH_ONELANGUAGE = R.id.mode_im_with_onelanguage;
    public static final int KEYBOARDMODE_NORAML_WITH_ONELANGUAGE = R.id.mode_normal_with_onelanguage;
    
    /**
     * Mode ID definition - Emoticons keyboard.
     */
    public static final int MODE_EMOTICONS = 7;
    
    /**
     * Basic keyboard mode.
     */
    public static final int MODE_TEXT = 1;

    /**
     * Reference to IME class.
     */
    IME mContext;
    
    /**
     * Reference to the current instance of InputView class.
     */
    InputView mInputView;

    /**
     * Current keyboard mode definition. One of the MODE_XXX values.
     */
    private int mMode;

    /**
     * Current keyboard layout of the input mode.
     */
    private InputMethods.Layout mKeyboardLayout;
 


    /**
     * Language passed to the last setKeyboardMode call; its current input mode supplies the layout
     * and the input-mode part of cache keys, and the toggles pass it back into setKeyboardMode.
     */
    private InputMethods.Language mCurrentInputLanguage;

    /**
     * Keyboard mode - options. For example:
     * the field: Email in IME Options or Sms in IME Options
     */
    private int mImeOptions;
    
    /**
     * Display width the keyboards were last made for.
     */
    private int mLastDisplayWidth;
    
    /**
     * Hashtable containing multiple layouts of the same ambiguous language
     */
    private Map<String, XT9Keyboard> mChineseKeyboardTable;
    
    /**
     * Current Keyboard on phone mode
     */
    private XT9Keyboard mPhoneKeyboard;
    
    /**
     * Current Keyboard on Symbol mode
     */
    private XT9Keyboard mSymbolsKeyboard;
    
    
    /**
     * Current Keyboard on Symbol-shifted mode
     */
    private XT9Keyboard mSymbolsShiftedKeyboard;
    
    /**
     * Current Keyboard on Emoticons mode
     */
    private XT9Keyboard mEmoticonsKeyboard;

    /**
     * Current Keyboard on - Emoticons-shifted mode
     */
    private XT9Keyboard mEmoticonsShiftedKeyboard;
    
    

    /**
     * Current Keyboard on Phone-Symbols mode
     */
    private XT9Keyboard mPhoneSymbolsKeyboard;
    
    /**
     * Is single language or multiple language enabled
     */
    private boolean mHasOneLanguageMode = false;

    /**
     * Constructor 
     * @param context IME class instance
     */
    ChineseKeyboardSwitcher(IME context) {
    	// Only the IME is stored; no keyboard is built here, and the view, layout and language
    	// stay null until setInputView and setKeyboardMode run.
    	this.mContext = context;
    }

    /**
     * Sets the current instance of InputView class the keyboard needs. 
     * @param inputView
     */
    void setInputView(InputView inputView) {
    	// Every keyboard query and switch in this class goes through this view, so it has to be
    	// set before setKeyboardMode or any toggle is called.
    	this.mInputView = inputView;
    }

    /**
     * Resets the held keyboards so they are made again on demand.
     * <p>
     * Nothing is reset if the display width has not changed since the last call.
     */
    void makeKeyboards() {
        // The width check applies only once the table exists; on the first call the table is
        // created without recording the width, so mLastDisplayWidth stays 0 and the next call with
        // a nonzero width clears everything again.
        if (mChineseKeyboardTable != null) {
            int displayWidth = this.mContext.getMaxWidth();
            if (displayWidth == this.mLastDisplayWidth) {
                return;
            }
            // Recording the width here makes a repeat call with the same width, say 480 then 480,
            // return early and keep all cached keyboards.
            this.mLastDisplayWidth = displayWidth;
        }
         
        // Clear current internal keyboards
        if( this.mChineseKeyboardTable == null ) {
            this.mChineseKeyboardTable = new HashMap<String, XT9Keyboard>();
        }
        // Nulling the fixed keyboards and clearing the map only drops references; each keyboard is
        // rebuilt lazily the next time setKeyboardMode or a toggle needs it.
        this.mPhoneKeyboard        = null;
        this.mPhoneSymbolsKeyboard = null;
        this.mSymbolsKeyboard      = null;
        this.mSymbolsShiftedKeyboard = null;
        this.mEmoticonsKeyboard      = null;
        this.mEmoticonsShiftedKeyboard = null;
        this.mChineseKeyboardTable.clear();
    
    }
    
    /**
     * Returns the keyboard for the current layout and input mode, creating and caching it if needed.
     * 
     * @param modeId id of the layout variation
     * @return XT9Keyboard having requested layout
     */
    private XT9Keyboard createChineseKeyboardLayout(int modeId){
        // The key combines the active layout's id and resource id, the variation id and the input
        // mode name, so pinyin and bpmf on one layout give two separate cached keyboards. The map
        // must already exist, which makeKeyboards ensures.
        String mode = this.mCurrentInputLanguage.getCurrentInputMode().mInputMode; 
        String keyboardName = composeUniqueKeyboardLayoutName(this.mKeyboardLayout.mLayoutId, this.mKeyboardLayout.mLayoutResID, modeId, mode);
        XT9Keyboard keyboard = this.mChineseKeyboardTable.get(keyboardName);
        if (null == keyboard) {
            // A miss builds the keyboard from the layout's XML resource with the variation id and
            // stores it, so later calls with the same key return the same instance; the identity
            // comparisons in the toggles rely on that.
            keyboard = new XT9Keyboard(this.mContext, this.mKeyboardLayout.mLayoutResID, modeId);
            this.mChineseKeyboardTable.put(keyboardName, keyboard);
        }
        return keyboard;
        
    }
    
    /**
     * To create a unique keyboardLayoutName for XT9Keyboard
     * @param keyboardLayoutId id of the layout
     * @param keyboardModeId second id part of the name
     * @param xmlKeyboardLayoutResId third id part of the name
     * @param inputMode
     * @return string name of XT9Keyboard as hashtable key
     */
    private String composeUniqueKeyboardLayoutName( int keyboardLayoutId, int keyboardModeId, int xmlKeyboardLayoutResId, String inputMode ) {
        // Each number is written in lowercase hex without padding and the parts are joined with
        // dots, the first part getting an extra leading 0; with the values
        // createChineseKeyboardLayout passes, layout id 2304, resource id 16 and variation 255 in
        // mode "pinyin" give "0x0900.0x10.0xff.pinyin".
        String name = "0x0" + Integer.toHexString( keyboardLayoutId ) + 
                      ".0x" + Integer.toHexString( keyboardModeId ) + 
                      ".0x" + Integer.toHexString( xmlKeyboardLayoutResId ) + 
                      "." + inputMode;
        return name;
    }
    
    /**
     * Method is used to find out if default symbols keyboard is currently on.
     * @return boolean  <code>true</code> if symbols keyboard is on, <code>false</code> - otherwise.
     */
    public boolean isSymbolKeyboard() {
        // Matches by reference against the five page keyboards, so pages not yet built do not
        // match a shown keyboard, and the text layout and phone keyboards give false.
        KeyboardEx current = this.mInputView.getKeyboard();
        return (current == this.mSymbolsKeyboard)         ||
               (current == this.mSymbolsShiftedKeyboard)  ||
               (current == this.mEmoticonsKeyboard)       ||
               (current == this.mEmoticonsShiftedKeyboard)||
               (current == this.mPhoneSymbolsKeyboard);
    }
    
    /**
     * Method is used to find out if it's keypad input
     * @return boolean <code>true</code> if if it's keypad input, <code>false</code> - otherwise.
     */
    public boolean isKeypadInput() {
        // layout id 2304 is the only non-keypad layout
        return this.mKeyboardLayout.mLayoutId != Settings.QWERTY_KEYBOARD_LAYOUT;
    }

    /**
     * Method is used to find out the input layout is needed ambiguous.
     * @return boolean <code>true</code> if layout need ambiguous, <code>false</code> - otherwise.
     */
    public boolean isAmbigousInput() {
        // True only when the layout id is not 2304 and the input mode name is exactly "pinyin" or
        // "bpmf"; compareTo returning 0 is a case-sensitive equality test, so "Pinyin" gives
        // false.
        return this.mKeyboardLayout.mLayoutId != Settings.QWERTY_KEYBOARD_LAYOUT && 
                (this.mCurrentInputLanguage.getCurrentInputMode().mInputMode.compareTo("pinyin") == 0 || 
                        this.mCurrentInputLanguage.getCurrentInputMode().mInputMode.compareTo("bpmf") == 0);
    }
    
    /**
     * Sets default keyboard mode: type (url, email) and modifiers.
     * 
     * @param mode - keyboard type definition.
     * @param imeOptions - options modifying keyboard layout of text modes.
     * @param inputLanguage - current input language.
     */
    void setKeyboardMode(int mode, int imeOptions, InputMethods.Language inputLanguage) {
        // State is stored first because the toggles later replay it through setKeyboardMode with
        // these same values.
        this.mCurrentInputLanguage = inputLanguage;
        mMode = mode;
        this.mImeOptions = imeOptions;

        XT9Keyboard currentKeyboard = (XT9Keyboard) this.mInputView.getKeyboard();
        // Key preview is switched on for every mode here and switched back off only in the phone
        // branch below.
        this.mInputView.setPreviewEnabled(true);
        this.mKeyboardLayout = mCurrentInputLanguage.getCurrentInputMode().getCurrentLayout();
        // Exact equality: with two or more enabled language modes the standard variation ids are
        // used.
        this.mHasOneLanguageMode = mContext.countEnabledLanguageMode() == 1; 
        XT9Keyboard newKeyboard;
        
        switch (mode) {
            case MODE_SYMBOLS:
                // The shifted page is built alongside the base page so toggleAltSymbolPage can
                // flip to it.
                if( this.mSymbolsKeyboard == null) {
                    this.mSymbolsKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols_chinese);
                }
                if( this.mSymbolsShiftedKeyboard == null ) {
                    this.mSymbolsShiftedKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols_shift_chinese);
                }
                newKeyboard = this.mSymbolsKeyboard;
                break;
            case MODE_PHONE:
                if (this.mPhoneKeyboard == null) {
                    this.mPhoneKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_phone);
                }
                // The phone keyboard is handed to the view separately as well as being set as the
                // shown keyboard further down; its symbols page is built now so toggleSymbols can
                // swap to it.
                this.mInputView.setPhoneKeyboard(mPhoneKeyboard);

                if(this.mPhoneSymbolsKeyboard == null) {
                    this.mPhoneSymbolsKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_phone_symbols);
                }
                newKeyboard = this.mPhoneKeyboard;
                this.mInputView.setPreviewEnabled(false);
                break;
            case MODE_EMOTICONS:
                if( this.mEmoticonsKeyboard == null) {
                    this.mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_chinese);
                }
                if( this.mEmoticonsShiftedKeyboard == null) {
                    this.mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift_chinese);
                }
                newKeyboard = this.mEmoticonsKeyboard;
                break;
            case MODE_IM:
                // MODE_IM and MODE_TEXT, and any unknown mode id through the default label, go to
                // the cached layout keyboard for the current language's layout; only the variation
                // id differs.
                newKeyboard = createChineseKeyboardLayout(mHasOneLanguageMode ? KEYBOARDMODE_IM_WITH_ONELANGUAGE : KEYBOARDMODE_IM);
                break;
            case MODE_TEXT:
            default:
                newKeyboard = createChineseKeyboardLayout(mHasOneLanguageMode ? KEYBOARDMODE_NORAML_WITH_ONELANGUAGE : KEYBOARDMODE_NORMAL);
        }
        
        // Update the current options of a made keyboard.
        newKeyboard.setShifted(false);
        // Shift is cleared before the keyboard is shown, and IME options are applied after it is
        // set, with a final argument of true where every toggle passes false.
        this.mInputView.setKeyboard(newKeyboard);
        newKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, imeOptions, true);

    }
    
    /**
     * Toggles between "alt" and "symbols" keyboards.
     */
    void toggleAltSymbolPage() {
        // Flips between the base and shifted page of the symbols or emoticons set by reference
        // comparison; when any other keyboard is shown none of the branches runs.
        KeyboardEx current = this.mInputView.getKeyboard();
        if (current == this.mSymbolsKeyboard) {
            // The page being left is marked shifted and the new page is shown and marked shifted
            // too, but the final setShifted(false) below then clears shift on the newly shown
            // page, so it ends unshifted.
            this.mSymbolsKeyboard.setShifted(true);
            this.mInputView.setKeyboard(this.mSymbolsShiftedKeyboard);
            this.mSymbolsShiftedKeyboard.setShifted(true);
            this.mSymbolsShiftedKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        } else if (current == this.mSymbolsShiftedKeyboard) {
            this.mSymbolsShiftedKeyboard.setShifted(false);
            this.mInputView.setKeyboard(this.mSymbolsKeyboard);
            this.mSymbolsKeyboard.setShifted(false);
            this.mSymbolsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }else if (current == this.mEmoticonsKeyboard) {
            this.mEmoticonsKeyboard.setShifted(true);
            this.mInputView.setKeyboard(this.mEmoticonsShiftedKeyboard);
            this.mEmoticonsShiftedKeyboard.setShifted(true);
            this.mEmoticonsShiftedKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        } else if (current == this.mEmoticonsShiftedKeyboard) {
            this.mEmoticonsShiftedKeyboard.setShifted(false);
            this.mInputView.setKeyboard(this.mEmoticonsKeyboard);
            this.mEmoticonsKeyboard.setShifted(false);
            this.mEmoticonsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        // Runs on every call, so even when no branch matched, the current keyboard's shift is
        // cleared.
        this.mInputView.getKeyboard().setShifted(false);
    }

    /**
     * Method toggles internal keyboards
     */
    void toggleSymbols() {
        // From a symbols or emoticons page this returns to the stored mode, from a phone keyboard
        // it swaps with the other phone keyboard, and from anything else it shows the base symbols
        // page.
        KeyboardEx current = this.mInputView.getKeyboard();
        
        // All four symbol and emoticon pages are built here so the identity checks below and later
        // toggleAltSymbolPage calls find them set.
        if( this.mSymbolsKeyboard == null) {
            this.mSymbolsKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols_chinese);
        }
        if( this.mSymbolsShiftedKeyboard == null ) {
            this.mSymbolsShiftedKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols_shift_chinese);
        }
        if( this.mEmoticonsKeyboard == null) {
            this.mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_chinese);
        }
        if( this.mEmoticonsShiftedKeyboard == null) {
            this.mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift_chinese);
        }        
        if (   (current == this.mEmoticonsKeyboard)       ||
               (current == this.mEmoticonsShiftedKeyboard)     ) {
            // Replaying setKeyboardMode with the stored mode, options and language rebuilds the
            // view for that mode; with MODE_TEXT stored it brings back the cached layout keyboard
            // rather than a new one.
            setKeyboardMode(this.mMode, this.mImeOptions, this.mCurrentInputLanguage);
            return;
        }
        if (   (current == this.mSymbolsKeyboard)         ||
                (current == this.mSymbolsShiftedKeyboard)    ) { 
            setKeyboardMode(this.mMode, this.mImeOptions, this.mCurrentInputLanguage);
            return;
            
        }       

        // Phone keyboards are only swapped with each other, so a phone keyboard never reaches the
        // Chinese symbols page through this method.
        if (current == this.mPhoneKeyboard) {
            current = this.mPhoneSymbolsKeyboard;
            this.mPhoneSymbolsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        else if (current == this.mPhoneSymbolsKeyboard) {
            current = this.mPhoneKeyboard;
            this.mPhoneKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);

        } else {
            // Any other keyboard, such as a text layout, switches to the base symbols page with
            // the stored options reapplied.
            current = this.mSymbolsKeyboard;
            this.mSymbolsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        this.mInputView.setKeyboard(current);
        // The base symbols page is unshifted here and again by the final call, so it opens on its
        // first page.
        if (current == this.mSymbolsKeyboard) {
            current.setShifted(false);
        }
        this.mInputView.getKeyboard().setShifted(false);
    }
    
    /**
     * Method toggles internal keyboards
     */
    public void toggleEmoticons() {
        // Mirrors toggleSymbols for emoticons: leaving an emoticons page replays the stored mode,
        // phone keyboards swap with each other, and anything else, including a symbols page, shows
        // the base emoticons page.
        KeyboardEx current = this.mInputView.getKeyboard();
        // Only the emoticon pages are built here; the phone branches below use the phone keyboards
        // that setKeyboardMode built in phone mode.
        if( this.mEmoticonsKeyboard == null) {
            this.mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_chinese);
        }
        
        if( this.mEmoticonsShiftedKeyboard == null) {
            this.mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift_chinese);
        }
        
        if (   (current == this.mEmoticonsKeyboard)       ||
                (current == this.mEmoticonsShiftedKeyboard)     ) {
            setKeyboardMode(mMode, this.mImeOptions, this.mCurrentInputLanguage);
            return;
        }

        if (current == this.mPhoneKeyboard) {
            current = this.mPhoneSymbolsKeyboard;
            this.mPhoneSymbolsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        else if (current == this.mPhoneSymbolsKeyboard) {
            current = this.mPhoneKeyboard;
            this.mPhoneKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        } else {
            current = this.mEmoticonsKeyboard;
            this.mEmoticonsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        this.mInputView.setKeyboard(current);
        if (current == this.mEmoticonsKeyboard) {
            current.setShifted(false);
        }
        this.mInputView.getKeyboard().setShifted(false);
    }
    
    /**
     * Same as above, but we do not set the symbols keyboard to unshifted.
     * The shift state of the current keyboard is carried over to the keyboard switched to.
     */
    public void toggleSymbolsFromEmotions() {
        // Unlike the other toggles this keeps the shift state: it is read from the shown keyboard,
        // using 0 when none is shown, and applied to the keyboard switched to.
        KeyboardEx current = this.mInputView.getKeyboard();
        int currentShiftState = 0;
        if (current != null) currentShiftState = ((XT9Keyboard)current).getCurrentShiftState();

        // Any still-unset page is built from kbd_symbols, kbd_symbols_shift, kbd_emoticons or
        // kbd_emoticons_shift rather than the _chinese resources the other methods use; pages
        // already built are kept.
        if(this.mSymbolsKeyboard == null) {
            this.mSymbolsKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols);
        }
        if(this.mSymbolsShiftedKeyboard == null) {
            this.mSymbolsShiftedKeyboard = new XT9Keyboard(this.mContext, R.xml.kbd_symbols_shift);
        }
        if( this.mEmoticonsKeyboard == null) {
            this.mEmoticonsKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons);
        }
        
        if( this.mEmoticonsShiftedKeyboard == null) {
            this.mEmoticonsShiftedKeyboard = new XT9Keyboard(mContext, R.xml.kbd_emoticons_shift);
        }
        // From either emoticons page it moves to the base symbols page and phone keyboards swap
        // with each other; from any other keyboard current is left as it is, so that keyboard is
        // set again with its own shift state.
        if ( (current == this.mEmoticonsKeyboard) || (current == this.mEmoticonsShiftedKeyboard)) {
            current = this.mSymbolsKeyboard;
        }
        else if (current == this.mPhoneKeyboard) {
            current = this.mPhoneSymbolsKeyboard;
            this.mPhoneSymbolsKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        else if (current == this.mPhoneSymbolsKeyboard) {
            current = this.mPhoneKeyboard;
            this.mPhoneKeyboard.setImeOptions(this.mContext.getResources(), this.mMode, this.mImeOptions, false);
        }
        
        ((XT9Keyboard) current).setShiftState(currentShiftState);
        // The shift state is applied before the keyboard is handed to the view; setKeyboard is
        // called even when the keyboard did not change, and no IME options are reapplied on the
        // path to the symbols page.
        this.mInputView.setKeyboard(current);
        
    }    
}
