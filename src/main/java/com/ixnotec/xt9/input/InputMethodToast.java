/*
 * The toast that names the input language or mode after a switch; a new one replaces the last.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.widget.Toast;

public final class InputMethodToast {
    private static Toast mToast;

    private InputMethodToast() {
    }

    public static void show(Context context, CharSequence message, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, message, duration);
        mToast.show();
    }
}
