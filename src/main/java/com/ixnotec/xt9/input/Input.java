/*
 * Base class for an input engine backed by a native library, which is loaded once in a static
 * initializer. It exposes lifecycle, language, key, trace and word-candidate calls. Each method
 * here is a default that returns false, 0 or null, or does nothing.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class Input {
    private static boolean mNativeLibLoaded = false;

    static {
        // The fixed app-private path is tried first, and on UnsatisfiedLinkError the library is
        // looked up by name instead. If that also fails, the error is only logged and
        // mNativeLibLoaded stays false.
        try {
            if (!mNativeLibLoaded) {
                try {
                    System.load("/data/data/com.ixnotec.xt9.input/lib/libjni_xt9input.so");
                    mNativeLibLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    System.loadLibrary("jni_xt9input");
                    mNativeLibLoaded = true;
                }
            }
        } catch (UnsatisfiedLinkError e2) {
            Log.e("AlphaInput", "Could not load native library jni_xt9input");
        }
    }

    public boolean create() {
        return false;
    }

    public void destroy() {
    }

    public boolean start() {
        return false;
    }

    public void finish() {
    }

    public void initTrace(int trackpadId, int width, int height) {
    }

    public boolean getKeyPositions(int trackpadId, ArrayList<Point> trackpadPointsList) {
        return false;
    }

    public int isAutoSpaceBeforeTrace(int trackpadId, ArrayList<Point> trace) {
        return 0;
    }

    public boolean setLanguage(int languageId) {
        return false;
    }

    public boolean processKey(int trackpadId, int key, int shiftState) {
        return false;
    }

    public boolean processTrace(int trackpadId, ArrayList<Point> trace, int shiftState) {
        return false;
    }

    public boolean clearKey() {
        return false;
    }

    public boolean clearAllKeys() {
        return false;
    }

    public int getKeyCount() {
        return 0;
    }

    /**
     * This default returns null rather than an empty list, so callers must handle null unless the
     * method is overridden.
     */
    public List<CharSequence> getWords(SpannableStringBuilder defaultWord, Int defaultWordIndex, boolean isUDBSubstitutionField) {
        return null;
    }

    public boolean setAttribute(int attrId, int attrValue) {
        return false;
    }
}
