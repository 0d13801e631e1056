/*
 * A mutable int holder: the input engines hand lengths and indexes back to their callers through it.
 */
package com.ixnotec.xt9.input;

public class Int {
    private int mVal;

    public Int() {
    }

    public Int(int val) {
        mVal = val;
    }

    public int getVal() {
        return mVal;
    }

    public void setVal(int val) {
        mVal = val;
    }
}
