/*
 * Static pass-throughs to the MotionEvent multi-touch accessors, plus constants for decoding
 * action codes. Only getX and getY alter their input: they replace a negative pointer index with
 * 0.
 */
package com.ixnotec.xt9.input;

import android.view.MotionEvent;

/**
 * Static helpers for accessing MotionEvent.
 *
 */
public class MotionEventWrapper {

	/**
	 * The low byte holds the action and the next byte holds the pointer index. For action 0x0105,
	 * 0x0105 & 0xff = 5 (pointer down) and (0x0105 & 0xff00) >> 8 = 1.
	 */
	public static final int ACTION_MASK = 0xff;
	public static final int ACTION_POINTER_DOWN = 5;
	public static final int ACTION_POINTER_UP = 6;
	public static final int ACTION_POINTER_ID_MASK = 0xff00;
	public static final int ACTION_POINTER_ID_SHIFT = 8;

	public static final int getPointerCount(MotionEvent event){
		return event.getPointerCount();
	}
	public static final int getPointerId(MotionEvent event, int pointerIndex){
		return event.getPointerId(pointerIndex);
	}
	public static final int findPointerIndex(MotionEvent event, int pointerId){
		return event.findPointerIndex(pointerId);
	}
	public static final float getX(MotionEvent event, int pointerIndex){
		// A negative index, such as the -1 findPointerIndex returns for an unknown id, reads the
		// first pointer instead of being passed on to MotionEvent.
		if (pointerIndex < 0){
			pointerIndex = 0;
		}	
		return event.getX(pointerIndex);
	}
	public static final float getY(MotionEvent event, int pointerIndex){

		if (pointerIndex < 0){
			pointerIndex = 0;
		}	
		return event.getY(pointerIndex);
	}
	public static final float getHistoricalX(MotionEvent event, int pointerIndex, int pos){
		return event.getHistoricalX(pointerIndex, pos);
	}
	public static final float getHistoricalY(MotionEvent event, int pointerIndex, int pos){
		return event.getHistoricalY(pointerIndex, pos);
	}
}
