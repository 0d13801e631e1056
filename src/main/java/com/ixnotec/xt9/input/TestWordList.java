/*
 * Loads lines from two bundled asset files into static lists of key strings, each sorted from
 * shortest to longest. Each getter builds its list on its first call, then returns that same
 * cached list on every later call.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

final class TestWordList {
  private static LinkedList<String> mEnglishFullQwertyTestKeys;
  private static LinkedList<String> mEnglishPhonepadTestKeys;

  static class sortedByLength implements Comparator<String> {
    public sortedByLength() {}

    /**
     * Orders by length difference, so shorter strings come first; lengths are non-negative, so the
     * subtraction cannot overflow.
     */
    public int compare(String s1, String s2) {
      return s1.length() - s2.length();
    }

    public boolean equals(sortedByLength obj) {
      return (this == obj);
    }
  };

  public static LinkedList<String> getEnglishQwertyTestKey(Context context) {
    if (mEnglishFullQwertyTestKeys == null) {
      mEnglishFullQwertyTestKeys = new LinkedList<String>();
      // The field is assigned before reading, so if reading fails, the empty or partial list is
      // cached and never reloaded.
      readAssetFile(context, "test_keys_english_qwerty.txt", mEnglishFullQwertyTestKeys);
      // Collections.sort is stable, so lines of equal length keep their file order.
      Collections.sort(mEnglishFullQwertyTestKeys, new sortedByLength());
    }
    return mEnglishFullQwertyTestKeys;
  }

  public static LinkedList<String> getEnglishPhonePadTestKey(Context context) {
    if (mEnglishPhonepadTestKeys == null) {
      mEnglishPhonepadTestKeys = new LinkedList<String>();
      readAssetFile(context, "test_keys_english_phonepad.txt", mEnglishPhonepadTestKeys);
      Collections.sort(mEnglishPhonepadTestKeys, new sortedByLength());
    }
    return mEnglishPhonepadTestKeys;
  }
  
  /**
   * Appends every line untrimmed, including blank ones; an IOException is only logged, leaving
   * whatever lines were already read.
   */
  private static void readAssetFile(Context context, String testKeysFile, LinkedList<String> container) {
    AssetManager asset = context.getAssets();
    InputStream is;
    try {
      is = asset.open(testKeysFile);
      BufferedReader buf = new BufferedReader(new InputStreamReader(is));
      while (true) {
        String line = buf.readLine();
        if (line == null) {
          break;
        }
        container.add(line);
      }
      buf.close();
    } catch (IOException e) {
      Log.e("TestWordList", "Failed: " + e);
    }
  }

}
