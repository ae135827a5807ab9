/*
 * Stores every setting as a String in one private SharedPreferences file, and the typed getters
 * parse that text back. A null context makes the getters return the default and the putters do
 * nothing. Writes use apply(), so they reach disk in the background.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. Every value is kept as text, so a key written as a number or a flag can
 * be read back by any getter (UserInfoModle writes the login flag with putInt and screens read it
 * with getInt; the developer screen writes flags with putBoolean).
 */
public class PrefUtils {

    public static final String PREF_NAME = "app_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        // Reading through getAll() instead of getString avoids a ClassCastException when an entry
        // is not stored as a String.
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        String value = getString(context, key, null);
        if (value == null) {
            return defValue;
        }
        try {
            // Trimming lets " 3" read as 3, while text such as "abc" gives defValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        putString(context, key, String.valueOf(value));
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        String value = getString(context, key, null);
        if (value == null || value.length() == 0) {
            return defValue;
        }
        // Only "true" in any case or "1" counts as true; "0", "false" or "yes" all give false, and
        // the default applies only when there is no value or the value is empty.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putString(context, key, String.valueOf(value));
    }
}
