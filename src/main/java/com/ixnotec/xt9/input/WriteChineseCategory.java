/*
 * Defines the bit-flag categories the Chinese recognizer accepts, each an instance wrapping one
 * integer mask. The constructor is private, so these constants are the only instances, and equals
 * compares masks, which is what WriteChineseSettings relies on when it looks up categories in its
 * list.
 */
package com.ixnotec.xt9.input;

/**
 * The class representing a recognition category.
 */
public class WriteChineseCategory {

    public final static WriteChineseCategory DLT_GESTURE = new WriteChineseCategory( (1<<4) );             // 16: gestures

    public final static WriteChineseCategory DLT_CHINESE_ONLY = new WriteChineseCategory( 0xC00F00 );      // 12586752: Chinese

    /**
     * The mask is the OR of DLT_DIGIT, DLT_PUNCTUATION and DLT_SYMBOL, but since equals compares
     * whole masks, DLT_MISC is not equal to any one of them and the list can hold it alongside
     * them.
     */
    public final static WriteChineseCategory DLT_MISC = new WriteChineseCategory( (1<<2 | 1<<3 | 1<<5) );  // 44: (digits, punctuation, symbol)

    public final static WriteChineseCategory DLT_ALPHA = new WriteChineseCategory( (1<<0 | 1<<1) );        // 3: (upper, lower)

    public final static WriteChineseCategory DLT_DIGIT = new WriteChineseCategory( (1<<2) );               // 4:  (Digits)

    public final static WriteChineseCategory DLT_PUNCTUATION = new WriteChineseCategory( (1<<3) );         // 8: (punctuation)

    public final static WriteChineseCategory DLT_SYMBOL = new WriteChineseCategory( (1<<5) );              // 32: (symbol)

	private final int m_category;
	
    private WriteChineseCategory( int cat ) {
        m_category = cat;
    }

    public int get() {
        return m_category;
   }
    
   @Override 
   public boolean equals(final Object o) { 
       if (this == o) {
        return true;
       }
       // Two categories are equal only when their whole masks match; no bitwise subset test is
       // made.
       return get() == ((WriteChineseCategory)o).get(); 
    }
}
