/*
 * Wraps a native handwriting recognizer session and delivers its results to registered listeners
 * as write events. create starts the WriteThreadQueue and opens the native session, whose handle
 * mSession goes into every native call; start, finish and destroy then drive the session. Arcs,
 * recognize requests, characters, text and settings changes are queued by the queue methods and
 * changeSettings, and come back through consume, the queue-consumer callback, which calls the
 * native engine and builds the events. mRecognitionState makes beginArc and endArc native calls
 * strictly alternate.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import com.ixnotec.xt9.input.WriteRecognizerListener.CandidatesWriteEvent;
import com.ixnotec.xt9.input.WriteRecognizerListener.CharWriteEvent;
import com.ixnotec.xt9.input.WriteRecognizerListener.InstantGestureWriteEvent;
import com.ixnotec.xt9.input.WriteRecognizerListener.OnWriteRecognizerListener;
import com.ixnotec.xt9.input.WriteRecognizerListener.TextWriteEvent;
import com.ixnotec.xt9.input.WriteRecognizerListener.WriteEvent;
import com.ixnotec.xt9.input.WriteThreadQueue.ArcQueueItem;
import com.ixnotec.xt9.input.WriteThreadQueue.ChangeAlphaSettings;
import com.ixnotec.xt9.input.WriteThreadQueue.CharQueueItem;
import com.ixnotec.xt9.input.WriteThreadQueue.OnWriteThreadQueueConsumer;
import com.ixnotec.xt9.input.WriteThreadQueue.QueueItem;
import com.ixnotec.xt9.input.WriteThreadQueue.RecognizeQueueItem;
import com.ixnotec.xt9.input.WriteThreadQueue.TextQueueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WriteAlpha extends Input implements OnWriteThreadQueueConsumer {
    // Public
    public static final int ARCS_ADDING_SEQUENCE_ENDED = 0;
    public static final int ARCS_ADDING_SEQUENCE_STARTED = 1;

    private int mSession = 0;
    /**
     * One-element arrays serve as out-parameters that the native calls fill in; they are reused
     * for every call, so a value holds only until the next native call.
     */
    private int[] mResultCount = new int[1];
    /**
     * Candidate buffer with one slot beyond MAX_RESULT_CHARACTERS; only the first
     * mCandidateLength[0] chars are read back.
     */
    private char[] mCandidate = new char[WriteAlphaSettings.MAX_RESULT_CHARACTERS + 1];
    private int[] mCandidateLength = new int[1];
    private int[] mCandidateEndsWithInstGest = new int[1];
    private int[] mIsInstantGesture = new int[1];
    /**
     * Null-terminated copy of the queued word passed to the native recognize call; filled by
     * copyWordArray and zeroed on construction, start and finish.
     */
    private char[] mStartWord = new char[WriteAlphaSettings.MAX_RESULT_CHARACTERS + 1];
    private String mDatabaseConfigFile;
    private List<OnWriteRecognizerListener> mRegcognizerListeners;
    /**
     * ARCS_ADDING_SEQUENCE_STARTED between the beginArc and endArc native calls, otherwise ENDED.
     */
    private int mRecognitionState;
    private WriteThreadQueue mWriteThreadQueue;

    WriteAlpha(String databaseConfigFile) {
        mDatabaseConfigFile = databaseConfigFile;
        mRegcognizerListeners = new CopyOnWriteArrayList<OnWriteRecognizerListener>();
        mRecognitionState = ARCS_ADDING_SEQUENCE_ENDED;
        mWriteThreadQueue = new WriteThreadQueue(this);
        Arrays.fill(mStartWord, (char) 0x00);
    }

    /**
     * Starts the queue before opening the session; a zero session handle counts as failure and
     * gives false.
     */
    @Override
    public boolean create() {
        mWriteThreadQueue.start();
        mSession = NativeWriteAlpha.Write_Alpha_create(mDatabaseConfigFile);
        return (mSession != 0);
    }

    public boolean start(WriteAlphaSettings settings, int languageID) {
        Arrays.fill(mStartWord, (char) 0x00);
        // The native start call returns 0 on success.
        return NativeWriteAlpha.Write_Alpha_start(mSession, settings, languageID) == 0 ? true : false;
    }

    @Override
    public void finish() {
        // Closes any open arc sequence first, so a pending beginArc gets its endArc before the
        // native session finishes.
        endArcsAddingSequence();
        NativeWriteAlpha.Write_Alpha_finish(mSession);
        Arrays.fill(mStartWord, (char) 0x00);
    }

    @Override
    public void destroy() {
        // Listeners are dropped and the queue stopped before the native session is destroyed, and
        // the handle is zeroed afterwards.
        mRegcognizerListeners.clear();
        mWriteThreadQueue.stop();
        NativeWriteAlpha.Write_Alpha_destroy(mSession);
        mSession = 0;
    }

    public void addRecognizeListener(OnWriteRecognizerListener listener) {
        if (!mRegcognizerListeners.contains(listener)) {
            mRegcognizerListeners.add(listener);
        }
    }

    public void removeRecognizeListener(OnWriteRecognizerListener listener) {
        if (mRegcognizerListeners.contains(listener)) {
            mRegcognizerListeners.remove(listener);
        }
    }

    public String getVersion() {
        return NativeWriteAlpha.Write_Alpha_getVersion(mSession);
    }
    
    public String getDatabaseVersion() {
        return NativeWriteAlpha.Write_Alpha_getDatabaseVersion(mSession);
    }

    /**
     * Settings are queued rather than applied here, so they reach the native engine in order after
     * items already queued; the true result only reports that queuing happened.
     */
    public boolean changeSettings(WriteAlphaSettings settings) {
        mWriteThreadQueue.addSettings(settings);
        return true;
    }

    public void noteSelectedCandidate(int wordIndex) {
        NativeWriteAlpha.Write_Alpha_noteSelectedCandidate(mSession, wordIndex);
    }

    public void addWordToUserDictionary(CharSequence text) {
        // Null and single-character text is ignored; only words of two or more characters reach
        // the user dictionary.
        if (text != null && text.length() > 1) {
            NativeWriteAlpha.Write_Alpha_addWordToUserDictionary(mSession, text.toString().toCharArray(), text.length());
        }
    }

    public synchronized void startArcsAddingSequence() {
        if (mRecognitionState == ARCS_ADDING_SEQUENCE_ENDED) {
            mRecognitionState = ARCS_ADDING_SEQUENCE_STARTED;
            NativeWriteAlpha.Write_Alpha_beginArc(mSession);
        }
    }

    public synchronized void endArcsAddingSequence() {
        if (mRecognitionState == ARCS_ADDING_SEQUENCE_STARTED) {
            mRecognitionState = ARCS_ADDING_SEQUENCE_ENDED;
            NativeWriteAlpha.Write_Alpha_endArc(mSession);
        }
    }

    public int getCurrentArcsAddingSequence() {
        return mRecognitionState;
    }

    public void queueAddArcs(List<Point> arc1, List<Point> arc2, CharSequence word) {
        // The lists are copied (the Point objects are shared), so later changes to the caller's
        // lists do not reach the queued item; if both arcs are null, nothing is queued.
        if (arc1 != null && arc2 != null) {
            mWriteThreadQueue.addArcs(new ArrayList<Point>(arc1), new ArrayList<Point>(arc2), word);
        } else if (arc1 != null) {
            mWriteThreadQueue.addArcs(new ArrayList<Point>(arc1), null, word);
        } else if (arc2 != null) {
            mWriteThreadQueue.addArcs(null, new ArrayList<Point>(arc2), word);
        }
    }

    public void queueRecognition(CharSequence word) {
        mWriteThreadQueue.addRecognize(word);
    }

    public void queueText(CharSequence text) {
        mWriteThreadQueue.addText(text);
    }

    public void queueChar(char c) {
        mWriteThreadQueue.addChar(c);
    }

    /**
     * Dispatches on the item's type code: 1 arcs, 2 recognize, 3 char, 4 text, 5 settings; any
     * other code is ignored.
     */
    public void consume(QueueItem item) {
        switch (item.mType) {
        case 1: { // add arcs
            // Opens a sequence only if none is open, so consecutive arc items share one sequence
            // until recognition closes it.
            startArcsAddingSequence();
            NativeWriteAlpha.Write_Alpha_addArc(mSession, ((ArcQueueItem) item).mArc1, ((ArcQueueItem) item).mArc2,
                    mIsInstantGesture);

            // Recognition runs at once only when the native engine flags the arc as an instant
            // gesture; otherwise the arc just accumulates in the open sequence.
            if (mIsInstantGesture[0] == 1) {
                copyWordArray(mStartWord, ((ArcQueueItem) (item)).mStartWord);
                int res = NativeWriteAlpha.Write_Alpha_recognize(mSession, mStartWord, mResultCount);
                if (res == 0) {
                    res = NativeWriteAlpha.Write_Alpha_getRecognitionCandidate(mSession, 0, mCandidate,
                            WriteAlphaSettings.MAX_RESULT_CHARACTERS, mCandidateLength, mCandidateEndsWithInstGest);
                    // The gesture event is raised only when the top candidate really ends in a
                    // gesture character; that final character, with \r mapped to \n, becomes the
                    // event's character. Otherwise the sequence stays open and no event is sent.
                    if (res == 0 && mCandidateEndsWithInstGest[0] == 1) {
                        char character = mCandidate[mCandidateLength[0] - 1];
                        character = normalizeReturnChar(character);

                        LinkedList<CharSequence> words = new LinkedList<CharSequence>();
                        // Gathers candidates with trailing gesture characters stripped, stopping
                        // at the first failed call or at a candidate made only of gesture
                        // characters.
                        for (int index = 0; index < mResultCount[0]; index++) {
                            res = NativeWriteAlpha.Write_Alpha_getRecognitionCandidate(mSession, index, mCandidate,
                                    WriteAlphaSettings.MAX_RESULT_CHARACTERS, mCandidateLength,
                                    mCandidateEndsWithInstGest);
                            if (res == 0) {
                                String candidate = trimInstantGestureCharacterRight(new String(mCandidate, 0,
                                        mCandidateLength[0]));
                                if (candidate.length() > 0) {
                                    words.add(candidate);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }

                        }

                        // Recognition has consumed the arcs, so the sequence is closed before
                        // listeners hear the result.
                        endArcsAddingSequence();
                        
                        // Notify event
                        InstantGestureWriteEvent event = new InstantGestureWriteEvent(character, words);
                        notifyWriteEventListeners(event);
                    }
                }
            }
            break;
        }
        case 2: { // recognize
            // Explicit recognition of the open sequence. Unlike case 1, it closes the sequence
            // whenever recognize succeeds, and it skips failed or empty candidates instead of
            // stopping at them.
            CharSequence word = ((RecognizeQueueItem) (item)).mStartWord;

            copyWordArray(mStartWord, word);
            int res = NativeWriteAlpha.Write_Alpha_recognize(mSession, mStartWord, mResultCount);
            if (res == 0) {
                char lastCharCode = (char) 0x00;

                LinkedList<CharSequence> words = new LinkedList<CharSequence>();

                // The last character of the top candidate is tested for an instant gesture
                res = NativeWriteAlpha.Write_Alpha_getRecognitionCandidate(mSession, 0, mCandidate,
                        WriteAlphaSettings.MAX_RESULT_CHARACTERS, mCandidateLength, mCandidateEndsWithInstGest);
                // The top candidate's last character, normalized, is kept only if it is an instant
                // or multi-touch gesture character; zero means no gesture.
                if (res == 0 && mCandidateLength[0] > 0) {
                    lastCharCode = mCandidate[mCandidateLength[0] - 1];
                    lastCharCode = normalizeReturnChar(lastCharCode);
                    if (!isGestureCharacer(lastCharCode)) {
                        lastCharCode = (char) 0x00;
                    }
                }

                for (int i = 0; i < mResultCount[0]; i++) {
                    res = NativeWriteAlpha.Write_Alpha_getRecognitionCandidate(mSession, i, mCandidate,
                            WriteAlphaSettings.MAX_RESULT_CHARACTERS, mCandidateLength, mCandidateEndsWithInstGest);
                    if (res == 0) {
                        String candidate = trimInstantGestureCharacterRight(new String(mCandidate, 0, mCandidateLength[0]));
                        if (candidate.length() > 0) {
                            words.add(candidate);
                        }
                    }
                }

                endArcsAddingSequence();
                
                // Notify event
                if (lastCharCode != (char) 0x00) {
                    InstantGestureWriteEvent event = new InstantGestureWriteEvent(lastCharCode, words);
                    notifyWriteEventListeners(event);
                } else {
                    if (words.size() > 0) {
                        CandidatesWriteEvent event = new CandidatesWriteEvent(words);
                        notifyWriteEventListeners(event);
                    }
                }
            }
            break;
        }
        case 3: { // char
            char c = ((CharQueueItem) (item)).mChar;

            CharWriteEvent event = new CharWriteEvent(c);
            notifyWriteEventListeners(event);
            break;
        }
        case 4: { // text
            CharSequence text = ((TextQueueItem) (item)).mText;

            TextWriteEvent event = new TextWriteEvent(text);
            notifyWriteEventListeners(event);
            break;
        }
        case 5: { // settings
            WriteAlphaSettings settings = ((ChangeAlphaSettings) (item)).mSettings;
            // Settings reach the native engine only here, in queue order with the arcs.
            NativeWriteAlpha.Write_Alpha_changeSettings(mSession, settings);
            break;
        }
        }
    }

    /**
     * Copies at most wordArray.length - 1 chars and then writes a terminating zero, so "cat" into
     * a 5-slot array gives c, a, t, 0. A null word yields an empty, zero-first buffer.
     */
    void copyWordArray(char[] wordArray, CharSequence word) {
        int i;

        if (word != null) {
            for (i = 0; i < word.length() && i < wordArray.length - 1; i++) {
                char c = word.charAt(i);
                Arrays.fill(wordArray, i, i + 1, c);
            }
            Arrays.fill(wordArray, i, i + 1, (char) 0x00);
        } else {
            Arrays.fill(wordArray, 0, 1, (char) 0x00);
        }
    }

    private void notifyWriteEventListeners(WriteEvent event) {
        // Listeners are called in registration order; the list may change while this runs.
        for (OnWriteRecognizerListener listener : mRegcognizerListeners) {
            listener.onHandleWriteEvent(event);
        }
    }

    private char normalizeReturnChar(char code) {
        if (code == '\r') {
            return '\n';
        }
        return code;
    }

    /**
     * Strips every trailing gesture character, so a word followed by two gesture characters comes
     * back bare, and a word made only of them becomes empty. The original string is returned when
     * nothing is stripped.
     */
    private String trimInstantGestureCharacterRight(String word) {
        int end = word.length();

        while (end > 0 && isGestureCharacer(word.charAt(end - 1))) {
            end--;
        }
        if (end < word.length()) {
            return word.substring(0, end);
        }

        return word;
    }

    /**
     * Counts both instant gestures and multi-touch gestures, as classified by WriteAlphaCategory.
     */
    private boolean isGestureCharacer(char character) {
        return (WriteAlphaCategory.isInstantGestureCharacter(character)
                || WriteAlphaCategory.isMultiTouchGesturesCharacter(character));
    }
}
