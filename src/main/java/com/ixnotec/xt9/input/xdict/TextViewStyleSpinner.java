/*
 * A Spinner created from layout XML that takes its default look from the theme's text view style
 * instead of the spinner style.
 */
package com.ixnotec.xt9.input.xdict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class TextViewStyleSpinner extends Spinner {
    static final int textViewStyle = android.R.attr.textViewStyle;
	public TextViewStyleSpinner(Context context, AttributeSet attrs) {
		super(context,attrs,textViewStyle);
	}
}
