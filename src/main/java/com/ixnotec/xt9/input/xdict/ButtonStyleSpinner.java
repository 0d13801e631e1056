/*
 * A Spinner created from layout XML that takes its default look from the theme's button style
 * attribute rather than the spinner style.
 */
package com.ixnotec.xt9.input.xdict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ButtonStyleSpinner extends Spinner {	
	static final int buttonStyle = android.R.attr.buttonStyle;
	public ButtonStyleSpinner(Context context, AttributeSet attrs) {
		super(context,attrs,buttonStyle);
	}
}
