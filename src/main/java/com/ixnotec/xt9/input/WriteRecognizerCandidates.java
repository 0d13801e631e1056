/*
 * Holds an ordered list of recognition candidates that callers append to and read by index. getAt
 * returns null for any index out of range instead of throwing, and getList returns the internal
 * list itself, so changes made through it show up in this object.
 */
package com.ixnotec.xt9.input;

import java.util.LinkedList;

public class WriteRecognizerCandidates {
    LinkedList<CharSequence> mCandidates;
    
    public WriteRecognizerCandidates() {
        mCandidates = new LinkedList<CharSequence>();
    }
    
    public void add(CharSequence candidate) {
        mCandidates.add(candidate);
    }
    
    public CharSequence getAt(int location) {
        // Any index below 0 or at or past size() gives null; for example getAt(2) on a two-item
        // list returns null.
        if ((location < 0) || (location >= size())) {
            return null;
        } else {
            return mCandidates.get(location);
        }
    }
    
    public int size() {
        return mCandidates.size();
    }
    
    public LinkedList<CharSequence> getList() {
        return mCandidates;
    }
}
