/*
 * Wraps the native engine in NativeChineseInput behind one shared instance and turns its raw
 * output buffers into candidate words, spellings and an inline composing string. getInstance
 * creates or reuses the singleton and counts references; create opens the native handle once, and
 * destroy frees it when the count reaches zero. loadConfiguration must run before any spelling or
 * component conversion, because it fills the mapping tables. Native calls write into a shared
 * scratch array plus a one-element length array. Depending on the getter and the input mode, the
 * copied text is then rewritten from internal codes to the characters read from resources, and the
 * list builders are recycled through pools between refreshes.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class ChineseInput extends Input {

    /**
     * MAXWORDLEN sizes the scratch buffer and every pooled builder; MAXWORDLIST caps the words
     * fetched and the spellings plus prefixes fetched.
     */
    public static final int MAXWORDLEN = 64;
    public static final int MAXWORDLIST = 256;
    /**
     * Internal codes the engine places in spellings; getSpellInternal swaps them for the
     * delimiters loaded from resources.
     */
    private static final char INTERNAL_SEGMENT_DELIMITER = 25;
    private static final char INTERNAL_DELIMITER = 26;
    /**
     * Put before a word by normalizeComponents when its first character was a converted component.
     */
    private static final char COMPONENT_MARKER = 0x9fff;

    /**
     * Counts getInstance calls; destroy frees the native handle only when this falls to zero.
     */
    private static int mRefCount;
    private static ChineseInput mChineseInput = null;

    private String mDatabaseConfigFile;

    /**
     * Candidates and spare builders; each refresh moves builders from the list back to the pool
     * and takes them out again, instead of allocating new ones.
     */
    private List<CharSequence> mWordList = new ArrayList<CharSequence>();
    private List<CharSequence> mWordPool = new ArrayList<CharSequence>();
    /**
     * Spellings followed by prefixes, with their own pool of spare builders.
     */
    private List<CharSequence> mSpellList = new ArrayList<CharSequence>();
    private List<CharSequence> mSpellPool = new ArrayList<CharSequence>();

    /**
     * Output buffer shared by most native calls, with its length passed as the capacity; its
     * content is only meaningful right after the call that filled it.
     */
    private char mScratchBuffer[] = new char[MAXWORDLEN];
    /**
     * One-element array in which the native calls return how many chars they wrote.
     */
    private int mScratchInt[] = new int[1];
    private StringBuilder mActiveSpell = new StringBuilder(MAXWORDLEN);

    /**
     * Counts from the last getSpells; spellings come first in mSpellList, so an index below
     * mSpellCount is a spelling and the rest are prefixes.
     */
    private int mSpellCount = 0;
    private int mPrefixCount = 0;

    /**
     * Native handle; zero means not created, and every native call passes it.
     */
    private int mJNIContext;
    String mTextContext;

    /* Inline string formating */
    private ForegroundColorSpan mSelectedForeground;
    private ForegroundColorSpan mSpellForeground;
    private ForegroundColorSpan mCompForeground;

    /* Components support */
    private char mStrokes[];
    private char mCompSimp[];
    private char mCompTrad[];
    private char mCangjie[];
    private char mTones[];
    private char mBPMFTones[];
    private char mJianpin[];

    /**
     * Display characters from resources that stand in for the engine's internal delimiter codes.
     */
    private char mChineseDelimiter;
    private char mChineseSegmentDelimiter;
    private char mBopomofoSyllableDelimiter;

    private Context mContext;

    private ChineseInput(String configFile) {
        mDatabaseConfigFile = configFile;

    }

    /**
     * Synchronized so concurrent callers share one instance; once it exists, the configFile of
     * later calls is ignored.
     */
    synchronized static public ChineseInput getInstance(String configFile) {
        if (mChineseInput == null) {
            mChineseInput = new ChineseInput(configFile);
        }
        mRefCount++;

        return mChineseInput;
    }

    public void loadConfiguration(Context context) {
        // Reloads the tables only for a new non-null context, so repeated calls with the same
        // context do nothing.
        if (mContext != context && context != null) {
            this.mContext = context;

            mStrokes = mContext.getResources().getString(R.string.mappings_stroke).toCharArray();
            mCompSimp = mContext.getResources().getString(R.string.mappings_comp_simp).toCharArray();
            mCompTrad = mContext.getResources().getString(R.string.mappings_comp_trad).toCharArray();
            mCangjie = mContext.getResources().getString(R.string.mappings_cangjie).toCharArray();
            mTones = mContext.getResources().getString(R.string.mappings_tone).toCharArray();
            mBPMFTones = mContext.getResources().getString(R.string.mappings_tone_BPMF).toCharArray();
            // Its first two chars replace the engine's two-char spelling of codes 0 and 3, and
            // getInlineString compares against them.
            mJianpin = mContext.getResources().getString(R.string.label_jianpin).toCharArray();

            mChineseDelimiter = (char)mContext.getResources().getInteger(R.integer.chinese_delimiter);
            mChineseSegmentDelimiter = (char)mContext.getResources()
                    .getInteger(R.integer.chinese_segment_delimiter);
            mBopomofoSyllableDelimiter = (char)mContext.getResources()
                    .getInteger(R.integer.bopomofo_syllable_delimiter);
            readStyles(mContext);
        }
    }

    @Override
    synchronized public boolean create() {
        // A second create keeps the existing handle; false means the engine returned zero.
        if (mJNIContext == 0) {
            mJNIContext = NativeChineseInput.xt9input_chinese_create(mDatabaseConfigFile);
        }

        return mJNIContext != 0;
    }

    @Override
    synchronized public void destroy() {
        if (mJNIContext != 0) {
            // The count only drops while a handle exists, so destroy calls made after the handle
            // is freed leave mRefCount unchanged.
            if (--mRefCount == 0) {
                NativeChineseInput.xt9input_chinese_destroy(mJNIContext);
                mJNIContext = 0;
            }
        }
    }

    @Override
    public boolean start() {
        // Clearing the cached text makes the next updateContext send its text to the engine.
        mTextContext = null;

        return NativeChineseInput.xt9input_chinese_start(mJNIContext);
    }

    @Override
    public void finish() {
        NativeChineseInput.xt9input_chinese_finish(mJNIContext);
    }

    @Override
    public boolean setAttribute(int attribute, int value) {
        return NativeChineseInput.xt9input_chinese_setAttribute(mJNIContext, attribute, value);
    }

    @Override
    public boolean setLanguage(int language) {
        return NativeChineseInput.xt9input_chinese_setLanguage(mJNIContext, language);
    }

    public boolean setInputMode(int mode) {
        return NativeChineseInput.xt9input_chinese_setInputMode(mJNIContext, mode);
    }

    @Override
    public boolean processKey(int ignore, int mapping, int flags) {
        // cangjieToInternal turns a Cangjie key char into its letter code; any other mapping
        // passes through unchanged.
        return NativeChineseInput.xt9input_chinese_processKey(mJNIContext, ignore,
                cangjieToInternal(mapping));
    }

    @Override
    public boolean clearKey() {
        return NativeChineseInput.xt9input_chinese_clearKey(mJNIContext);
    }

    @Override
    public boolean clearAllKeys() {
        return NativeChineseInput.xt9input_chinese_clearAllKeys(mJNIContext);
    }

    public boolean addDelimiter() {
        return NativeChineseInput.xt9input_chinese_addDelimiter(mJNIContext);
    }

    public boolean addTone(int tone) {
        return NativeChineseInput.xt9input_chinese_addTone(mJNIContext, tone);
    }

    public boolean cycleTone() {
        return NativeChineseInput.xt9input_chinese_cycleTone(mJNIContext);
    }

    @Override
    public int getKeyCount() {
        return NativeChineseInput.xt9input_chinese_getKeyCount(mJNIContext);
    }

    public boolean getInlineString(SpannableStringBuilder inlineString) {
        // Builds the composing text as the engine's current selection, then a space, then the
        // active spelling, each with its own colour span.
        inlineString.clear();

        // mScratchInt[0] receives the selection length, and only that many chars are copied.
        boolean success = NativeChineseInput.xt9input_chinese_getSelection(mJNIContext, mScratchBuffer,
                mScratchInt, mScratchBuffer.length);
        if (success) {
            int i = 0;

            while (i < mScratchInt[0]) {
                inlineString.append(mScratchBuffer[i]);
                ++i;
            }

            if (i > 0) {
                inlineString.setSpan(mSelectedForeground, 0, i,
                        Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The active spelling passes through the same delimiter, tone and mode conversion as
            // the spelling list.
            int index = getActiveSpellIndexInternal();
            getSpellInternal(index, mActiveSpell);

            if (inlineString.length() > 0 && mActiveSpell.length() > 0) {
                inlineString.append(' ');
            }

            i = inlineString.length();
            // A spelling equal to the first two mJianpin chars is left out of the inline text.
            if (mActiveSpell.length() == 2 && mActiveSpell.charAt(0) == mJianpin[0]
                    && mActiveSpell.charAt(1) == mJianpin[1]) {
                // do nothing
            } else if (mActiveSpell.length() > 0) {
                // A leading internal component code is swapped for its display char and coloured
                // separately; a result of zero means the first char is not a component.
                char comp = componentToExternal(mActiveSpell.charAt(0));
                if (comp != 0) {
                    mActiveSpell.setCharAt(0, comp);
                }

                inlineString.append(mActiveSpell);

                // Format the composing text
                inlineString.setSpan(mSpellForeground, i, inlineString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Hilight the leading component with a different color
                if (comp != 0) {
                    inlineString.setSpan(mCompForeground, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Mode 1: phonetic (Bopomofo) input
        if (NativeChineseInput.xt9input_chinese_getInputMode(mJNIContext) == NativeChineseInput.CHINESE_INPUT_MODE_BPMF
                && inlineString != null && mWordList != null) {
            // In the Bopomofo mode, a copy of the finished inline text is also appended to
            // mWordList, so getWords ends its list with it.
            StringBuilder tmp = new StringBuilder(MAXWORDLEN);
            tmp.append(inlineString.toString());
            mWordList.add(tmp);
        }

        return success;
    }

    public boolean selectWord(int wordIndex, StringBuilder insertText) {
        insertText.setLength(0);
        boolean success = NativeChineseInput.xt9input_chinese_selectWord(mJNIContext, wordIndex,
                mScratchBuffer, mScratchInt, mScratchBuffer.length);
        if (success) {
            // Only mScratchInt[0] chars are valid, and the buffer is overwritten by the next
            // native call.
            insertText.append(mScratchBuffer, 0, mScratchInt[0]);
        }

        return success;
    }

    public void setContext(CharSequence context) {
        if (context != null) {
            mTextContext = context.toString();
        }
    }

    public boolean updateContext(CharSequence context) {
        boolean changed;

        // context must not be null, since toString is called on it; identical text skips the
        // native call and returns false.
        if (mTextContext != null && mTextContext.compareTo(context.toString()) == 0) {
            // No change
            changed = false;
        } else {
            mTextContext = context.toString();

            NativeChineseInput.xt9input_chinese_setContext(mJNIContext, mTextContext.toCharArray(),
                    mTextContext.length());
            changed = true;
        }

        return changed;
    }

    public boolean breakContext() {
        return NativeChineseInput.xt9input_chinese_breakContext(mJNIContext);
    }

    public boolean resetUserDictionary() {
        return NativeChineseInput.xt9input_chinese_resetUserDictionary(mJNIContext);
    }

    public boolean addWordToUserDictionary(String phrase, String spell) {
        return NativeChineseInput.xt9input_chinese_addWordToUserDictionary(mJNIContext,
                phrase.toCharArray(), phrase.length(), spell.toCharArray(), spell.length());
    }

    public boolean getUserDictionaryWord(int index, StringBuilder phrase) {
        phrase.setLength(0);

        boolean success = NativeChineseInput.xt9input_chinese_getUserDictionaryWord(mJNIContext,
                index, mScratchBuffer, mScratchInt, mScratchBuffer.length);
        if (success) {
            phrase.append(mScratchBuffer, 0, mScratchInt[0]);
        }

        return success;
    }

    public boolean deleteUserDictionaryWord(String phrase) {
        return NativeChineseInput.xt9input_chinese_deleteUserDictionaryWord(mJNIContext,
                phrase.toCharArray(), phrase.length());
    }

    public boolean getWord(int index, StringBuilder word) {
        word.setLength(0);

        boolean success = NativeChineseInput.xt9input_chinese_getWord(mJNIContext, index,
                mScratchBuffer, mScratchInt, mScratchBuffer.length);
        if (success) {
            // Normalizing here means a word that starts with a component is returned as
            // COMPONENT_MARKER, its display char, then the rest.
            normalizeComponents(word.append(mScratchBuffer, 0, mScratchInt[0]));
        }

        return success;
    }

    public int getActiveSpellIndex() {
        // While the prefix buffer is active, the index points past the spellings into the prefix
        // part of mSpellList; for example, 3 spellings and active prefix 1 give 4.
        if (!NativeChineseInput.xt9input_chinese_isPrefixBufferActive(mJNIContext)) {
            return getActiveSpellIndexInternal();
        }

        return mSpellCount + getActivePrefixIndex();
    }

    public boolean setActiveSpellIndex(int index) {
        // Inverse of getActiveSpellIndex, using mSpellCount from the last getSpells: index 4 with
        // 3 spellings selects prefix 1.
        if (index < mSpellCount) {
            return setActiveSpellIndexInternal(index);
        } else {
            return setActivePrefixIndex(index - mSpellCount);
        }
    }

    public List<CharSequence> getSpells(Int spellIndex) {
        // The active index comes from native state before the list is rebuilt.
        spellIndex.setVal(getActiveSpellIndex());
        recycleSpellPool();
        getSpellPrefix();

        return mSpellList;
    }

    private List<CharSequence> getSpellPrefix() {
        // Fetches spellings from index 0 until the engine refuses one, then prefixes into the room
        // left under MAXWORDLIST; a builder taken for a failed fetch goes back to the pool.
        int toGet = MAXWORDLIST;
        int poolSize;

        mSpellCount = 0;
        mPrefixCount = 0;

        for (int i = 0; i < toGet; ++i) {
            poolSize = mSpellPool.size();
            StringBuilder spell;
            if (poolSize > 0) {
                spell = (StringBuilder)mSpellPool.remove(poolSize - 1);
            } else {
                spell = new StringBuilder(MAXWORDLEN);
            }
            if (!getSpellInternal(i, spell)) {
                mSpellPool.add(spell);
                break;
            } else {
                mSpellList.add(spell);
                ++mSpellCount;
            }
        }

        // Second call to get prefixes
        toGet = MAXWORDLIST - mSpellCount;
        for (int i = 0; i < toGet; ++i) {
            poolSize = mSpellPool.size();
            StringBuilder spell;
            if (poolSize > 0) {
                spell = (StringBuilder)mSpellPool.remove(poolSize - 1);
            } else {
                spell = new StringBuilder(MAXWORDLEN);
            }
            if (!getPrefix(i, spell)) {
                mSpellPool.add(spell);
                break;
            } else {
                mSpellList.add(spell);
                ++mPrefixCount;
            }

        }

        return mSpellList;
    }

    @Override
    public List<CharSequence> getWords(SpannableStringBuilder defaultWord, Int defaultWordIndex,
            boolean autoCommitFirstWord) {
        defaultWordIndex.setVal(0);
        recycleWordPool();
        getMoreWords();
        getInlineString(defaultWord);

        return mWordList;
    }

    public List<CharSequence> getMoreWords() {
        // Extends the list by at most 32 words without passing MAXWORDLIST: with 40 words loaded
        // it asks for indexes 40 to 71, and with 240 loaded only 240 to 255.
        int toGet = Math.min(mWordList.size() + 32, MAXWORDLIST);
        int poolSize;

        for (int i = mWordList.size(); i < toGet; ++i) {
            poolSize = mWordPool.size();
            StringBuilder word;
            if (poolSize > 0) {
                word = (StringBuilder)mWordPool.remove(poolSize - 1);
            } else {
                word = new StringBuilder(MAXWORDLEN);
            }
            if (!getWord(i, word)) {
                mWordPool.add(word);
                break;
            } else {
                // i always equals the current size here, so this appends.
                mWordList.add(i, word);
            }
        }

        return mWordList;
    }

    private void recycleSpellPool() {
        int poolCount = mSpellPool.size();

        // Moves builders from the end of the list back to the pool until the pool holds
        // MAXWORDLIST; clear drops any that are left.
        for (int i = mSpellList.size(); poolCount < MAXWORDLIST && i > 0; --i) {
            CharSequence collect = mSpellList.remove(i - 1);
            if (collect != null) {
                mSpellPool.add(collect);
                ++poolCount;
            }
        }

        mSpellList.clear();
    }

    private void recycleWordPool() {
        int poolCount = mWordPool.size();

        for (int i = mWordList.size(); poolCount < MAXWORDLIST && i > 0; --i) {
            CharSequence collect = mWordList.remove(i - 1);
            if (collect != null) {
                mWordPool.add(collect);
                ++poolCount;
            }
        }

        mWordList.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private boolean getSpellInternal(int index, StringBuilder spell) {
        spell.setLength(0);

        // The mode is read once, so tone mapping and the final normalization follow the same mode.
        int mode = NativeChineseInput.xt9input_chinese_getInputMode(mJNIContext);

        boolean success = NativeChineseInput.xt9input_chinese_getSpell(mJNIContext, index,
                mScratchBuffer, mScratchInt, mScratchBuffer.length);
        if (success) {
            // A two-char spelling of codes 0 and 3 becomes the mJianpin pair and skips the
            // per-char mapping.
            if (mScratchInt[0] == 2 && mScratchBuffer[0] == 0 && mScratchBuffer[1] == 3) {
                mScratchBuffer[0] = mJianpin[0];
                mScratchBuffer[1] = mJianpin[1];
            } else {
                for (int i = 0; i < mScratchInt[0]; ++i) {
                    if (mScratchBuffer[i] == INTERNAL_SEGMENT_DELIMITER) {
                        mScratchBuffer[i] = mChineseSegmentDelimiter;
                    } else if (mScratchBuffer[i] == INTERNAL_DELIMITER) {
                        mScratchBuffer[i] = mChineseDelimiter;
                    } else if (mScratchBuffer[i] >= 27 && mScratchBuffer[i] <= 31) {
                        // Internal tone marks 27..31 map to the tone tables
                        if (1 == mode) {
                            // Code 29, for example, reads index 2, either here from mBPMFTones or
                            // below from mTones.
                            mScratchBuffer[i] = mBPMFTones[mScratchBuffer[i] - 27];
                        } else {
                            mScratchBuffer[i] = mTones[mScratchBuffer[i] - 27];
                        }
                    }
                }
            }

            spell.append(mScratchBuffer, 0, mScratchInt[0]);

            // Modes: 1 phonetic (Bopomofo), 2 strokes, 3 and 4 Cangjie
            if (1 == mode) {
                // This runs after delimiters are mapped, because normalizeBPMF compares
                // neighbouring chars against the resource delimiters, not the internal codes.
                normalizeBPMF(spell);
            } else if (2 == mode) {
                normalizeStroke(spell);
            } else if (3 == mode || 4 == mode) {
                normalizeCangjie(spell);
            }
        }

        return success;
    }

    private boolean setActiveSpellIndexInternal(int index) {
        return NativeChineseInput.xt9input_chinese_setActiveSpellIndex(mJNIContext, index);
    }

    private int getActiveSpellIndexInternal() {
        return NativeChineseInput.xt9input_chinese_getActiveSpellIndex(mJNIContext);
    }

    @SuppressWarnings("unused")
    private int getPrefixCount() {
        return NativeChineseInput.xt9input_chinese_getPrefixCount(mJNIContext);
    }

    private boolean getPrefix(int index, StringBuilder prefix) {
        prefix.setLength(0);
        boolean success = NativeChineseInput.xt9input_chinese_getPrefix(mJNIContext, index,
                mScratchBuffer, mScratchInt, mScratchBuffer.length);
        if (success) {
            // Prefixes skip delimiter and tone mapping; only the Bopomofo mode rewrites them.
            prefix.append(mScratchBuffer, 0, mScratchInt[0]);
            // Mode 1: phonetic (Bopomofo) input
            if (NativeChineseInput.xt9input_chinese_getInputMode(mJNIContext) == NativeChineseInput.CHINESE_INPUT_MODE_BPMF) {
                normalizeBPMF(prefix);
            }
        }

        return success;
    }

    private int getActivePrefixIndex() {
        return NativeChineseInput.xt9input_chinese_getActivePrefixIndex(mJNIContext);
    }

    private boolean setActivePrefixIndex(int index) {
        return NativeChineseInput.xt9input_chinese_setActivePrefixIndex(mJNIContext, index);
    }

    public boolean udbAdd(String phrase, String spell) {
        return NativeChineseInput.xt9input_chinese_udbAdd(mJNIContext, phrase.toCharArray(),
                phrase.length(), spell.toCharArray(), spell.length());
    }

    public boolean udbDelete(String phrase) {
        return NativeChineseInput.xt9input_chinese_udbDelete(mJNIContext, phrase.toCharArray(),
                phrase.length());
    }

    /**
     * Static buffers reused by every udbGetNext call, with their length of 64 passed as the
     * capacity.
     */
    private static char[] mPhraseBuffer = new char[64];
    private static char[] mSpellBuffer = new char[64];
    private static int[] mPhraseLength = new int[1];
    private static int[] mSpellLength = new int[1];

    public boolean udbGetNext(int index, StringBuilder phrase, StringBuilder spell) {
        phrase.setLength(0);
        spell.setLength(0);

        boolean ret = NativeChineseInput.xt9input_chinese_udbGetNext(mJNIContext, index,
                mPhraseBuffer, mPhraseLength, 64, mSpellBuffer, mSpellLength, 64);

        if (ret) {
            phrase.append(mPhraseBuffer, 0, mPhraseLength[0]);
            spell.append(mSpellBuffer, 0, mSpellLength[0]);
        }

        return ret;
    }

    public int udbCount() {
        return NativeChineseInput.xt9input_chinese_udbCount(mJNIContext);
    }

    public void udbReset() {
        NativeChineseInput.xt9input_chinese_udbReset(mJNIContext);
    }

    private int cangjieToInternal(int mapping) {
        // Returns the mapping unchanged unless it appears in mCangjie; a match at index 2 gives
        // 0x43, which normalizeCangjie maps back.
        int mapping_new = mapping;
        for (int i = 0; i < mCangjie.length; ++i) {
            if (mCangjie[i] == mapping) {
                mapping_new = 0x41 + i;
                break;
            }
        }
        return mapping_new;
    }

    private char componentToExternal(char component) {
        char result = 0;

        // Each range indexes its table from the range start, so 0xEEBA reads mCompSimp[2]; outside
        // both ranges the result is 0.
        if (0xEEB8 <= component && component <= 0xEF7F) {
            result = mCompSimp[component - 0xEEB8];
        } else if (0xEF88 <= component && component <= 0xF120) {
            Debug.trace("ChineseInput", component + " " + (component - 0xEF88) + " "
                    + mCompTrad.length);
            result = mCompTrad[component - 0xEF88];
        }

        return result;
    }

    // For Cangjie, we are only interested in leading component
    private void normalizeComponents(StringBuilder text) {
        char comp = componentToExternal(text.charAt(0));

        if (comp != 0) {
            text.setCharAt(0, comp);
            // The marker goes before the converted char, so the word becomes marker, display char,
            // rest.
            text.insert(0, COMPONENT_MARKER);
        }
    }

    private void normalizeCangjie(StringBuilder text) {
        char comp;

        for (int i = 0; i < text.length(); ++i) {
            comp = text.charAt(i);
            // Letter codes 0x41 to 0x5A index mCangjie from 0, so 0x43 becomes mCangjie[2].
            if (0x41 <= comp && comp <= 0x5A) {
                text.setCharAt(i, mCangjie[comp - 0x41]);
            }
        }
    }

    private char tolowerBPMF(char c) {
        // Bopomofo component in spell buffer are stored in the private use
        // area and uppercase
        // they need to be converted before they're displayed
        char cRet = c;
        if (0xF205 <= c && c <= 0xF22A) {
            // The offset within the range is kept, so 0xF206 becomes 0x3106.
            cRet = (char)(c - 0xF205 + 0x3105);
        }
        return cRet;
    }

    private void normalizeBPMF(StringBuilder text) {
        char comp;

        for (int i = 0, len = text.length(); i < len; ++i) {
            comp = text.charAt(i);
            char cLower = tolowerBPMF(comp);

            if (comp != cLower) {
                text.setCharAt(i, cLower);
                // A syllable delimiter goes before each converted char that follows a
                // non-delimiter, and i and len advance past it; two adjacent converted chars
                // become first char, delimiter, second char.
                if (i > 0 && text.charAt(i - 1) != mChineseSegmentDelimiter
                        && text.charAt(i - 1) != mChineseDelimiter) {
                    text.insert(i, mBopomofoSyllableDelimiter);
                    ++i;
                    ++len;
                }
            }
        }
    }

    private void normalizeStroke(StringBuilder text) {
        char comp;
        for (int i = 0, len = text.length(); i < len; ++i) {
            comp = text.charAt(i);
            // Codes 1 to 6 index mStrokes from 0, so code 4 becomes mStrokes[3].
            if (0x01 <= comp && comp <= 0x06) {
                text.setCharAt(i, mStrokes[comp - 1]);
            }
        }
    }

    private void readStyles(Context context) {
        // Fills the spans used by getInlineString, falling back to red, red and green; an
        // attribute missing from the style leaves its span unset.
        TypedArray a = context.obtainStyledAttributes(R.style.InlineStringChinese,
                R.styleable.InlineStringChinese);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.InlineStringChinese_selectedForegroundColor:
                    mSelectedForeground = new ForegroundColorSpan(a.getColor(attr, Color.RED));
                    break;

                case R.styleable.InlineStringChinese_spellingForegroundColor:
                    mSpellForeground = new ForegroundColorSpan(a.getColor(attr, Color.RED));
                    break;

                case R.styleable.InlineStringChinese_componentForegroundColor:
                    mCompForeground = new ForegroundColorSpan(a.getColor(attr, Color.GREEN));
                    break;
            }
        }

        a.recycle();
    }
}
