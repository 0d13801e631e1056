/*
 * Holds the action strings for broadcast intents, each made by adding a suffix to one shared
 * prefix, so senders and receivers match on the same text.
 */
package com.ixnotec.xt9.input.xdict;

public class XDictBroadcastActions {
    /**
     * Changing this prefix changes every action below, so both the sending and the receiving side
     * must use these constants.
     */
    private static final String XDICT_BROADCAST_TAG = "com.ixnotec.xt9.input.";
    
    /**
     * Differs from DICTIONARY_CLOSE only in its suffix, which names not toggling rather than
     * toggling.
     */
    public static final String DICTIONARY_CLOSE_NOT_TOGGLE = XDICT_BROADCAST_TAG + "dictionary_close_not_toggle_ime";
    public static final String DICTIONARY_CLOSE = XDICT_BROADCAST_TAG + "dictionary_close_toggle_keyboard";
    public static final String DICTIONARY_COMMITTEXT = XDICT_BROADCAST_TAG + "dictionary_committext";
    public static final String LAUGUAGE_CHANGED = XDICT_BROADCAST_TAG + "keyboard_ui_language_changed";
    public static final String DICTIONARY_MODE_INPUT = XDICT_BROADCAST_TAG + "dictionary_mode_input";
    public static final String DICTIONARY_MODE_EXPLAIN = XDICT_BROADCAST_TAG + "dictionary_mode_explain";
    public static final String DICTIONARY_ACTIVITY_ONSTOP_BROADCAST = XDICT_BROADCAST_TAG + "dictionary_click_home";
    public static final String DICTIONARY_IME_ENTER = XDICT_BROADCAST_TAG + "dictionary_ime_enter";
}
