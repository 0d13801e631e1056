/*
 * Builds a soft keyboard from an XML layout and keeps direct references to the keys whose look
 * changes at runtime: enter, space, shift, dictionary, mode-change, pre-input-mode,
 * language-cycling and the XT9 key. createKeyFromXml records these references while the layout is
 * parsed. After that, the update and set methods change each key's label, icon, text, popup or
 * code in place and usually return the key. The shift and XT9 states are kept in fields. This lets
 * toggleShiftState and enabledXT9Key work from the current state, and isShifted reports the shift
 * state whenever a shift key is known. The nested key class adds an optional shift-lock release
 * toggle and moves the touch area of some keys.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;

/**
 * Keyboard built from an xml layout, with XT9-specific keys.
 */
public class XT9Keyboard extends KeyboardEx {
	
	/**
	 * Shift cycle values held in mShiftState. toggleShiftState moves OFF to ON, ON to LOCKED (only
	 * when shift lock is enabled on the relevant keys, otherwise back to OFF), and LOCKED to OFF.
	 */
	public final static int SHIFT_OFF = 0;
	public final static int SHIFT_ON = 1;
	public final static int SHIFT_LOCKED = 2;
		
	//possible XT9Key's states
	public static final int XT9KEY_STATE_DISABLED = -1;
	/**
	 * Any value other than OFF, ON or MT_TIMEOUT passed to setXT9KeyState is treated as DISABLED.
	 */
	public static final int XT9KEY_STATE_OFF = 0;
	public static final int XT9KEY_STATE_ON = 1;
	public static final int XT9KEY_STATE_MT_TIMEOUT = 2;
	
	private Drawable mDictKeyBackgroundImg;
	private Drawable mDictKeyBackgroundImg_dictshowed;
	private Drawable mEnglishSpaceKeyIcon;
	private Drawable mItalianSpaceKeyIcon;
	private Drawable mSpanishSpaceKeyIcon;
    private Drawable mUnShiftIcon;
    private Drawable mUnShiftPreviewIcon;
	private Drawable mShiftedIcon;
	private Drawable mShiftedPreviewIcon;
	private Drawable mShiftLockIcon;
	private Drawable mShiftLockPreviewIcon;
	private Drawable mXT9KeyOnIcon;
	private Drawable mXT9KeyOnPreviewIcon;
	private Drawable mXT9KeyOffIcon;
	private Drawable mXT9KeyOffPreviewIcon;
	private Drawable mXT9KeyDisabledIcon;
	private Drawable mXT9KeyDisabledPreviewIcon;
	private Drawable mXT9KeyTimeoutIcon;
	private Drawable mXT9KeyTimeoutPreviewIcon;
	private Drawable mXT9LanguageCycleIcon;
	private Drawable mXt9LanguagecyclePreviewIcon;
    /**
     * Last state given to setXT9KeyState; enabledXT9Key reapplies it when prediction is on.
     */
    private int mXT9KeyState = XT9KEY_STATE_ON;
	
    private int mDictKeyState= XT9KEY_STATE_OFF;
    
    
	/**
	 * Each reference is the last parsed key with the matching code, or null if the layout has
	 * none. Every method that uses one checks it for null first.
	 */
	private Key mXT9Key;
	private Key mSpaceKey;
	private Key mModeChangeKey;
	private Key mDictKey;
	private Key mEnterKey;
	private Key mShiftKey;  
	private Key mShiftKey2;
	private Key mPreInputModeKey;
	private Key mLanguageCyclingKey;
	/**
	 * Only setShiftState writes this field, and it stores any value it is given, including unknown
	 * ones.
	 */
	private int mShiftState = SHIFT_OFF;
	
	/**
	 * Turns the pre-input-mode key into a text key with the given label and code -30, clearing its
	 * icons and popup so only the label shows.
	 */
	public void setPreModeKey(String tittle){
		if(mPreInputModeKey != null){
    		mPreInputModeKey.popupCharacters = null;
    		mPreInputModeKey.popupResId = 0;
    		mPreInputModeKey.text = null;
    		mPreInputModeKey.icon = null;
    		mPreInputModeKey.iconPreview = null;
    		mPreInputModeKey.codes[0] = -30;
			mPreInputModeKey.label = tittle;
    	}		
	}
	/**
	 * Reverses setPreModeKey: the key shows the unshifted shift icon with no label and sends code
	 * -27, the code that isInside moves the touch area for.
	 */
	public Key updatePreInputModeKey(){
		if(mPreInputModeKey != null){
    		mPreInputModeKey.popupCharacters = null;
    		mPreInputModeKey.popupResId = 0;
    		mPreInputModeKey.text = null;
    		mPreInputModeKey.icon = mUnShiftIcon;
    		mPreInputModeKey.iconPreview = mUnShiftPreviewIcon;
    		mPreInputModeKey.codes[0] = -27;
			mPreInputModeKey.label = null;
    	}	
		return mPreInputModeKey;
	}
	/**
	 * Unlike setPreModeKey, this leaves the key's code unchanged and only swaps the icon for the
	 * label.
	 */
	public void setModeChangeKey(String tittle){
		if(mModeChangeKey != null){
    		mModeChangeKey.popupCharacters = null;
    		mModeChangeKey.popupResId = 0;
    		mModeChangeKey.text = null;
    		mModeChangeKey.icon = null;
    		mModeChangeKey.iconPreview = null;
    		mModeChangeKey.label = tittle;
		}
    }
	
	/**
	 * Delegates with mode id 0, so the icons below are loaded.
	 */
	public XT9Keyboard(Context context, int xmlLayoutResId) {
		this(context, xmlLayoutResId, 0);
	}

	/**
	 * Loads no drawables, so every icon field stays null. Any shift, XT9 or space update on such a
	 * keyboard assigns null icons.
	 */
	public XT9Keyboard(Context context, int layoutTemplateResId, 
            CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}	        
	
    /**
     * Each icon is loaded once here and shared by the update methods, so the XML parse in super
     * has already filled the key references before these loads run.
     */
    public XT9Keyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
        mUnShiftIcon = context.getResources().getDrawable(R.drawable.sym_shift_off);
        mUnShiftPreviewIcon = context.getResources().getDrawable(R.drawable.sym_shift_off);
        mShiftedIcon = context.getResources().getDrawable(R.drawable.sym_shift_on);
        mShiftedPreviewIcon = context.getResources().getDrawable(R.drawable.sym_shift_on);
        mShiftLockIcon = context.getResources().getDrawable(R.drawable.sym_shift_caplock);
        mShiftLockPreviewIcon = context.getResources().getDrawable(R.drawable.sym_shift_caplock);
        // Only the preview drawables get explicit bounds (their intrinsic size); the key icons are
        // assigned without bounds.
        mShiftLockPreviewIcon.setBounds(0, 0,
        		mShiftLockPreviewIcon.getIntrinsicWidth(),
        		mShiftLockPreviewIcon.getIntrinsicHeight());
        mShiftedPreviewIcon.setBounds(0, 0,
        		mShiftedPreviewIcon.getIntrinsicWidth(),
        		mShiftedPreviewIcon.getIntrinsicHeight());
        mUnShiftPreviewIcon.setBounds(0, 0,
        		mUnShiftPreviewIcon.getIntrinsicWidth(),
        		mUnShiftPreviewIcon.getIntrinsicHeight());

    	mXT9KeyOnIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyOffIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyDisabledIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyTimeoutIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyTimeoutPreviewIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyTimeoutPreviewIcon.setBounds(0, 0,
    			mXT9KeyTimeoutPreviewIcon.getIntrinsicWidth(),
    			mXT9KeyTimeoutPreviewIcon.getIntrinsicHeight());
    	mXT9KeyOnPreviewIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyOffPreviewIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
    	mXT9KeyDisabledPreviewIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);    	
    	mXT9KeyOnPreviewIcon.setBounds(0, 0, mXT9KeyOnPreviewIcon.getIntrinsicWidth(), mXT9KeyOnPreviewIcon.getIntrinsicHeight());
    	mXT9KeyOffPreviewIcon.setBounds(0, 0, mXT9KeyOffPreviewIcon.getIntrinsicWidth(), mXT9KeyOffPreviewIcon.getIntrinsicHeight());
    	mXT9KeyDisabledPreviewIcon.setBounds(0, 0, mXT9KeyDisabledPreviewIcon.getIntrinsicWidth(), mXT9KeyDisabledPreviewIcon.getIntrinsicHeight());

    	mXT9LanguageCycleIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
        mXt9LanguagecyclePreviewIcon = context.getResources().getDrawable(R.drawable.sym_language_switch);
        mXt9LanguagecyclePreviewIcon.setBounds(0, 0, mXt9LanguagecyclePreviewIcon.getIntrinsicWidth(), mXt9LanguagecyclePreviewIcon.getIntrinsicHeight());

    	mDictKeyBackgroundImg = context.getResources().getDrawable(R.drawable.btn2);
    	mDictKeyBackgroundImg_dictshowed = context.getResources().getDrawable(R.drawable.keyboard_functionkey_bg);
    	mItalianSpaceKeyIcon = context.getResources().getDrawable(R.drawable.sym_keyboard_space_italian);
    	mSpanishSpaceKeyIcon = context.getResources().getDrawable(R.drawable.sym_keyboard_space_spanish);
    	mEnglishSpaceKeyIcon = context.getResources().getDrawable(R.drawable.sym_keyboard_space_english);
    	
    }

    /**
     * Called for every key while the layout is parsed. It always creates a LatinKey, which is why
     * the shift methods can cast keys from this layout to LatinKey.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) { 
    	
        Key key = new LatinKey(res, parent, x, y, parser);
        // If the layout has two keys with the same code, the later one replaces the earlier one in
        // its reference.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        } else if (key.codes[0] == -19){  // XT9 key
        	mXT9Key = key;
        } else if (key.codes[0] == -20
        		&&parent.mode!=R.id.keys_substitution) {  // language cycling key
        	mLanguageCyclingKey = key;
        } else if (key.codes[0] == -22){// , special key
            // These two keys are not stored. Their codes are rewritten in place to the character
            // codes of ',' (44) and ';' (59), so they send plain punctuation.
            key.codes[0] = 44;
        } else if (key.codes[0] == -23){// ; special key
            key.codes[0] = 59;
        } else if (key.codes[0] == -30) {  // pre-input mode key
        	mPreInputModeKey = key;
        } else if (key.codes[0] == -2) {  // mode change key
        	mModeChangeKey = key;
        } else if (key.codes[0] == -24) {  // Dictionary
        	mDictKey = key;
        }   else if (key.codes[0] == 32)//space 
        {
        	mSpaceKey = key;
        }
        return key;
    }
    
    /**
     * Only language codes 265, 272 and 266 change the icon (English, Italian and Spanish icons
     * respectively). Any other code leaves the current icon unchanged, and the key is returned
     * even when it is null.
     */
    public Key updateSpaceKeyIcon(int languageCode)
    {
    	if(mSpaceKey != null){
	    	if(languageCode == InputMethods.Language.ENGLISH_LANGUAGEID)
	    		mSpaceKey.icon = mEnglishSpaceKeyIcon;
	    	else if(languageCode == 272)
	    		mSpaceKey.icon = mItalianSpaceKeyIcon;
	    	else if(languageCode == 266)
	    		mSpaceKey.icon = mSpanishSpaceKeyIcon;
    	}
    	return mSpaceKey;
    }  
    /**
     * State 0 gives the normal background and 1 the function-key background; other values leave
     * the background as it is.
     */
    public Key updateDictKeyState(int dictKeyState)
    {
    	if (mDictKey!=null)
    	{
    		if (dictKeyState == 0)
    			mDictKey.mKeyBackground = mDictKeyBackgroundImg;
    		else if (dictKeyState == 1)
    			mDictKey.mKeyBackground = mDictKeyBackgroundImg_dictshowed;
    	}
         return mDictKey;

    }
    
    /**
     * Sets the enter key's face from the editor options. The res argument is used for labels and
     * icons, while prediction is not read here.
     */
    public void setImeOptions(Resources res, int mode, int options, boolean prediction) {
    	if (mEnterKey == null) {
    		return;
    	}
    	
        // Reset first so a popup or text left from an earlier call, such as the smiley setup
        // below, does not carry over to plain actions.
        mEnterKey.popupCharacters = null;
        mEnterKey.popupResId = 0;
        mEnterKey.text = null;

        // action bits plus the no-enter-action flag
        switch (options&(EditorInfo.IME_FLAG_NO_ENTER_ACTION|EditorInfo.IME_MASK_ACTION)) {
            // Only the action value is matched. The mask also keeps the no-enter-action bit, so if
            // that bit is set, no case matches.
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.iconPreview = res.getDrawable(
                        R.drawable.sym_keyboard_feedback_search);
                mEnterKey.icon = res.getDrawable(
                        R.drawable.sym_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            case EditorInfo.IME_ACTION_DONE:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_done_key);
                break;
            // Reached for unknown actions and whenever the no-enter-action bit is set. For
            // example, options 0x40000002 masks to 0x40000002 rather than 2, so it gets the return
            // icon instead of the go label.
            default:
            	// In the IM mode the key types ":-) " with a trailing space, shows ":-)" and opens the
            	// smiley popup.
            	if (mode == AlphaKeyboardSwitcher.MODE_IM) {
                    mEnterKey.icon = null;
                    mEnterKey.iconPreview = null;
               		mEnterKey.label = ":-)";
               		mEnterKey.text = ":-) ";
               		mEnterKey.popupResId = R.xml.popup_smileys;
            	}
            	else {
            		mEnterKey.iconPreview = res.getDrawable(R.drawable.sym_return);
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_return);
                    mEnterKey.label = null;
            	}
                break;
        }

        // Only the icon cases leave a preview drawable, and it is sized to its intrinsic bounds so
        // the preview can draw it.
        if (mEnterKey.iconPreview != null) {
            mEnterKey.iconPreview.setBounds(0, 0,
            		mEnterKey.iconPreview.getIntrinsicWidth(),
            		mEnterKey.iconPreview.getIntrinsicHeight());
        }
    }
    
    //disables the XT9 key when prediction is off,
    //otherwise restores its last state
    public void enabledXT9Key(boolean predictionIsEnable) {
    	// The state before disabling is kept, so a later call with prediction on reapplies it.
    	if (mXT9Key != null) {
    		if (!predictionIsEnable) {
    			int lastState = mXT9KeyState;
   				setXT9KeyState(XT9KEY_STATE_DISABLED);
    			mXT9KeyState = lastState;
    		} 
    		else {
    			setXT9KeyState(mXT9KeyState);
    		}
    	}
    }

    /**
     * Returns null without changes when the layout has no cycling key.
     */
    public Key updateLanguageCyclingKey(boolean languageCyclingOn) {
    	if (mLanguageCyclingKey == null) {
    		return null;
    	}        
   		if (languageCyclingOn) {
        	mLanguageCyclingKey.popupResId = R.xml.kbd_popup_template;
	        mLanguageCyclingKey.label = null;
	        mLanguageCyclingKey.text = null;
	        mLanguageCyclingKey.iconPreview = mXt9LanguagecyclePreviewIcon;
	        mLanguageCyclingKey.icon = mXT9LanguageCycleIcon;
		    mLanguageCyclingKey.codes[0] = -20;
   		}
   		else {
   	        // With cycling off, the key copies the substitution row's -20 key, provided that key
   	        // has a label; otherwise it falls back to a comma.
   	        Key sub = getSubstitutionKey(-20);
   	        if ((sub != null) && (sub.label != null)) {
   	        	mLanguageCyclingKey.label = sub.label;
   	        	// Text falls back to the label. The code is the label's first character, so a
   	        	// label "." sends 46.
   	        	mLanguageCyclingKey.text = sub.text == null ? sub.label : sub.text;
	        	mLanguageCyclingKey.popupCharacters = sub.popupCharacters;
	        	mLanguageCyclingKey.popupResId = sub.popupResId;
	        	mLanguageCyclingKey.codes[0] = sub.label.charAt(0);
	        	mLanguageCyclingKey.iconPreview = null;
	        	mLanguageCyclingKey.icon = null;
   	        }
     		else {
     	        // Default face: a comma that types "," and sends code 44, with no popup.
     	        mLanguageCyclingKey.popupResId = 0;
     	        mLanguageCyclingKey.label = ",";
     	        mLanguageCyclingKey.text = ",";
     	        mLanguageCyclingKey.codes[0] = 44;
     	        mLanguageCyclingKey.iconPreview = null;
     	        mLanguageCyclingKey.icon = null;
     		}
   		}
   		return mLanguageCyclingKey;
    }

	/**
	 * Returns the XT9 key (or null), so the caller can work with the updated key. When there is no
	 * XT9 key, the state is not recorded.
	 */
	public Key setXT9KeyState(int xt9KeyState){
        if (mXT9Key!=null)
        {
        	mXT9KeyState = xt9KeyState;
    		switch(mXT9KeyState) {
    		case XT9KEY_STATE_OFF:
    	         mXT9KeyState = XT9KEY_STATE_OFF;
    	         mXT9Key.icon = mXT9KeyOffIcon;
    	         mXT9Key.iconPreview = mXT9KeyOffPreviewIcon;
    			break;
    		case XT9KEY_STATE_MT_TIMEOUT:
    	         mXT9KeyState = XT9KEY_STATE_MT_TIMEOUT;
    	         mXT9Key.icon = mXT9KeyTimeoutIcon;
    	         mXT9Key.iconPreview = mXT9KeyTimeoutPreviewIcon;
    			break;
    		case XT9KEY_STATE_ON:
    			mXT9KeyState = XT9KEY_STATE_ON;
		         mXT9Key.icon = mXT9KeyOnIcon;
		         mXT9Key.iconPreview = mXT9KeyOnPreviewIcon;
	    		break;
    		// Catches -1 and any unexpected value, so the stored state is always one of the four
    		// constants.
    		default:
    			mXT9KeyState = XT9KEY_STATE_DISABLED;
		         mXT9Key.icon = mXT9KeyDisabledIcon;
		         mXT9Key.iconPreview = mXT9KeyDisabledPreviewIcon;
    			break;
    		}
        }
        
        return mXT9Key;
	}
    
    /**
     * The shift key references are set only here, from the indices reported by the base keyboard.
     * Until this runs, toggleShiftState and setShiftState change no key.
     */
    public void enableShiftLock() {
        int index = getShiftKeyIndex();
        if (index >= 0) {
            mShiftKey = (Key) getKeys().get(index);
            if (mShiftKey instanceof LatinKey) {
                ((LatinKey)mShiftKey).enableShiftLock();
            }
        }
        
        // The second shift key is optional; the toggle logic needs both keys to allow lock when
        // both are present.
        index = getShiftKey2Index();
        if (index >= 0) {
            mShiftKey2 = (Key) getKeys().get(index);
            if (mShiftKey2 instanceof LatinKey) {
                ((LatinKey)mShiftKey2).enableShiftLock();
            }
        }
        
    }
    
    /**
     * If mShiftKey is null, nothing happens, even when mShiftKey2 is set.
     */
    public void toggleShiftState() {
        // With two shift keys, ON moves to LOCKED only when both have shift lock enabled;
        // otherwise ON returns to OFF.
        if ((mShiftKey != null) && (mShiftKey2 != null)) {
	    	if (mShiftState == SHIFT_OFF) {
	    		setShiftState(SHIFT_ON);
	    	} else if (mShiftState == SHIFT_ON) {
	    		// check if shift locked is enabled for both mShiftKeys
	    		if (((LatinKey)mShiftKey).isShiftLockEnabled() && ((LatinKey)mShiftKey2).isShiftLockEnabled()) {
	    			setShiftState(SHIFT_LOCKED);
	    		}
	    		else {
	    			setShiftState(SHIFT_OFF);
	    		}
	    	} else {
	    		setShiftState(SHIFT_OFF);
	    	}
        } else if (mShiftKey != null) {
	    	// With one shift key, the same cycle applies using only that key's lock flag.
	    	if (mShiftState == SHIFT_OFF) {
	    		setShiftState(SHIFT_ON);
	    	} else if (mShiftState == SHIFT_ON) {
	    		if (((LatinKey)mShiftKey).isShiftLockEnabled()) {
	    			setShiftState(SHIFT_LOCKED);
	    		}
	    		else {
	    			setShiftState(SHIFT_OFF);
	    		}
	    	} else {
	    		setShiftState(SHIFT_OFF);
	    	}
        }
    }

    public int getCurrentShiftState() {
    	return mShiftState;
    }

    /**
     * The state is stored before the null check, so isShiftLocked and getCurrentShiftState reflect
     * it even when no key is updated. A state outside the three constants changes no key.
     */
    public void setShiftState(int state) {
        mShiftState = state;
        // Only the first key gets a preview icon; the second key gets only its on flag and icon.
        if (mShiftKey != null) {
	        switch (state) {
	        case SHIFT_OFF:
	        	mShiftKey.on = false;
	        	if (mShiftKey2 != null) {
	        		mShiftKey2.on = false;
	        		mShiftKey2.icon = mUnShiftIcon;
	        	}
	        	mShiftKey.icon = mUnShiftIcon;
	            mShiftState = SHIFT_OFF;
		         mShiftKey.iconPreview = mUnShiftPreviewIcon;
	            break;
	        case SHIFT_ON:
	            mShiftState = SHIFT_ON;
	        	mShiftKey.on = true;
	            mShiftKey.icon = mShiftedIcon;
	        	if (mShiftKey2 != null) {
	        		mShiftKey2.on = true;
	        		mShiftKey2.icon = mShiftedIcon;
	        	}
		         mShiftKey.iconPreview = mShiftedPreviewIcon;
	            break;
	        case SHIFT_LOCKED:
	        	mShiftKey.on = true;
	           	mShiftKey.icon = mShiftLockIcon;
	        	if (mShiftKey2 != null) {
	        		mShiftKey2.on = true;
	        		mShiftKey2.icon = mShiftLockIcon;
	        	}
	        	mShiftState = SHIFT_LOCKED;
		        mShiftKey.iconPreview = mShiftLockPreviewIcon;
	            break;
	        }
        }
    }
    
    public boolean isShiftLocked() {
    	return mShiftState == SHIFT_LOCKED;
    }

    @Override
    public boolean isShifted() {
    	// The initial true is replaced in every branch. When either shift key is known, the stored
    	// state decides, so LOCKED also counts as shifted.
    	boolean shfted = true;
        if (mShiftKey != null) {
        	shfted = (mShiftState == SHIFT_OFF ? false : true);
        } else if (mShiftKey2 != null) {
        	shfted = (mShiftState == SHIFT_OFF ? false : true);
        } else
        	shfted = super.isShifted();
        
        return shfted;
    }

    /**
     * Key created for every parsed key. It removes empty popups and supports the shift-lock
     * release behavior and the shifted touch areas below.
     */
    static class LatinKey extends Key {
        private boolean mShiftLockEnabled;
        
        public LatinKey(Resources res, Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // A popup string present but empty would open a popup with nothing in it, so the popup
            // resource is dropped.
            if (popupCharacters != null && popupCharacters.length() == 0) {
            	// Remove popup for "zero-length" popup labels 
                popupResId = 0;
            }
        }
        
        public void enableShiftLock() {
            mShiftLockEnabled = true;
        }
        
        public boolean isShiftLockEnabled() {
        	return mShiftLockEnabled;
        }

        @Override
        public void onReleased(boolean inside) {
            // Once shift lock is enabled, each release flips the pressed flag instead of running
            // the normal release handling, so the key stays visibly pressed between taps.
            if (!mShiftLockEnabled) {
                super.onReleased(inside);
            } else {
                pressed = !pressed;
            }
        }

        @Override
        public boolean isInside(int x, int y) {
        	// Shift the detection area for the bottom row, shift, mode change and delete keys
        	if ((edgeFlags & EDGE_BOTTOM) != 0 || codes[0] == KEYCODE_SHIFT || codes[0] == KEYCODE_SHIFT2 || codes[0] == -5) {
        		// The point is tested as if it were a tenth of the key height higher. For example,
        		// with height 60 a touch at y is checked as y - 6, so the hit area reaches 6
        		// pixels further down.
        		y -=  height/10;
        	}
        	// shift the touch area for shift
        	if (codes[0] == KEYCODE_SHIFT) {
        		// Adding a sixth of the width moves the hit area left. For example, with width 90
        		// a touch is checked 15 pixels further right.
        		x += width/6;
        	}
        	// shift the touch area for mode change string
        	if (codes[0] == KEYCODE_SHIFT2) {
        		x += width/6;
        	}
        	// shift the touch area for delete key
        	if (codes[0] == -5) {
        		// Subtracting here moves the delete key's hit area to the right by a sixth of its
        		// width.
        		x -= width/6;
        	}
        	return super.isInside(x, y);
        }
    }
}
