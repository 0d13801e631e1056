/*
 * Stand-in for the pinyin decoder that ChineseTraceInput uses (outside code that cannot be had);
 * see README.md.
 */
package com.ixnotec.xt9.input.Chinese;

/** One word that a pinyin gives: its id in the lexicon (user words have ids of zero or less). */
public class ChineseCandidate {
    final ChineseDecode.Entry mEntry;

    ChineseCandidate(ChineseDecode.Entry entry) {
        mEntry = entry;
    }

    public String getWord() {
        return mEntry.word;
    }
}
