/*
 * A CompoundButton subclass that adds no behavior of its own. The two shorter constructors chain
 * to the three-argument one, so every way of creating it reaches the same superclass constructor.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class EnableButton extends CompoundButton {

    /**
     * Constructs an instance of EnableButton.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public EnableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Constructs an instance of EnableButton.
     * 
     * @param context
     * @param attrs
     */
    public EnableButton(Context context, AttributeSet attrs) {
        // Passes 0 as the default style, so no theme default style attribute is applied.
        this(context, attrs, 0);
    }
    
    /**
     * Constructs an instance of EnableButton.
     * 
     * @param context
     */
    public EnableButton(Context context) {
        this(context, null, 0);
    }

}
