/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** A letter key and its centre. */
public class Key {
    public String key_label;
    public double x;
    public double y;
}
