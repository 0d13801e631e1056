/*
 * The handwriting worker: items (arcs, a recognize request, a char, a text, new settings) are
 * queued from the UI thread and handed, in order, to the consumer (WriteAlpha or WriteChinese) on
 * one background thread. Item types: 1 arcs, 2 recognize, 3 char, 4 text, 5 settings.
 */
package com.ixnotec.xt9.input;

import android.graphics.Point;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class WriteThreadQueue implements Runnable {

    /**
     * consume runs only on the worker thread, one item at a time, in the order the items were
     * queued.
     */
    public interface OnWriteThreadQueueConsumer {
        void consume(QueueItem item);
    }

    public static class QueueItem {
        public final int mType;

        QueueItem(int type) {
            mType = type;
        }
    }

    public static class ArcQueueItem extends QueueItem {
        public final List<Point> mArc1;
        public final List<Point> mArc2;
        public final CharSequence mStartWord;

        /**
         * Stores both lists as given, without copying them.
         */
        ArcQueueItem(List<Point> arc1, List<Point> arc2, CharSequence startWord) {
            super(1);
            mArc1 = arc1;
            mArc2 = arc2;
            mStartWord = startWord;
        }
    }

    public static class RecognizeQueueItem extends QueueItem {
        public final CharSequence mStartWord;

        RecognizeQueueItem(CharSequence startWord) {
            super(2);
            mStartWord = startWord;
        }
    }

    public static class CharQueueItem extends QueueItem {
        public final char mChar;

        CharQueueItem(char c) {
            super(3);
            mChar = c;
        }
    }

    public static class TextQueueItem extends QueueItem {
        public final CharSequence mText;

        TextQueueItem(CharSequence text) {
            super(4);
            mText = text;
        }
    }

    public static class ChangeAlphaSettings extends QueueItem {
        public final WriteAlphaSettings mSettings;

        ChangeAlphaSettings(WriteAlphaSettings settings) {
            super(5);
            mSettings = settings;
        }
    }

    /**
     * Uses type 5 like ChangeAlphaSettings, so mType alone does not say which settings class an
     * item is.
     */
    public static class ChangeChineseSettings extends QueueItem {
        public final WriteChineseSettings mSettings;

        ChangeChineseSettings(WriteChineseSettings settings) {
            super(5);
            mSettings = settings;
        }
    }

    /** Queued by stop: the worker ends when it takes it. */
    private static final QueueItem STOP = new QueueItem(0);

    private final OnWriteThreadQueueConsumer mConsumer;
    /**
     * Unbounded, so the add calls from the UI thread never block; take blocks the worker while the
     * queue is empty.
     */
    private final LinkedBlockingQueue<QueueItem> mQueue = new LinkedBlockingQueue<QueueItem>();
    /**
     * Non-null while a worker runs; read and written under this object's lock.
     */
    private Thread mThread;

    public WriteThreadQueue(OnWriteThreadQueueConsumer consumer) {
        mConsumer = consumer;
    }

    public synchronized void start() {
        if (mThread == null) {
            // Items added while no worker ran are discarded here.
            mQueue.clear();
            mThread = new Thread(this, "WriteThreadQueue");
            mThread.start();
        }
    }

    /** Drops what is still queued and waits for the item in progress to finish. */
    public void stop() {
        Thread thread;
        // The thread is swapped out under the lock, so only one stop call gets it and joins; a
        // repeated stop returns at once.
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        if (thread != null) {
            // Clearing first makes STOP the next item the worker takes, rather than the end of a
            // backlog.
            mQueue.clear();
            mQueue.add(STOP);
            try {
                // Returns once run has returned, which is after the consume call in progress.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void run() {
        try {
            while (true) {
                QueueItem item = mQueue.take();
                // Compared by identity, so only the private STOP instance ends the loop.
                if (item == STOP) {
                    return;
                }
                // Not wrapped in a try, so an unchecked exception from consume ends the worker
                // thread.
                mConsumer.consume(item);
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting also ends the worker, with the flag restored.
            Thread.currentThread().interrupt();
        }
    }

    public void addArcs(List<Point> arc1, List<Point> arc2, CharSequence startWord) {
        // Returns at once; the item is consumed later on the worker, after everything queued
        // before it.
        mQueue.add(new ArcQueueItem(arc1, arc2, startWord));
    }

    public void addRecognize(CharSequence startWord) {
        mQueue.add(new RecognizeQueueItem(startWord));
    }

    public void addChar(char c) {
        mQueue.add(new CharQueueItem(c));
    }

    public void addText(CharSequence text) {
        mQueue.add(new TextQueueItem(text));
    }

    public void addSettings(WriteAlphaSettings settings) {
        mQueue.add(new ChangeAlphaSettings(settings));
    }

    public void addSettings(WriteChineseSettings settings) {
        mQueue.add(new ChangeChineseSettings(settings));
    }
}
