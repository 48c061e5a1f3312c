/*
 * Thin readers for intents and bundles that fall back to a default value.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads an intent's extras and a fragment's arguments, giving the default where a value is absent.
 */
public class ExtraReader {

    public String getExtraString(Intent intent, String key, String defValue) {
        String value = intent.getStringExtra(key);
        // getStringExtra gives null when the key is absent, and that null is replaced by defValue.
        return value != null ? value : defValue;
    }

    public String getBundleString(Bundle bundle, String key, String defValue) {
        // defValue is returned only when the key is absent or maps to null.
        return bundle.getString(key, defValue);
    }

    public boolean getBundleBoolean(Bundle bundle, String key, boolean defValue) {
        return bundle.getBoolean(key, defValue);
    }
}
