/*
 * What the handwriting engines report to their listeners (the handwriting input views): event
 * types 1 candidates, 2 char, 3 text, 4 an instant gesture (a character drawn at the end of the
 * strokes, with the candidates written before it). Events come from the worker thread; the views
 * repost them to their UI handler.
 */
package com.ixnotec.xt9.input;

import java.util.List;

public final class WriteRecognizerListener {

    public interface OnWriteRecognizerListener {
        void onHandleWriteEvent(WriteEvent event);
    }

    public static class WriteEvent {
        public final int mType;

        WriteEvent(int type) {
            mType = type;
        }
    }

    public static class CandidatesWriteEvent extends WriteEvent {
        public final List<CharSequence> mCandidates;

        public CandidatesWriteEvent(List<CharSequence> candidates) {
            super(1);
            mCandidates = candidates;
        }
    }

    public static class CharWriteEvent extends WriteEvent {
        public final char mChar;

        public CharWriteEvent(char c) {
            super(2);
            mChar = c;
        }
    }

    public static class TextWriteEvent extends WriteEvent {
        public final CharSequence mText;

        public TextWriteEvent(CharSequence text) {
            super(3);
            mText = text;
        }
    }

    public static class InstantGestureWriteEvent extends WriteEvent {
        public final char mGesture;
        public final List<CharSequence> mCandidates;

        public InstantGestureWriteEvent(char gesture, List<CharSequence> candidates) {
            super(4);
            mGesture = gesture;
            mCandidates = candidates;
        }
    }

    private WriteRecognizerListener() {
    }
}
