/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** Letter key size and the row breaks between the three letter rows. */
public class KeyboardInfo {
    public float letter_key_width;
    public float letter_key_height;
    public int kbd_type;
    public float row_break1;
    public float row_break2;
}
