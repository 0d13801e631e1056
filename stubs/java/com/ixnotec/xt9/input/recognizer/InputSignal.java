/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** A traced path: iCount points. */
public class InputSignal {
    public int iCount;
    public SamplePoint[] iSamplePoints;
}
