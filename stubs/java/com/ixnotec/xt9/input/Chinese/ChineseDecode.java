/*
 * Stand-in for the pinyin decoder that ChineseTraceInput uses (outside code that cannot be had);
 * see README.md.
 */
package com.ixnotec.xt9.input.Chinese;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns pinyin into Chinese words. total_py.bin lists the syllables, one a line; unilex.bin holds
 * "pinyin TAB word TAB frequency" lines, the syllables of a phrase joined by apostrophes. The user
 * lexicon holds the same lines plus the ids of the words a phrase was built from; the user
 * frequency file holds "id TAB added frequency" lines.
 */
public class ChineseDecode {
    static class Entry {
        int id;
        String pinyin;
        String word;
        int freq;
        int[] ids;
    }

    private final Set<String> mSyllables = new HashSet<String>();
    private final List<Entry> mLexicon = new ArrayList<Entry>();
    private final List<Entry> mUserLexicon = new ArrayList<Entry>();
    private final Map<Integer, Integer> mUserFreq = new HashMap<Integer, Integer>();

    public void init() {
        freeChineseDecode();
    }

    public void freeChineseDecode() {
        mSyllables.clear();
        mLexicon.clear();
        mUserLexicon.clear();
        mUserFreq.clear();
    }

    private static String[] lines(byte[] buf, int length) {
        return new String(buf, 0, length, StandardCharsets.UTF_8).split("\n");
    }

    public void loadPYFromBuffer(byte[] buf, int length) {
        for (String line : lines(buf, length)) {
            if (line.trim().length() > 0) {
                mSyllables.add(line.trim());
            }
        }
    }

    private static Entry parse(String line) {
        String[] f = line.trim().split("\t");
        if (f.length < 3) {
            return null;
        }
        Entry e = new Entry();
        e.pinyin = f[0];
        e.word = f[1];
        e.freq = Integer.parseInt(f[2]);
        if (f.length > 3) {
            String[] ids = f[3].split(",");
            e.ids = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                e.ids[i] = Integer.parseInt(ids[i]);
            }
        }
        return e;
    }

    public void loadUnigramFromBuffer(byte[] buf, int length) {
        for (String line : lines(buf, length)) {
            Entry e = parse(line);
            if (e != null) {
                mLexicon.add(e);
                e.id = mLexicon.size();
            }
        }
    }

    public void loadUserLexFromBuffer(byte[] buf, int length) {
        for (String line : lines(buf, length)) {
            Entry e = parse(line);
            if (e != null) {
                mUserLexicon.add(e);
                e.id = 1 - mUserLexicon.size();
            }
        }
    }

    public void loadUserFreqFromBuffer(byte[] buf, int length) {
        for (String line : lines(buf, length)) {
            String[] f = line.trim().split("\t");
            if (f.length == 2) {
                mUserFreq.put(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
            }
        }
    }

    Entry entry(int id) {
        if (id > 0 && id <= mLexicon.size()) {
            return mLexicon.get(id - 1);
        }
        if (id <= 0 && 1 - id <= mUserLexicon.size()) {
            return mUserLexicon.get(-id);
        }
        return null;
    }

    private boolean isSyllablePrefix(String s) {
        for (String syllable : mSyllables) {
            if (syllable.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits pinyin into syllables, the longest first; only the last may be the start of one.
     * Apostrophes force a split. Null when the pinyin cannot be split.
     */
    List<String> segment(String py) {
        List<String> out = new ArrayList<String>();
        String[] parts = py.split("'");
        for (int p = 0; p < parts.length; p++) {
            if (parts[p].length() == 0 || !segment(parts[p], p == parts.length - 1, out)) {
                return null;
            }
        }
        return out;
    }

    private boolean segment(String s, boolean last, List<String> out) {
        if (s.length() == 0) {
            return true;
        }
        for (int n = Math.min(6, s.length()); n > 0; n--) {
            if (mSyllables.contains(s.substring(0, n))) {
                out.add(s.substring(0, n));
                if (segment(s.substring(n), last, out)) {
                    return true;
                }
                out.remove(out.size() - 1);
            }
        }
        if (last && isSyllablePrefix(s)) {
            out.add(s);
            return true;
        }
        return false;
    }

    /** The pinyin with one more letter or apostrophe, or null when no syllables make it. */
    public String buildNewPY(String currentPY, String newChar) {
        String py = (currentPY == null ? "" : currentPY) + newChar;
        if (newChar.equals("'")) {
            return py.length() > 1 && !currentPY.endsWith("'") ? py : null;
        }
        return segment(py) != null ? py : null;
    }

    /** The pinyin left after the first count syllables, or null when nothing is left. */
    public String getLeftPY(String py, int count) {
        List<String> syllables = segment(py);
        if (syllables == null || count >= syllables.size()) {
            return null;
        }
        return String.join("'", syllables.subList(count, syllables.size()));
    }

    private int freq(Entry e) {
        Integer extra = mUserFreq.get(e.id);
        return e.freq + (extra == null ? 0 : extra);
    }

    private static boolean matches(Entry e, List<String> syllables, boolean whole) {
        String[] own = e.pinyin.split("'");
        if (own.length > syllables.size() || (whole && own.length != syllables.size())) {
            return false;
        }
        for (int i = 0; i < own.length; i++) {
            String s = syllables.get(i);
            boolean partialLast = i == syllables.size() - 1;
            if (partialLast ? !own[i].startsWith(s) : !own[i].equals(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The words of the whole pinyin first, then those of its leading syllables, each group by
     * frequency; null when the pinyin cannot be split or gives no word.
     */
    public ChineseCandidates getWordsFromPY(String py) {
        List<String> syllables = segment(py);
        if (syllables == null) {
            return null;
        }
        List<ChineseCandidate> out = new ArrayList<ChineseCandidate>();
        for (int n = syllables.size(); n > 0; n--) {
            List<Entry> group = new ArrayList<Entry>();
            for (List<Entry> lexicon : Arrays.asList(mUserLexicon, mLexicon)) {
                for (Entry e : lexicon) {
                    if (e.pinyin.split("'").length == n && matches(e, syllables, n == syllables.size())) {
                        group.add(e);
                    }
                }
            }
            group.sort((a, b) -> freq(b) - freq(a));
            for (Entry e : group) {
                out.add(new ChineseCandidate(e));
            }
        }
        return out.isEmpty() ? null : new ChineseCandidates(this, String.join("'", syllables), out);
    }

    public void adjustFrequency(ChineseCandidates candidates) {
        Entry e = candidates.getSelected();
        if (e != null) {
            if (e.id > 0) {
                Integer extra = mUserFreq.get(e.id);
                mUserFreq.put(e.id, (extra == null ? 0 : extra) + 1);
            } else {
                e.freq++;
            }
        }
    }

    /**
     * Adds a phrase picked in parts under the first syllables of the original pinyin; 1 when it
     * was added, 0 when it was there already or the syllables do not fit it.
     */
    public int addUserWords(String phrase, ChineseCandidates original) {
        List<String> syllables = segment(original.getRtnPY());
        if (syllables == null || syllables.size() < phrase.length()) {
            return 0;
        }
        String pinyin = String.join("'", syllables.subList(0, phrase.length()));
        for (Entry e : mUserLexicon) {
            if (e.word.equals(phrase) && e.pinyin.equals(pinyin)) {
                return 0;
            }
        }
        Entry e = new Entry();
        e.pinyin = pinyin;
        e.word = phrase;
        e.freq = 1;
        mUserLexicon.add(e);
        e.id = 1 - mUserLexicon.size();
        return 1;
    }

    public void saveUserLexiconIntoFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Entry e : mUserLexicon) {
            sb.append(e.pinyin).append('\t').append(e.word).append('\t').append(e.freq);
            if (e.ids != null && e.ids.length > 0) {
                sb.append('\t');
                for (int i = 0; i < e.ids.length; i++) {
                    sb.append(i > 0 ? "," : "").append(e.ids[i]);
                }
            }
            sb.append('\n');
        }
        write(path, sb.toString());
    }

    public void saveUserFreqIntoFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : mUserFreq.entrySet()) {
            sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
        }
        write(path, sb.toString());
    }

    private static void write(String path, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
