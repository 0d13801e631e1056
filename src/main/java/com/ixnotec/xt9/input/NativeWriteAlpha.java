/*
 * Declares the native entry points of the Write_Alpha recognition API. Each method is static and
 * native, and nearly all return an int. Write_Alpha_create takes a library directory path and
 * returns an int, and every other method takes an int _inputId first.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.List;

/** Defines "Write_Alpha" JNI API methods. */
public final class NativeWriteAlpha {

	public static native int Write_Alpha_addArc(int _inputId, List<Point> normalizedOutlinePts,
			List<Point> normalizedMidlinePts, int[] _ptEnds);

	public static native int Write_Alpha_addWordToUserDictionary(int _inputId, char[] word, int length);

	public static native int Write_Alpha_beginArc(int _inputId);

	/**
	 * Settings cross the boundary as a WriteAlphaSettings object, not as separate values.
	 */
	public static native int Write_Alpha_changeSettings(int _inputId, WriteAlphaSettings wrData);

	public static native int Write_Alpha_create(String _libDirPath);

	public static native int Write_Alpha_destroy(int _inputId);

	public static native int Write_Alpha_endArc(int _inputId);

	public static native int Write_Alpha_finish(int _inputId);

	public static native String Write_Alpha_getDatabaseVersion(int _inputId);

	/**
	 * Candidates come back through caller-allocated arrays, which native code can write because
	 * arrays are passed by reference.
	 */
	public static native int Write_Alpha_getRecognitionCandidate(int _inputId, int maxLength, char[] words,
			int wordsBuffersLength, int[] scores, int[] wordsLengths);

	public static native String Write_Alpha_getVersion(int _inputId);

	public static native int Write_Alpha_noteSelectedCandidate(int _inputId, int candidate);

	public static native int Write_Alpha_recognize(int _inputId, char[] wordSpaceBeginFlags, int[] arcSymbols);

	/**
	 * Takes the same WriteAlphaSettings type as Write_Alpha_changeSettings, plus an int ddaSize.
	 */
	public static native int Write_Alpha_start(int _inputId, WriteAlphaSettings wrData, int ddaSize);

}
