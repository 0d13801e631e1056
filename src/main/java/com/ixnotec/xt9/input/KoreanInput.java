/*
 * Wraps a native Korean input engine behind a reference-counted shared instance. getInstance hands
 * out the shared object and raises a count, create opens the native context once, and destroy
 * releases it when the count drops back to zero. Nearly every other method forwards to
 * NativeKoreanInput with the stored context handle, so create should succeed before they are
 * called. Shifted keys are remapped through a table before being sent. getWords pulls the current
 * word from the native side, maps its code points through a second table, and returns it in a list
 * whose StringBuilders are reused through a small pool.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class KoreanInput
{
    /**
     * Set only when one of the two load attempts below returns without an UnsatisfiedLinkError; it
     * stays false when both fail.
     */
    private static boolean mNativeLibLoaded = false;

    static {
        try {
            if (mNativeLibLoaded == false) {
                try {
                    // Tries an absolute path first; if that throws, the inner catch falls back to
                    // the normal library search by name.
                    System.load("/data/data/com.ixnotec.zxt9.input/lib/libjni_xt9korean.so");
                    mNativeLibLoaded = true;
                } catch (UnsatisfiedLinkError ule) {
                    System.loadLibrary("jni_xt9korean");
                    mNativeLibLoaded = true;
                }
            }
        } catch (UnsatisfiedLinkError ule) {
            // Reached only when the fallback load also fails; the error is logged and not
            // rethrown, so class loading still completes.
            Log.e("KoreanInput", "Could not load native library " + "jni_xt9korean" );
        }
    }

    public static final int UNSHIFTED = 0;
    public static final int SHIFTED = 1;
    public static final int LOCKED = 2;

    /**
     * Size of mWord and mSymbolCounts, and the capacity passed to the native word getters so they
     * know how much they may fill.
     */
    public static final int MAXWORDLEN = 64;
    public static final int MAXWORDLIST = 32;

    /**
     * Slots in mWordLenResutls where the native getters write the word length and the completion
     * length.
     */
    private final static int WORDLEN_INDEX         = 0;
    private final static int WORDCOMPLETIONLEN_INDEX         = 1;

    // Hangul Character Code Conversion Table
    public final static SparseIntArray HANGUL_JAMO_COMPATIBILITY_LIST;
    // Hangul Character Shift Code Conversion Table
    public final static SparseIntArray JAMO_SHIFT_LIST;
    
    /**
     * Two-slot out-buffer shared by getHangulWord and getJamoWord; its values are copied into the
     * caller's Int holders after each call.
     */
    private final int[] mWordLenResutls = new int[2];
    private final Int mWordLen = new Int( 0 );
    private final Int mWordCompletionLen = new Int( 0 );
    private final char[] mWord = new char[ MAXWORDLEN ];
    private final short[] mSymbolCounts = new short[ MAXWORDLEN ];
    /**
     * Native engine handle; zero means no engine is open, and every forwarding method passes it
     * unchanged.
     */
    private int            mContext = 0;
    
    /**
     * The list getWords returns; it holds at most one entry after each call and is emptied at the
     * start of the next call.
     */
    private final List<CharSequence> mWordList  = new ArrayList<CharSequence>();
    /**
     * Spare StringBuilders taken back from mWordList, capped at MAXWORDLIST, so getWords can reuse
     * them instead of allocating.
     */
    private final List<CharSequence> mWordPool  = new ArrayList<CharSequence>();
    private String          mDatabaseConfigFile = null;
    // Shared single instance, reference counted through getInstance() and destroy()
    private static KoreanInput mInstance = null;
    /**
     * Incremented on every getInstance call and decremented in destroy only while a native context
     * is open.
     */
    private static int mRefCount = 0;

    private KoreanInput( String databaseConfigFile )
    {
        mDatabaseConfigFile = databaseConfigFile;
    }

    /**
     * The config file is used only when no instance exists yet; later callers get the existing
     * object, and their argument is ignored.
     */
    public synchronized static KoreanInput getInstance( String databaseConfigFile )
    {
        if ( mInstance == null )
        {
            mInstance = new KoreanInput(databaseConfigFile);
        }

        mRefCount++;
        return mInstance;
    }

    /**
     * Safe to call repeatedly: the native create runs only while mContext is zero, and the result
     * reports whether a context is now open.
     */
    public synchronized boolean create()
    {
        if( mContext == 0 )
        {
            Log.i( "TEST", "create() CREATE new isntance = " + mRefCount );
            mContext = NativeKoreanInput.xt9input_korean_create( mDatabaseConfigFile );
        }
        return ( mContext != 0 );
    }

    public synchronized void destroy()
    {
        // Every call lowers the count; the call that takes it to zero frees the native engine,
        // if one was opened, and the config file.
        if( --mRefCount == 0 ) {
            if( mContext != 0 ) {
                NativeKoreanInput.xt9input_korean_destroy( mContext );
                mContext = 0;
            }
            // Clearing the shared reference makes the next getInstance build a fresh object
            // with its own config file.
            mInstance = null;
            mDatabaseConfigFile = null;
            Log.i( "TEST", "create() DESTROY isntance = " + mRefCount );
        }
    }

    public boolean start()
    {
        return NativeKoreanInput.xt9input_korean_start( mContext );
    }

    public void finish()
    {
        NativeKoreanInput.xt9input_korean_finish( mContext );
    }

    public void initTrace( int kdbId, int width, int height )
    {
        NativeKoreanInput.xt9input_korean_initTrace( mContext, kdbId, width, height );
    }

    public boolean getKeyPositions( int kdbId, ArrayList<Point> points )
    {
        return NativeKoreanInput.xt9input_korean_getKeyPositions( mContext, kdbId, points );
    }

    public int isAutoSpaceBeforeTrace( int kdbId, ArrayList<Point> trace )
    {
        return NativeKoreanInput.xt9input_korean_isAutoSpaceBeforeTrace( mContext, kdbId, trace );
    }

    public boolean clearKey()
    {
        return NativeKoreanInput.xt9input_korean_clearKey( mContext );
    }

    public boolean clearAllKeys()
    {
        return NativeKoreanInput.xt9input_korean_clearAllKeys( mContext );
    }

    public int getKeyCount()
    {
        return NativeKoreanInput.xt9input_korean_getKeyCount( mContext );
    }

    /**
     * Always returns true; the builder is cleared and then gets the first entry of the list built
     * by the last getWords call, or stays empty if that list is empty.
     */
    public boolean getInlineString( SpannableStringBuilder inlineString )
    {
        boolean ret = true;
        inlineString.clear(); 

        if(mWordList.size() > 0) {
            inlineString.append( mWordList.get( 0 ) );
        }
        
        return ret;
    }

    /**
     * With shift active, the key is looked up in JAMO_SHIFT_LIST. For example, keyCode 0x1107 with
     * shiftState 1 is sent as 0x1108. A key with no entry makes the lookup return 0, and the check
     * below restores the original code.
     */
    public boolean processKey( int context, int keyCode, int shiftState )
    {
        int outputkey = keyCode;
        
        if( 0 != shiftState ) {
            outputkey = JAMO_SHIFT_LIST.get( keyCode );
        }
        
        if( 0 == outputkey ) {
            outputkey = keyCode;
        }
        return NativeKoreanInput.xt9input_korean_processKey( mContext, context, outputkey, shiftState);
    }

    public boolean processTrace( int context, ArrayList<Point> xpts, int tagPreviousSelectedOnly )
    {
        return NativeKoreanInput.xt9input_korean_processTrace( mContext, context, xpts, tagPreviousSelectedOnly );
    }
    
    /**
     * Resets both out-parameters and the length holders, then asks the engine to build the current
     * Hangul word and fetch it. The returned list is this object's own mWordList: its contents are
     * recycled on the next call, so callers should copy anything they need to keep.
     */
    public List<CharSequence> getWords(  SpannableStringBuilder defaultWord, Int defaultWordIndex  )
    {
        defaultWord.clear();
        defaultWordIndex.setVal( 0 );
        
        mWordLen.setVal( 0 );
        mWordCompletionLen.setVal( 0 );

        // Must run before the new word is added, because it moves the previous result's builders
        // into the pool and empties mWordList.
        recycleWordPool();

        // If either native step fails or the length is zero, nothing is added and an empty list is
        // returned with the default word left cleared.
        if( buildHangulWord()
                && getHangulWord( mWord, mWordLen, mWordCompletionLen, mSymbolCounts )) {
            int len = mWordLen.getVal();
            if( len > 0 ) {
                int poolLen = mWordPool.size();
                StringBuilder sb;
                // Within this class, pool entries come only from mWordList, which is filled only
                // with StringBuilders at this point, so the cast holds.
                if ( poolLen > 0 ) {
                    sb = (StringBuilder) mWordPool.remove( poolLen -1 );
                } else {
                    sb = new StringBuilder( MAXWORDLEN );
                }

                sb.setLength( 0 );
                char ch;
                // Each char is looked up in the compatibility table; for example 0x1161 becomes
                // 0x314f, while a char with no entry gets 0 back and is appended unchanged.
                for( int i = 0; i < len; i++ ) {
                    ch = (char)HANGUL_JAMO_COMPATIBILITY_LIST.get( mWord[i]);
                    sb.append( (ch == 0) ? mWord[i] : ch );
                }
                mWordList.add( sb );
                defaultWord.append( sb );
            }
        }
        return mWordList;
    }
    
    public boolean processTap( int context, int kdbId, int tapX, int tapY, int shiftState )
    {
        return NativeKoreanInput.xt9input_korean_processTap( mContext, kdbId, tapX, tapY, shiftState );
    }

    public boolean addExplicit( char[] buffer, int bufferlen, int defaultWordTappedCase )
    {
        return NativeKoreanInput.xt9input_korean_addExplicit( mContext, buffer, bufferlen, defaultWordTappedCase );
    }

    public int getDefaultWordIndex()
    {
        return NativeKoreanInput.xt9input_korean_getDefaultWordIndex( mContext );
    }

    public boolean isSymbolUpperCase( char c )
    {
        return NativeKoreanInput.xt9input_korean_isUpperSymbol( mContext, c );
    }

    public boolean isSymbolLowerCase( char c )
    {
        return NativeKoreanInput.xt9input_korean_isLowerSymbol( mContext, c );
    }

    public char toUpperSymbol( char c )
    {
        return NativeKoreanInput.xt9input_korean_toUpperSymbol( mContext, c );
    }

    public char toLowerSymbol( char c )
    {
        return NativeKoreanInput.xt9input_korean_toLowerSymbol( mContext, c );
    }

    public boolean buildHangulWord()
    {
        return NativeKoreanInput.xt9input_korean_buildHangulWord( mContext );
    }

    public boolean decodeHangulWord()
    {
        return NativeKoreanInput.xt9input_korean_decodeHangulWord( mContext );
    }

    /**
     * Returns false without touching wordLen or wordCompletionLen when the native call fails; on
     * success, both are filled from the shared results buffer.
     */
    public boolean getHangulWord( char[] word, Int wordLen, Int wordCompletionLen, short[] symbolCounts)
    {
        boolean ret = true;

        if(NativeKoreanInput.xt9input_korean_getHangulWord( mContext, word, mWordLenResutls, symbolCounts, MAXWORDLEN ))
        {
            wordLen.setVal( mWordLenResutls[WORDLEN_INDEX] );
            wordCompletionLen.setVal( mWordLenResutls[WORDCOMPLETIONLEN_INDEX] );
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Fills word, wordLen and wordCompletionLen in the same way as getHangulWord; only those three
     * outputs are written by this method.
     */
    public boolean getJamoWord( int nState, char[] word, char[] auxWord, Int wordLen, Int wordCompletionLen, Int auxWordLen)
    {
        boolean ret = true;

        if( NativeKoreanInput.xt9input_korean_getJamoWord( mContext, word, mWordLenResutls, MAXWORDLEN ))
        {
            wordLen.setVal( mWordLenResutls[WORDLEN_INDEX] );
            wordCompletionLen.setVal( mWordLenResutls[WORDCOMPLETIONLEN_INDEX] );
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    public boolean deleteSymbs( int symbCount, int jamoLen )
    {
        return NativeKoreanInput.xt9input_korean_deleteSymbs( mContext, symbCount, jamoLen );
    }

    /**
     * Moves builders from the end of mWordList into the pool until the pool holds MAXWORDLIST
     * entries or the list runs out, skipping nulls. For example, with 30 pooled and 5 listed, two
     * are moved and the other three are dropped by the clear below.
     */
    private void recycleWordPool()
    {
        final int wPoolLen = mWordPool.size();
        int cnt = mWordList.size();

        // i counts the pool size and grows only when a non-null entry is added, so null entries
        // use up list items but not pool room.
        for( int i = wPoolLen; i < MAXWORDLIST && cnt > 0; cnt-- ) {
            CharSequence sb = mWordList.remove( cnt -1 );
            if ( sb != null ) {
                mWordPool.add( sb );
                ++i;
            }
        }
        mWordList.clear();
    }

    static {
        // Creating mapping table for Hangul Jamo Unicode to Hangul Compatibility Jamo Unicode
        HANGUL_JAMO_COMPATIBILITY_LIST = new SparseIntArray();
        // Used by getWords to convert each code point of the native word; a code point with no
        // entry is kept as is.
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1161, 0x314f );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1162, 0x3150 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1163, 0x3151 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1164, 0x3152 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1165, 0x3153 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1166, 0x3154 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1167, 0x3155 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1168, 0x3156 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1169, 0x3157 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116a, 0x3158 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116b, 0x3159 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116c, 0x315a );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116d, 0x315b );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116e, 0x315c );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x116f, 0x315d );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1170, 0x315e );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1171, 0x315f );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1172, 0x3160 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1173, 0x3161 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1174, 0x3162 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1175, 0x3163 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1184, 0x3187 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1185, 0x3188 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1188, 0x3189 );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1191, 0x318a );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1192, 0x318b );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x1194, 0x318c );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x119e, 0x318d );
        HANGUL_JAMO_COMPATIBILITY_LIST.put( 0x11a1, 0x318e );

        //Create mapping table for HANGUL Jamo pairs Unicode shifts
        JAMO_SHIFT_LIST = new SparseIntArray();
        // Used by processKey when shift is active; a key with no entry is sent unshifted.
        JAMO_SHIFT_LIST.put( 0x1107, 0x1108 ); // Shift from HANGUL Jamo ㅂ to HANGUL Jamo ㅃ
        JAMO_SHIFT_LIST.put( 0x110c, 0x110d ); // Shift from HANGUL Jamo ㅈ to HANGUL Jamo ㅉ
        JAMO_SHIFT_LIST.put( 0x1103, 0x1104 ); // Shift from HANGUL Jamo ㄷ to HANGUL Jamo ㄸ
        JAMO_SHIFT_LIST.put( 0x1100, 0x1101 ); // Shift from HANGUL Jamo ㄱ to HANGUL Jamo ㄲ
        JAMO_SHIFT_LIST.put( 0x1109, 0x110a ); // Shift from HANGUL Jamo ㅅ to HANGUL Jamo ㅆ
        JAMO_SHIFT_LIST.put( 0x1162, 0x1164 ); // Shift from HANGUL Jamo ㅐ to HANGUL Jamo ㅒ
        JAMO_SHIFT_LIST.put( 0x1166, 0x1168 ); // Shift from HANGUL Jamo ㅔ to HANGUL Jamo ㅖ
    }

}
