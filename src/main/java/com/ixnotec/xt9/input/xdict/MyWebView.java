/*
 * Extends WebView with read-only queries about text selection: the selected string, whether a
 * selection is active, a bounding rectangle, and x and y coordinates. Each query looks up a
 * no-argument method on the WebView class by name at run time and invokes it on this instance.
 * When the lookup or the call throws one of the caught reflection exceptions, the stack trace is
 * printed, a line is logged under the "mywebview" tag, and the query returns its default: an empty
 * string, false, null or 0. The class also keeps a PopupWindow and an x/y position handed in by
 * callers. Touch events go straight to WebView.
 */
package com.ixnotec.xt9.input.xdict;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyWebView extends WebView
{
	/**
	 * Popup supplied through setPopWindow; it stays null until that is called.
	 */
	PopupWindow mPop = null;
	/**
	 * Together with left, holds the position last passed to setXY (left is x, top is y).
	 */
	private int top   =   0;  
	private int left =    0;  
	int mStartSelectX = 0, mStartSelectY = 0, mEndSelectX = 0, mEndSelectY = 0;
	
	/**
	 * Context given to the constructor, kept for the life of the view.
	 */
	Context mContext = null;
	
	public MyWebView(Context context)
	{
		super(context);
		mContext = context;
	}
	
	/**
	 * Stores the popup and hides it at once, so it always starts dismissed; param must be non-null
	 * because dismiss is called on it.
	 */
	public void setPopWindow(PopupWindow param)
	{
		mPop = param;
		mPop.dismiss();
	}
	
    // Selection helpers below call hidden WebView methods through reflection
    public String getSelectedString() {
        // Used only to label the log lines in the catch blocks below.
        String methodName="asus_getSelection";
        // Returned unchanged if the lookup or the invocation fails, so callers see "" rather than
        // null.
        String selected = "";
        
        try {
            // getMethod finds only public methods, inherited ones included, that take no
            // parameters; if WebView has none by this name it throws NoSuchMethodException.
            Method method = WebView.class.getMethod(methodName);
            // The method is declared on WebView, so invoking it on this subclass instance is
            // valid.
            selected = (String) method.invoke(this);
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " SecurityException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " NoSuchMethodException"); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalArgumentException"); 
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalAccessException"); 
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " InvocationTargetException"); 
        }

        return selected;
    }
    
    public boolean IsSelecting()
    {
        String methodName="asus_isSelectingText";
        boolean abIsSelect = false;
        
        try {
            // The name is written out here; methodName only labels log lines, so renaming one does
            // not change the other.
            Method method = WebView.class.getMethod("asus_isSelectingText");
            Object ret = method.invoke(this);
            
            // parseBoolean gives true only for the text "true" in any case, so a Boolean TRUE
            // result maps to true and anything else to false.
            abIsSelect = Boolean.parseBoolean(ret.toString());
            Log.i("mywebview", "is selecting? "+abIsSelect);
            
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " SecurityException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " NoSuchMethodException"); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalArgumentException"); 
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalAccessException"); 
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " InvocationTargetException"); 
        }

        return abIsSelect;
    }
    
    /**
     * Returns null when the bounds cannot be read, so callers must check for null before using the
     * rectangle.
     */
    public Rect getSelectingRect()
    {
        String methodName="asus_getCursorRingBounds";
        
        Rect selectingRect = null;
        try {
            Method method = WebView.class.getMethod("asus_getCursorRingBounds");
            selectingRect = (Rect) method.invoke(this);
            Log.i("mywebview", "selecting rect is "+selectingRect.toString());
            
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " SecurityException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " NoSuchMethodException"); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalArgumentException"); 
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalAccessException"); 
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " InvocationTargetException"); 
        }

        return selectingRect;
    }
    
    /**
     * Returns 0 on failure, which cannot be told apart from a real x coordinate of 0.
     */
    public int getSelectingX()
    {
        String methodName="asus_getSelectionX";
        
        int selectingX = 0;
        try {
            Method method = WebView.class.getMethod("asus_getSelectionX");
            // Auto-unboxes the Integer returned by the reflective call into an int.
            selectingX = (Integer) method.invoke(this);
            Log.i("mywebview", "selecting x is "+selectingX);
            
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " SecurityException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " NoSuchMethodException"); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalArgumentException"); 
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalAccessException"); 
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " InvocationTargetException"); 
        }

        return selectingX;
    }
    
    /**
     * Works the same way as getSelectingX, with 0 as the default for y.
     */
    public int getSelectingY()
    {
        String methodName="asus_getSelectionY";
        
        int selectingY = 0;
        try {
            Method method = WebView.class.getMethod("asus_getSelectionY");

            selectingY = (Integer) method.invoke(this);
            Log.i("mywebview", "selecting y is "+selectingY);
            
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " SecurityException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " NoSuchMethodException"); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalArgumentException"); 
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " IllegalAccessException"); 
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.i("mywebview",methodName + " InvocationTargetException"); 
        }

        return selectingY;
    }
    
    /**
     * Only records the position; it does not move, lay out or redraw the view.
     */
    public void setXY(int x , int y) {
        left = x;
        top = y ; 
        
    }
    
    /**
     * Passes the event to WebView and returns its result unchanged, so touch handling is exactly
     * that of the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = super.onTouchEvent(ev);

        return flag;
    }
}
