/*
 * Declares the native (JNI) entry points for Korean input, together with int constants for trace
 * and language-model settings. Every method is static and native, so the class holds no Java
 * state. xt9input_korean_create takes a library directory path and returns an int, and every other
 * method takes an int _inputId as its first argument.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.List;

/** JNI methods for KoreanInput API. */
public final class NativeKoreanInput {
	/** Symbol case present in the home keyboard */
	public final static int TRACE_FILTER = 105;
	/** Always treat the visited symbols lower case */
	public final static int TRACE_FILTER_LOW = 0;
	/** Always treat the visited symbols high case */
	public final static int TRACE_FILTER_HIGH = 1;

	/**
	 * If the actual trace exceeds accuracy threshold, generated word candidate is included in the word list as a regular
	 * candidate, and the trace is discarded.
	 */
	public final static int TRACE_ACCEPT = 1;
	/**
	 * If the actual trace exceeds accuracy threshold, additional space separator is inserted in front of the candidate
	 * word, candidate word is included in the word list, and the trace is discarded.
	 */
	public final static int TRACE_ACCEPT_WITH_SPACE = 2;

	/**
	 * These two constants have no doc comment. Their values, 102 and 103, sit just below
	 * TRACE_FILTER's 105.
	 */
	public final static int LANG_MODEL = 102;
	public final static int LANGUAGE_MODEL_BOOST = 103;

	/**
	 * isSpace and isFirst are passed as int, not boolean, so the caller chooses the numeric
	 * encoding.
	 */
	public static native boolean xt9input_korean_addExplicit(int _inputId, char[] symbols, int isSpace, int isFirst);

	public static native boolean xt9input_korean_buildHangulWord(int _inputId);

	public static native boolean xt9input_korean_clearAllKeys(int _inputId);

	public static native boolean xt9input_korean_clearKey(int _inputId);

	/**
	 * The int returned here has the same type as the _inputId that every other method in this
	 * class takes.
	 */
	public static native int xt9input_korean_create(String _libDirPath);

	public static native boolean xt9input_korean_decodeHangulWord(int _inputId);

	public static native boolean xt9input_korean_deleteSymbs(int _inputId, int symbolsToDelete, int shift);

	public static native void xt9input_korean_destroy(int _inputId);

	public static native void xt9input_korean_finish(int _inputId);

	public static native int xt9input_korean_getDefaultWordIndex(int _inputId);

	/**
	 * Java passes arrays by reference, so native code can write into symbols, symbolsDim and
	 * wordInfo. The boolean return is the only direct result.
	 */
	public static native boolean xt9input_korean_getHangulWord(int _inputId, char[] symbols, int[] symbolsDim, short[] wordInfo,
			int keysToSkip);

	public static native boolean xt9input_korean_getJamoWord(int _inputId, char[] symbols, int[] symbolsDim, int keysToSkip);

	public static native int xt9input_korean_getKeyCount(int _inputId);

	/**
	 * keyArea is a caller-supplied List<Point>, passed by reference.
	 */
	public static native boolean xt9input_korean_getKeyPositions(int _inputId, int key, List<Point> keyArea);

	/**
	 * caseFilter is an int, like TRACE_FILTER_LOW (0) and TRACE_FILTER_HIGH (1) declared above.
	 */
	public static native void xt9input_korean_initTrace(int _inputId, int caseFilter, int explicitSpaceFlag, int configId);

	/**
	 * Unlike most methods here, this one returns an int rather than a boolean.
	 */
	public static native int xt9input_korean_isAutoSpaceBeforeTrace(int _inputId, int explicitSpaceFlag, List<Point> traceData);

	public static native boolean xt9input_korean_isLowerSymbol(int _inputId, char symb);

	public static native boolean xt9input_korean_isUpperSymbol(int _inputId, char symb);

	public static native boolean xt9input_korean_processKey(int _inputId, int key, int x, int y);

	public static native boolean xt9input_korean_processTap(int _inputId, int wordInfoIndex, int tapSequenceLength, int keysToSkip, int shift);

	/**
	 * autoInsertSpace is an int, like the TRACE_ACCEPT (1) and TRACE_ACCEPT_WITH_SPACE (2)
	 * constants above.
	 */
	public static native boolean xt9input_korean_processTrace(int _inputId, int autoInsertSpace, List<Point> traceData,
			int keysToSkip);

	public static native boolean xt9input_korean_start(int _inputId);

	public static native char xt9input_korean_toLowerSymbol(int _inputId, char symb);

	public static native char xt9input_korean_toUpperSymbol(int _inputId, char symb);

}
