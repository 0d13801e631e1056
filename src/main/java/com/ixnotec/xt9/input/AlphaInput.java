/*
 * Java side of a native text-input engine: every engine call goes through NativeAlphaInput using
 * the handle held in mContext. One shared instance is handed out by getInstance, which counts its
 * callers; create makes the native handle on first use, and destroy frees it when the count drops
 * to zero. Key, tap and trace input feed the engine, and getWords then reads the candidate list
 * into reused SpannableStringBuilder objects. Fixed char buffers and length arrays carry words and
 * dictionary entries to and from native code, and the udb and asdb methods create the handle
 * themselves if it is missing.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlphaInput extends Input {

    // Word list length
    public static final int MAXWORDLIST = 32;

    // Word length
    public static final int MAXWORDLEN = 64;

    public final static int UNSHIFTED = 0;

    public final static int SHIFTED = 1;

    public final static int LOCKED = 2;

    /**
     * Counts getInstance calls not yet matched by a destroy call that found a live handle.
     */
    private static int mRefCount;

    private static AlphaInput mInstance = null;

    // Indices into the word length results
    final private static int WORDLEN_INDEX = 0;
    /**
     * Slots of the three-int length array filled by the native getWord: word, completion and
     * substitution lengths.
     */
    final private static int WORDCOMPLETIONLEN_INDEX = 1;
    final private static int WORDSUBSTITUTIONLEN_INDEX = 2;

    /**
     * Shared output buffers: the getWord, getExactType, getInlineText and GetNext calls all
     * overwrite them, and their size limits a word to MAXWORDLEN chars.
     */
    final private char[] mWordBuffer = new char[MAXWORDLEN];
    final private char[] mWordSubBuffer = new char[MAXWORDLEN];
    /**
     * mWordLenResutls also serves as the in/out length slot for the dictionary iterators, and
     * mSubsLenResults does the same for substitution text.
     */
    final private int[] mWordLenResutls = new int[3];
    final private int[] mSubsLenResults = new int[3];

    /**
     * Native handle; 0 means none, and create tries again whenever it is 0.
     */
    private int mContext = 0;
    private String mDatabaseConfigFile;
    
    /**
     * mWordList is what getWords returns and is refilled on each call; mWordPool keeps builders
     * from earlier lists for reuse.
     */
    private final List<CharSequence> mWordList = new ArrayList<CharSequence>();
    private final List<CharSequence> mWordPool = new ArrayList<CharSequence>();

    private AlphaInput(String databaseConfigFile) {
        mDatabaseConfigFile = databaseConfigFile;
    }

    /**
     * Each call raises the count, even when an instance already exists, and the file name is used
     * only by the call that builds the instance. Every call needs a matching destroy before the
     * native handle is freed.
     */
    public static synchronized AlphaInput getInstance(String databaseConfigFile) {
        if (mInstance == null) {
            mInstance = new AlphaInput(databaseConfigFile);
        }
        mRefCount++;

        return mInstance;
    }

    @Override
    public synchronized boolean create() {
        if (mContext == 0) {
            Log.i("TEST", "create() CREATE new isntance = " + (mRefCount));
            mContext = NativeAlphaInput.xt9input_alpha_create(mDatabaseConfigFile);
        }
        return mContext != 0;
    }

    /**
     * Each call lowers the count, under the class lock that getInstance takes too. The call that
     * brings it to zero frees the handle, if one was made, and drops the singleton and its config
     * name, so the next getInstance builds a fresh one.
     */
    @Override
    public synchronized void destroy() {
        synchronized (AlphaInput.class) {
            if (--mRefCount == 0) {
                if (mContext != 0) {
                    NativeAlphaInput.xt9input_alpha_destroy(mContext);
                }
                mContext = 0;
                mInstance = null;
                mDatabaseConfigFile = null;
                Log.i("TEST", "create() DESTROY isntance = " + (mRefCount));
            }
        }
    }

    /**
     * Like the wrappers below, this passes mContext straight through, which is 0 if create has not
     * succeeded.
     */
    @Override
    public boolean start() {
        return NativeAlphaInput.xt9input_alpha_start(mContext);
    }

    @Override
    public void finish() {
        NativeAlphaInput.xt9input_alpha_finish(mContext);
    }

    @Override
    public void initTrace(int kdbId, int width, int height) {
        NativeAlphaInput.xt9input_alpha_initTrace(mContext, kdbId, width, height);
    }

    @Override
    public boolean getKeyPositions(int kdbId, ArrayList<Point> keys) {
        return NativeAlphaInput.xt9input_alpha_getKeyPositions(mContext, kdbId, keys);
    }

    @Override
    public int isAutoSpaceBeforeTrace(int kdbId, ArrayList<Point> trace) {
        return NativeAlphaInput.xt9input_alpha_isAutoSpaceBeforeTrace(mContext, kdbId, trace);
    }

    @Override
    public boolean clearKey() {
        return NativeAlphaInput.xt9input_alpha_clearKey(mContext);
    }

    @Override
    public boolean clearAllKeys() {
        return NativeAlphaInput.xt9input_alpha_clearAllKeys(mContext);
    }

    @Override
    public int getKeyCount() {
        return NativeAlphaInput.xt9input_alpha_getKeyCount(mContext);
    }

    @Override
    public boolean setLanguage(int languageID) {
        return NativeAlphaInput.xt9input_alpha_setLanguage(mContext, languageID);
    }

    @Override
    public boolean setAttribute(int attrId, int attrValue) {
        return NativeAlphaInput.xt9input_alpha_setAttribute(mContext, attrId, attrValue);
    }

    @Override
    public boolean processKey(int kdbId, int keyID, int shiftState) {
        return NativeAlphaInput.xt9input_alpha_processKey(mContext, kdbId, keyID, shiftState);
    }

    @Override
    public boolean processTrace(int kdbId, ArrayList<Point> points, int shiftState) {
        return NativeAlphaInput.xt9input_alpha_processTrace(mContext, kdbId, points, shiftState);
    }

    /**
     * Returns the shared mWordList, so a list held by a caller is emptied and refilled by the next
     * call. defaultIndex is set from the engine, and the word at that index is also copied into
     * inlineWord.
     */
    @Override
    public List<CharSequence> getWords(SpannableStringBuilder inlineWord, Int defaultIndex, boolean repeat) {

        // Moves the previous list's builders into the pool before the list is rebuilt.
        recycleWordPool();
        
        boolean bRes = false;
        Calendar.getInstance().getTimeInMillis();
        // The engine builds its candidate list here; its count bounds the loop, which also stops
        // at MAXWORDLIST, so with 40 candidates only 32 are read.
        int iNumOfWords = buildSelectionList();
        if (iNumOfWords > 0) {
            defaultIndex.setVal(getDefaultWordIndex());
            for (int i = 0; i < iNumOfWords && i < MAXWORDLIST; i++) {
                // Fills mWordBuffer and the three lengths; any index where this returns false is
                // skipped.
                bRes = NativeAlphaInput.xt9input_alpha_getWord(mContext, i, mWordBuffer, mWordSubBuffer,
                        mWordLenResutls, MAXWORDLEN);
                if (bRes) {
                    final int length = mWordPool.size();
                    SpannableStringBuilder temp;
                    // Takes the most recently pooled builder, or allocates one when the pool is
                    // empty.
                    if (length > 0) {
                        temp = (SpannableStringBuilder) mWordPool.remove(length - 1);
                    } else {
                        temp = new SpannableStringBuilder();
                    }
                    // Clears text and spans left from the builder's previous use.
                    temp.clear();
                    temp.clearSpans();
                    // A zero-length word ends the list early.
                    if (mWordLenResutls[WORDLEN_INDEX] > 0) {
                        temp.append(String.valueOf(mWordBuffer), 0, mWordLenResutls[WORDLEN_INDEX]);
                        if (defaultIndex.getVal() == i) {
                            inlineWord.clear();
                            inlineWord.append(temp);
                        }
                        // A copy is stored, so the list entry is not the builder taken from the
                        // pool.
                        mWordList.add(new SpannableStringBuilder(temp));
                    } else {
                        break;
                    }
                }
            }
        }
        return mWordList;

    }

    public boolean processTap(int context, int kdbId, int TapX, int TapY, int shiftState) {
        return NativeAlphaInput.xt9input_alpha_processTap(mContext, kdbId, TapX, TapY, shiftState);
    }

    public boolean addExplicit(char[] tap, int len, int shiftState) {
        return NativeAlphaInput.xt9input_alpha_addExplicit(mContext, tap, len, shiftState);
    }

    public int buildSelectionList() {
        return NativeAlphaInput.xt9input_alpha_buildSelectionList(mContext);
    }

    public int getDefaultWordIndex() {
        return NativeAlphaInput.xt9input_alpha_getDefaultWordIndex(mContext);
    }

    /**
     * The word and substitution chars go straight into the caller's arrays with MAXWORDLEN as the
     * limit; the three lengths are then copied out of the shared length array.
     */
    public boolean getWord(int iIndex, char[] word, char[] wordSubstitution, Int wordLen, Int wordCompletionLen, Int wordSubstitionLen) {
        if (NativeAlphaInput.xt9input_alpha_getWord(mContext, iIndex, word, wordSubstitution, mWordLenResutls, MAXWORDLEN)) {
            wordLen.setVal(mWordLenResutls[0]);
            wordCompletionLen.setVal(mWordLenResutls[1]);
            wordSubstitionLen.setVal(mWordLenResutls[2]);
            return true;
        }
        return false;
    }

    public void wordSelected(int index) {
        NativeAlphaInput.xt9input_alpha_wordSelected(mContext, index);
    }

    public boolean addWordToUserDictionary(char[] word, int wordLen) {
        return NativeAlphaInput.xt9input_alpha_addWordToUserDictionary(mContext, word, wordLen);
    }

    public boolean recaptureWord(int kdbId, char[] charBuffer, int len) {
        return NativeAlphaInput.xt9input_alpha_recaptureWord(mContext, kdbId, charBuffer, len);
    }

    public void breakContext() {
        NativeAlphaInput.xt9input_alpha_breakContext(mContext);
    }

    /**
     * Passes the whole array as context; a null array throws before the native call.
     */
    public void setContext(char[] curText) {
        NativeAlphaInput.xt9input_alpha_setContext(mContext, curText, curText.length);
    }

    /**
     * A null builder is left alone and no native call is made. Otherwise the builder is emptied
     * and then filled with the exact-type text, staying empty when the returned length is 0 or
     * less.
     */
    public void getExactType(StringBuilder buff) {
        if (buff != null) {
            buff.setLength(0);
            int length = NativeAlphaInput.xt9input_alpha_getExactType(mContext, mWordBuffer, MAXWORDLEN);
            if (length > 0) {
                buff.append(mWordBuffer, 0, length);
            }
        }
    }

    /**
     * Same pattern as getExactType, reading the inline text instead.
     */
    public void getInlineText(StringBuilder buffer) {
        if (buffer != null) {
            buffer.setLength(0);
            int length = NativeAlphaInput.xt9input_alpha_getInlineText(mContext, mWordBuffer, MAXWORDLEN);
            if (length > 0) {
                buffer.append(mWordBuffer, 0, length);
            }
        }
    }

    public boolean isInlineKnown() {
        return NativeAlphaInput.xt9input_alpha_isInlineKnown(mContext);
    }

    public boolean isSymbolUpperCase(char ch) {
        return NativeAlphaInput.xt9input_alpha_isUpperSymbol(mContext, ch);
    }

    public boolean isSymbolLowerCase(char ch) {
        return NativeAlphaInput.xt9input_alpha_isLowerSymbol(mContext, ch);
    }

    public char toUpperSymbol(char ch) {
        return NativeAlphaInput.xt9input_alpha_toUpperSymbol(mContext, ch);
    }

    public char toLowerSymbol(char ch) {
        return NativeAlphaInput.xt9input_alpha_toLowerSymbol(mContext, ch);
    }

    //User Dictionary Functions
    public boolean udbAdd(String word) {
        // Creates the handle on demand; create's result is not checked, so if it fails, 0 is
        // passed to native.
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_udb_add(mContext, word.toCharArray(), word.length());
    }

    public boolean udbDelete(String word) {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_udb_delete(mContext, word.toCharArray(), word.length());
    }

    public boolean udbFind(String word) {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_udb_find(mContext, word.toCharArray(), word.length());
    }
    
    /**
     * Iterator step: the builder's current text is copied in as the position and replaced by the
     * entry native returns. The text must fit in MAXWORDLEN chars or getChars throws. Returns true
     * only when a non-empty entry was written.
     */
    public boolean udbGetNext(StringBuilder word) {
        if(mContext ==0){
            create();
        }
        boolean bRes = false;
        mWordLenResutls[0] = word.length();
        if(word.length() != 0){
            word.getChars(0, word.length(), mWordBuffer,0);
        }
        // The builder is emptied before the call, so if native returns false it stays empty and
        // false is returned.
        word.setLength(0);
        if(NativeAlphaInput.xt9input_alpha_udb_getNext(mContext, mWordBuffer, mWordLenResutls, MAXWORDLEN)) {
            word.append(mWordBuffer, 0, mWordLenResutls[0]);
        }
        bRes = word.length() != 0 ; 
        return bRes;
    }
    
    public int udbCount() {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_udb_count(mContext);
    }
    
    public void udbReset(){
        if(mContext ==0)create();
        NativeAlphaInput.xt9input_alpha_udb_reset(mContext);
    }
    
    //Substitution Dictionary Functions
    public boolean asdbAdd(String word, String symbol) {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_asdb_add(mContext, word.toCharArray(), word.length(), 
                symbol.toCharArray(), symbol.length());
    }

    public boolean asdbDelete(String word) {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_asdb_delete(mContext, word.toCharArray(), word.length());
    }

    public boolean asdbFind(String word, String symbol) {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_asdb_find(mContext, word.toCharArray(), word.length(), 
                symbol.toCharArray(), symbol.length());
    }
    
    /**
     * Same stepping as udbGetNext, for word and substitution pairs; each builder must fit in
     * MAXWORDLEN chars, and the result depends only on the word builder.
     */
    public boolean asdbGetNext(StringBuilder word, StringBuilder symbols) {
        if(mContext ==0)
            create();
        mWordLenResutls[0] = word.length();
        mSubsLenResults[0] = symbols.length();
        if(word.length() != 0){
            word.getChars(0, word.length(), mWordBuffer,0);
        }
        if(symbols.length() != 0){
            symbols.getChars(0, symbols.length(), mWordSubBuffer,0);
        }
        word.setLength(0);
        symbols.setLength(0);
        if(NativeAlphaInput.xt9input_alpha_asdb_getNext(mContext, mWordBuffer, mWordLenResutls, mWordSubBuffer, mSubsLenResults, MAXWORDLEN)) {
            word.append(mWordBuffer, 0, mWordLenResutls[0]);
            symbols.append(mWordSubBuffer, 0, mSubsLenResults[0]) ; 
        }
        return word.length() != 0;
    }
    
    public int asdbCount() {
        if(mContext ==0)create();
        return NativeAlphaInput.xt9input_alpha_asdb_count(mContext);
    }
    
    public void asdbReset(){
        if(mContext ==0)create();
        NativeAlphaInput.xt9input_alpha_asdb_reset(mContext);
    }
    
    /**
     * Moves up to MAXWORDLIST builders from the end of the list into the pool, skipping nulls,
     * then drops whatever is left. With 30 pooled and 5 listed, two move and three are dropped.
     */
    private void recycleWordPool() {

        int currentPoolSize = mWordPool.size();

        int currentListSize = mWordList.size();

        while (currentPoolSize < MAXWORDLIST && currentListSize > 0) {
            CharSequence word = mWordList.remove(currentListSize - 1);
            if (word != null) {
                ++currentPoolSize;
                mWordPool.add(word);
            }
            --currentListSize;
        }

        mWordList.clear();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

}
