/*
 * Declares the native entry points of the Write_Chinese recognition API that WriteChinese calls,
 * in the form of NativeWriteAlpha: the session handle from Write_Chinese_create comes first, and
 * an int result of 0 means success.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.List;

/** Defines "Write_Chinese" JNI API methods. */
public final class NativeWriteChinese {

	public static native int Write_Chinese_create(String _libDirPath);

	public static native int Write_Chinese_destroy(int _inputId);

	public static native int Write_Chinese_start(int _inputId, WriteChineseSettings wrData, int languageId);

	public static native int Write_Chinese_finish(int _inputId);

	public static native int Write_Chinese_changeSettings(int _inputId, WriteChineseSettings wrData);

	public static native int Write_Chinese_beginArc(int _inputId);

	public static native int Write_Chinese_addArc(int _inputId, List<Point> arc);

	public static native int Write_Chinese_endArc(int _inputId);

	/**
	 * Fills results with the candidate characters (0-terminated) and distances with their
	 * scores, best first.
	 */
	public static native int Write_Chinese_recognize(int _inputId, char gesture, char[] results, int[] distances);

	public static native boolean Write_Chinese_setContext(int _inputId, char[] context, int length);

	/** Writes the word at index into word and its length into length[0]. */
	public static native boolean Write_Chinese_getWord(int _inputId, int index, char[] word, int[] length, int maxLength);

	public static native boolean Write_Chinese_setAttribute(int _inputId, int attributeId, int value);

	public static native String Write_Chinese_getVersion(int _inputId);

	public static native String Write_Chinese_getDatabaseVersion(int _inputId);
}
