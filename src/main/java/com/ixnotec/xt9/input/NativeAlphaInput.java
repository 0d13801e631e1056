/*
 * Declares the JNI entry points of the native alphabetic input engine, together with the attribute
 * codes and values passed to it. Most methods take an int language handle as their first argument;
 * xt9input_alpha_create returns an int from a default-language string, and xt9input_alpha_destroy
 * takes one. Text goes in as char arrays with explicit lengths. int[] parameters give native code
 * a slot to write sizes or case back, because Java passes ints by value. The symbol case helpers
 * take a character and a mode char instead of a handle.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.List;

/**
 * Native functions and controls for Alphabetic input
 *
 */
public final class NativeAlphaInput {
	/**
	 * Codes 100 to 105 are attribute types for xt9input_alpha_setAttribute; the value groups
	 * declared below go in its nAttribute argument.
	 */
	public static final int LANG_MODEL = 102;
	public static final int LANGUAGE_MODEL_BOOST = 103;
	public static final int AUTO_SPACE = 104;
	public static final int TRACE_FILTER = 105;

	/**
	 * Values for the TRACE_FILTER attribute: 0 for low, 1 for high.
	 */
	public static final int TRACE_FILTER_LOW = 0;
	public static final int TRACE_FILTER_HIGH = 1;

	/**
	 * Each AFTER_N_KEYS value equals N, and 0 means off; the default is 3.
	 */
	public static final int WORD_COMPLETION_POINT = 101;
	public static final int WORD_COMPLETION_POINT_OFF = 0;
	public static final int WORD_COMPLETION_POINT_AFTER_ONE_KEY = 1;
	public static final int WORD_COMPLETION_POINT_AFTER_TWO_KEYS = 2;
	public static final int WORD_COMPLETION_POINT_AFTER_THREE_KEYS = 3;
	public static final int WORD_COMPLETION_POINT_AFTER_FOUR_KEYS = 4;
	public static final int WORD_COMPLETION_POINT_AFTER_FIVE_KEYS = 5;
	public static final int WORD_COMPLETION_POINT_AFTER_SIX_KEYS = 6;
	public static final int DEFAULT_WORD_COMPLETION_POINT = WORD_COMPLETION_POINT_AFTER_THREE_KEYS;

	/**
	 * The auto-correction levels run 0 (off), 1 (low) and 2 (high); the default is high, 2.
	 */
	public static final int AUTO_CORRECTION_MODE = 100;
	public static final int AUTO_CORRECTION_MODE_OFF = 0;
	public static final int AUTO_CORRECTION_MODE_LOW = 1;
	public static final int AUTO_CORRECTION_MODE_HIGH = 2;
	public static final int DEFAULT_AUTO_CORRECTION_MODE = AUTO_CORRECTION_MODE_HIGH;

	
	/**
	 * Two distinct trace acceptance codes, 1 and 2, kept apart from the attribute codes above.
	 */
	public static final int TRACE_ACCEPT = 1;
	public static final int TRACE_ACCEPT_WITH_SPACE = 2;
	
	public static native int xt9input_alpha_create(String alphaLanguageDefault);
	public static native void xt9input_alpha_destroy(int nLangID);

	public static native int xt9input_alpha_getKeyCount(int nLangID);

	/**
	 * Takes the language handle plus an int for the active languages, and reports success as a
	 * boolean.
	 */
	public static native boolean xt9input_alpha_setLanguage(int nLangID, int nActiveLanguages);

	public static native boolean xt9input_alpha_setAttribute(int nLangID, int nAttributeType, int nAttribute);
	
	public static native boolean xt9input_alpha_addExplicit(int nLangId, char[] pWord, int nWordLen, int nCursorPos);
	public static native boolean xt9input_alpha_addWordToUserDictionary(int nLangId, char[] pWord, int nWordLen);
	
	public static native boolean xt9input_alpha_clearKey(int nLangId);
	public static native boolean xt9input_alpha_clearAllKeys(int nLangId);
	
	public static native void xt9input_alpha_setContext(int nLangId, char[] pContext, int nContextLen);
	
	/** xt9input_alpha_getInlineText
	 * 
	 * Retrieves the inline text into the caller provided buffer.
	 * 
	 */
	public static native int xt9input_alpha_getInlineText(int nLangId, char[] pWord, int nWordBufSize);
	
	/**
	 * Along with the key code and event, the caller supplies the multi-tap duration on every call;
	 * it is not set as an attribute.
	 */
	public static native boolean xt9input_alpha_processKey(int nLangId, int nKeyCode, int nKeyEvent, int nMultiTapDuration);

	/**
	 * 
	 * @param nLangID - SDB language ID
	 * @param nWordIterator - Iterator of the requested word in the Selection list
	 * @param pWordBuffer - Output: word buffer
	 * @param pSpaceBuffer - Output: space buffer
	 * @param pCase - Output: case buffer
	 * @return true if the word is retrieved, false otherwise
	 */
	public static native boolean xt9input_alpha_getWord(int nLangID, int nWordIterator, 
																																	char[] pWordBuffer, char[] pSpaceBuffer, int[] pCase, int pIsInGlobal);

	/**
	 * The word buffer comes with its size, and nContextOffset says where in the context to
	 * recapture from.
	 */
	public static native boolean xt9input_alpha_recaptureWord(int nLangID, int nContextOffset, char[] pWordBuffer, int pWordSize);

	public static native int xt9input_alpha_getDefaultWordIndex(int nLangID);
	
	/**
	 * Takes point and count values as plain ints, while processTrace below passes its points as a
	 * List of Point.
	 */
	public static native void xt9input_alpha_initTrace(int nLangID, int pXPoints, int pYPoints, int pCount);
	public static native int xt9input_alpha_buildSelectionList(int nLangID);
	
	/**
	 * A tap carries its x and y coordinates along with host and device reference numbers.
	 */
	public static native boolean xt9input_alpha_processTap(int nLangID, int x, int y, int host_refnum, int device_refnum);
	public static native boolean xt9input_alpha_processTrace(int nLangID, int nTrace, List<Point> pointList, int host_refnum);
	
	public static native boolean xt9input_alpha_start(int nLangID);
	public static native void xt9input_alpha_finish(int nLangID);
	
	public static native void xt9input_alpha_wordSelected(int nLangID, int nIterator);
	
	public static native void xt9input_alpha_breakContext(int nLangID);
	
	/**
	 * Unlike its neighbours, the first argument here is named as an input handle rather than a
	 * language id.
	 */
	public static native int xt9input_alpha_getExactType(int nInputHandle, char[] pWordBuf, int nWordLen);

	// API for standard UDB
  public static native boolean xt9input_alpha_udb_add(int nLangId, char[] pWord, int nWordlen);
  public static native boolean xt9input_alpha_udb_delete(int nLangID, char[] pWord, int nWordLen);
  public static native boolean xt9input_alpha_udb_find(int nLangId, char[]pWord, int nWordLen);
  public static native void xt9input_alpha_udb_reset(int nLangId);
  /**
   * The standard user dictionary calls cover add, delete, find, reset, count and iteration.
   * getNext writes a word into pWordBuffer and its length into pWordSize, continuing from
   * pStartIterator.
   */
  public static native boolean xt9input_alpha_udb_getNext(int nLangId, char[] pWordBuffer, int[] pWordSize, int pStartIterator);
  public static native int xt9input_alpha_udb_count(int nLangId);

  // API for ASDB
  public static native boolean xt9input_alpha_asdb_add(int nLangId, char[] pWord, int nWordLen, char[] pReplacementBuffer, int nReplacementBfLen);
  public static native boolean xt9input_alpha_asdb_delete(int nLangID, char[] pWord, int nWordLen);
  public static native boolean xt9input_alpha_asdb_find(int nLangId,char[] pShortCut, int nShortCutLen, char[] pWordBuffer, int nWordBfLen);
  public static native void xt9input_alpha_asdb_reset(int nLangId);
  /**
   * Each ASDB entry pairs a shortcut with a replacement word. getNext fills both buffers and
   * writes each length into its own int[] slot.
   */
  public static native boolean xt9input_alpha_asdb_getNext(int nLangId, char[] pShortCutBuffer, int[] pShortCutSize, char[] pWordBuffer, int[] pWordSize, int pStartIterator);
  public static native int xt9input_alpha_asdb_count(int nLangId);
  
 
  /**
   * Returns an int rather than a boolean, computed from the same List of Point form used for
   * traces.
   */
  public static native int xt9input_alpha_isAutoSpaceBeforeTrace(int nLangID, int pCount, List<Point> pointList);
  
  /**
   * Passes a height along with a caller-supplied list of points for the native side to work with.
   */
  public static native boolean xt9input_alpha_getKeyPositions(int nLangID, int height, List<Point> keys);

  public static native boolean xt9input_alpha_isInlineKnown(int nLangID);
  
  /**
   * These four helpers take a character code and a mode char, with no language handle.
   */
  public static native boolean  xt9input_alpha_isUpperSymbol(int nChar, char inputMode);
  
  public static native boolean  xt9input_alpha_isLowerSymbol(int nChar, char inputMode);
  
  public static native char  xt9input_alpha_toUpperSymbol(int nChar, char inputMode);
  
  public static native char  xt9input_alpha_toLowerSymbol(int nChar, char inputMode);
  
}
