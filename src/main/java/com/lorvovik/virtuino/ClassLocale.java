package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the app language saved in the "CommonPrefs" preferences (key "language", a language tag
 * such as "de" or "pt-BR"); with nothing saved the device language is used.
 */
public class ClassLocale {
    public static final String PREFS_NAME = "CommonPrefs";
    public static final String PREF_LANGUAGE = "language";

    public static void initLanguage(Context context) {
        String tag = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_LANGUAGE, "");
        Locale locale;
        // A missing or whitespace-only tag falls back to the device language.
        if (tag == null || tag.trim().length() == 0) {
            Configuration system = Resources.getSystem().getConfiguration();
            // getLocales() exists only from API 24 (N); older releases expose a single locale
            // field.
            locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale;
        } else locale = Locale.forLanguageTag(tag.trim());

        // Also sets the process default, so Locale-dependent formatting follows the chosen
        // language, not only resources.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
