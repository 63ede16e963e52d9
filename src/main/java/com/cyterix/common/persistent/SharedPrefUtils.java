package com.cyterix.common.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes on the app's default preferences file.
 */
public class SharedPrefUtils {

    private final SharedPreferences prefs;

    private SharedPrefUtils(Context context) {
        // Same name as the platform's default preferences file (<package>_preferences), so values
        // are shared with readers of the default preferences.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPrefUtils getInstance(Context context) {
        // A new wrapper each call, holding only the application context so no activity is kept;
        // the platform returns one preferences object per file name, so all wrappers see the same
        // values.
        return new SharedPrefUtils(context.getApplicationContext());
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply() updates memory at once and writes the file later; reads see the new value
        // immediately.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putIntValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLongValue(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLongValue(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
