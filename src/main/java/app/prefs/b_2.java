package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own plain preference store over the SharedPreferences it is given.
 */
public class b_2 {

    public SharedPreferences sharedPreferences;

    public b_2(Context context, SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public a_2 edit() {
        return new a_2(sharedPreferences.edit());
    }

    public static class a_2 {

        public SharedPreferences.Editor editor;

        public a_2(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public a_2 putString_2(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public a_2 putBoolean_2(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
