/*
 * Provides the shared behavior of the XT9 keyboard views. It takes key codes from the soft
 * keyboard and hardware key events from the IME, routes each one to a handler method that
 * subclasses may override, and sends text back through the IME object. create must set the IME
 * reference, and setCurrentInputLanguage must set the language, before startInput reads the field
 * flags and loads settings for that language. Hardware-keyboard paths are gated by
 * mEnabledHardwareKeyboard, which is copied from the language. Character classification uses
 * resource strings, and Ctrl and Ctrl+Shift symbol lookups use a table built on first use.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * This class acts as a base class for all of the XT9 keyboard views.  It defines keyboard view
 *  functionality that is common to all of the keyboards and also declares a set of potential methods
 *  that each keyboard will need to implement according to its needs
 */
public class InputView extends KeyboardViewEx {

  /**
   * Set in create and cleared in destroy, so every method that reaches through it (sending keys,
   * the input connection, candidate visibility) must run between those two calls.
   */
  protected IME mIme; // XT9IME

  protected Context mContext;

  protected boolean mCapsLock;

  protected InputFieldInfo mInputFieldInfo;
  /**
   * Reloaded from preferences on every startInput, with true as the default when the preference is
   * unset.
   */
  protected boolean mAutoCap;
  protected boolean mAutoPunctuation;
  protected int mCommittedLength;
  /**
   * Read from string resources in create; the is... checks test whether a single char appears in
   * them, so they are null before create and after destroy.
   */
  protected String mWordSeparators;
  protected String mSentenceSeparators;
  protected String mPunctuationSymbols;
  protected String mGreekSymbols;
  protected String mWordCompounders;
  /**
   * Set per field in startInput: true for email-address and URL fields.
   */
  protected boolean mInURLEmail;
  /**
   * Set per field in startInput: true for name, email-address and URL fields.
   */
  protected boolean mPreferExplicit;
  /**
   * Set per field in startInput: true only for search fields.
   */
  protected boolean mCompletionOn;
  /**
   * Holds the hardware event only while a handler call is in progress, so the handler can inspect
   * it; it is reset to null right afterwards and is null at other times.
   */
  protected KeyEvent mKeyEvent;
  /**
   * Layout id of the current input mode's current layout, refreshed by loadSettings.
   */
  protected int mKeyboardLayoutId = 0;
  protected InputMethods.Language mCurrentInputLanguage;
  /**
   * Records the last visibility passed to setCandidatesViewShown, which getCandidatesViewShown
   * returns.
   */
  private boolean mCandidatesViewShown = false;

  /*
   * the Fuzzy Pairs settings flag
   */
  protected int mFuzzyPinyin;

  /*
   * flag telling if user has specified an external hardware keyboard
   */
  protected boolean mEnabledHardwareKeyboard;

  // Variable used to indicate the currently selected candidate
  protected int mSelectedIndex = 0;

  // Keyboard navigation/Prediction message values
  protected static final int MSG_UPDATE_SUGGESTIONS = 0;
  protected static final int MSG_GET_MORE_SUGGESTIONS = 1;
  protected static final int MSG_DELAY_HIDE_CANDIDATE_VIEW = 2;
  protected static final int MSG_DELAY_HIDE_SPELL_VIEW = 3;
  protected static final int MSG_DELAY_UPDATE_DISPLAY = 4;
  protected static final int MSG_DELAY_SHOW_ABC_XT9_KEY_TOAST = 5;
  protected static final int MSG_DELAY_SHOW_TRACE_AUTO_ACCEPT_TIP = 6;
  protected static final int MSG_DELAY_SHOW_TRACE_INPUT_TIP = 7;
  
  protected static final int MSG_DELAY_RESET_INLINE_FLAG = 8;
  protected static final int MSG_HANDLE_DOUBLE_TAP_RECAPTURE = 9;

  static final String TAG = "XT9IME.InputView";

  protected static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
  
  /*
   * Map of hardware key codes to the characters sent with Ctrl+Shift (shifted) and
   *  Ctrl (unshifted). It is created once.
   */
  private HashMap<String, priCodeMap> map = null;
  
  /**
   * Full constructor; the view is made visible at once, and the context is kept for reading
   * preferences in loadSettings.
   */
  public InputView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setVisibility(View.VISIBLE);
    mContext = context;
  }
  /**
   * One table entry: the character sent with Ctrl+Shift and the character sent with Ctrl alone,
   * where -1 means the key sends nothing for that combination.
   */
  public class priCodeMap {
      public int shifted, unshifted;
	  public priCodeMap () {
		  
	  }
	  
	/**
	 * The first argument becomes the Ctrl+Shift character and the second the Ctrl-only one, which
	 * matches the column order used in initKeyMap.
	 */
	public priCodeMap (int priCode, int shiftPrimaryCode) {
    	  shifted = priCode;
    	  unshifted = shiftPrimaryCode;
      }
    
  }
  /**
   * Builds the symbol table only once; later calls return at once because map is no longer null.
   * Keys are key codes written as decimal strings. Every entry has a Ctrl+Shift character, and
   * only some also have a Ctrl-only one.
   */
  public void initKeyMap () {
      if(map == null)
      {
          map = new HashMap<String, priCodeMap>();
    	  map.put("7", new priCodeMap( '\uFF09', -1));
    	  map.put("8", new priCodeMap( '\uFF01', -1));
    	  map.put("9", new priCodeMap( '@', -1));
    	  map.put("10",new priCodeMap( '\uFF03', -1));
    	  map.put("11",new priCodeMap( '\uFF04', -1));
    	  map.put("12",new priCodeMap( '\uFF05', -1));
    	  map.put("13",new priCodeMap( '\u2026', -1));
    	  map.put("14",new priCodeMap( '\uFF06', -1));
    	  map.put("15",new priCodeMap( '\uFF0A', -1));
    	  map.put("16",new priCodeMap( '\uFF08', -1));
    	  map.put("55",new priCodeMap( '\u300A', '\uFF0C'));
    	  map.put("56",new priCodeMap( '\u300B', '\u3002'));
    	  map.put("68",new priCodeMap( '\uFF5E', -1));
    	  map.put("69",new priCodeMap( '\uFF0D', -1));
    	  map.put("70",new priCodeMap( '\uFF0B', -1));
    	  map.put("71",new priCodeMap( '\u007B', '\u300C'));
    	  map.put("72",new priCodeMap( '\u007D', '\u300D'));
    	  map.put("73",new priCodeMap( '\u007C', '\u3001'));
    	  map.put("74",new priCodeMap( '\uFF1A', '\uFF1B'));
    	  map.put("75",new priCodeMap( '\u201C', '\u2018'));
    	  map.put("76",new priCodeMap( '\uFF1F', '\uFF0F'));
      }
  }
  /*
   * return the valid shift state for a keycode, if it is not a valid key return -1
   */
  public int getShiftedKey(int keyCode ) {
	int shiftedKey = -1;
    priCodeMap priCode = new priCodeMap();
    if(map != null) {
    	// Keys are stored as decimal strings, so keyCode 55 is looked up as "55"; an unknown code,
    	// or a table that has not been built, leaves the -1 default.
    	priCode = map.get(String.valueOf(keyCode));
    	if(priCode != null) {
    		shiftedKey = priCode.shifted;
    	}
    }
	return shiftedKey;
  }
  /**
   * Same lookup as getShiftedKey but returns the Ctrl-only column; for example keyCode 7 holds -1
   * there, so Ctrl without Shift sends nothing for that key.
   */
  public int getUnshiftedKey(int keyCode ) {
	int unshiftedKey = -1;
    priCodeMap priCode = new priCodeMap();

    if(map != null) {
    	priCode = map.get(String.valueOf(keyCode));
    	if(priCode != null) {
    		unshiftedKey = priCode.unshifted;
    	}
    }

	return unshiftedKey;
  }
  public void setToggleAlphaKeyboardKey(boolean toggle) {
	  isToggleAlphaKeyboardKey = toggle;
  }
  
  public boolean getToggleAlphaKeyboardKey() {
	  return isToggleAlphaKeyboardKey;
  }
  
  boolean isToggleAlphaKeyboardKey = false;
  /*
   * Main InputView constructor
   */
  public InputView(Context context, AttributeSet attrs) {
    // Delegates with a default style of 0.
    this(context, attrs, 0);
    super.setVisibility(View.VISIBLE);
  }

  /**
   * The hardware-keyboard flag is updated before the language is stored, and loadSettings later
   * reads this language's current input mode, so this must be called before startInput.
   */
  public void setCurrentInputLanguage(final InputMethods.Language inputLanguage) {
      updateEnabledHardwareKeyboard(inputLanguage);
      mCurrentInputLanguage = inputLanguage;
  }

  /**
   * Must run before any separator or symbol check, because those checks call contains on the
   * strings loaded here.
   */
  public void create(IME ime) {
    mIme = ime;
    mWordSeparators = getResources().getString(R.string.word_separators);
    mSentenceSeparators = getResources().getString(R.string.sentence_separators);
    mPunctuationSymbols = getResources().getString(R.string.punctuation_and_symbols);
    mGreekSymbols = getResources().getString(R.string.greek_symbols);
    mWordCompounders = getResources().getString(R.string.word_compounders);
  }

  /**
   * Drops every reference; any handler that later reaches mIme or the separator strings would
   * dereference null, so call this only once the view is no longer used.
   */
  public void destroy() {
    mIme = null;
    mContext = null;
    mCurrentInputLanguage = null;
    mInputFieldInfo = null;
    mWordSeparators = null;
    mSentenceSeparators = null;
    mPunctuationSymbols = null;
    mGreekSymbols = null;
    mWordCompounders = null;
  }
  
  /**
   * Base views have no candidates view and return null.
   */
  public View createCandidatesView() {
    return null;
  }

  /**
   * The field flags are derived from inputFieldInfo, which must be non-null; the action listener
   * is pointed at mIme again on each start.
   */
  public void startInput(final InputFieldInfo inputFieldInfo, boolean restarting) {
    mInputFieldInfo = inputFieldInfo;
    setOnKeyboardActionListener(mIme);
    mCompletionOn = inputFieldInfo.isSearchField();
    mPreferExplicit =
        inputFieldInfo.isNameField() || inputFieldInfo.isEmailAddressField()
            || inputFieldInfo.isURLField();
    mInURLEmail = inputFieldInfo.isEmailAddressField() || inputFieldInfo.isURLField();
    
    // We clear invalid key sequences in case we switch fields without switching keyboards
    multitapClearInvalid();

    // Reads preferences and the current layout id, relying on the language already set by
    // setCurrentInputLanguage.
    loadSettings();
    super.setVisibility(View.VISIBLE);
  }

  /**
   * Ending input clears invalid multitap sequences, just as startInput does.
   */
  public void finishInput() {
    multitapClearInvalid();
  }

  public void updateSelection(final int oldSelStart, final int oldSelEnd, final int newSelStart,
      final int newSelEnd, final int candidatesStart, final int candidatesEnd) {
    // Do nothing
  }

  /**
   * Handles only Delete and Back; every other key code returns false so the caller processes it.
   */
  public boolean handleKeyDown(final int keyCode, final KeyEvent keyEvent) {
    Log.v("inpuview", "handleKeyDown, keyCode = " + keyCode);
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DEL:
        // the KeyEvent is only handed to handleBackspace when no
        // external hardware keyboard is enabled
        if (!mEnabledHardwareKeyboard) {
          mKeyEvent = keyEvent;
        }
        // The repeat count is passed through so handlers can tell held-key repeats from a single
        // press.
        result = handleBackspace(keyEvent.getRepeatCount());
        // Cleared in every case so no later handler sees a stale event.
        mKeyEvent = null;
        break;
      case KeyEvent.KEYCODE_BACK:
        // Only the first press calls handleBack; auto-repeats of a held Back key return false.
        if (keyEvent.getRepeatCount() == 0) {
          result = handleBack();
        }
        break;
    }
    return result;
  }

  /**
   * Base views consume no key-up events.
   */
  public boolean handleKeyUp(final int keyCode, final KeyEvent keyEvent) {
    return false;
  }

  public void handleCharKey(final int primaryCode, final int[] keyCodes) {
  }

  public void handleTrace(final ArrayList<Point> pointList) {
  }

  public void onText(final CharSequence text) {
  }


  /**
   * Dispatches soft-keyboard codes: negative codes are function keys, and 10 and 32 are newline
   * and space. Handled codes return true, except that Delete and Space return what their handlers
   * report. Any other code returns false so the caller can treat it as ordinary text.
   */
  public boolean handleKey(
                          final int primaryCode, 
                          final boolean multitap, 
                          final int repeatedCount
                          )
  {
    boolean result = true;
    switch (primaryCode) {
      
      // shift and dead shift
      case KeyboardEx.KEYCODE_SHIFT:
      case KeyboardEx.KEYCODE_SHIFT2:
        handleShift();
        break;
        
      case 10:
        // The newline is sent as a character only when handleEnter does not consume it; the base
        // handleEnter returns false, so the base view always sends it.
        if (!handleEnter() ) {
          sendKeyChar( ( char ) primaryCode );
        }
        break;
        
      // delete
      case -5:
        result = handleBackspace( repeatedCount );
        break;
        
      // mode change
      case -2:
        changeKeyboardMode();
        break;
        
      // tone keys
      case -8:
        // The five tone codes map to tones 1 to 5, but not in code order: -7 gives 1, -8 gives 2,
        // then -9, -10 and -11 give 3, 4 and 5.
        handleTone(2);
        break;
        
      case -7:
        handleTone(1);
        break;
        
      case -9:
        handleTone(3);
        break;
        
      case -10:
        handleTone(4);
        break;
        
      case -11:
        handleTone(5);
        break;
        
      // multitap dead key
      case -21:
          handleMultitapDeadkey();
          break;
      
      // dictate
      case -24:
        handleDictKey();
        break;

      // cancel
      case -3:
        handleClose();
        // And AFTER we close it, keep the CandidatesView hidden
        setCandidatesViewShown(false);
        break;
        
      case 32:
        // Space returns whatever handleSpace reports; the base version always returns true.
        result = handleSpace( multitap, repeatedCount );
        break;
    
      // continue / tab
      case -25:
        handleTabkey();
        break;
        
      default:
        result = false;
        break;
    }
    return result;
  }
  
  protected void handleShift() {}
  
  /**
   * The continue/tab key moves on by sending a down-arrow press and release through the IME
   * instead of inserting a tab character.
   */
  protected void handleTabkey() {
      // send down up key event
      mIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
  }
  
  /**
   * The default does not consume Enter, so handleKey falls back to sending a newline.
   */
  protected boolean handleEnter() {
      return false;
  }

  /**
   * Hides the view with GONE, so it takes no layout space; startInput makes it visible again.
   */
  public void handleClose() {
    closing();
    super.setVisibility(View.GONE);
  }
  
  /**
   * The default consumes nothing, so handleKey and handleKeyDown report Delete as unhandled.
   */
  protected boolean handleBackspace( final int repeatedCount ) {
      return false;
  }
  
  protected void handleMultitapToggle() {}
  
  protected void handleMultitapDeadkey() {}

  public void onMultitapTimeout() {}

  /**
   * Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
   * not an Activity.
   */
  protected void handleDictKey() {
      Intent intent = new Intent();
      intent.setClass(mIme, VoiceInputRecognition.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mIme.startActivity(intent);
  }
  
  /**
   * The base implementation only logs the tone number and reports it as handled.
   */
  protected boolean handleTone(final int keyCode) {
    Log.v(null, "handling Tone = " + keyCode);
    return true;
  }
  
  /**
   * Ignores multitap and the repeat count and always inserts exactly one space.
   */
  protected boolean handleSpace(
                               boolean multitap,
                               int repeatedCount) 
  {
      sendSpace();
      return true;
  }
  
  protected void changeKeyboardMode() {}

  protected void changeKeyboardEmoticonsMode() {}

  protected void changeKeyboardSymbolsMode() {}

  /**
   * Uses Character.isLetter on the whole int code, so letters from any script count.
   */
  protected boolean isAlphabet(final int code) {
    return Character.isLetter(code);
  }

  public void flushCurrentActiveWord() {}
 
  public void displayCompletions(final CompletionInfo[] completions) {}

  /**
   * Forwards to the IME and records the requested state locally.
   */
  protected void setCandidatesViewShown(final boolean show) {
    mIme.setCandidatesViewShown(show);
    mCandidatesViewShown = show;
  }

  public boolean getCandidatesViewShown() {
    return mCandidatesViewShown;
  }

  protected InputConnection getCurrentInputConnection() {
    return mIme.getCurrentInputConnection();
  }

  protected EditorInfo getCurrentInputEditorInfo() {
    return mIme.getCurrentInputEditorInfo();
  }

  /**
   * Check to see if the cursor is touching a word
   * @return boolean value - true if we are on a word
   *                       - false otherwise
   */
  protected boolean isCursorTouchingWord() {
    // Looks at one character on each side of the cursor; the cursor touches a word when either
    // neighbor exists and is not a word separator. With no input connection, or empty text on both
    // sides, the result is false.
    boolean result = false;
    final InputConnection ic = mIme.getCurrentInputConnection();
    if ( ic != null ) {
      final CharSequence toLeft = ic.getTextBeforeCursor( 1, 0 );
      final CharSequence toRight = ic.getTextAfterCursor( 1, 0 );
      if ( !TextUtils.isEmpty( toLeft ) && !isWordSeparator( toLeft.charAt( 0 ) ) ) {
        result = true;
      } else {
        if ( !TextUtils.isEmpty( toRight ) && !isWordSeparator( toRight.charAt( 0 ) ) ) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Check to see if character is a whitespace character 
   * @return boolean value - true if character is a whitespace character
   *                       - false otherwise
   */
  protected boolean isWhiteSpace(char ch)
  {
      // workaround: \nOBJ\n return unicodeblock of c as SPECIALS.
      boolean unicodblock = (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.SPECIALS);

      // Besides space, newline, carriage return and tab, any char in the Unicode Specials block
      // counts as whitespace, which includes the object replacement character.
      return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || unicodblock;
  }

  /**
   * Check to see if the cursor is touching a compound word   
   * @param wordJustSelected the word that was just selected
   * @return boolean value - false if we are touching a compound word
   *                       - true otherwise
   */
  protected boolean isLeftCursorWordWhiteSpace(CharSequence wordJustSelected)
  {
      // Returns false only when the whitespace-delimited token ending at the cursor is longer than
      // the word just selected and is at most 64 characters long. Example: with "hello wor" before
      // the cursor and "wo" selected, the scan stops at the space, the token is "wor", and 3 > 2,
      // so the result is false.
      boolean ret = true;
      final InputConnection ic = mIme.getCurrentInputConnection();
      if ( ic != null )
      {
          // take 65 character on the left of the cursor
          CharSequence seq = ic.getTextBeforeCursor(65, 0);
          if (seq != null)
          {
              // Trimming ensures the last character is not whitespace, so the scan starts inside
              // the final token; text of one character or less leaves the result true.
              seq = seq.toString().trim();    // remove white spaces
              int i = seq.length() - 1;
              if (i > 0)
              {
                  // walk back to the last white space
                  while (i > 0 && !isWhiteSpace(seq.charAt(i)))
                  {
                      i--;
                  }
                  // move i past the whitespace
                  if (isWhiteSpace(seq.charAt(i)))
                  {
                      i++;
                  }
                  // If the scan reached index 0 without finding whitespace, i stays 0 and the
                  // whole trimmed text becomes the token.
                  String compoundWord = seq.toString().substring(i);

                  // if this is not a compound word then don't check
                  if (compoundWord.length() > wordJustSelected.length() && compoundWord.length() <= 64)
                  {
                      ret = false;
                  }
              }
          }
      }

      return ret;
  }

  protected String getWordSeparators() {
    return mWordSeparators;
  }

  /**
   * Each of these checks casts the code to a char and tests whether it appears in the matching
   * resource string loaded by create.
   */
  protected boolean isWordSeparator(final int code) {
    final String separators = getWordSeparators();
    return separators.contains( String.valueOf( ( char ) code ) );
  }

  protected boolean isSentenceSeparator(final int code) {
      return mSentenceSeparators.contains( String.valueOf( ( char ) code ) );
  }

  protected boolean isPunctuationOrSymbol(final int code) {
    return mPunctuationSymbols.contains( String.valueOf( ( char ) code ) );
  }

  protected boolean isGreekSymbol(final int code) {
    return mGreekSymbols.contains( String.valueOf( ( char ) code ) );
  }

  protected boolean isWordCompounder(final int code) {
    return mWordCompounders.contains( String.valueOf( ( char ) code ) );
  }

  protected void sendBackspace( final int repeatedCount ) {
    // These send helpers all go through the IME, so they need create to have run.
    mIme.sendBackspace( repeatedCount );
  }

  protected void sendKeyChar(final char keyCode) {
    mIme.sendKeyChar( keyCode );
  }

  protected void sendSpace() {
    mIme.sendKeyChar( ' ' );
  }

  
  private void loadSettings() {
    // Each preference has a default for when it is unset: true for auto-cap and auto-punctuation,
    // 0 for fuzzy pairs.
    mAutoCap = Settings.getAutoCap( Settings.getPreferences( mContext ), true);
    mAutoPunctuation = Settings.getAutoPunctuation( Settings.getPreferences( mContext ), true );
    // Dereferences the current language, its input mode and its layout without null checks, so
    // setCurrentInputLanguage must precede startInput.
    mKeyboardLayoutId = mCurrentInputLanguage.getCurrentInputMode().getCurrentLayout().mLayoutId;
    mFuzzyPinyin = Settings.getFuzzyPairs( Settings.getPreferences( mContext ), 0 );
  }

  /**
   * Compared by identity in onLongPress, so that only this keyboard turns a long-pressed zero into
   * a plus.
   */
  private KeyboardEx mPhoneKeyboard;

  public void setPhoneKeyboard(final KeyboardEx phoneKeyboard ) {
    mPhoneKeyboard = phoneKeyboard;
  }

  /**
   * Long presses on certain function keys are turned into other listener codes, and each remapped
   * case returns true. A key with no codes, a missing listener, or an unmatched code falls back to
   * the base long-press behavior.
   */
  @Override
  protected boolean onLongPress(final KeyboardEx.Key popupKey) {
    boolean result = false;
    if ( getOnKeyboardActionListener() != null && popupKey.codes.length != 0 ) {
      result = true;
      // mode change key shows the emoticons keyboard
      if ( popupKey.codes[0] == -2 ) {
        setkeyIconPreviewChanged(true);
        getOnKeyboardActionListener().onKey( IME.KEYCODE_EMOTICONS_KBD_SHOW, null );
      // language switch long press
      } else if ( popupKey.codes[0] == -20 ) {
          getOnKeyboardActionListener().onKey( IME.KEYCODE_LANGUAGE_MENU, null );
      // multitap toggle
      } else if( popupKey.codes[0] == -19 ) {
          handleMultitapToggle();
      } else if ( popupKey.codes[0] == '0' && getKeyboard() == mPhoneKeyboard ) {
        getOnKeyboardActionListener().onKey( '+', null );
      // dictate key shows the dictate popup
      } else if ( popupKey.codes[0] == -24 ) {
          getOnKeyboardActionListener().onKey( IME.KEYCODE_VOICEINPUT_MENU, null );
      } else {
        result = super.onLongPress(popupKey);
      }
    } else {
      result = super.onLongPress(popupKey);
    }
    return result;
  }

  /**
   * Check to see if code is a valid Chinese character or not
   * 
   * @param iChar
   * @return TRUE when code is in range of Chinese characters specified in the Unicode standard;
   *         FALSE otherwise
   */
  protected boolean isValidChineseChar( int iChar )
  {   
      // Bounds are inclusive; a code that matches any of the ranges is treated as Chinese.
      return (( iChar >= 0x3000 && iChar <= 0x9fa5 ) || // CJK Unified Ideographs
              ( iChar >= 0xe000 && iChar <= 0xeeb1 ) || // Private Use Area
              ( iChar >= 0xf3a0 && iChar <= 0xf7ed ) || // Extensions into Private Use Area                
              ( iChar >= 0xef50 && iChar <= 0xfe6b ) || // CJK Compatibility Forms
              ( iChar >= 0xff01 && iChar <= 0xff5e ) || // Halfwidth and Fullwidth Forms
              ( iChar >= 0xFFE0 && iChar <= 0xFFE5 ) ); // extensions
  }

  /**
   * Check to see if code is a valid alphabetic character or not
   * 
   * @param iChar
   * @return TRUE when code is a valid alphabetic character; FALSE otherwise
   */
  protected boolean isValidAlphabeticChar( int iChar )
  {
      // Anything outside the Chinese ranges counts as alphabetic, including digits, punctuation
      // and control codes.
      return !isValidChineseChar( iChar );
  }

  protected boolean isUDBShortcutSubstitutionField() {
    return mIme.mUDBSubstitutionField;
  }

  public void setOnKeyboardActionListener(IME ime) {
    super.setOnKeyboardActionListener(ime);
  }

  public String getDatabaseConfigFile() {
      return mIme.getDatabaseConfigFile();
  }

  @Override
  public void finalize() {
    Log.d("InputView","InputView.finalize()");
  }

  /**
   * Return the index of selected candidate view
   * 
   * @return the index
   */
  protected int getSelectedIndex() {
    return mSelectedIndex;
  }

  protected void resetIndex() {
    // Puts the selection back on the first candidate; handleKeyForCandidate later overwrites it
    // from the current candidate list.
    mSelectedIndex = 0;
  }
  
  /**
   * Handles key strokes that apply to keyboards with candidate views
   * 
   * @param preCandidate - candidate previous to the main candidate
   * @param currCandidate - the main candidate
   * @param nextCandidate - candidate next to the main candidate
   * @param iKeyCode - keyCode value
   * @param hasActiveKeySeq - whether there is an active key sequence
   * @return boolean value - true if key has been properly handled
   *                       - false otherwise
   */
  protected boolean handleKeyForCandidate(
                                         CandidatesListView preCandidate,
                                         CandidatesListView currCandidate,
                                         CandidatesListView nextCandidate, 
                                         int iKeyCode, 
                                         boolean hasActiveKeySeq) 
  {
    Log.v(null, "handleKeyForCandidate, keycode = " + iKeyCode
                + ",mEnabledHardwareKeyboard = "
                + mEnabledHardwareKeyboard);
    // Nothing happens unless a hardware keyboard is enabled and the current list is ready;
    // otherwise the result is false and mSelectedIndex is left unchanged.
    boolean result = false;

    // verify an external hardware keyboard has been specified
    if ( mEnabledHardwareKeyboard && isCandidateReady( currCandidate ) ) {

        // verify current candidate has its highlight enabled so that
        // we know we can make use of the directional key strokes
        if (currCandidate.isEnableHighlight()) {
      // With highlighting on, Up and Page Up highlight the row above and move up, Down and Page
      // Down highlight the row below and move down, Left and Right move the selection, and Center
      // or Enter picks the selected word. The row moves even when result stays false: for Up with
      // an active key sequence and no row above, and for Down with no row below.
      if (iKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
        // if this is a multi-line candidate and there is a top candidate then operate from there
        if (isCandidateReady(preCandidate)) {
          preCandidate.enableHighlight();
          preCandidate.invalidate();
          // Enable highlight on current candidate
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          result = true;
        } else if ( !hasActiveKeySeq ) {
          // Enable candidate highlight if there is no text candidate to high light
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          result = true;
        }
        currCandidate.upToPreviousRow( false );
      } else if (iKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
        // disable old highlight and enable new highlight
        if (isCandidateReady(nextCandidate)) { 
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          // Enable highlight on candidate below text candidate
          nextCandidate.enableHighlight();
          nextCandidate.invalidate();
          result = true;
        }
        currCandidate.downToNextRow();
      } else if ( iKeyCode == KeyEvent.KEYCODE_PAGE_UP ) {
        // if this is a multi-line candidate and there is a top candidate then operate from there
        if ( isCandidateReady( preCandidate ) ) {
          preCandidate.enableHighlight();
          preCandidate.invalidate();
          // Enable highlight on current candidate
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          result = true;
        } else if ( !hasActiveKeySeq ) {
          // Enable candidate highlight if there is no text candidate to high light
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          result = true;
        }
        // Same as the Up branch, except that upToPreviousRow receives true.
        currCandidate.upToPreviousRow( true );
      } else if ( iKeyCode == KeyEvent.KEYCODE_PAGE_DOWN ) {
        // disable old highlight and enable new highlight
        if ( isCandidateReady( nextCandidate ) ) {
          currCandidate.enableHighlight();
          currCandidate.invalidate();
          // Enable highlight on candidate below text candidate
          nextCandidate.enableHighlight();
          nextCandidate.invalidate();
          result = true;
        }
        // Page Down behaves exactly like Down.
        currCandidate.downToNextRow();
      } else if (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        currCandidate.moveSelectedIndex(false);
        result = true;
      } else if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        currCandidate.moveSelectedIndex(true);
        result = true;
      } else if (iKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || iKeyCode == KeyEvent.KEYCODE_ENTER) {
        currCandidate.selectActiveWord();
        result = true;
      }
        } else {
            // Before highlighting is on, only Down and Right switch it on; the key is consumed but
            // no row or selection moves.
            if (iKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                currCandidate.enableHighlight();
                currCandidate.invalidate();
                result = true;
            } else if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                currCandidate.enableHighlight();
                currCandidate.invalidate();
                result = true;
            }
        }
        // The index is copied back after every key on a ready list, so getSelectedIndex reflects
        // the list's own selection.
        mSelectedIndex = currCandidate.getSelectedIndex();
        
    }
    
    return result;
  }

  /**
   * Changes between chinese and alphabetic keyboards.
   */
  public void switchLanguage() {
      // If a language is selected currently
      if(mCurrentInputLanguage != null) {
          // For a language id other than the two listed, a saved mode is shown only if one is
          // stored. For those two ids, the current language is first saved in mTmpInputMode and
          // then the English keyboard is shown, so a later call finds it non-null.
          if(mCurrentInputLanguage.mLanguageId != InputMethods.Language.CHINESE_TRAD_LANGUAGEID && mCurrentInputLanguage.mLanguageId != InputMethods.Language.CHINESE_SIMP_LANGUAGEID) {
              // show already existed chinese input mode
              if (mIme.mTmpInputMode != null) {
                  mIme.handleChineseKeyboardShow();
              }
          }
          else {
              // change to english keyboard
              mIme.mTmpInputMode = mCurrentInputLanguage;
              mIme.handleEngKeyboardShow();
          }
      }
  }
  
  /**
   * Handles key strokes that apply to keyboards with prediction
   * @param iKeyCode - keyCode value
   * @param event - KeyEvent value
   * @return boolean value - true if key has been properly handled
   *                       - false otherwise
   */
  protected boolean handleKeyForPrediction(int iKeyCode, KeyEvent event) {

      boolean ret = false;

      // Modifier states are read first. With no Ctrl, Alt or Shift, the key is mapped through the
      // keyboard's hardware key table; with any of them, only Ctrl combinations produce text.
      boolean alt = IME.isAltPressed(event);
      boolean ctrl = IME.isCtrlPressed(event);
      boolean shift = IME.isShiftPressed(event);
      
      Log.v(null, "handlekeyforprediction, keycode =" + iKeyCode);
      getCurrentInputConnection();

      // The symbol table must exist before getShiftedKey and getUnshiftedKey are used, since both
      // return -1 while it is null.
      initKeyMap();
      // check for ctrl, alt, and shift
      if ( (alt || ctrl || shift) == false ) {
          // check to see if external device, shouldn't have to check this again
          if ( !mEnabledHardwareKeyboard ) {
    	      ret = false;
          } else {
              // getKeyboard
              KeyboardEx keyboard = getKeyboard();
              HashMap<Integer, KeyboardEx.HardwareKey> hardwareMap = null;
    
              if ( keyboard != null ) {
                  hardwareMap = keyboard.getHardwareKeys();
              }
              // if we have a map, now getHardwareKey
              KeyboardEx.HardwareKey key = null;
              if ( hardwareMap != null ) {
                  // A key code missing from the table leaves key null, so the method returns
                  // false.
                  key = hardwareMap.get( new Integer( iKeyCode ) );
              }
    
    
              KeyboardViewEx.OnKeyboardActionListener listener = getOnKeyboardActionListener();
    
              // if the hardware key is non-null then we want to do something
              if ( key != null && listener != null ) {
                  int primaryCode = key.codes[ 0 ];
        
                  mKeyEvent = event; // need to get this into the listener
                  // A press and then an immediate release are dispatched for the hardware key's
                  // first code.
                  listener.onKey( primaryCode, key.codes );
                  listener.onRelease( primaryCode );
                  
                  // After dispatch, four specific primary codes also call handleTone, with tones 2
                  // to 5.
                  switch( primaryCode ) {
                    case '\u02CA' : 
                        handleTone( 2 );
                        break;
                    case '\u02C7' : 
                        handleTone( 3 );
                        break;
                    case '\u02CB' : 
                        handleTone( 4 );
                        break;
                    case '\u02D9' : 
                        handleTone( 5 );
                        break;
                  }
                  
                  // Cleared so the event does not outlive this dispatch; the key counts as
                  // handled.
                  mKeyEvent = null;
                  ret = true;
              }
          }
      } else {
          // Ctrl+Shift uses the first table column and Ctrl alone uses the second, and a -1 entry
          // sends nothing. Alt without Ctrl, or Shift alone, sends nothing here.
          if ( ctrl ) {
              if ( shift ) {
                  if (getShiftedKey(iKeyCode) != -1)
                  {
                      sendKeyChar((char)getShiftedKey(iKeyCode));
                      ret = true;
                      // Set the punctuation flag to true so the keyboard does not lock the shift key
                      mIme.mPunc = true;
                  }
              } else {
                  if (getUnshiftedKey(iKeyCode) != -1)
                  {
                      sendKeyChar((char)getUnshiftedKey(iKeyCode));
                      ret = true;
                      // Set the punctuation flag to true so the keyboard does not lock the shift key
                      mIme.mPunc = true;
                  }
              }
          }
          // Without an enabled hardware keyboard the result is forced to false, even if a Ctrl
          // character was already sent above.
          if ( !mEnabledHardwareKeyboard ) {
              ret = false;
          }
      }


      return ret;
  }

  /**
   * Returns this view when it is attached to a window, otherwise the IME's empty view if that view
   * has a token, otherwise null.
   */
  private View getViewHasWindowToken(){
  // Get a view with the same window token as the input view, so we can use
    // this view to request the soft keyboard be hidden. This way only the
    // keyboard that calls onStartInputView will get hidden.
    View emptyView = null;
    
    if (getWindowToken() == null)
    {
        if (mIme != null) {
            emptyView = mIme.getEmptyView();
        }
        if (emptyView!= null && emptyView.getWindowToken() == null) {
            emptyView = null;
        }
    }
    else {
        emptyView = this;
    }    
    return emptyView;
  }
  
  // ////////////////////////////////////////////////////////////////////////////////////////////
  // private methods
  // ////////////////////////////////////////////////////////////////////////////////////////////

  private boolean isCandidateReady(CandidatesListView candidate) {
    // A candidate list is usable only when it exists, is shown and holds at least one word.
    return (candidate != null && candidate.isShown() && candidate.wordCount() > 0);
  }
  
  /**
   * @return the alphabetic language
   */
  public InputMethods.Language getAlphaLanguage( InputMethods inputMethods )
  {
      // Looks up the language whose id is the english_language_id resource; any exception,
      // including a missing resource or a null inputMethods, yields null.
      InputMethods.Language language = null;
      try {   
          int languageId = getContext().getResources().getInteger(R.integer.english_language_id);
          language = inputMethods.findInputLanguage( languageId );
      } catch (Exception e) {};
      return language;
  }
  
  private void updateEnabledHardwareKeyboard(final InputMethods.Language inputLanguage) {
      // Reset first so that a null language leaves the hardware keyboard disabled.
      mEnabledHardwareKeyboard = false;
      if ( inputLanguage != null ) {
          mEnabledHardwareKeyboard = inputLanguage.mEnabledHardwareKeyboard;
          final InputMethods.InputMode inputMode = inputLanguage.getCurrentInputMode();
          if( inputMode != null ) {
              getAlphaLanguage( inputLanguage.mParent );
          }
      }
  }
}
