/*
 * Builds a BuildInfo on the Robolectric test application and updates its expiration period. It
 * then expects the version string "VERSION 1.0", a trial period of 30, and a trial that has not
 * expired yet.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's resources are packaged under the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class BuildInfoTest {
    @Test
    public void readsTheBuildResources() {
        BuildInfo info = new BuildInfo(RuntimeEnvironment.getApplication());
        info.updateExpirationPeriod();
        assertEquals("VERSION 1.0", info.mUpperCassBuildVersion);
        assertEquals(30, info.mTrialPeriod);
        assertFalse(info.isTrialPeriodExpired());
    }
}
