/*
 * Declares the JNI entry points of the native Chinese input engine, together with the constants
 * passed to them. xt9input_chinese_create takes a database path and returns an int; the other
 * calls take that kind of int as their first argument. Keys, tones and delimiters go in through
 * processKey, addTone, cycleTone and addDelimiter. Prefixes and spells are read by index, with
 * getters and setters for the active index, and words are read by iterator. Output text fills
 * caller char arrays, with lengths written into int[] slots. User dictionary calls take pinyin and
 * Chinese text as separate buffers with lengths.
 */
package com.ixnotec.xt9.input;

/**
 * Native functions and controls for Chinese input
 *
 */
public final class NativeChineseInput {
	/**
	 * Values 0 to 4 for xt9input_chinese_setInputMode; xt9input_chinese_getInputMode returns an
	 * int.
	 */
	public static final int CHINESE_INPUT_MODE_PINYIN = 0;
	public static final int CHINESE_INPUT_MODE_BPMF = 1;
	public static final int CHINESE_INPUT_MODE_STROKE = 2;
	public static final int CHINESE_INPUT_MODE_CANGJIE = 3;
	public static final int CHINESE_INPUT_MODE_QUICK_CANGJIE = 4;
	
	/**
	 * Attribute code 101, passed as iAttributeCode to xt9input_chinese_setAttribute.
	 */
	public static final int CHINESE_MOHU_PINYIN = 101;

	/**
	 * Each pair flag occupies one bit, so any set of them combines with OR. For example, Z_ZH |
	 * C_CH | S_SH = 0x7, and all nine together give 0x1FF.
	 */
	public static final int CHINESE_MOHU_PAIR_Z_ZH = 0x00000001;  /* Mohu 'z' and 'zh' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_C_CH = 0x00000002;  /* Mohu 'c' and 'ch' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_S_SH = 0x00000004;  /* Mohu 's' and 'sh' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_N_L =  0x00000008;  /* Mohu 'n' and 'l' (fuzzy) */ 
	public static final int CHINESE_MOHU_PAIR_R_L =  0x00000010;  /* Mohu 'r' and 'l' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_F_H =  0x00000020;  /* Mohu 'f' and 'h' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_AN_ANG = 0x00000040;  /* Mohu 'an' and 'ang' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_EN_ENG = 0x00000080;  /* Mohu 'en' and 'eng' (fuzzy) */
	public static final int CHINESE_MOHU_PAIR_IN_ING = 0x00000100;  /* Mohu 'in' and 'ing' (fuzzy) */

	/**
	 * Attribute code 100, with 0 meaning off and 1 meaning on.
	 */
	public static final int CHINESE_NAME_INPUT = 100;
	public static final int CHINESE_NAME_INPUT_OFF = 0;
	public static final int CHINESE_NAME_INPUT_ON = 1;
	
	/**
	 * Five consecutive codes, 27 to 31, one for each tone.
	 */
	public static final int CHINESE_PHONETIC_TONE1 = 27;
	public static final int CHINESE_PHONETIC_TONE2 = 28;
	public static final int CHINESE_PHONETIC_TONE3 = 29;
	public static final int CHINESE_PHONETIC_TONE4 = 30;
	public static final int CHINESE_PHONETIC_TONE5 = 31;
	
	public static native int xt9input_chinese_create(String databasePath);
  
	public static native void xt9input_chinese_destroy(int nLangId);
  
  public static native boolean xt9input_chinese_setAttribute(int nLangId, int iAttributeCode, int iValue);

  public static native boolean xt9input_chinese_setInputMode(int nLangId, int inputMode);
  public static native int xt9input_chinese_getInputMode(int nLangId);
  
  public static native boolean xt9input_chinese_setLanguage(int nLangID, int langID);

  public static native boolean xt9input_chinese_setContext(int nLangId, char[] strContext, int pLen);
  
  public static native boolean xt9input_chinese_processKey(int nLangId, int nKeyCode, int nModifiedValue);
  public static native boolean xt9input_chinese_clearKey(int nLangId);
  public static native boolean xt9input_chinese_clearAllKeys(int nLangId);

  
  /**
   * @return The number of keypresses in the current word
   */
  public static native int xt9input_chinese_getKeyCount(int nLangId);
  
  public static native int xt9input_chinese_getPrefixCount(int nLangId);
  
  /**
   * Fills pBuf and writes its length into pBufLen. pIsTone and codeflags control the form of the
   * output.
   */
  public static native boolean xt9input_chinese_getPrefix(int nLangId, int iIndex, char[] pBuf, int[] pBufLen, int   pIsTone);
  public static native boolean xt9input_chinese_getSpell(int nLangId, int iIndex, char[] pBuf, int[] pBufLen, int codeflags);
  
  /**
   * These getters pair with the setters below, which move the active prefix or spell to a given
   * index.
   */
  public static native int xt9input_chinese_getActivePrefixIndex(int nLangId);
  public static native int xt9input_chinese_getActiveSpellIndex(int nLangId);
  public static native boolean xt9input_chinese_isPrefixBufferActive(int nLangId);

  public static native boolean xt9input_chinese_setActivePrefixIndex(int nLangId, int iIndex);
  public static native boolean xt9input_chinese_setActiveSpellIndex(int nLangId, int iIndex);
  
  public static native boolean xt9input_chinese_addDelimiter(int nLangId);
  public static native boolean xt9input_chinese_addTone(int nLangId, int iTone);
  public static native boolean xt9input_chinese_cycleTone(int nLangId);

  public static native boolean xt9input_chinese_getSelection(int nLangId, char[] pBfr, int[] pBfrLen, int codeflags);

  /**
   * getWord reads the candidate at an iterator without choosing it; selectWord takes the same
   * arguments and selects that candidate.
   */
  public static native boolean xt9input_chinese_getWord(int nLangId, int iIterator, char[] pBfr, int[] pBfrLen, int codeflags);
  public static native boolean xt9input_chinese_selectWord(int nLangId, int iIterator, char[] pBfr, int[] pBfrLen, int codeflags);

	/**
	 * Both calls take a pinyin buffer and a Chinese buffer, each with its own length.
	 */
	public static native boolean xt9input_chinese_addWordToUserDictionary(int nLangId, char[] strWordPinyin, int pinyinlen, char[] strWordChinese, int chineselen);
	public static native boolean xt9input_chinese_udbAdd(int nLangId, char[] strWordPinyin, int pinyinlen, char[] strWordChinese, int chineselen);
	
  public static native boolean xt9input_chinese_udbDelete(int nLangId, char[] strWordPinyin, int pinyinlen);
  public static native void xt9input_chinese_udbReset(int nLangId);
  public static native int xt9input_chinese_udbCount(int nLangId);
  /**
   * Iteration starts at startIterator and fills two buffers. Each buffer has its own size slot and
   * codeflags.
   */
  public static native boolean xt9input_chinese_udbGetNext(int nLangId, int startIterator, char[] pPinyinBuf, int[] pPinyinBufSize, int pinyinCodeflags, char[] pChineseBuf, int[] pChineseBufSize, int chineseCodeflags);
 
  public static native boolean xt9input_chinese_resetUserDictionary(int nLangId);
  public static native boolean xt9input_chinese_deleteUserDictionaryWord(int nLangId, char[] strWordPinyin, int pinyinlen);

  public static native boolean xt9input_chinese_breakContext(int nLangId);
  
  public static native boolean xt9input_chinese_start(int nLangId);
  public static native void xt9input_chinese_finish(int nLangId);
  public static native boolean xt9input_chinese_getUserDictionaryWord(int nLangId, int iIterator, char[] pBuf, int[] pBufLength, int codeflags);

}
