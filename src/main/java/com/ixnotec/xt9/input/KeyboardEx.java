/*
 * A soft keyboard read from an XML layout in res/xml: <Keyboard> holds <Row>s of <Key>s and may
 * list <HardwareKey>s that map a hardware key code to the codes a soft key would send. Attributes
 * come from the app namespace through R.styleable.KeyboardEx*. A row or key with a keyboardMode is
 * kept only when it matches the mode the keyboard is built for; rows with mode keys_substitution
 * are not laid out but kept aside for getSubstitutionKey. Popup keyboards are built from a
 * template and a string of characters.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keyboards are built in their constructors. After that, callers read the key list, hardware keys
 * and sizes, and change the shift state through setShifted.
 */
public class KeyboardEx {

    static final String TAG = "KeyboardEx";

    /**
     * Bit flags for a key that sits on an outer edge of the keyboard. isInside lets such a key
     * also accept touches beyond its bounds on that side.
     */
    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_RIGHT = 0x02;
    public static final int EDGE_TOP = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    /**
     * Key codes that loadKeyboard looks for to record the positions of the two shift keys in
     * mKeys.
     */
    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_SHIFT2 = -27;

    /**
     * Keyboard-wide defaults set from the <Keyboard> attributes. A Row falls back to them, and a
     * Key falls back to its Row.
     */
    private int mDefaultHorizontalGap;
    private int mDefaultWidth;
    private int mDefaultHeight;
    private int mDefaultVerticalGap;
    private Drawable mDefaultKeyBackground;

    private boolean mShifted;
    /**
     * An index into mKeys, or -1 while no key with that code has been loaded. When several keys
     * share the code, the last one loaded wins.
     */
    private int mShiftKeyIndex = -1;
    private int mShiftKey2Index = -1;

    /**
     * mTotalWidth is the largest right edge of any row. mTotalHeight covers all laid-out rows
     * without the trailing vertical gap.
     */
    private int mTotalHeight;
    private int mTotalWidth;
    /**
     * The base for every fractional size, heights included. With a 480-pixel display, a 10% key
     * height comes out as 48 pixels.
     */
    private int mDisplayWidth;
    /**
     * The mode passed to the constructor. Rows and keys with a nonzero mode are kept only when it
     * matches; see inMode.
     */
    private int mKeyboardMode;
    private int mKdbId;

    private final List<Key> mKeys = new ArrayList<Key>();
    /**
     * Keys from keys_substitution rows. They get positions but are never laid out or counted in
     * the sizes, and are only reached through getSubstitutionKey.
     */
    private final List<Key> mSubstitutionKeys = new ArrayList<Key>();
    /**
     * Keyed by hardware key code, so a later <HardwareKey> with the same keyCode replaces an
     * earlier one.
     */
    private final HashMap<Integer, HardwareKey> mHardwareKeys = new HashMap<Integer, HardwareKey>();

    /** One row of keys; its attributes are the defaults of its keys. */
    public static class Row {
        public int defaultWidth;
        public int defaultHeight;
        public int defaultHorizontalGap;
        public int verticalGap;
        public int rowEdgeFlags;
        public int mode;
        public Drawable keyBackground;
        private final KeyboardEx parent;

        /**
         * An empty row whose fields the caller sets itself, as the popup constructor does.
         */
        public Row(KeyboardEx parent) {
            this.parent = parent;
        }

        public Row(Resources res, KeyboardEx parent, XmlResourceParser parser) {
            this.parent = parent;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx);
            // Each size not set on the row falls back to the keyboard default. Fractions are taken
            // of the display width.
            defaultWidth = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyWidth, parent.mDisplayWidth, parent.mDefaultWidth);
            defaultHeight = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyHeight, parent.mDisplayWidth, parent.mDefaultHeight);
            defaultHorizontalGap = getDimensionOrFraction(a, R.styleable.KeyboardEx_horizontalGap, parent.mDisplayWidth, parent.mDefaultHorizontalGap);
            verticalGap = getDimensionOrFraction(a, R.styleable.KeyboardEx_verticalGap, parent.mDisplayWidth, parent.mDefaultVerticalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx_Row);
            rowEdgeFlags = a.getInt(R.styleable.KeyboardEx_Row_rowEdgeFlags, 0);
            // A resource id compared against the keyboard's mode. 0 means the row belongs to every
            // mode.
            mode = a.getResourceId(R.styleable.KeyboardEx_Row_keyboardMode, 0);
            keyBackground = a.getDrawable(R.styleable.KeyboardEx_Row_keyBackground);
            if (keyBackground == null) {
                // A row without a keyBackground uses the keyboard's default background.
                keyBackground = parent.mDefaultKeyBackground;
            }
            a.recycle();
        }
    }

    /** One soft key: what it sends and shows, where it sits, and its pressed/on state. */
    public static class Key {
        public int[] codes;
        public CharSequence label;
        public Drawable icon;
        public Drawable iconPreview;
        public CharSequence text;
        public CharSequence popupCharacters;
        public CharSequence popupLabel;
        public int popupResId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int gap;
        public boolean sticky;
        public boolean modifier;
        public boolean repeatable;
        public int edgeFlags;
        public int mode;
        public boolean pressed;
        public boolean on;
        public Drawable mKeyBackground;
        private final KeyboardEx keyboard;

        private static final int[] KEY_STATE_NORMAL_ON = { android.R.attr.state_checkable, android.R.attr.state_checked };
        private static final int[] KEY_STATE_PRESSED_ON = { android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked };
        private static final int[] KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable };
        private static final int[] KEY_STATE_PRESSED_OFF = { android.R.attr.state_pressed, android.R.attr.state_checkable };
        private static final int[] KEY_STATE_NORMAL = {};
        private static final int[] KEY_STATE_PRESSED = { android.R.attr.state_pressed };

        /**
         * Copies the row's defaults. The popup constructor then sets x, y, label and codes itself.
         */
        public Key(Row parent) {
            keyboard = parent.parent;
            height = parent.defaultHeight;
            width = parent.defaultWidth;
            gap = parent.defaultHorizontalGap;
            edgeFlags = parent.rowEdgeFlags;
            mKeyBackground = parent.keyBackground;
        }

        /**
         * x and y give the position where this key's gap starts: the running x of the row and the
         * top of the row.
         */
        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            this(parent);
            this.x = x;
            this.y = y;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx);
            width = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyWidth, keyboard.mDisplayWidth, parent.defaultWidth);
            height = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyHeight, keyboard.mDisplayWidth, parent.defaultHeight);
            gap = getDimensionOrFraction(a, R.styleable.KeyboardEx_horizontalGap, keyboard.mDisplayWidth, parent.defaultHorizontalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx_Key);
            // The key's horizontal gap comes before it. For example, a key at x 96 with a 4-pixel
            // gap is drawn from 100, and loadKeyboard then moves on by gap plus width.
            this.x += gap;
            codes = parseCodes(a, R.styleable.KeyboardEx_Key_codes);
            iconPreview = a.getDrawable(R.styleable.KeyboardEx_Key_iconPreview);
            if (iconPreview != null) {
                iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(), iconPreview.getIntrinsicHeight());
            }
            popupCharacters = a.getText(R.styleable.KeyboardEx_Key_popupCharacters);
            popupLabel = a.getText(R.styleable.KeyboardEx_Key_popupLabel);
            popupResId = a.getResourceId(R.styleable.KeyboardEx_Key_popupKeyboard, 0);
            repeatable = a.getBoolean(R.styleable.KeyboardEx_Key_isRepeatable, false);
            modifier = a.getBoolean(R.styleable.KeyboardEx_Key_isModifier, false);
            sticky = a.getBoolean(R.styleable.KeyboardEx_Key_isSticky, false);
            // The key's own edge flags are combined with the row's, so every key in an edge row
            // also gets that row's edges.
            edgeFlags = a.getInt(R.styleable.KeyboardEx_Key_keyEdgeFlags, 0) | parent.rowEdgeFlags;
            mode = a.getResourceId(R.styleable.KeyboardEx_Key_keyboardMode, 0);
            icon = a.getDrawable(R.styleable.KeyboardEx_Key_keyIcon);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            label = a.getText(R.styleable.KeyboardEx_Key_keyLabel);
            text = a.getText(R.styleable.KeyboardEx_Key_keyOutputText);
            Drawable background = a.getDrawable(R.styleable.KeyboardEx_Key_keyBackground);
            // The key's own background replaces the row's only when it is set; otherwise the value
            // copied in Key(Row) stays.
            if (background != null) {
                mKeyBackground = background;
            }
            // With no codes attribute, the key sends the first character of its label, so label
            // "a" gives {97}. With no label either, it sends {0}, so codes[0] can always be read.
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[] { label.charAt(0) };
            }
            if (codes == null) {
                codes = new int[] { 0 };
            }
            a.recycle();
        }

        /**
         * pressed is toggled rather than set, so every onPressed must be matched by one onReleased
         * for the state to come back.
         */
        public void onPressed() {
            pressed = !pressed;
        }

        /** A sticky key toggles its on state when released inside. */
        public void onReleased(boolean inside) {
            // Undoes the toggle from onPressed. A sticky key also flips on, but only when the
            // touch ended inside the key, so sliding off a sticky key leaves it unchanged.
            pressed = !pressed;
            if (sticky && inside) {
                on = !on;
            }
        }

        /**
         * The left and top bounds are inclusive and the right and bottom bounds exclusive. An edge
         * flag removes the limit on its side. For example, a key at x 0, width 48 with EDGE_LEFT
         * accepts x = -5, because -5 <= 48.
         */
        public boolean isInside(int x, int y) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
            return (x >= this.x || (leftEdge && x <= this.x + this.width))
                    && (x < this.x + this.width || (rightEdge && x >= this.x))
                    && (y >= this.y || (topEdge && y <= this.y + this.height))
                    && (y < this.y + this.height || (bottomEdge && y >= this.y));
        }

        /**
         * Measured from the key's center and left squared, so keys can be compared by nearness
         * without a square root.
         */
        public int squaredDistanceFrom(int x, int y) {
            int xDist = this.x + width / 2 - x;
            int yDist = this.y + height / 2 - y;
            return xDist * xDist + yDist * yDist;
        }

        /**
         * A key that is on takes the checked state first. A sticky key that is off is only
         * checkable, and a plain key has just the pressed state or none.
         */
        public int[] getCurrentDrawableState() {
            if (on) {
                return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
            }
            if (sticky) {
                return pressed ? KEY_STATE_PRESSED_OFF : KEY_STATE_NORMAL_OFF;
            }
            return pressed ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
        }
    }

    /** A hardware key code and the codes/text that it stands for on this keyboard. */
    public static class HardwareKey {
        public int keyCode;
        public int[] codes;
        public CharSequence text;
        public CharSequence textCaps;
        public CharSequence label;

        public HardwareKey(Resources res, XmlResourceParser parser) {
            // Maps the hardware key code to what the soft keyboard should send. text and textCaps
            // are the output text without shift and with shift.
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx_HardwareKey);
            keyCode = a.getInt(R.styleable.KeyboardEx_HardwareKey_keyCode, 0);
            codes = parseCodes(a, R.styleable.KeyboardEx_HardwareKey_codes);
            text = a.getText(R.styleable.KeyboardEx_HardwareKey_keyOutputText);
            textCaps = a.getText(R.styleable.KeyboardEx_HardwareKey_keyOutputTextCaps);
            label = a.getText(R.styleable.KeyboardEx_HardwareKey_keyLabel);
            if (codes == null) {
                // The same fallback as for soft keys: the label's first character, or 0 when there
                // is no label.
                codes = new int[] { label != null && label.length() > 0 ? label.charAt(0) : 0 };
            }
            a.recycle();
        }
    }

    public KeyboardEx(Context context, int xmlLayoutResId) {
        // Mode 0 keeps only the rows and keys that have no keyboardMode; substitution rows are
        // kept either way.
        this(context, xmlLayoutResId, 0);
    }

    public KeyboardEx(Context context, int xmlLayoutResId, int modeId) {
        mDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Defaults in place before the XML is read. On a 480-pixel display, keys are 48 by 48
        // unless <Keyboard> sets other sizes.
        mDefaultWidth = mDisplayWidth / 10;
        mDefaultHeight = mDefaultWidth;
        mKeyboardMode = modeId;
        loadKeyboard(context, context.getResources().getXml(xmlLayoutResId));
    }

    /**
     * A popup keyboard: the template's defaults, then one key per character, wrapped after
     * columns keys (or when the row would be wider than the display).
     */
    public KeyboardEx(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        // The template is loaded first, only so its <Keyboard> defaults (size, gaps, background)
        // apply to the keys built below. mTotalWidth is then measured again from zero.
        this(context, layoutTemplateResId);
        int x = 0;
        int y = 0;
        int column = 0;
        mTotalWidth = 0;
        Row row = new Row(this);
        row.defaultHeight = mDefaultHeight;
        row.defaultWidth = mDefaultWidth;
        row.defaultHorizontalGap = mDefaultHorizontalGap;
        row.verticalGap = mDefaultVerticalGap;
        // Every popup key gets top and bottom edges, so touches above or below its row still hit
        // it.
        row.rowEdgeFlags = EDGE_TOP | EDGE_BOTTOM;
        row.keyBackground = mDefaultKeyBackground;
        // -1 means no column limit, so only the display width wraps the rows.
        final int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // Starts a new row before placing this key. For example, with 48-pixel keys, no gaps,
            // no padding and a 480-pixel display, the 11th key wraps because 480 + 48 > 480.
            if (column >= maxColumns || x + mDefaultWidth + horizontalPadding > mDisplayWidth) {
                x = 0;
                y += mDefaultVerticalGap + mDefaultHeight;
                column = 0;
            }
            final Key key = new Key(row);
            key.x = x;
            key.y = y;
            key.label = String.valueOf(c);
            key.codes = new int[] { c };
            column++;
            // Advances by the key's width and gap. These are the row defaults, the same values the
            // wrap test uses.
            x += key.width + key.gap;
            mKeys.add(key);
            if (x > mTotalWidth) {
                mTotalWidth = x;
            }
        }
        // The last row's height with no trailing vertical gap. For example, 3 rows of 48 pixels
        // with 4-pixel gaps give y = 104 and a height of 152.
        mTotalHeight = y + mDefaultHeight;
    }

    /**
     * The live list: toggles such as setShifted change these same Key objects.
     */
    public List<Key> getKeys() {
        return mKeys;
    }

    public HashMap<Integer, HardwareKey> getHardwareKeys() {
        return mHardwareKeys;
    }

    /** The key with this code from the substitution rows, or null. */
    public Key getSubstitutionKey(int code) {
        // A linear scan that returns the first substitution key whose first code matches.
        for (Key key : mSubstitutionKeys) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    public int getKdbId() {
        return mKdbId;
    }

    public int getHeight() {
        return mTotalHeight;
    }

    public int getMinWidth() {
        return mTotalWidth;
    }

    public int getKeyWidth() {
        return mDefaultWidth;
    }

    public int getKeyHeight() {
        return mDefaultHeight;
    }

    /**
     * Returns true only when the shift state actually changed. The shift key's on flag is set
     * either way, and the second shift key is left unchanged.
     */
    public boolean setShifted(boolean shiftState) {
        if (mShiftKeyIndex != -1) {
            mKeys.get(mShiftKeyIndex).on = shiftState;
        }
        if (mShifted != shiftState) {
            mShifted = shiftState;
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return mShifted;
    }

    public int getShiftKeyIndex() {
        return mShiftKeyIndex;
    }

    public int getShiftKey2Index() {
        return mShiftKey2Index;
    }

    /**
     * Hooks that a subclass can override to build its own Row or Key types while reusing the
     * parsing in loadKeyboard.
     */
    protected Row createRowFromXml(Resources res, XmlResourceParser parser) {
        return new Row(res, this, parser);
    }

    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    private boolean inMode(int mode) {
        // A mode of 0 means the element belongs to every keyboard mode.
        return mode == 0 || mode == mKeyboardMode;
    }

    /**
     * A single pass over the pull parser. x runs along the current row and resets at each <Row>; y
     * moves down by each laid-out row's gap and height when its end tag is reached.
     */
    private void loadKeyboard(Context context, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        boolean skipRow = false;
        int x = 0;
        int y = 0;
        Key key = null;
        Row currentRow = null;
        Resources res = context.getResources();
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        inRow = true;
                        x = 0;
                        currentRow = createRowFromXml(res, parser);
                        // Substitution rows are always kept so that their keys can be collected.
                        // Any other row whose mode does not match is skipped whole.
                        skipRow = currentRow.mode != R.id.keys_substitution && !inMode(currentRow.mode);
                        if (skipRow) {
                            // Its keys and end tag are consumed here, so no end tag arrives for it
                            // later and y does not move.
                            skipToEndOfRow(parser);
                            inRow = false;
                        }
                    } else if ("Key".equals(tag)) {
                        inKey = true;
                        key = createKeyFromXml(res, currentRow, x, y, parser);
                        if (currentRow.mode == R.id.keys_substitution) {
                            mSubstitutionKeys.add(key);
                            // Substitution keys and keys of another mode leave key null, so the
                            // end tag does not advance x and the next key takes their place in the
                            // row.
                            key = null;
                        } else if (!inMode(key.mode)) {
                            key = null;
                        } else {
                            mKeys.add(key);
                            if (key.codes[0] == KEYCODE_SHIFT) {
                                // The position is taken right after the add, so it is the index of
                                // this key in mKeys.
                                mShiftKeyIndex = mKeys.size() - 1;
                            } else if (key.codes[0] == KEYCODE_SHIFT2) {
                                mShiftKey2Index = mKeys.size() - 1;
                            }
                        }
                    } else if ("HardwareKey".equals(tag)) {
                        HardwareKey hardwareKey = new HardwareKey(res, parser);
                        mHardwareKeys.put(hardwareKey.keyCode, hardwareKey);
                    } else if ("Keyboard".equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // A </Key> moves x past the key and widens the keyboard if this row now
                    // reaches further. A </Row> moves y down, except for substitution rows, which
                    // take no space.
                    if (inKey) {
                        inKey = false;
                        if (key != null) {
                            x += key.gap + key.width;
                            if (x > mTotalWidth) {
                                mTotalWidth = x;
                            }
                        }
                    } else if (inRow) {
                        inRow = false;
                        if (currentRow.mode != R.id.keys_substitution) {
                            y += currentRow.verticalGap + currentRow.defaultHeight;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse error:" + e);
        }
        // Removes the gap after the last row. It uses the keyboard's default gap, so two 48-pixel
        // rows with 4-pixel gaps give 104 - 4 = 100.
        mTotalHeight = y - mDefaultVerticalGap;
    }

    /**
     * Reads up to and including the next </Row>, so the caller goes on from the tag after the
     * skipped row.
     */
    private void skipToEndOfRow(XmlResourceParser parser) throws Exception {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "Row".equals(parser.getName())) {
                break;
            }
        }
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardEx);
        // Key height defaults to the key width just read, so a layout that sets only keyWidth gets
        // square keys. Both gaps default to 0.
        mDefaultWidth = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyWidth, mDisplayWidth, mDisplayWidth / 10);
        mDefaultHeight = getDimensionOrFraction(a, R.styleable.KeyboardEx_keyHeight, mDisplayWidth, mDefaultWidth);
        mDefaultHorizontalGap = getDimensionOrFraction(a, R.styleable.KeyboardEx_horizontalGap, mDisplayWidth, 0);
        mDefaultVerticalGap = getDimensionOrFraction(a, R.styleable.KeyboardEx_verticalGap, mDisplayWidth, 0);
        mDefaultKeyBackground = a.getDrawable(R.styleable.KeyboardEx_keyBackground);
        // An id read from the <Keyboard> tag and handed out through getKdbId. It is 0 when the tag
        // does not set it.
        mKdbId = a.getInt(R.styleable.KeyboardEx_kdbId, 0);
        a.recycle();
    }

    /**
     * An absent attribute, or one that is neither a dimension nor a fraction, gives defValue. A
     * dimension is converted to whole pixels, and a fraction is taken of base and rounded: 0.1 of
     * 480 gives 48.
     */
    static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // Dimension values such as dp are converted to pixels with the display metrics and
            // truncated to an int.
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /** codes is an integer or a comma-separated list of integers. */
    static int[] parseCodes(TypedArray a, int index) {
        TypedValue codesValue = new TypedValue();
        // Returns null when the attribute is absent, and callers then fall back to the label.
        if (!a.getValue(index, codesValue)) {
            return null;
        }
        if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
            return new int[] { codesValue.data };
        } else if (codesValue.type == TypedValue.TYPE_STRING) {
            // A string such as "97,98" gives {97,98}, and spaces around each number are trimmed.
            StringTokenizer st = new StringTokenizer(codesValue.string.toString(), ",");
            int[] values = new int[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                try {
                    // The index is advanced before parseInt runs, so a token that is not a number
                    // leaves 0 in its slot and the later ones keep their positions: "97,x,99"
                    // gives {97,0,99}.
                    values[i++] = Integer.parseInt(st.nextToken().trim());
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "Error parsing keycodes " + codesValue.string);
                }
            }
            return values;
        }
        // Any other value type, such as a float, gives null as if the attribute were absent.
        return null;
    }
}
