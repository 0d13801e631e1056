/*
 * Tracks where the user is in editing a word, for AlphaInputView's decisions on context,
 * recapture, compound words and tips: START (context may be read), BACKSPACE, RECAPTURE,
 * COMPOSE (keys typed), PUNCTUATION_OR_SYMBOLS, SELECTED (a word chosen), SPACE_AFTER_SELECTED
 * (a space right after a chosen word) and RESELECT (a recaptured word offered for replacement).
 * The tip counters count the events between two tool tips and how often each tip was shown.
 */
package com.ixnotec.xt9.input;

public final class EditState {
    public static final int START = 0;
    public static final int BACKSPACE = 1;
    public static final int RECAPTURE = 2;
    public static final int COMPOSE = 3;
    public static final int PUNCTUATION_OR_SYMBOLS = 4;
    public static final int SELECTED = 5;
    public static final int SPACE_AFTER_SELECTED = 6;
    public static final int RESELECT = 8;

    public static int mAutoAcceptTipCount;
    public static int mAutoAcceptTipDisplayCount;
    public static int mTraceTipCount;
    public static int mTraceTipDisplayCount;

    private static int mState = START;
    private static boolean mCanRecapture = true;
    private static String mSelectedWord = "";

    private EditState() {
    }

    public static int current() {
        return mState;
    }

    public static void startSession() {
        start();
    }

    public static void endSession() {
        start();
    }

    public static void start() {
        mState = START;
        mCanRecapture = true;
    }

    public static void end() {
        mState = START;
    }

    public static void characterTyped(char c) {
        mState = COMPOSE;
    }

    public static void appendCharacterTyped(CharSequence typed) {
        mState = COMPOSE;
    }

    public static void compose() {
        mState = COMPOSE;
    }

    public static void backSpace() {
        mState = BACKSPACE;
    }

    public static void punctuationOrSymbols() {
        mState = PUNCTUATION_OR_SYMBOLS;
    }

    public static void selectWord(CharSequence word, String suggestedWord) {
        mSelectedWord = word == null ? suggestedWord : word.toString();
        mState = SELECTED;
    }

    public static String selectedWord() {
        return mSelectedWord;
    }

    /** A space right after a chosen word moves to SPACE_AFTER_SELECTED, otherwise to START. */
    public static void spaceKey() {
        mState = mState == SELECTED ? SPACE_AFTER_SELECTED : START;
    }

    /** A recaptured word: one more backspace at its end must not recapture it again. */
    public static void recapture() {
        mState = RECAPTURE;
        mCanRecapture = false;
    }

    public static void reselectToReplace() {
        mState = RESELECT;
    }

    public static boolean canDoRecapture() {
        return mCanRecapture;
    }

    public static void canNotRecapture() {
        mCanRecapture = false;
    }

    /** The engine's context breaks when the cursor moves while no word is being edited. */
    public static boolean breakContextState() {
        return mState == START || mState == BACKSPACE || mState == PUNCTUATION_OR_SYMBOLS;
    }

    /** A cursor moved by the user ends the word that was being edited. */
    public static void cursorChanged(CharSequence charBeforeCursor) {
        if (mState != COMPOSE && mState != RESELECT && mState != RECAPTURE) {
            start();
        }
    }

    public static void resetToolTipState() {
        mAutoAcceptTipCount = 0;
        mAutoAcceptTipDisplayCount = 0;
        mTraceTipCount = 0;
        mTraceTipDisplayCount = 0;
    }
}
