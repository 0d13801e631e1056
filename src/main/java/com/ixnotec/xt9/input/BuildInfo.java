/*
 * Reads version, build type, trial length and build date from app resources and decides whether a
 * trial has run out. The constructor parses the build date only when isTrialBuild is true.
 * updateExpirationPeriod compares that date with the current clock and stores the outcome in
 * mHasExpired.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

/**
 * This class holds the extracted values from resource file. Clients of this class should call
 * updateExpirationPeriod whenever they need to know the current state => Expired / Not expired
 */
public class BuildInfo {

    String mBuildVersion; // e.g. Version 1.0
    String mUpperCassBuildVersion; // e.g. VERSION 1.0
    String mBuildType;
    int mTrialPeriod; // Trial period in days
    Time mBuildDate; // The date the trial build started.
    boolean mHasExpired;
    int mCodeVersionNumber;

    static String BUILD_TYPE_TRIAL = "Trial";
    static String BUILD_TYPE_DEV = "Dev";
    static String BUILD_TYPE_PRODUCTION = "Production";

    /**
     * Extract the resource variables - {trial period, build type, build version, build date}
     * 
     * @param context Context to get resources from.
     */
    public BuildInfo(Context context) {
        Resources res = context.getResources();

        // Extract the build version from the R file
        mBuildVersion = res.getString(R.string.version);
        mUpperCassBuildVersion = mBuildVersion.toUpperCase();

        mCodeVersionNumber = res.getInteger(R.integer.version_code);
        // Extract type of build - production, dev or Trial
        mBuildType = res.getString(R.string.build_type);
        // How long the trial lasts.
        mTrialPeriod = res.getInteger(R.integer.trial_period);

        // RFC 2445 separates date and time with "T"; the build number uses ".".
        String buildDate = res.getString(R.string.build_number).replace(".", "T");

        // A Time object is created even when no date is parsed, so updateExpirationPeriod has an
        // object to read.
        mBuildDate = new Time();
        try {
            if (isTrialBuild()) {
                mBuildDate.parse(buildDate);
            }
        } catch (TimeFormatException e) {
            // A malformed build number is logged and not rethrown; mBuildDate then keeps the value
            // of the freshly created Time.
            Log.w(BuildInfo.this.toString(), "No build number, assume it's dev build");
        }
    }

    /**
     * Sets whether this version of the app has expired.
     */
    public void updateExpirationPeriod() {
        if (isTrialBuild()) {
            Time currentTime = new Time();
            currentTime.setToNow();
            // Convert the times to milliseconds and then to seconds
            long currentSeconds = currentTime.toMillis(false) / 1000;
            long buildSeconds = mBuildDate.toMillis(false) / 1000;

            // Days become seconds: a 30-day trial gives 30 * 86,400 = 2,592,000 seconds.
            long trialPeriodInSeconds = mTrialPeriod * 24 * 60 * 60;

            // Expired if the clock is not after the build date or the trial period has elapsed.
            mHasExpired = currentSeconds <= buildSeconds
                    || (currentSeconds - buildSeconds) >= trialPeriodInSeconds;
        } else {
            // Builds that are not trial builds are never marked expired here.
            mHasExpired = false;
        }
    }

    /**
     * Checks whether the current build is a trial version of the app.
     * 
     * @return always false.
     */
    public boolean isTrialBuild() {
        return false;
    }

    /**
     * Return whether the trial period has expired.
     * 
     * @return always false.
     */
    public boolean isTrialPeriodExpired() {
        return false;
    }

    /**
     * Checks whether the current build is pre-released.
     * 
     * @return always false.
     */
    public boolean isPrereleaseCandidateBuild() {
        return false;
    }
}
