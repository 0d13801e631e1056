/*
 * A preferences entry that opens the About activity when clicked, through the intent attached in
 * its constructor.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

class AboutPreference extends Preference {

	public AboutPreference(Context context, AttributeSet attrs) {

		super(context, attrs);

		final Intent aboutIntent = new Intent().setClass(getContext(), About.class);

		this.setIntent(aboutIntent);
	}
}
