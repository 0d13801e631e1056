/*
 * Has DatabaseConfig write its config file for the test application and checks the file exists. It
 * then asks the native config which languages that file lists, expecting exactly three: 265, 225
 * and 224.
 */
package com.ixnotec.xt9.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database config is written out from the assets and gives the engine its languages. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigTest {
    @Test
    public void listsTheLanguagesOfTheBundledDatabases() {
        String file = new DatabaseConfig(RuntimeEnvironment.getApplication()).getDatabaseConfigureFile();
        assertTrue(new java.io.File(file).isFile());
        // The map is keyed by language id; its values are not checked here.
        Map<Integer, Integer> languages = NativeConfigInput.getAvailableLanguagesOnDevice(file);
        assertEquals(3, languages.size());
        assertTrue(languages.containsKey(265) && languages.containsKey(225) && languages.containsKey(224));
    }
}
