/*
 * Provides Chinese pinyin input by tracing across a letter keyboard, and keeps the user's learned
 * words between sessions. Traced points go through the RCO recognizer in recognize() and come back
 * as pinyin strings. A pinyin goes through ChineseDecode in createPY() or addHZResult() and fills
 * the shared pinyin and candidate lists. handleSpellingList() takes the user's picks one piece at
 * a time, collecting text and word IDs until no pinyin is left, and may then save a user phrase.
 * create() must run before any decoding or tracing, because it builds the recognizer and decoder
 * and reloads the saved user and active pinyin. destroyInstance() writes those files back and
 * frees the shared instance.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Log;

import com.ixnotec.xt9.input.Chinese.ChineseCandidate;
import com.ixnotec.xt9.input.Chinese.ChineseCandidates;
import com.ixnotec.xt9.input.Chinese.ChineseDecode;
import com.ixnotec.xt9.input.recognizer.InputSignal;
import com.ixnotec.xt9.input.recognizer.Key;
import com.ixnotec.xt9.input.recognizer.KeySet;
import com.ixnotec.xt9.input.recognizer.KeyboardInfo;
import com.ixnotec.xt9.input.recognizer.RCO;
import com.ixnotec.xt9.input.recognizer.ResultSet;
import com.ixnotec.xt9.input.recognizer.SamplePoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChineseTraceInput extends Input {
    /**
     * Private app-data directory. createChineseDecoder() checks it for the user lexicon and
     * frequency files, and destroyInstance() saves to it.
     */
    private static String User_Data_Path = "/data/data/com.ixnotec.xt9.input/files";
    private static String User_Lexicon_Name = "userlexicon.dat";
    private static String Active_PY_Lexicon_Name = "activepy.dat";
    private static String User_PY_Lexicon_Name = "userpy.dat";
    private static String User_Frequence_Name = "userfrequence.dat";
    /**
     * Upper bound on how many engine words getMoreWords() will collect into the candidate list.
     */
    public static final int MAXWORDLIST = 256;
    /**
     * The maximum length of a phrase that may be added as a user word. Longer phrases are not
     * added to the user entries.
     */
    private static final int MAX_USER_PHRASE_LEN = 6;
    /**
     * Put in front of a word whose first character was mapped by normalizeComponents(), so that
     * callers can tell it is a component.
     */
    private static final char COMPONENT_MARKER = (char) 0x9FFF;
    /**
     * Stops the static block from loading the libraries a second time once a load has worked.
     */
    private static boolean mNativeLibLoaded = false;

    static {
        // Tries fixed absolute library paths first. If either load fails, it loads both libraries
        // again by name, and it only logs if that second try also fails.
        try {
            if (!mNativeLibLoaded) {
                try {
                    System.load("/data/data/com.ixnotec.xt9.input/lib/libshapewriter.so");
                    System.load("/data/data/com.ixnotec.xt9.input/lib/libchinesetrace.so");
                    mNativeLibLoaded = true;
                } catch (UnsatisfiedLinkError ule) {
                    System.loadLibrary("shapewriter");
                    System.loadLibrary("chinesetrace");
                    mNativeLibLoaded = true;
                }
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("AlphaInput", "Could not load native library shapewriter");
        }
    }

    /**
     * The single shared instance. getInstance() creates it and destroyInstance() clears it.
     */
    private static ChineseTraceInput mChineseTraceInput = null;

    /**
     * Cap on how many user pinyin addUserPY() keeps. The oldest entry is dropped first.
     */
    private static final int USER_DICT_SIZE = 500;

    /**
     * Candidate words currently offered. getMoreWords() appends to it, and the selection-list
     * helpers replace its contents.
     */
    private List<CharSequence> mChineseCandidateList = new ArrayList<CharSequence>();
    /**
     * Used by getSelectedChineseCandidate() only when the list has two or more entries.
     * resetStatus() does not change it.
     */
    private int mSelectedChineseCandidateIndex = 0;
    /**
     * Pinyin spellings offered for the current input. It usually holds one entry, set by
     * addPYToSpellList().
     */
    private List<CharSequence> mPYList = new ArrayList<CharSequence>();
    /**
     * Used by getSelectedPY() only when mPYList has two or more entries. Callers must keep it
     * inside the list's range.
     */
    private int mSelectedPYIndex = 0;

    /**
     * Text of the pieces picked so far for a phrase built over several picks. It may be stored as
     * a user phrase.
     */
    private String mInputtingPhrase = "";

    /**
     * Pinyin added to the recognizer as user words. It is read back in create() and written to
     * userpy.dat.
     */
    private List<String> mUserDict = new LinkedList<String>();
    /**
     * Words switched active in the recognizer. Entries are added only if they were not already
     * active, and the list is written to activepy.dat.
     */
    private List<String> mActiveDict = new LinkedList<String>();

    /**
     * Set by create() once the recognizer, decoder and saved pinyin are loaded, so a later
     * create() skips that work.
     */
    private boolean mInitialized = false;

    /**
     * Built by createRCO() and fed keyboard geometry by remapRCO(). A null value makes recognize()
     * and remapRCO() do nothing.
     */
    private RCO mRecognizer = null;
    private KeySet mKey_mapping_set = null;
    private KeyboardInfo mkbd_info = null;

    // Chinese Trace Engine
    private ChineseDecode mChineseDecode = null;
    /**
     * Width last passed to remapRCO(). A call with the same width skips remapping.
     */
    private int mKeyWidth = -1;
    private Context mContext;
    private String mDatabaseConfigFile;

    // Reset in resetStatus()
    private boolean mIsSaveUserPhrase = true;
    /**
     * Set when a pick leaves pinyin still to be matched. getSelectStatus() reports it.
     */
    private boolean mSelectedMoreThanOnce = false;

    /**
     * Word IDs of the pieces picked so far for the current phrase. handleSpellingList() turns them
     * into a user phrase once the pinyin is used up.
     */
    private ArrayList<Integer> mChineseCandidateIDList;

    // Chinese text context
    String mTextContext;

    /**
     * Handle for the native input engine. Zero means none has been created.
     */
    private int mXT9JNIContext;

    /**
     * Map used by componentToExternal(). It must hold at least 200 characters, one for each code
     * in the 0xEEB8 to 0xEF7F range.
     */
    private char mCompSimp[];

    /**
     * Receives each word from the native engine, so getWord() can return at most
     * MAX_USER_PHRASE_LEN characters.
     */
    private char[] mScratchBuffer = new char[MAX_USER_PHRASE_LEN];

    /**
     * Candidates from the latest decoder query. handleSpellingList() reads and replaces it.
     */
    private ChineseCandidates mChineseCandidates; // FOR trace engine
    /**
     * The candidate set from the first query of a phrase. It is passed to addUserWords() when a
     * user phrase is saved.
     */
    private ChineseCandidates mOriChineseCandidates;
    /**
     * Out-parameter that receives the length of the word the native engine wrote into
     * mScratchBuffer.
     */
    private int[] mScratchInt = new int[1];

    /**
     * Protected so that instances come through getInstance(). It only stores its arguments and
     * loads the component map, and leaves engine setup to create().
     */
    protected ChineseTraceInput(Context context, String databaseConfigFile) {
        mContext = context;
        mDatabaseConfigFile = databaseConfigFile;
        mChineseCandidateIDList = new ArrayList<Integer>();

        // Load the normalized component values from the string resource
        mCompSimp = mContext.getResources().getString(R.string.mappings_comp_simp).toCharArray();
    }

    /**
     * Returns the shared instance. Once it exists, later context and config arguments are ignored
     * until destroyInstance() runs.
     */
    public static synchronized ChineseTraceInput getInstance(Context context, String databaseConfigFile) {
        if (mChineseTraceInput == null) {
            mChineseTraceInput = new ChineseTraceInput(context, databaseConfigFile);
        }
        return mChineseTraceInput;
    }

    /**
     * Saves state before freeing anything: first the decoder's user lexicon and frequencies, then
     * the user and active pinyin. It then frees the recognizer and decoder, so the next
     * getInstance() builds a fresh instance that must be created again.
     */
    public static synchronized void destroyInstance() {
        if (mChineseTraceInput != null) {
            mChineseTraceInput.writeUserInfoToFile(User_Data_Path + "/" + User_Lexicon_Name,
                User_Data_Path + "/" + User_Frequence_Name);
            try {
                mChineseTraceInput.writerUserPYToFile(mChineseTraceInput.mContext);
                mChineseTraceInput.writerActivePYToFile(mChineseTraceInput.mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mChineseTraceInput.mRecognizer != null) {
                mChineseTraceInput.mRecognizer.Destroy();
                mChineseTraceInput.mRecognizer = null;
            }

            if (mChineseTraceInput.mChineseDecode != null) {
                mChineseTraceInput.mChineseDecode.freeChineseDecode();
                mChineseTraceInput.mChineseDecode = null;
            }

            if (mChineseTraceInput.mKey_mapping_set != null) {
                if (mChineseTraceInput.mKey_mapping_set.keys != null) {
                    mChineseTraceInput.mKey_mapping_set.keys = null;
                }

                mChineseTraceInput.mKey_mapping_set = null;
            }

            if (mChineseTraceInput.mkbd_info != null) {
                mChineseTraceInput.mkbd_info = null;
            }

            mChineseTraceInput.mInitialized = false;

            mChineseTraceInput = null;
        }
    }

    /**
     * Runs only while mChineseDecode is null. Order after init(): the pinyin table, then unigram
     * data from assets, then the user lexicon and frequency files. Any IOException from the outer
     * reads skips all later loads without reporting.
     */
    private void createChineseDecoder() {

        if (mChineseDecode == null) {

            mChineseDecode = new ChineseDecode();

            mChineseDecode.init();

            try {
                // Each asset is read whole into a buffer sized by available() and handed to the
                // decoder along with its length.
                InputStream pyIn = mContext.getAssets().open("total_py.bin", AssetManager.ACCESS_BUFFER);
                int dataLength = pyIn.available();
                byte dataBuf[] = new byte[dataLength];
                pyIn.read(dataBuf, 0, dataLength);
                mChineseDecode.loadPYFromBuffer(dataBuf, dataLength);
                pyIn.close();

                InputStream unigramIn = mContext.getAssets().open("unilex.bin", AssetManager.ACCESS_BUFFER);
                dataLength = unigramIn.available();
                dataBuf = new byte[dataLength];
                unigramIn.read(dataBuf, 0, dataLength);
                mChineseDecode.loadUnigramFromBuffer(dataBuf, dataLength);
                unigramIn.close();

                // When a user file is missing, an empty one is created, so that it exists on the
                // next start.
                File file = new File(User_Data_Path, User_Lexicon_Name);
                FileInputStream in;
                if (file.exists()) {
                    try {
                        in = mContext.openFileInput(User_Lexicon_Name);
                        int userBufLength = in.available();
                        byte[] userBuf = new byte[userBufLength];
                        in.read(userBuf, 0, userBufLength);
                        mChineseDecode.loadUserLexFromBuffer(userBuf, userBufLength);
                        in.close();
                    } catch (IOException e1) {
                    }
                } else {
                    try {
                        FileOutputStream out = mContext.openFileOutput(User_Lexicon_Name, Context.MODE_PRIVATE);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File freqFile = new File(User_Data_Path, User_Frequence_Name);
                if (freqFile.exists()) {
                    in = mContext.openFileInput(User_Frequence_Name);
                    int userBufLength = in.available();
                    byte[] userBuf = new byte[userBufLength];
                    in.read(userBuf, 0, userBufLength);
                    mChineseDecode.loadUserFreqFromBuffer(userBuf, userBufLength);
                    in.close();
                } else {
                    try {
                        FileOutputStream out = mContext.openFileOutput(User_Frequence_Name, Context.MODE_PRIVATE);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /*
     * remap RCO's keyboard with new layout
     */
    public void remapRCO(List<KeyboardEx.Key> keys, int aKey_width) {
        // Remaps only when there is a recognizer and the key width changed, so repeated layout
        // updates of the same size cost nothing.
        if ((mRecognizer != null) && (mKeyWidth != aKey_width)) {
            float y_r = 0.0f;
            float y_g = 0.0f;
            float y_b = 0.0f;
            int key_width = -1;
            int key_height = -1;
            // The key set is created once with 26 slots, one for each letter a to z. Later remaps
            // overwrite the slots in key order.
            int rco_size = 26;
            int curr = 0;

            if (mKey_mapping_set == null) {
                mKey_mapping_set = new KeySet();
                mKey_mapping_set.key_mapping_count = rco_size;
                mKey_mapping_set.keys = new Key[rco_size];
                mKey_mapping_set.n_ignore_chars = 4;
                mKey_mapping_set.ignore_chars = "'_-.";
            }

            if (mkbd_info == null) {
                mkbd_info = new KeyboardInfo();
            }

            Iterator<KeyboardEx.Key> iter = keys.listIterator();
            while (iter.hasNext()) {
                KeyboardEx.Key key = iter.next();

                // Only keys whose first code is a lowercase letter count. All other keys are
                // skipped and do not use a slot.
                if ((key.codes[0] < 'a') || (key.codes[0] > 'z')) {
                    continue;
                }

                // Width and height come from the first letter key only. That assumes the letter
                // keys share one size.
                if (key_width < 0) {
                    key_width = key.width;
                }

                if (key_height < 0) {
                    key_height = key.height;
                }

                // Key centre. The halving is integer division before widening, so a key at x 10
                // with width 45 gives 10 + 22 = 32.
                double centerX = key.x + key.width / 2;
                double centerY = key.y + key.height / 2;

                mKey_mapping_set.keys[curr] = new Key();
                mKey_mapping_set.keys[curr].key_label = Character.toString((char) key.codes[0]);
                mKey_mapping_set.keys[curr].x = centerX;
                mKey_mapping_set.keys[curr].y = centerY;

                // The centres of the r, g and b keys mark three letter rows and are used for the
                // row breaks below.
                if (key.codes[0] == 'r') {
                    y_r = (float) centerY;
                } else if (key.codes[0] == 'g') {
                    y_g = (float) centerY;
                } else if (key.codes[0] == 'b') {
                    y_b = (float) centerY;
                }

                curr++;
            }

            mkbd_info.letter_key_width = key_width;
            mkbd_info.letter_key_height = key_height;
            mkbd_info.kbd_type = 0;
            // Each row break is the midpoint between two row centres. For example, y_r 50 and y_g
            // 150 give a first break of 100.
            mkbd_info.row_break1 = (y_r + y_g) / 2.0f;
            mkbd_info.row_break2 = (y_g + y_b) / 2.0f;

            // Geometry must be remapped before the parameters are set, because SetParameters takes
            // the key size just stored in mkbd_info.
            mRecognizer.Remap(mKey_mapping_set, mkbd_info);
            mRecognizer.SetParameters(
                6, 6, 80, 30, (int) mkbd_info.letter_key_width, (int) mkbd_info.letter_key_height);

            // Stored last, so if Remap or SetParameters throws, the next call tries again.
            mKeyWidth = aKey_width;
        }
    }

    /**
     * Loads the recognizer's data from an asset. On failure it only logs, and the partly built
     * recognizer stays in mRecognizer.
     */
    private void createRCO() {
        try {
            mRecognizer = new RCO();
            InputStream input;

            input = mContext.getAssets().open("pinyin_rco.ldb", AssetManager.ACCESS_BUFFER);
            int size = input.available();
            byte[] buf = new byte[size];
            input.read(buf, 0, size);
            mRecognizer.LoadFromBuffer(buf);
            input.close();
        } catch (Exception e) {
            Log.d("Chinese Trace", "RCO initialization failed");
        }
    }

    /**
     * Cuts the result at the first NUL character. For example, {'n','i',0,'x'} becomes "ni". With
     * no NUL, the whole array is used.
     */
    private static String getStringFromRCOResult(char[] ca) {
        int n = ca.length;
        for (int i = 0; i < n; ++i) {
            char c = ca[i];
            if (c == 0) {
                return String.valueOf(ca, 0, i);
            }
        }
        return String.valueOf(ca);
    }

    /**
     * Returns null when there are fewer than two points, when there is no recognizer, or when
     * recognition gives no results. Otherwise it returns the result strings in recognizer order.
     */
    public ArrayList<CharSequence> recognize(ArrayList<Point> samplePoints) {
        ArrayList<CharSequence> array = null;

        int n = samplePoints.size();

        if ((n == 0) || (n == 1)) {
            return array;
        }

        if (mRecognizer != null) {
            InputSignal input_signal = new InputSignal();
            Point pt;

            input_signal.iCount = n;
            input_signal.iSamplePoints = new SamplePoint[n];
            for (int i = 0; i < n; i++) {
                pt = samplePoints.get(i);

                input_signal.iSamplePoints[i] = new SamplePoint();
                input_signal.iSamplePoints[i].x = pt.x;
                input_signal.iSamplePoints[i].y = pt.y;
                // Timestamps are set to zero, so recognition relies only on point positions.
                input_signal.iSamplePoints[i].t = 0.0;
            }

            ResultSet results = mRecognizer.Recognize(input_signal, null);

            if ((results != null) && (results.result_count != 0)) {
                array = new ArrayList<CharSequence>();

                for (int i = 0; i < results.result_count; i++) {
                    String text = getStringFromRCOResult(results.results[i].str.toCharArray());

                    array.add(text);
                }
            }
        }

        return array;
    }

    @Override
    public boolean create() {
        // The native context is created once. A later create() reuses it until destroy() resets it
        // to zero.
        if (mXT9JNIContext == 0) {
            mXT9JNIContext = NativeChineseInput.xt9input_chinese_create(mDatabaseConfigFile);
        }
        
        // The recognizer and decoder are set up before the saved pinyin is read, because the saved
        // words are applied to mRecognizer.
        if (!mInitialized) {
            createRCO();
            createChineseDecoder();

            try {
                // The saved format is "w1,w2,...,End". Splitting it gives the words and then
                // "End", so using length minus 1 leaves out the terminator.
                String str = readUserPYFromFile(mContext);
                if (str != null) {
                    String[] data = str.split(",");
                    mRecognizer.AddWordsToRCO(data, data.length - 1);
                    for (int i = 0; i < data.length - 1; i++) {
                        mUserDict.add(data[i]);
                    }
                }

                // Active words are switched on only if not already active, so mActiveDict gets no
                // duplicate from this load.
                str = readActivePYFromFile(mContext);
                if (str != null) {
                    String[] data = str.split(",");
                    for (int i = 0; i < data.length - 1; i++) {
                        if (mRecognizer.IsWordActive(data[i]) == false) {
                            mRecognizer.SetWordActive(data[i], true);
                            mActiveDict.add(data[i]);
                        }
                    }
                }
                // Set only after both saved files are handled. An IOException leaves it false, so
                // the next create() runs setup again.
                mInitialized = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Frees only the native engine context and empties the ID list. The recognizer, decoder and
     * saved files are handled by destroyInstance().
     */
    @Override
    public void destroy() {
        if (mXT9JNIContext != 0) {
            NativeChineseInput.xt9input_chinese_destroy(mXT9JNIContext);
            mXT9JNIContext = 0;
        }
        if (mChineseCandidateIDList != null) {
            mChineseCandidateIDList.clear();
        }
    }

    /**
     * Destroys the native XT9 context, if one exists.
     */
    public void destroyXT9JNIModule() {
        if (mXT9JNIContext != 0) {
            NativeChineseInput.xt9input_chinese_destroy(mXT9JNIContext);
            mXT9JNIContext = 0;
        }
    }

    @Override
    public boolean start() {
        // The text context is cleared on each start. It is sent to the native engine only by
        // updateContext().
        mTextContext = null;
        return (NativeChineseInput.xt9input_chinese_start(mXT9JNIContext));
    }

    @Override
    public void finish() {
        NativeChineseInput.xt9input_chinese_finish(mXT9JNIContext);
    }

    @Override
    public boolean setAttribute(int id, int value) {
        return NativeChineseInput.xt9input_chinese_setAttribute(mXT9JNIContext, id, value);
    }

    @Override
    public boolean setLanguage(int langId) {
        return NativeChineseInput.xt9input_chinese_setLanguage(mXT9JNIContext, langId);
    }

    public boolean setInputMode(int mode) {
        return NativeChineseInput.xt9input_chinese_setInputMode(mXT9JNIContext, mode);
    }

    /**
     * Set the new contextual text.
     * @param newContext CharSequence holding the new contextual text.
     */
    public void setContext(CharSequence newContext) {
        // Stores the text locally without passing it to the native engine. A null value keeps the
        // previous context.
        if (newContext != null) {
            mTextContext = newContext.toString();
        }
    }

    /**
     * Updates the contextual text of the input and passes it to the native engine.
     * @param newContext CharSequence holding the new contextual text.
     * @return true if the context was set, false if newContext is null
     */
    public boolean updateContext(CharSequence newContext) {
        boolean updated = false;

        if (newContext != null) {
            mTextContext = newContext.toString();

            NativeChineseInput.xt9input_chinese_setContext(mXT9JNIContext,
                mTextContext.toCharArray(), mTextContext.length());

            updated = true;
        }

        return updated;
    }

    public boolean breakContext() {
        return (NativeChineseInput.xt9input_chinese_breakContext(mXT9JNIContext));
    }

    /**
     * When the first character is a component code, it is replaced with its mapped value and
     * COMPONENT_MARKER is put in front, so the word grows by one character.
     */
    private void normalizeComponents(StringBuilder s) {
        char comp = componentToExternal(s.charAt(0));
        if (comp != 0) {
            s.setCharAt(0, comp);
            s.insert(0, COMPONENT_MARKER);
        }
    }

    private char componentToExternal(char c) {
        // 61112 equals 0xEEB8, so the index is the offset from the start of the range. For
        // example, 0xEEB9 maps to mCompSimp[1]. Codes outside the range return 0.
        if ((0xEEB8 <= c) && (c <= 0xEF7F)) {
            return mCompSimp[c - 61112];
        }
        return 0;
    }

    /**
     * Clears the builder first, so on failure it is left empty.
     */
    public boolean getWord(int index, StringBuilder word) {
        word.setLength(0);
        boolean success = NativeChineseInput
                .xt9input_chinese_getWord(mXT9JNIContext, index, mScratchBuffer, mScratchInt,
                    mScratchBuffer.length);
        if (success) {
            // Only the mScratchInt[0] characters the engine reported are copied. The rest of the
            // scratch buffer is stale.
            word.append(mScratchBuffer, 0, mScratchInt[0]);
            normalizeComponents(word);
        }
        return success;
    }

    /**
     * Resets the status and fills the candidate list with the words available from the engine.
     * @return the candidate list
     */
    public List<CharSequence> getPhrases() {
        resetStatus();
        getMoreWords();
        return mChineseCandidateList;
    }

    public List<CharSequence> getMoreWords() {
        // Continues from the current list size, so words already present are kept. For example, a
        // list of 10 asks the engine for indices 10 to 255 and stops at the first index the engine
        // cannot supply.
        int more = MAXWORDLIST;

        // Add any more to the List.
        for (int i = mChineseCandidateList.size(); i < more; i++) {
            StringBuilder word = new StringBuilder(MAX_USER_PHRASE_LEN);
            if (getWord(i, word)) {
                mChineseCandidateList.add(i, word);
            } else {
                break;
            }
        }
        return mChineseCandidateList;
    }

    /**
     * The current selected pinyin plus the first character of aNewChar is given to buildNewPY(). A
     * null result means the combination is rejected and the state is reset.
     */
    public void handleSpellPrefix(String aNewChar) {
        String newPY = null;
        String currentPY;

        currentPY = this.getSelectedPY();
        newPY = mChineseDecode.buildNewPY(currentPY, Character.toString(aNewChar.charAt(0)));

        if (newPY == null) {
            this.resetStatus();
        } else {
            addPYToSpellList(newPY);
            this.createPY(newPY);
        }
    }

    public List<CharSequence> getChineseCandidateList() {
        return mChineseCandidateList;
    }

    public List<CharSequence> getPYList() {
        return mPYList;
    }

    /**
     * Replaces the spell list and drops pending word IDs, because those IDs belonged to the
     * earlier pinyin.
     */
    public void setPYList(List<CharSequence> pyList) {
        addPYArrayToSpellList(pyList);
        this.clearChineseCandidateIDList();
    }

    /**
     * An empty pinyin returns at once and leaves both lists unchanged.
     */
    public void createPY(String aPY) {
        String currentPY = aPY;
        List<CharSequence> temp;
        ChineseCandidate[] resultsList;

        if (currentPY.length() == 0) {
            return;
        }

        temp = new ArrayList<CharSequence>();

        // The spell list becomes the pinyin returned by the decoder, which may differ from aPY. A
        // null result leaves the lists as they were.
        mChineseCandidates = mChineseDecode.getWordsFromPY(currentPY);

        if (mChineseCandidates != null) {
            addPYToSpellList(mChineseCandidates.getRtnPY());
            resultsList = mChineseCandidates.getChineseCandidateList();

            for (int i = 0; i < mChineseCandidates.getCount(); i++) {
                // Null words and repeated words are skipped. The first occurrence keeps its
                // decoder order.
                if ((resultsList[i].getWord() != null) && (!(temp.contains(resultsList[i].getWord())))) {
                    temp.add(resultsList[i].getWord());
                }
            }

            addChineseCandidateToSeletionList(temp);
        }
    }

    /**
     * Fills the candidate list with the words for the given pinyin and keeps these candidates
     * as the original ones.
     */
    public void addHZResult(String py) {
        List<CharSequence> temp;
        ChineseCandidate[] resultList;

        temp = new ArrayList<CharSequence>();
        mChineseCandidates = mChineseDecode.getWordsFromPY(py);
        if (mChineseCandidates != null) {
            // Recorded as the original candidates, so a user phrase built from later picks is
            // saved against this first query.
            mOriChineseCandidates = mChineseCandidates;
            resultList = mChineseCandidates.getChineseCandidateList();
            for (int i = 0; i < mChineseCandidates.getCount(); i++) {
                if ((resultList[i].getWord() != null) && (!(temp.contains(resultList[i].getWord())))) {
                    temp.add(resultList[i].getWord());
                }
            }
            addChineseCandidateToSeletionList(temp);
        }
    }

    /**
     * Handles a pick of aText at index aIndex. aText's length sets how much pinyin is used up.
     * Picks that leave pinyin keep adding to mInputtingPhrase and the ID list. The pick that uses
     * the last of it, after earlier picks, may save a user phrase.
     */
    public void handleSpellingList(int aIndex, String aText) {
        String currentPY = this.getSelectedPY();

        // With no current candidates, they are fetched for the selected pinyin. With no pinyin, or
        // no result, the call does nothing.
        if (mChineseCandidates == null)
        {
            if (currentPY.length() > 0) {
                mChineseCandidates = mChineseDecode.getWordsFromPY(currentPY);
                if (mChineseCandidates == null) {
                    return;
                }
            } else {
                return;
            }
        }

        // Set only if not already set, so the set from the first query of a phrase is kept across
        // later picks.
        if (mOriChineseCandidates == null) {
            mOriChineseCandidates = mChineseCandidates;
        }

        mChineseCandidates.setSelectedIndex(aIndex);
        if (currentPY.length() > 0) {
            String leftPY = null;

            // getLeftPY() is given the number of characters picked. A null result means no pinyin
            // is left after this pick.
            leftPY = mChineseDecode.getLeftPY(currentPY, aText.length());

            // A single pick covers all the pinyin with nothing collected before, so only
            // frequencies are adjusted, when the candidates are flagged for it, and no phrase is
            // saved.
            if ((leftPY == null) && (this.getChineseCandidateIDCount() == 0)) {
                if (mChineseCandidates.getAdjustFlag()) {
                    mChineseDecode.adjustFrequency(mChineseCandidates);
                }

                this.resetStatus();
            } else if ((leftPY != null) || ((leftPY == null) && (this.getChineseCandidateIDCount() > 0))) {
                mInputtingPhrase = mInputtingPhrase.concat(aText);

                // For the top candidate, a word ID of zero or less means a user-word entry, so its
                // whole ID set is recorded instead of a single ID.
                if (mChineseCandidates.getSelectedIndex() == 0) {
                    if (mChineseCandidates.getSelectedWordId() > 0) {
                        this.addIDToChineseCandidateIDList(mChineseCandidates.getSelectedWordId());
                    } else {
                        int[] IDList = mChineseCandidates.getUserWordIDSet();
                        this.addIDToChineseCandidateIDList(IDList);
                    }
                } else {
                    this.addIDToChineseCandidateIDList(mChineseCandidates.getSelectedWordId());
                }

                // Some pinyin is left, so the candidates are rebuilt for the remainder and the
                // spell list shows it. Unlike createPY(), repeated words are not removed here.
                if (leftPY != null) {
                    mSelectedMoreThanOnce = true;   
                    mChineseCandidates = mChineseDecode.getWordsFromPY(leftPY);
                    if (mChineseCandidates != null) {
                        List<CharSequence> temp = new ArrayList<CharSequence>();
                        ChineseCandidate test[] = mChineseCandidates.getChineseCandidateList();
                        for (int i = 0; i < mChineseCandidates.getCount(); i++) {
                            if (test[i].getWord() != null) {
                                temp.add(test[i].getWord());
                            }
                        }

                        addChineseCandidateToSeletionList(temp);
                    }

                    addPYToSpellList(leftPY);
                } else if ((leftPY == null) && (this.getChineseCandidateIDCount() > 0)) {
                    // This is the final pick of a phrase built over several picks. The phrase is
                    // saved only if its total length is at most MAX_USER_PHRASE_LEN.
                    if ((this.getChineseCandidateIDCount() > 0)
                        && (mInputtingPhrase.length() <= MAX_USER_PHRASE_LEN)) {
                        int i;
                        int arrayId[] = new int[this.getChineseCandidateIDCount()];
                        for (i = 0; i < this.getChineseCandidateIDCount(); i++) {
                            arrayId[i] = mChineseCandidateIDList.get(i).intValue();
                        }
                        mChineseCandidates.setUserWordIDSet(arrayId, this.getChineseCandidateIDCount());

                        int add_flag = 0;

                        // setSaveStatus(false) turns this off until the next resetStatus(). In
                        // that case add_flag stays 0 and the pinyin is not added to the recognizer
                        // either.
                        if (mIsSaveUserPhrase) {
                            add_flag = mChineseDecode.addUserWords(mInputtingPhrase, mOriChineseCandidates);
                        }

                        String temp = mChineseCandidates.getUserPY();

                        // The pinyin is added to the recognizer only when the decoder returned 1,
                        // shouldAddPYToRCO() accepts it and the recognizer does not already have
                        // it. Each one added is also kept for saving.
                        if ((temp != null) && (add_flag == 1) && (shouldAddPYToRCO(temp) == true)) {
                            if (!mRecognizer.IsWordExistInRCO(temp)) {
                                mRecognizer.AddWordToRCO(temp);
                                this.addUserPY(temp);
                            }
                        }
                    }
                    // the IDs of a longer phrase, not saved, are dropped too
                    this.clearChineseCandidateIDList();

                    this.resetStatus();

                    mInputtingPhrase = "";
                }
            }
        } else {
            this.resetStatus();
        }
    }

    /**
     * Clears the per-phrase state and turns phrase saving back on. It leaves mChineseCandidates,
     * the pending ID list and the selected indices as they are.
     */
    public void resetStatus() {
        mInputtingPhrase = "";
        mPYList.clear();
        mChineseCandidateList.clear();
        mOriChineseCandidates = null;
        mIsSaveUserPhrase = true;
        mSelectedMoreThanOnce = false;
    }

    /**
     * Null or empty pinyin is ignored. A word is recorded only the first time it is switched
     * active.
     */
    public void addActivePY(String aPY) {
        if ((aPY != null) && (aPY.length() != 0)) {
            if (mRecognizer.IsWordActive(aPY) == false) {
                mRecognizer.SetWordActive(aPY, true);
                mActiveDict.add(aPY);
            }
        }
    }

    /**
     * Errors from either save are dropped. If the lexicon save throws, the frequency save is
     * skipped.
     */
    private void writeUserInfoToFile(String fileUserWords, String fileFreq) {
        if (mChineseDecode != null) {
            try {
                mChineseDecode.saveUserLexiconIntoFile(fileUserWords);
                mChineseDecode.saveUserFreqIntoFile(fileFreq);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes "w1,w2,...,End", the format create() reads back. An empty list writes nothing, so an
     * older file stays in place.
     */
    private void writerUserPYToFile(Context context) throws IOException {
        int i, size;
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        String data = "";
        size = mUserDict.size();

        if (size != 0) {
            for (i = 0; i < size; i++) {
                data = data.concat(mUserDict.get(i)).concat(",");
            }

            data = data.concat("End");

            try {
                fOut = mContext.openFileOutput(User_PY_Lexicon_Name, Context.MODE_PRIVATE);
                osw = new OutputStreamWriter(fOut);
                osw.write(data);
                osw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    osw.close();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The list is emptied after writing. This runs only from destroyInstance(), just
            // before the instance is dropped.
            mUserDict.clear();
            mUserDict = null;
        }

    }

    /**
     * Same format and empty-list rule as writerUserPYToFile(), but for the active words.
     */
    private void writerActivePYToFile(Context context) throws IOException {
        int i, size;
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        String data = "";
        size = mActiveDict.size();

        if (size != 0) {
            for (i = 0; i < size; i++) {
                data = data.concat(mActiveDict.get(i)).concat(",");
            }

            data = data.concat("End");

            try {
                fOut = mContext.openFileOutput(Active_PY_Lexicon_Name, Context.MODE_PRIVATE);
                osw = new OutputStreamWriter(fOut);
                osw.write(data);
                osw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    osw.close();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mActiveDict.clear();
            mActiveDict = null;
        }
    }

    /**
     * Returns null when the file cannot be opened or read, for example before anything was ever
     * saved. create() then skips the active words.
     */
    private String readActivePYFromFile(Context context) throws IOException {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        char[] inputBuffer;

        int length;
        String data = null;

        try {
            fIn = mContext.openFileInput(Active_PY_Lexicon_Name);
            length = fIn.available();
            inputBuffer = new char[length];
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            data = new String(inputBuffer);
            isr.close();
            fIn.close();
        } catch (IOException e) {
            if (fIn != null) {
                if (isr != null) {
                    isr.close();
                }
                fIn.close();
            }
            data = null;
        }

        return data;
    }

    /**
     * Same as readActivePYFromFile() but for userpy.dat. A null return makes create() skip the
     * user words.
     */
    private String readUserPYFromFile(Context context) throws IOException {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        char[] inputBuffer;

        int length;
        String data = null;

        try {
            fIn = mContext.openFileInput(User_PY_Lexicon_Name);
            length = fIn.available();
            inputBuffer = new char[length];
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            data = new String(inputBuffer);
            isr.close();
            fIn.close();
        } catch (IOException e) {
            if (fIn != null) {
                if (isr != null) {
                    isr.close();
                }
                fIn.close();
            }
            data = null;
        }

        return data;
    }

    public void setSelectedPYIndex(int aIndex) {
        mSelectedPYIndex = aIndex;
    }

    public void setSelectedChineseCandidateIndex(int aIndex) {
        mSelectedChineseCandidateIndex = aIndex;
    }

    /**
     * Returns "" for an empty list. For a single entry it ignores mSelectedPYIndex, and otherwise
     * it uses the stored index.
     */
    public String getSelectedPY() {
        if (mPYList.size() == 0) {
            return "";
        } else if (mPYList.size() == 1) {
            return mPYList.get(0).toString();
        } else {
            return mPYList.get(mSelectedPYIndex).toString();
        }
    }

    /**
     * Same rule as getSelectedPY(), applied to the candidate list and
     * mSelectedChineseCandidateIndex.
     */
    public String getSelectedChineseCandidate() {
        if (mChineseCandidateList.size() == 0) {
            return "";
        } else if (mChineseCandidateList.size() == 1) {
            return mChineseCandidateList.get(0).toString();
        } else {
            return mChineseCandidateList.get(mSelectedChineseCandidateIndex).toString();
        }
    }

    /**
     * Copies the entries into the existing list rather than keeping the caller's list. Later edits
     * to aPYArray therefore do not affect mPYList.
     */
    private void addPYArrayToSpellList(List<CharSequence> aPYArray) {
        mPYList.clear();
        for (int i = 0; i < aPYArray.size(); i++) {
            mPYList.add(aPYArray.get(i));
        }
    }

    /**
     * Replaces the whole spell list with one pinyin.
     */
    private void addPYToSpellList(CharSequence aPY) {
        mPYList.clear();
        mPYList.add(aPY);
    }

    /**
     * Clears the list and copies into the same object, so references returned by
     * getChineseCandidateList() and getPhrases() see the new contents.
     */
    private void addChineseCandidateToSeletionList(List<CharSequence> aChineseCandidateList) {
        mChineseCandidateList.clear();
        for (int i = 0; i < aChineseCandidateList.size(); i++) {
            mChineseCandidateList.add(aChineseCandidateList.get(i));
        }
    }

    /**
     * True while picks from a phrase built over several picks are still waiting for the final
     * pick.
     */
    public boolean isPrepareToAddUserPhrase() {
        if (mChineseCandidateIDList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void clearChineseCandidateIDList() {
        mChineseCandidateIDList.clear();
    }

    public void addIDToChineseCandidateIDList(int aID) {
        mChineseCandidateIDList.add(aID);
    }

    public void addIDToChineseCandidateIDList(int[] aID) {
        for (int i = 0; i < aID.length; i++) {
            mChineseCandidateIDList.add(aID[i]);
        }
    }

    public int getChineseCandidateIDCount() {
        return mChineseCandidateIDList.size();
    }

    /**
     * Keeps at most USER_DICT_SIZE entries, in oldest-first order. For example, at 500 entries,
     * index 0 is removed before the new pinyin is added, so the count stays at 500.
     */
    private void addUserPY(String aPY) {
        if (mUserDict.size() >= USER_DICT_SIZE) {
            mUserDict.remove(0);
            mUserDict.add(aPY);
        } else {
            mUserDict.add(aPY);
        }
    }

    /**
     * Accepts only pinyin of two or more characters that are not all the same letter, ignoring
     * case. For example, "a" and "AA" are rejected and "Ab" is accepted.
     */
    private boolean shouldAddPYToRCO(String aPY) {
        int len = aPY.length();
        char first_char;
        char tmp_char;

        boolean rc = false;

        if (len > 1) {
            String tmp = aPY.toLowerCase();

            first_char = tmp.charAt(0);
            for (int i = 1; i < len; i++) {
                tmp_char = tmp.charAt(i);
                if (tmp_char != first_char) {
                    rc = true;
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Lasts only until the next resetStatus(), which sets saving back to true.
     */
    public void setSaveStatus(boolean isSavePhrase) {
        mIsSaveUserPhrase = isSavePhrase;
    }

    /**
     * Reports whether a pick in the current phrase left pinyin remaining. resetStatus() clears it.
     */
    public boolean getSelectStatus() {
        return mSelectedMoreThanOnce;
    }
}
