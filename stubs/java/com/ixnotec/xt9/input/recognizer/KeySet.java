/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** The letter keys of the keyboard, and the characters that words may hold but no key has. */
public class KeySet {
    public int key_mapping_count;
    public Key[] keys;
    public int n_ignore_chars;
    public String ignore_chars;
}
