/*
 * Runs ClassLocale.initLanguage under Robolectric with the device language set to French. It then
 * checks the resulting configuration locale, first with no saved choice and then with "de" stored
 * under "language" in CommonPrefs.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ClassLocaleTest {

    @Test
    @Config(qualifiers = "fr")
    public void savedLanguageWinsAndTheDeviceLanguageIsTheFallback() {
        Context context = RuntimeEnvironment.getApplication();
        ClassLocale.initLanguage(context);
        assertEquals("fr", context.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // commit writes synchronously, so the saved language is in place before the second
        // initLanguage reads it.
        context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("language", "de").commit();
        ClassLocale.initLanguage(context);
        assertEquals("de", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
