/*
 * Draws handwriting input and fades finished strokes out. While the pen moves, onTouchEvent feeds
 * events into a Stroke and invalidates, and onDraw paints its paths with the full-strength pen
 * paint. On pen up the stroke's paths are copied into a queue of at most four fading strokes, the
 * listener gets the stroke's arcs, and the stroke is cleared. A Handler then posts a message every
 * 50 ms that invalidates the view while the queue holds strokes. Each onDraw draws the queued
 * strokes and lowers their alpha, and the ticks stop once the queue is empty; clearAll stops the
 * ticks and empties the queue.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class AlphaHandWritingView extends HandWritingView {
    private static final int MSG_FADING = 1;
    private static final int FADING_DELAY = 50;//ms
    private static final int PEN_WIDTH = 6; // dips
    private static final boolean mFadingEffectOn = true;
    private String mDemoString = null;

    /**
     * Bound to the looper of the thread that builds the view, so fading ticks run on that thread;
     * each MSG_FADING tick may post the next one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADING:
                    fading();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Fixed array of up to four strokes, ordered oldest first at index 0, with unused FadingStroke
     * objects kept in a cache list so no stroke is allocated after construction. Each stroke
     * object is either in the first mFadingQueueSize slots or in the cache, which keeps the cache
     * non-empty whenever add takes one.
     */
    private class FaddingStrokeQueue {
        private static final int MAX_QUEUE_CAPACITY = 4;

        FadingStroke[] mFaddingStrokes = new FadingStroke[MAX_QUEUE_CAPACITY];
        List<FadingStroke> mFaddingStrokesCache = new ArrayList<FadingStroke>(MAX_QUEUE_CAPACITY);

        private int mFadingQueueSize;

        public FaddingStrokeQueue(Context context, int color) {
            // use cache
            for (int i = 0; i < MAX_QUEUE_CAPACITY; i++) {
                mFaddingStrokesCache.add(new FadingStroke(context, color));
            }

            mFadingQueueSize = 0;

        }

        public void add(Path path) {

            // A full queue drops its oldest stroke even if it is still visible, so a fifth path
            // pushes out the first.
            if (mFadingQueueSize >= MAX_QUEUE_CAPACITY) {
                removeEnd();
            }

            if (mFaddingStrokesCache.size() > 0) {
                FadingStroke stroke = mFaddingStrokesCache.remove(0);
                // The reused stroke gets the pen's alpha back, and its path is replaced by a copy
                // of the given path, so later changes to the caller's path do not reach the queue.
                stroke.resetAlpha();
                stroke.mPath.reset();
                stroke.mPath.addPath(path);
                mFaddingStrokes[mFadingQueueSize] = stroke;
                mFadingQueueSize++;
            } else {
                Log.e("FadingQueue", "CAN NOT BE!");
            }
        }

        private void draw(Canvas canvas) {
            if (mFadingQueueSize > 0) {
                // draw strokes one by one, oldest first
                for (int i = 0; i < mFadingQueueSize; i++) {
                    canvas.drawPath(mFaddingStrokes[i].mPath, mFaddingStrokes[i].mPaint);
                }
            }
        }

        /**
         * Called from every onDraw: lowers each queued stroke's alpha one step, then drops at most
         * one stroke per call, the oldest, once it has reached zero. Strokes queued later were
         * lowered fewer times, so they reach zero on later calls.
         */
        public void reduceAlpha() {
            if (mFadingQueueSize > 0) {
                for (int i = 0; i < mFadingQueueSize; i++) {
                    mFaddingStrokes[i].decreaseAlpha();
                }

                // remove the oldest stroke once it is fully faded
                if (mFaddingStrokes[0].mCurrentAlpha == 0) {
                    removeEnd();
                }
            }
        }

        /**
         * The array slots keep their old references, but they are ignored because the size is
         * zero.
         */
        public void clear() {
            // save to cache
            for (int i = 0; i < mFadingQueueSize; i++) {
                mFaddingStrokesCache.add(mFaddingStrokes[i]);
            }
            mFadingQueueSize = 0;
        }

        /**
         * Shifts the slots one to the left; with size 3, strokes A, B, C become B, C and A goes
         * back to the cache.
         */
        private void removeEnd() {
            if (mFadingQueueSize > 0) {
                // removing the oldest stroke
                FadingStroke recycleStroke = mFaddingStrokes[0];
                // move all elements
                for (int i = 0; i < mFadingQueueSize - 1; i++) {
                    mFaddingStrokes[i] = mFaddingStrokes[i + 1];
                }
                // add this old stroke to cache
                mFaddingStrokesCache.add(recycleStroke);

                mFadingQueueSize--;
            }
        }
    }

    /**
     * Reusable stroke with its own path and paint, faded step by step.
     */
    private static class FadingStroke {
        public int mColor;
        public Path mPath;
        public Paint mPaint;
        /**
         * Alpha used by the next decreaseAlpha step; it starts at the pen colour's own alpha.
         */
        public int mCurrentAlpha;

        // One fading stroke env.
        public FadingStroke(Context context, int penColor) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            mColor = penColor;
            mCurrentAlpha = Color.alpha(mColor);

            // Create an empty one
            mPath = new Path();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(PEN_WIDTH * dm.density);
            mPaint.setColor(mColor);
        }

        /**
         * Readies a cached stroke for reuse by emptying its path and restoring the pen colour with
         * its original alpha.
         */
        public void resetAlpha() {
            mPath.rewind();
            mCurrentAlpha = Color.alpha(mColor);
            mPaint.setColor(mColor);
        }

        /**
         * Lowers alpha by an eighth, rounded down, but by at least 1 while above zero, so it never
         * goes negative and always reaches zero. From 255 it goes to 224 (step 31), then 196 (28),
         * then 172 (24); at alpha 7 the step is forced to 1.
         */
        public void decreaseAlpha() {
            int step = mCurrentAlpha / 8;
            // make sure small alpha values still reach zero
            if (step == 0 && mCurrentAlpha > 0) {
                step = 1;
            }
            mCurrentAlpha = mCurrentAlpha - step;
            // Only the alpha changes; the pen's red, green and blue stay as they were.
            mPaint.setARGB(mCurrentAlpha, Color.red(mColor), Color.green(mColor),
                    Color.blue(mColor));
        }

    }

    private Paint mPaint;
    private Paint mDemoPaint;
    private int mPenColor;
    private Stroke mStroke;
    private FaddingStrokeQueue mFaddingStrokeQueue;

    public AlphaHandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AlphaHandWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // The pen colour is shared by the live-stroke paint and every fading stroke, so a stroke
        // keeps its colour when it moves from one to the other.
        mPenColor = getResources().getColor(R.color.pen_color);

        // init demo text.
        mDemoPaint = new Paint();
        mDemoPaint.setStrokeWidth(0);
        mDemoPaint.setTextSize(12 * dm.density);
        mDemoPaint.setAntiAlias(true);
        mDemoPaint.setTypeface(Typeface.SANS_SERIF);

        // init stroke drawing.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Same width, join and cap as FadingStroke, so a stroke looks the same before and after
        // pen up.
        mPaint.setStrokeWidth(PEN_WIDTH * dm.density);
        mPaint.setColor(mPenColor);

        // init fading queue, create cache
        mFaddingStrokeQueue = new FaddingStrokeQueue(context, mPenColor);

        // init new empty stroke
        mStroke = Stroke.create();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        @SuppressWarnings("unused")
        int height = MeasureSpec.getSize(heightMeasureSpec);
        @SuppressWarnings("unused")
        int width = MeasureSpec.getSize(widthMeasureSpec);

    }

    /**
     * Each call also lowers the queued strokes' alpha one step, so any redraw, not only a fading
     * tick, moves the fade on.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDemoString != null) {
            int textWidth = (int) mDemoPaint.measureText(mDemoString);
            // The demo text is centred horizontally, and the translate is undone right after so
            // the strokes below are drawn in unshifted coordinates.
            int x = (getWidth() - textWidth) / 2;
            int y = (getHeight() / 2) - 4;
            canvas.translate(0, y);
            canvas.drawText(mDemoString, x, y, mDemoPaint);
            canvas.translate(0, -y);
        }

        //draw fading strokes queue
        mFaddingStrokeQueue.draw(canvas);
        //fade all strokes in the queue
        mFaddingStrokeQueue.reduceAlpha();

        // draw current stroke
        Path[] paths = mStroke.getPaths();
        // The current stroke is drawn last, on top of the fading ones, with the full-strength pen
        // paint.
        for (int i = 0; i < paths.length; i++) {
            canvas.drawPath(paths[i], mPaint);
        }

    }

    /**
     * Tick handler: while strokes remain it schedules the next tick and redraws; once the queue is
     * empty it posts nothing, which ends the chain.
     */
    private void fading() {
        if (mFaddingStrokeQueue.mFadingQueueSize > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FADING, FADING_DELAY);
            invalidate();
        }
    }

    /**
     * Removing pending ticks first keeps a single chain of ticks, so quick repeated pen ups do not
     * speed up the fade.
     */
    private void startFading() {
        // make sure fading was not started before
        mHandler.removeMessages(MSG_FADING);
        if (mFaddingStrokeQueue.mFadingQueueSize > 0) {
            // start fading
            mHandler.sendEmptyMessageDelayed(MSG_FADING, FADING_DELAY);
        }

    }

    /**
     * Pending ticks are dropped before the queue is emptied, so no tick redraws a cleared queue.
     */
    private void stopFading() {
        // stop fading and save all strokes to cache
        mHandler.removeMessages(MSG_FADING);
        mFaddingStrokeQueue.clear();
    }

    /**
     * Events go into the stroke before the switch, so the pen-up point is part of the paths and
     * arcs handed on below. Returning true claims the whole gesture, so the view keeps getting its
     * later events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // add to stroke. do not update, just add. Drawing by InvalidateEvent
        mStroke.handleMotionEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                /** in case of pen down */
                mOnWritingActionListener.penDown(this);
                invalidate();

                break;

            // The paths are copied into the fading queue and the arcs are passed to the listener
            // before mStroke.clear() resets the stroke.
            case MotionEvent.ACTION_UP:

                /** in case of pen up */

                // add to fading queue all paths of stroke
                if (mFadingEffectOn) {
                    // Each path becomes its own queue entry, so a stroke made of more than four
                    // paths keeps only its last four.
                    Path[] paths = mStroke.getPaths();
                    for (int i = 0; i < paths.length; i++) {
                        mFaddingStrokeQueue.add(paths[i]);
                    }

                    // Pen up issues no invalidate itself; the first redraw after it comes from the
                    // first tick 50 ms later.
                    startFading();
                }

                // call pen up
                mOnWritingActionListener.penUp(mStroke.getArcs(), this);
                // reset stroke
                mStroke.clear();
                break;

            default:
                invalidate();
                break;
        }// switch

        return true;
    }

    /**
     * The live stroke is left as it is; only the fading strokes disappear on the next draw.
     */
    public void clearAll() {
        stopFading();
        invalidate();
    }

}
