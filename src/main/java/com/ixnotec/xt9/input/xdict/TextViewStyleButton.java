/*
 * A Button created from layout XML that takes its default look from the theme's text view style
 * instead of the button style.
 */
package com.ixnotec.xt9.input.xdict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TextViewStyleButton extends Button {	
	static final int textViewStyle = android.R.attr.textViewStyle;
	public TextViewStyleButton(Context context, AttributeSet attrs) {
		super(context,attrs,textViewStyle);
	}	
}
