/*
 * Stand-in for the pinyin decoder that ChineseTraceInput uses (outside code that cannot be had);
 * see README.md.
 */
package com.ixnotec.xt9.input.Chinese;

import java.util.List;

/** The words that one pinyin gives, best first, and the pick made among them. */
public class ChineseCandidates {
    private final ChineseDecode mDecode;
    private final String mRtnPY;
    private final ChineseCandidate[] mList;
    private int mSelectedIndex = -1;
    private int[] mUserWordIDSet;

    ChineseCandidates(ChineseDecode decode, String rtnPY, List<ChineseCandidate> list) {
        mDecode = decode;
        mRtnPY = rtnPY;
        mList = list.toArray(new ChineseCandidate[0]);
    }

    /** The pinyin as the decoder split it, syllables joined by apostrophes. */
    public String getRtnPY() {
        return mRtnPY;
    }

    public ChineseCandidate[] getChineseCandidateList() {
        return mList;
    }

    public int getCount() {
        return mList.length;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    ChineseDecode.Entry getSelected() {
        return mSelectedIndex >= 0 && mSelectedIndex < mList.length ? mList[mSelectedIndex].mEntry : null;
    }

    /** True when a lexicon word was picked, whose frequency can then be raised. */
    public boolean getAdjustFlag() {
        return getSelected() != null;
    }

    public int getSelectedWordId() {
        ChineseDecode.Entry e = getSelected();
        return e == null ? 0 : e.id;
    }

    public int[] getUserWordIDSet() {
        ChineseDecode.Entry e = getSelected();
        return e == null || e.ids == null ? new int[0] : e.ids;
    }

    /** The ids of the words picked one after another for a new phrase. */
    public void setUserWordIDSet(int[] ids, int count) {
        mUserWordIDSet = java.util.Arrays.copyOf(ids, count);
    }

    /** The pinyin of the phrase set by setUserWordIDSet, without apostrophes. */
    public String getUserPY() {
        if (mUserWordIDSet == null) {
            return null;
        }
        StringBuilder py = new StringBuilder();
        for (int id : mUserWordIDSet) {
            ChineseDecode.Entry e = mDecode.entry(id);
            if (e == null) {
                return null;
            }
            py.append(e.pinyin.replace("'", ""));
        }
        return py.toString();
    }
}
