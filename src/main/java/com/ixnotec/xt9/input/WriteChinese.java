/*
 * Drives the native Chinese handwriting recognizer through an integer session handle and a
 * WriteThreadQueue that has this object as its consumer. create() starts the queue and opens the
 * session, start() configures it, and destroy() stops the queue and releases it. Stroke points,
 * recognition requests, text, characters and settings changes are queued by non-blocking methods
 * and come back through consume, which either calls the native layer or sends a write event to
 * each registered listener. A state flag keeps the native begin and end arc calls paired, and
 * recognition ends any open stroke sequence.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that implements a Chinese recognizer.
 * 
 */
public class WriteChinese extends Input implements WriteThreadQueue.OnWriteThreadQueueConsumer {
    /**
     * Capacity of mScratchBuffer, and so the longest word getWord can return.
     */
    public static final int MAXWORDLEN = 32;

    /**
     * mScratchBuffer and mScratchInt are reused by every getWord call: the native layer writes the
     * word into the buffer and its length into mScratchInt[0].
     */
    private char[] mScratchBuffer;
    private int[] mScratchInt;
    /**
     * Native session handle; 0 means no session exists, both before create() and after destroy().
     */
    private int mSession;

    /**
     * Sized one past MAX_RESULT_CHARACTERS so that a full result still leaves room for the '\0'
     * that computeLength scans for; the size is fixed when the object is built.
     */
    private char mResults[];
    private int mDistances[];

    /**
     * Last context the native layer accepted; setContext compares against it to skip redundant
     * native calls.
     */
    private String mTextContext;

    private String mDatabaseConfigFile;
    /**
     * Listeners are kept in insertion order and notified in that order; addRecognizeListener
     * prevents duplicates.
     */
    private List<WriteRecognizerListener.OnWriteRecognizerListener> mRegcognizerListeners;

    /** Denotes that a stroke is currently being created. */
    public static final int ARCS_ADDING_SEQUENCE_STARTED = 1;
    /** Denotes that no stroke is currently being created. */
    public static final int ARCS_ADDING_SEQUENCE_ENDED = 0;

    /**
     * Denotes the recognizers current state, for whether or not a stroke is created currently.
     */
    private int mRecognitionState;
    /**
     * Created in the constructor but started only in create(); every queued item comes back to
     * consume.
     */
    private WriteThreadQueue mWriteThreadQueue;

    /**
     * Constructor.
     * 
     * @param databaseConfigFile - The database model for Chinese recognition.
     */
    WriteChinese( String databaseConfigFile ) {
        mScratchBuffer = new char[MAXWORDLEN];
        mScratchInt = new int[1];
        mSession = 0;

        mResults = new char[WriteChineseSettings.MAX_RESULT_CHARACTERS+1];
        mDistances = new int[WriteChineseSettings.MAX_RESULT_CHARACTERS+1];
        mTextContext = "";

        mDatabaseConfigFile = databaseConfigFile;
        mRegcognizerListeners = new LinkedList<WriteRecognizerListener.OnWriteRecognizerListener>();

        mRecognitionState = ARCS_ADDING_SEQUENCE_ENDED;
        
        // Passing this makes the queue deliver its items to consume in this class.
        mWriteThreadQueue = new WriteThreadQueue(this);
    }

    @Override
    public boolean create() {
        // The queue is started even when the native session then fails to open; in that case the
        // method returns false and mSession stays 0.
        mWriteThreadQueue.start();
        mSession = NativeWriteChinese.Write_Chinese_create( mDatabaseConfigFile );
        return mSession != 0;
    }

    /**
     * Start the Write_Chinese session.
     * 
     * @param settings WriteChineseSettings containing required setup parameters.
     * @param languageID - PIM language ID for the databases.
     * @return True for success.
     */
    public boolean start( WriteChineseSettings settings, int languageID ) {

        // The native call returns 0 on success, so any other code maps to false.
        return NativeWriteChinese.Write_Chinese_start( mSession, settings, languageID ) == 0;
    }

    /**
     * Change the defaults for the Write_Chinese session.
     * 
     * @param settings WriteChineseSettings containing the attributes to set.
     * @return True for success.
     */
    public boolean changeSetting( WriteChineseSettings settings ) {
        // Only queues the settings, so the native change happens later, in consume, and the true
        // result does not mean it has been applied.
        mWriteThreadQueue.addSettings(settings);
        return true;
    }

    @Override
    public void finish() {
        NativeWriteChinese.Write_Chinese_finish( mSession );
    }

    @Override
    public void destroy() {
        // The queue is stopped before the native session is destroyed, and mSession is set back to
        // 0 so later calls do not pass the released handle.
        mWriteThreadQueue.stop();
        NativeWriteChinese.Write_Chinese_destroy( mSession );
        mSession = 0;
        mRegcognizerListeners.clear();
    }

    /**
     * Adds a {@link WriteRecognizerListener}.
     * 
     * @param listener The Listener to add.
     */
    public void addRecognizeListener( final WriteRecognizerListener.OnWriteRecognizerListener listener ) {
        // Uses equals, so adding a listener that is already registered has no effect.
        if (!mRegcognizerListeners.contains(listener)) {
            mRegcognizerListeners.add(listener);
        }
    }

    /**
     * Removes a WriteRecognizerListener.
     * 
     * @param listener The listener to remove.
     */
    public void removeRecognizeListener( final WriteRecognizerListener.OnWriteRecognizerListener listener ) {
        if (mRegcognizerListeners.contains(listener)) {
            mRegcognizerListeners.remove(listener);
        }
    }

    /** @return The version string of the recognizer. */
    public String getVersion() {
        return NativeWriteChinese.Write_Chinese_getVersion( mSession );
    }

    /** @return The database version string. */
    public String getDatabaseVersion() {
        return NativeWriteChinese.Write_Chinese_getDatabaseVersion( mSession );
    }

    /**
     * Change the settings already registered with the WriteChinese. This is a non-blocking call; the settings
     * are applied when the queue processes them.
     * 
     * @param settings The settings to set.
     * @return always true
     */
    public boolean changeSettings( WriteChineseSettings settings ) {
        mWriteThreadQueue.addSettings(settings);
        return true;
    }

    /**
     * Signal the recognizer that the user has started entering a new stroke.
     * <p/>
     * NOTE: Only signals the native layer if no stroke sequence is already started.
     */
    public void startArcsAddingSequence() {
        // Guarded by the state flag, so a second call before the sequence ends does not call
        // beginArc again; two starts in a row produce one native beginArc.
        if (mRecognitionState == ARCS_ADDING_SEQUENCE_ENDED) {
            mRecognitionState = ARCS_ADDING_SEQUENCE_STARTED;
            NativeWriteChinese.Write_Chinese_beginArc( mSession );
        }
    }

    /**
     * Signal the recognizer that the user has ended entering a new stroke.
     * <p/>
     * NOTE: Only signals the native layer if a stroke sequence is currently started.
     */
    public void endArcsAddingSequence() {
        // Mirrors the start guard: endArc reaches the native layer only once per started sequence,
        // so repeated calls, or the call made after recognition, are harmless.
        if (mRecognitionState == ARCS_ADDING_SEQUENCE_STARTED) {
            mRecognitionState = ARCS_ADDING_SEQUENCE_ENDED;
            NativeWriteChinese.Write_Chinese_endArc( mSession );
        }
    }

    /**
     * This method sets all of the points for a stroke.<br>
     * It should be called once per stroke after {@link #startArcsAddingSequence()} and before
     * {@link #endArcsAddingSequence}.<br>
     * <p/>
     * NOTE: This is a non-blocking call.
     * 
     * @param nextArc - the list of points defining the stroke.
     */
    public void queueAddArc( List<Point> nextArc ) {
        // The list is copied so that later changes by the caller do not alter the queued arc; the
        // Point objects themselves are shared, not copied.
        mWriteThreadQueue.addArcs(new ArrayList<Point>(nextArc), null, null);
    }

    /**
     * Adds a recognition request onto the thread queue.
     * <p/>
     * NOTE: This is a non-blocking call.
     * @param startWord A string to find all possible words submitted in the stroke
     */
    public void queueRecognition(CharSequence startWord) {
        // The recognition request is queued behind any arcs already added, so it sees those
        // strokes when it runs.
        mWriteThreadQueue.addRecognize(startWord);
    }
    
    /**
     * Adds a text announcement onto the thread queue.
     * <p/>
     * NOTE: This is a non-blocking call.
     */
    public void queueText( CharSequence text ) {
        mWriteThreadQueue.addText(text);
    }
    
     /**
     * Adds a char announcement onto the thread queue.
     * <p/>
     * NOTE: This is a non-blocking call.
     */
    public void queueChar( char ch ) {
        mWriteThreadQueue.addChar(ch);
    }

    @Override
    public void consume( WriteThreadQueue.QueueItem item ) {
        // The type code picks the QueueItem subclass; each case casts to that subclass, so a type
        // and its class must match.
        switch (item.mType) {
            case 1: // arc
                WriteThreadQueue.ArcQueueItem arcItem = (WriteThreadQueue.ArcQueueItem)item;
                startArcsAddingSequence();
                NativeWriteChinese.Write_Chinese_addArc( mSession, arcItem.mArc1 );
            break;
            case 2: // recognition
                // Recognize and send event to registerd listeners.
                List<CharSequence> candidates = getRecognizeCandidates();
                notifyWriteEventListeners(new WriteRecognizerListener.CandidatesWriteEvent( candidates ));
                endArcsAddingSequence();
            break;
            case 3: // char
                // Character and text items never reach the native layer; they are only passed on
                // to the listeners as events.
                char ch = ((WriteThreadQueue.CharQueueItem)item).mChar;
                notifyWriteEventListeners(new WriteRecognizerListener.CharWriteEvent( ch ));
            break;   
            case 4: // text
                CharSequence text =  ((WriteThreadQueue.TextQueueItem)item).mText;
                notifyWriteEventListeners(new WriteRecognizerListener.TextWriteEvent( text ));
            break;           
            case 5: // change Chinese settings
                WriteChineseSettings settings = ((WriteThreadQueue.ChangeChineseSettings)item).mSettings;
                // This is where settings queued by changeSetting or changeSettings take effect.
                NativeWriteChinese.Write_Chinese_changeSettings( mSession, settings );
            break;
            // Item types other than the five above are ignored.
            default:
            // no default
        }
    }

    /**
     * Takes a character array and returns the length of the word
     * 
     * @param results The character array to be evaluated
     * @return The length of the word
     */
    private int computeLength( char[] results ) {
        // Counts characters up to the first '\0', so the array must contain one; for example
        // {'a','b','\0'} gives 2.
        int len = 0;
        while (results[len] != '\0')
            len++;
        return len;
    }

    /**
     * Send a request for recognition for any strokes that have been added with the current beginArc/addArc/endArc
     * sequence(s).
     * 
     * @return A list of single-character candidates, empty if recognition failed.
     */
    private List<CharSequence> getRecognizeCandidates() {
        LinkedList<CharSequence> candidates = new LinkedList<CharSequence>();

        // A native result of 0 means success; on any other result the list is returned empty and
        // listeners still get an empty candidates event.
        if (NativeWriteChinese.Write_Chinese_recognize( mSession, (char)0, mResults, mDistances ) == 0) {
            int len = computeLength( mResults );

            // Each result character becomes its own one-character candidate, so results "AB"
            // followed by '\0' give the list ["A", "B"] in result order.
            for (int i = 0; i < len; i++) {
                candidates.add(new String( mResults, i, 1 ));
            }
        }

        return candidates;
    }

    /**
     * Notify all of the registered listeners as to what happened with the recognizer.
     * 
     * @param data The write event data to send to listeners.
     */
    private void notifyWriteEventListeners( WriteRecognizerListener.WriteEvent data ) {
        // Iterates the live list, so a listener must not add or remove listeners inside
        // onHandleWriteEvent, or the LinkedList iterator throws ConcurrentModificationException.
        for (WriteRecognizerListener.OnWriteRecognizerListener listener : mRegcognizerListeners) {
            listener.onHandleWriteEvent( data );
        }
    }

    /**
     * Change the text context for Asian Language input. Only sends the request to the native layer if the
     * request changes the context.
     * 
     * @param newContext context to set
     * @return true if the context was changed
     */
    public boolean setContext( final CharSequence newContext ) {
        String context;
        // A null context is treated as the empty string, so passing null when the context is
        // already empty returns false with no native call.
        if (newContext == null) {
            context = "";
        } else {
            context = newContext.toString();
        }
        boolean b;
        // An unchanged context returns false without calling the native layer; for example calling
        // with "ab" twice makes only one native call.
        if (mTextContext.compareTo( context ) == 0) {
            b = false;
        } else {
            // The cached context is updated only when the native call succeeds, so a failed change
            // is sent again on the next call with the same text.
            b = NativeWriteChinese.Write_Chinese_setContext( mSession, context.toCharArray(), context.length() );
            if (b) {
                mTextContext = context;
            }
        }
        return b;
    }

    /**
     * Retrieve a word for a specific zero-based index.
     * 
     * @param index - the zero-based index.
     * @param word - A buffer to stuff the results into.
     * @return False for error.
     */
    public boolean getWord( int index, StringBuilder word ) {
        // The builder is cleared first, so on failure it is left empty rather than holding the
        // previous word.
        word.setLength( 0 );
        // The buffer capacity is passed so the native layer writes at most MAXWORDLEN characters;
        // the word's length comes back in mScratchInt[0].
        boolean success = NativeWriteChinese.Write_Chinese_getWord( mSession, index, mScratchBuffer, mScratchInt,
                mScratchBuffer.length );
        if (success) {
            word.append( mScratchBuffer, 0, mScratchInt[0] );
        }
        return success;
    }

    /**
     * Sets an attribute
     * 
     * @param attributeId the attribute id
     * @param value the value to set on the attribute
     * @return true if the attribute was set.
     */
    @Override
    public boolean setAttribute( int attributeId, int value ) {
        return NativeWriteChinese.Write_Chinese_setAttribute( mSession, attributeId, value);
    }
}
