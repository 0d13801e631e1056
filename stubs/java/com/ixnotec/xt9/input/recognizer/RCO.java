/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches a traced path against a lexicon of pinyin words. Each sample point is taken to the
 * nearest letter key given by Remap; a word matches when it starts on the first key, ends on the
 * last, and its letters are passed in order. Active words come first, then longer words.
 */
public class RCO {
    private final Set<String> mWords = new LinkedHashSet<String>();
    private final Set<String> mActive = new HashSet<String>();
    private KeySet mKeys;
    private static final int MAX_RESULTS = 8;

    /** The lexicon: one word a line, UTF-8. */
    public void LoadFromBuffer(byte[] buf) {
        for (String line : new String(buf, StandardCharsets.UTF_8).split("\n")) {
            AddWordToRCO(line);
        }
    }

    public void AddWordToRCO(String word) {
        word = word.trim();
        if (word.length() > 0) {
            mWords.add(word);
        }
    }

    public void AddWordsToRCO(String[] words, int count) {
        for (int i = 0; i < count; i++) {
            AddWordToRCO(words[i]);
        }
    }

    public boolean IsWordExistInRCO(String word) {
        return mWords.contains(word);
    }

    public boolean IsWordActive(String word) {
        return mActive.contains(word);
    }

    public void SetWordActive(String word, boolean active) {
        if (active) {
            mActive.add(word);
        } else {
            mActive.remove(word);
        }
    }

    /** Drops the lexicon and the key map. */
    public void Destroy() {
        mWords.clear();
        mActive.clear();
        mKeys = null;
    }

    public void Remap(KeySet keys, KeyboardInfo info) {
        mKeys = keys;
    }

    public void SetParameters(int a, int b, int c, int d, int keyWidth, int keyHeight) {
    }

    private char nearestKey(SamplePoint p) {
        char best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < mKeys.key_mapping_count; i++) {
            Key key = mKeys.keys[i];
            if (key == null) {
                continue;
            }
            double dx = key.x - p.x, dy = key.y - p.y;
            double dist = dx * dx + dy * dy;
            if (dist < bestDist) {
                bestDist = dist;
                best = key.key_label.charAt(0);
            }
        }
        return best;
    }

    private boolean matches(String word, String path) {
        String letters = word;
        if (mKeys.ignore_chars != null) {
            StringBuilder sb = new StringBuilder();
            for (char c : word.toCharArray()) {
                if (mKeys.ignore_chars.indexOf(c) < 0) {
                    sb.append(c);
                }
            }
            letters = sb.toString();
        }
        if (letters.length() == 0 || letters.charAt(0) != path.charAt(0)
                || letters.charAt(letters.length() - 1) != path.charAt(path.length() - 1)) {
            return false;
        }
        int at = 0;
        for (char c : letters.toCharArray()) {
            // a doubled letter is passed once
            if (at > 0 && path.charAt(at - 1) == c) {
                continue;
            }
            at = path.indexOf(c, at);
            if (at < 0) {
                return false;
            }
            at++;
        }
        return true;
    }

    public ResultSet Recognize(InputSignal signal, String prefix) {
        ResultSet set = new ResultSet();
        if (mKeys == null || signal.iCount < 2) {
            return set;
        }
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < signal.iCount; i++) {
            char c = nearestKey(signal.iSamplePoints[i]);
            if (c != 0 && (path.length() == 0 || path.charAt(path.length() - 1) != c)) {
                path.append(c);
            }
        }
        if (path.length() == 0) {
            return set;
        }
        List<String> found = new ArrayList<String>();
        for (String word : mWords) {
            if ((prefix == null || word.startsWith(prefix)) && matches(word, path.toString())) {
                found.add(word);
            }
        }
        found.sort((a, b) -> mActive.contains(a) != mActive.contains(b) ? (mActive.contains(a) ? -1 : 1)
                : b.length() - a.length());
        set.result_count = Math.min(found.size(), MAX_RESULTS);
        set.results = new ResultSet.Result[set.result_count];
        for (int i = 0; i < set.result_count; i++) {
            set.results[i] = new ResultSet.Result(found.get(i));
        }
        return set;
    }
}
