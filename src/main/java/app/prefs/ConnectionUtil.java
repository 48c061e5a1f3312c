/*
 * Builds a context whose resources resolve in the given language, leaving the original context's
 * configuration untouched.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ConnectionUtil {

    /**
     * A context whose configuration's locale is the given language, such as "en" or "ms".
     */
    public static Context wrapContext(Context context, String language) {
        // The configuration is copied, so setting the locale changes only the new context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
