/*
 * One tip toast at a time, shown above the keyboard: show replaces a visible tip, hide removes it.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class QuickToast {
    private static Toast mToast;

    private QuickToast() {
    }

    /** duration is Toast's LENGTH_SHORT (0) or LENGTH_LONG (1); yOffset lifts it from the bottom. */
    public static void show(Context context, CharSequence text, int duration, int yOffset) {
        hide();
        mToast = Toast.makeText(context, text, duration);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        mToast.show();
    }

    public static void hide() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
