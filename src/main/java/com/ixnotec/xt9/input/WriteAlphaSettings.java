/*
 * Holds the parameters handed to the native alphabetic recognizer: an ordered list of
 * WriteAlphaCategory values plus integer settings for mode, guide lines, writing direction, delay
 * and size. The constructor fills in a default text-and-gesture set, and each preset method clears
 * the list and replaces it with a set suited to one kind of field, so the last preset called wins.
 * addTextCategory further extends its base set depending on the language ID and the language's
 * current input mode.
 */
package com.ixnotec.xt9.input;

import java.util.ArrayList;
import java.util.List;

/**
 * Data to pass to the native setting methods.
 */
public class WriteAlphaSettings {

    /**
     * Public and mutable, so callers may edit it directly; the presets below all start by clearing
     * it, which discards any such edits.
     */
    public List<WriteAlphaCategory> mCategories = new ArrayList<WriteAlphaCategory>();
    public int mRecognitionMode;
    public int mSupportLineSet;
    public int mHelpline;
    public int mBaseline;
    public int mTopline;
    public int mWritingDirection;
    public int mRecognizeDelay;
    public int mWidth;
    public int mHeight;

    //------------------------------------------------------------------------
    
    public static int MAX_RESULT_CHARACTERS = 64;
    /**
     * Static but not final, so the value can be changed at run time for every instance.
     */
    public static int MAX_RESULT_CANDIDATES = 10;

    public static final int HWR_TEMPLATE_DATABASE = 265;

    // Supported lines
    public static int NO_LINE_SUPPORTS = 0;
    /**
     * Values for mSupportLineSet, which names which guide lines the recognizer uses; the
     * constructor starts with NO_LINE_SUPPORTS.
     */
    public static int TOP_LINE_ONLY = 1;
    public static int BASE_LINE_ONLY = 2;
    public static int HELP_LINE_ONLY = 3;
    public static int BASE_AND_HELP_LINE = 4;
    public static int HELP_AND_TOP_LINE = 5;

    
    // The native layer needs to know what database (language).
    public int mLanguageDatabaseID;
    
    // Hwr needs data files to process
    public int mHwrTemplateDatabaseID;

    /**
     * Constructor. Sets up the default categories and recognition parameters.
     */
    WriteAlphaSettings() {
        // Default set: the three stroke gestures, Latin letters and the two-finger swipes. Digits
        // and punctuation are not included until a preset adds them.
        mCategories.add(WriteAlphaCategory.BACK_GESTURE);
        mCategories.add(WriteAlphaCategory.RETURN_GESTURE);
        mCategories.add(WriteAlphaCategory.WHITESPACE_GESTURE);
        mCategories.add(WriteAlphaCategory.LATIN);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);

        mRecognitionMode = 1;
        mSupportLineSet = 0;
        mHelpline = 0;
        mBaseline = 0;
        mTopline = 0;
        mWritingDirection = 2;
        // Delay before recognition starts; the unit is whatever the native layer expects.
        mRecognizeDelay = 750;
        mWidth = 0;
        mHeight = 0;
    }
    
    /**
     * Use this method update the category to digits and symbols only.
     */
    public void setDigitsAndSymbolsCategoryOnly() {
        // Drops LATIN and WHITESPACE_GESTURE, so letters and space strokes are no longer
        // recognised, and keeps RETURN_GESTURE and BACK_GESTURE for editing.
        mCategories.clear();
        mCategories.add(WriteAlphaCategory.RETURN_GESTURE);
        mCategories.add(WriteAlphaCategory.BACK_GESTURE);
        mCategories.add(WriteAlphaCategory.DIGIT);
        mCategories.add(WriteAlphaCategory.PHONE_NUMBER_SUPPLEMENTS);
        mCategories.add(WriteAlphaCategory.PUNCTUATIONS);
        mCategories.add(WriteAlphaCategory.ALT);
        mCategories.add(WriteAlphaCategory.HORIZONTAL_SYMBOLS);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);
    }

    /** Use this method update the category to the phone number only. */
    public void addPhoneNumberCategoryOnly() {
        // Leaves only the phone context and swipes; none of the stroke gestures remains in this
        // set.
        mCategories.clear(); // Clear out existing categories
        mCategories.add(WriteAlphaCategory.PHONE_NUMBER);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);
    }
    
    /** Use this method update the category to email only. */
    public void addEmailCategoryOnly() {
        // LATIN is kept with EMAIL so that ordinary letters can still be written in the address.
        mCategories.clear(); // Clear out existing categories
        mCategories.add(WriteAlphaCategory.EMAIL);
        mCategories.add(WriteAlphaCategory.LATIN);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);
    }
    
    /** Use this method update the category to URL only. */
    public void addUrlCategoryOnly() {
        mCategories.clear(); // Clear out existing categories
        mCategories.add(WriteAlphaCategory.URL);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);
    }

    /**
     * Use this method update the category to latin text, with the punctuation and gestures for text input.
     * 
     * @param language - the language to register.
     */
    public void addTextCategory(InputMethods.Language language) {
        // Base set for text; the steps below can only append to it, so in the end it holds nine to
        // thirteen entries.
        mCategories.clear(); // Clear out existing categories
        mCategories.add(WriteAlphaCategory.LATIN);
        mCategories.add(WriteAlphaCategory.EXCL_MARK_PUNCTUATIONS);
        mCategories.add(WriteAlphaCategory.PERIOD_COMMA_PUNCTUATIONS);
        mCategories.add(WriteAlphaCategory.CONTRACTION_MARK);
        mCategories.add(WriteAlphaCategory.AT_SIGN);
        mCategories.add(WriteAlphaCategory.RETURN_GESTURE);
        mCategories.add(WriteAlphaCategory.BACK_GESTURE);
        mCategories.add(WriteAlphaCategory.WHITESPACE_GESTURE);
        mCategories.add(WriteAlphaCategory.MULTITOUCH_GESTURES);
        
        // Spanish
        if (language.mLanguageId == 266) {
            mCategories.add(WriteAlphaCategory.SPANISH_PUNCTUATIONS);
        }
        
        // The three mode checks are independent. For example, with both the digit and symbol mixes
        // on, DIGIT and then PUNCTUATIONS follow MULTITOUCH_GESTURES, and BASIC_PUNCTUATIONS is
        // skipped.
        InputMethods.InputMode handWritingInputMode = language.getCurrentInputMode();

        // Add Digit Category if Letter+Digit mode is active.
        if (handWritingInputMode.isMixLetterAndDigitEnabled()) {
            mCategories.add(WriteAlphaCategory.DIGIT);
        }

        // Add Basic Punctuation Category if Letter+Basic_Punc mode is active.
        if (handWritingInputMode.isMixLetterAndPunctuationEnabled()) {
            mCategories.add(WriteAlphaCategory.BASIC_PUNCTUATIONS);
        }

        // Add Punctuations Category if Letter+Symbol mode is active.
        if (handWritingInputMode.isMixLetterAndSymbolEnabled()) {
            mCategories.add(WriteAlphaCategory.PUNCTUATIONS);
        }        

    }

    /**
     * Sets the list of categories.
     * 
     * @param categories List of WriteAlphaCategory objects to add to the list.
     */
    public void setCategories( List<WriteAlphaCategory> categories ) {
        // The list is fully replaced rather than merged, and the given entries keep their order,
        // duplicates included.
        mCategories.clear();
        mCategories.addAll(categories);
    }

    /**
     * Return the list of categories.
     * 
     * @return A copy of the list.
     */
    public List<WriteAlphaCategory> getCurrentCategories() {
        // Returns a new list, so adding to or removing from it leaves mCategories unchanged,
        // though the category objects are shared.
        return new ArrayList<WriteAlphaCategory>(mCategories);
    }

}
