/*
 * Remembers one language code under SELECTED_LANGUAGE in the default SharedPreferences and builds
 * contexts whose configuration uses it. onAttach feeds the stored code, or the device language
 * when none is stored, into setLocale, which saves it and returns a new context.
 */
package locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the chosen language in the default SharedPreferences and gives contexts whose resources
 * are in it. Until a language is chosen, the device's language is used.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Applies the kept language to a base context, as attachBaseContext needs.
     */
    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Because onAttach saves whatever this returns, the first attach stores the device
        // language, and later changes to the device language are no longer followed.
        return preferences.getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Keeps the language and returns a context whose resources are in it.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();

        Locale locale = new Locale(language);
        // The configuration is copied, so the passed context keeps its locale and only the
        // returned context changes.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
