/*
 * Holds the category list and recognition parameters passed to the native Chinese recognizer. The
 * constructor enables gestures and Chinese characters. addCategory and removeCategory keep at most
 * one copy of each category by using WriteChineseCategory.equals, and clearCategory resets the
 * list to gestures only.
 */
package com.ixnotec.xt9.input;

import java.util.LinkedList;
import java.util.List;

/**
 * Data to pass to the native setting methods.
 */
public class WriteChineseSettings {
    /**
     * Static and not final; WriteChinese reads it when sizing its result arrays, so a change
     * affects only recognizers built afterward.
     */
    public static int MAX_RESULT_CHARACTERS = 10;
	
    public List<WriteChineseCategory> mCategories = new LinkedList<WriteChineseCategory>();
    public int mRecognizeDelay = 0;
    
    public int mXMin;
    public int mYMin;
    public int mXMax;
    public int mYMax;
    public int mCharsPerResult;
    public boolean mPreferFullWidthPunctuations;
    
	/**
	 * Constructor. Sets up the default gesture and Chinese categories.
	 */
    WriteChineseSettings() {
    	addCategory(WriteChineseCategory.DLT_GESTURE);
    	addCategory(WriteChineseCategory.DLT_CHINESE_ONLY);
        // By default a result holds as many characters as MAX_RESULT_CHARACTERS allows at
        // construction time.
        mCharsPerResult = MAX_RESULT_CHARACTERS;
    }

    /**
     * Use this method to turn on a new category.
     * 
     * @param cat - the WriteChineseCategory to add to the list.
     */
    public void addCategory( WriteChineseCategory cat ) {
        // Lookup uses equals, so adding a category already present, for example DLT_GESTURE a
        // second time, leaves the list unchanged.
        int location = mCategories.indexOf( cat );
        if (location == -1) {
            mCategories.add( cat );
        }
    }
    
    /**
     * Use this method to remove the specified category.
     * 
     * @param cat - the WriteChineseCategory to remove from the list.
     */
    public void removeCategory( WriteChineseCategory cat ) {
        int location = mCategories.indexOf( cat );
        if (location != -1) {
            // Removes by index, and since addCategory allows no duplicates, this deletes the only
            // copy.
            mCategories.remove( location );
        }
    }
    
    /**
     * Use this method clear out all categories and set to gesture-only.
     */
    public void clearCategory() {
        mCategories.clear();
        // After clearing, gestures are added back, so the list is never left empty by this method.
        addCategory(WriteChineseCategory.DLT_GESTURE);        
    }



}
