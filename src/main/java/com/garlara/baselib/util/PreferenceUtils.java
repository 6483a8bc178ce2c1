/*
 * Reads and writes int and string values in one private SharedPreferences file named app_prefs,
 * opened through the given context on every call.
 */
package com.garlara.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's one preferences file.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static int getInt2(Context context, String key, int defValue) {
        // Reads the same key, in the same way, as getInt.
        return getInt(context, key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        // apply updates the in-memory value at once and writes the file in the background, so a
        // following get sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        // Removes every key in the file, not only the keys set here.
        prefs(context).edit().clear().apply();
    }
}
