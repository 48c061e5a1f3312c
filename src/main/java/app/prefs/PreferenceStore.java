/*
 * Wraps a SharedPreferences: reads go straight to it, and writes go through a chainable Editor
 * that must end in commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own plain preference store over the SharedPreferences it is given.
 */
public class PreferenceStore {

    /**
     * Set once by the constructor. The Context argument is not kept.
     */
    public SharedPreferences sharedPreferences;

    public PreferenceStore(Context context, SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public Editor edit() {
        // Each call makes a new Editor, and changes made through one editor are not visible to
        // another until commit.
        return new Editor(sharedPreferences.edit());
    }

    public static class Editor {

        public SharedPreferences.Editor editor;

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        /**
         * Writes synchronously on the calling thread and returns false if the write failed.
         * Nothing is stored until this is called.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
