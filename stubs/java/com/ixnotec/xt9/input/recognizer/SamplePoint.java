/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** One traced point. */
public class SamplePoint {
    public double x;
    public double y;
    public double t;
}
