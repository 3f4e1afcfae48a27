/*
 * Keeps the chosen language code in default shared preferences and applies it by replacing the
 * locale in a context's resource configuration and the JVM default. init loads the saved code and
 * applies it only when it is non-empty. setNewLanguage only records a different code, while
 * updateContextLanguage forces the stored code onto a context, restoring the startup locale when
 * the code is empty.
 */
package com.allevel.stopcigarette;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Langage
{
    /* Language */
    private static final String TAG = "Allevel.Langage";
    protected static final String mLangPrefName = "LANG_PREF";
    /**
     * Captured when the class loads, before any setDefault here, so an empty code can return to
     * it.
     */
    protected static Locale mOriginalLocale = Locale.getDefault();
    protected static String mCurrentLanguage = "";

    public static String getCurrentLanguageName() { return mCurrentLanguage; }

    public static void init(Context context) {
        mCurrentLanguage = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext()).getString(mLangPrefName, "");
        updateLanguage(context, mCurrentLanguage, false);
    }

    private static void updateLanguage(Context context,String languageCode, boolean forceUpdate) {
        boolean default_language = languageCode.equals("");
        // Any exception, such as a code with nothing after the dash, leaves the locale unchanged.
        try {
            if (!default_language || forceUpdate) {
                Locale newLocale = null;
                if (languageCode.equals(""))
                    newLocale = mOriginalLocale;
                else if (languageCode.contains("-r") || languageCode.contains("-")) {
                    // Accepts "pt-rBR" and "pt-BR" alike: the pattern splits on a dash with an
                    // optional r, giving language "pt" and region "BR".
                    String[] language_region = languageCode.split("\\-(r)?");
                    newLocale = new Locale(language_region[0], language_region[1]);
                } else {
                    newLocale = new Locale(languageCode);
                }
                if (newLocale != null) {
                    Resources resources = context.getResources();
                    Configuration conf = resources.getConfiguration();
                    conf.locale = newLocale;
                    resources.updateConfiguration(conf, resources.getDisplayMetrics());
                    Locale.setDefault(newLocale);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void setNewLanguage(Context context,String newLanguage) {
        // Compares ignoring case, so a change of letter case alone is not saved; nothing is
        // applied until updateContextLanguage runs.
        if (newLanguage.compareToIgnoreCase(mCurrentLanguage) != 0)
            SaveLanguageString(newLanguage);
    }

    private static void SaveLanguageString(String newLanguage)
    {
        mCurrentLanguage = newLanguage;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mLangPrefName, newLanguage);
        editor.apply();
    }

    public static void updateContextLanguage(Context context) {
        updateLanguage(context, mCurrentLanguage, true);
    }

}
