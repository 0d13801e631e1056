/*
 * A settings Preference whose constructor attaches an explicit intent for UserDictionaryView, so
 * selecting it lets the preference framework start that class.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

class UserDictionaryPreference extends Preference {
  public UserDictionaryPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    Intent userdictionaryIntent = new Intent().setClass(getContext(), UserDictionaryView.class);
    setIntent(userdictionaryIntent);
  }
  
}
