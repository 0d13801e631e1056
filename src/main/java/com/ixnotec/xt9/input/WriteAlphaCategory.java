/*
 * Defines the fixed set of recognition categories for the alphabetic handwriting recognizer, each
 * wrapping one integer code that get() hands to the native layer. The constructor is private, so
 * the public static constants are the only instances, and equals compares their codes.
 * WriteAlphaSettings builds its category lists from these constants. Two static helpers classify
 * single characters: one matches the four two-finger swipe code points, the other matches
 * backspace or any whitespace character as an instant gesture.
 */
package com.ixnotec.xt9.input;

/** The class representing a recognition category. */
public class WriteAlphaCategory {

    // Decuma category values passed to the native recognizer.
    private final static int DECUMA_CATEGORY_WHITESPACE_STROKE = 100; // whitespace stroke
    private final static int DECUMA_CATEGORY_RETURN_STROKE = 101; // return stroke
    private final static int DECUMA_CATEGORY_BACKSPACE_STROKE = 102; // backspace stroke

    private final static int DECUMA_CATEGORY_MULTITOUCH_2ARROW_GESTURES = 202; // 2-arrow stroke gestures

    private final static int DECUMA_CATEGORY_ISO8859_1 = 1014; // ISO8859_1 latin characters

    private final static int DECUMA_CATEGORY_DIGIT = 1101; // all digits

    private final static int DECUMA_CATEGORY_BASIC_PUNCTUATIONS = 1253; // basic punctuation

    private final static int DECUMA_CATEGORY_SPANISH_PUNCTUATIONS = 1252; // Spanish punctuation

    private final static int DECUMA_CATEGORY_PERIOD_COMMA_PUNCTUATIONS = 1255; // All period and comma punctuations

    private final static int DECUMA_CATEGORY_QUEST_EXCL_MARK_PUNCTUATIONS = 1257; // All ! and ? punctuations

    private final static int DECUMA_CATEGORY_CONTRACTION_MARK = 1260; // contraction punctuations: '

    private final static int DECUMA_CATEGORY_AT_SIGN = 1261; // at sign: @

    private final static int DECUMA_CATEGORY_PUNCTUATIONS = 1250; // punctuation

    private final static int DECUMA_CATEGORY_HORIZONTAL_SYMBOLS = 1242; // horizontal symbols

    private final static int DECUMA_CATEGORY_EXTRA = 1241; // extra symbols

    private final static int DECUMA_CATEGORY_ALT = 1240; // alt symbols

    private final static int DECUMA_CATEGORY_EMAIL = 1200; // HWR email context

    private final static int DECUMA_CATEGORY_PHONE_NUMBER_SUPPLEMENTS = 1210; // HWR Phone Number Supplements context.

    private final static int DECUMA_CATEGORY_PHONE_NUMBER = 1211; // HWR Phone Number context.

    private final static int DECUMA_CATEGORY_URL = 1221; // HWR url context.

    /**
     * Each public constant below wraps exactly one of the private codes above, and each of those
     * twenty codes is used once. No two instances share a value, so equals, which compares codes,
     * gives the same answer as identity for every constant.
     */
    public final static WriteAlphaCategory LATIN = new WriteAlphaCategory(DECUMA_CATEGORY_ISO8859_1);

    public final static WriteAlphaCategory WHITESPACE_GESTURE = new WriteAlphaCategory(DECUMA_CATEGORY_WHITESPACE_STROKE); // whitespace
                                                                                                                          // stroke

    public final static WriteAlphaCategory RETURN_GESTURE = new WriteAlphaCategory(DECUMA_CATEGORY_RETURN_STROKE); // return
                                                                                                                   // stroke

    public final static WriteAlphaCategory BACK_GESTURE = new WriteAlphaCategory(DECUMA_CATEGORY_BACKSPACE_STROKE); // back
                                                                                                                    // stroke

    public final static WriteAlphaCategory DIGIT = new WriteAlphaCategory(DECUMA_CATEGORY_DIGIT); // all digits 0..9

    /**
     * WriteAlphaSettings.addTextCategory adds this only when the input mode mixes letters with
     * punctuation, while PUNCTUATIONS below is added when it mixes letters with symbols.
     */
    public final static WriteAlphaCategory BASIC_PUNCTUATIONS = new WriteAlphaCategory(
            DECUMA_CATEGORY_BASIC_PUNCTUATIONS); // basic
                                                 // punctuation

    public final static WriteAlphaCategory SPANISH_PUNCTUATIONS = new WriteAlphaCategory(
            DECUMA_CATEGORY_SPANISH_PUNCTUATIONS); // Spanish punctuation

    public final static WriteAlphaCategory EXTRA = new WriteAlphaCategory(DECUMA_CATEGORY_EXTRA); // extra
                                                                                                  // symbols

    public final static WriteAlphaCategory PUNCTUATIONS = new WriteAlphaCategory(DECUMA_CATEGORY_PUNCTUATIONS); // punctuation

    /**
     * Among the settings presets, only the digits-and-symbols preset includes this category.
     */
    public final static WriteAlphaCategory HORIZONTAL_SYMBOLS = new WriteAlphaCategory(DECUMA_CATEGORY_HORIZONTAL_SYMBOLS); // horizontal
                                                                                                                          // symbols

    public final static WriteAlphaCategory ALT = new WriteAlphaCategory(DECUMA_CATEGORY_ALT); // alt
                                                                                              // symbols

    public final static WriteAlphaCategory EXCL_MARK_PUNCTUATIONS = new WriteAlphaCategory(
            DECUMA_CATEGORY_QUEST_EXCL_MARK_PUNCTUATIONS); // All ! and ?
                                                           // punctuations

    public final static WriteAlphaCategory PERIOD_COMMA_PUNCTUATIONS = new WriteAlphaCategory(
            DECUMA_CATEGORY_PERIOD_COMMA_PUNCTUATIONS); // All period and comma
                                                        // punctuations

    public final static WriteAlphaCategory CONTRACTION_MARK = new WriteAlphaCategory(
            DECUMA_CATEGORY_CONTRACTION_MARK); // contraction punctuations: '

    /**
     * Part of the default text category set, so '@' can be written in ordinary text mode as well
     * as in the EMAIL context.
     */
    public final static WriteAlphaCategory AT_SIGN = new WriteAlphaCategory(DECUMA_CATEGORY_AT_SIGN); // at
                                                                                                       // sign:
                                                                                                       // @

    public final static WriteAlphaCategory MULTITOUCH_GESTURES = new WriteAlphaCategory(
            DECUMA_CATEGORY_MULTITOUCH_2ARROW_GESTURES); // 2-arrow gestures:
                                                         // <-, ->, Up and
                                                         // Down

    public final static WriteAlphaCategory EMAIL = new WriteAlphaCategory(DECUMA_CATEGORY_EMAIL); // HWR
                                                                                                  // Email
                                                                                                  // Context

    public final static WriteAlphaCategory PHONE_NUMBER_SUPPLEMENTS = new WriteAlphaCategory(
            DECUMA_CATEGORY_PHONE_NUMBER_SUPPLEMENTS); // HWR Phone Number
                                                       // Supplements context

    public final static WriteAlphaCategory PHONE_NUMBER = new WriteAlphaCategory(DECUMA_CATEGORY_PHONE_NUMBER); // HWR
                                                                                                                // Phone
                                                                                                                // Number
                                                                                                                // context.

    public final static WriteAlphaCategory URL = new WriteAlphaCategory(DECUMA_CATEGORY_URL); // HWR
                                                                                              // Url
                                                                                              // Context

    /** The four two-finger gesture unicode values. */
    public final static int MULTITOUCH_HORIZONTAL_SWIPE_LEFT_UNICODE_VALUE = 0x21D0; // two
                                                                                    // finger
                                                                                    // horizontal
                                                                                    // swipe
                                                                                    // left
    public final static int MULTITOUCH_HORIZONTAL_SWIPE_RIGHT_UNICODE_VALUE = 0x21D2; // two
                                                                                     // finger
                                                                                     // horizontal
                                                                                     // swipe
                                                                                     // right
    public final static int MULTITOUCH_VERTICAL_SWIPE_UP_UNICODE_VALUE = 0x21D1; // two
                                                                                // finger
                                                                                // vertical
                                                                                // swipe
                                                                                // up
    public final static int MULTITOUCH_VERTICAL_SWIPE_DOWN_UNICODE_VALUE = 0x21D3; // two
                                                                                  // finger
                                                                                  // vertical
                                                                                  // swipe
                                                                                  // down

    /**
     * Check to see if this HWR Symbol is a momentary two finger gesture.
     * 
     * @param symbol
     * @return true for MULTITOUCH_HORIZONTAL_SWIPE_LEFT, MULTITOUCH_HORIZONTAL_SWIPE_RIGHT,
     *         MULTITOUCH_VERTICAL_SWIPE_UP, MULTITOUCH_VERTICAL_SWIPE_DOWN
     */
    public static boolean isMultiTouchGesturesCharacter(int symbol) {
        // Compares against exactly these four code points, so ordinary letters, digits and the
        // gesture categories' own codes all return false; for example 0x21D1 returns true, as a
        // vertical swipe up.
        return symbol == MULTITOUCH_HORIZONTAL_SWIPE_LEFT_UNICODE_VALUE
                || symbol == MULTITOUCH_HORIZONTAL_SWIPE_RIGHT_UNICODE_VALUE
                || symbol == MULTITOUCH_VERTICAL_SWIPE_UP_UNICODE_VALUE
                || symbol == MULTITOUCH_VERTICAL_SWIPE_DOWN_UNICODE_VALUE;
    }

    /**
     * Check to see if this option is instant option (on alphabetic HWR). This will check to see if the option
     * is a backspace character or a whitespace character.
     * 
     * @param option - The chosen option
     * @return true for backspace or whitespace.
     */
    public static boolean isInstantGestureCharacter(char option) {
        // '\b' is tested explicitly because Character.isWhitespace does not count it; that check
        // accepts space, tab, '\n' and '\r' but not the no-break space U+00A0. So '\n' or ' '
        // returns true and 'a' returns false.
        return (option == '\b' || Character.isWhitespace(option));
    }

    /**
     * The raw code sent to the native recognizer; it is fixed at construction and never changes.
     */
    private final int m_category;

    /**
     * Private so that callers can only pick from the constants above and cannot invent codes the
     * recognizer does not know.
     */
    private WriteAlphaCategory(int cat) {
        m_category = cat;
    }

    /**
     * Returns the integer code, which is what the native setting methods receive in place of the
     * object.
     */
    public int get() {
        return m_category;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is checked first; otherwise the argument is cast and its code compared, so two
        // instances match when their codes are equal.
        if (this == o) {
            return true;
        }
        return get() == ((WriteAlphaCategory)o).get();
    }
}
