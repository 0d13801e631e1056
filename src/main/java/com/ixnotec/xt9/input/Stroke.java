/*
 * The pen stroke being drawn on AlphaHandWritingView: its points from pen down to pen up, as the
 * path that is drawn and as the arc handed to the recognizer.
 */
package com.ixnotec.xt9.input;

import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
    private final Path mPath = new Path();
    private final List<Point> mArc = new ArrayList<Point>();

    private Stroke() {
    }

    public static Stroke create() {
        return new Stroke();
    }

    /** Adds the event's points (its history first) to the stroke. */
    public void handleMotionEvent(MotionEvent event) {
        for (int h = 0; h < event.getHistorySize(); h++) {
            addPoint(event.getHistoricalX(h), event.getHistoricalY(h));
        }
        addPoint(event.getX(), event.getY());
    }

    private void addPoint(float x, float y) {
        if (mArc.isEmpty()) {
            mPath.moveTo(x, y);
        } else {
            mPath.lineTo(x, y);
        }
        mArc.add(new Point((int) x, (int) y));
    }

    public Path[] getPaths() {
        return mArc.isEmpty() ? new Path[0] : new Path[] { new Path(mPath) };
    }

    /** A copy of the stroke's points, which stays valid after clear. */
    public List<Point> getArcs() {
        return new ArrayList<Point>(mArc);
    }

    public void clear() {
        mPath.reset();
        mArc.clear();
    }
}
