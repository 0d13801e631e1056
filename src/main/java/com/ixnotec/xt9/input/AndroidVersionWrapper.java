package com.ixnotec.xt9.input;

import android.os.Build;

/**
 * This class hold the field value of Android platform version.
 */
public class AndroidVersionWrapper {
    /** The API level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** SDK API level for Android 2.0. */
    public static final int ECLAIR = 5;
}
