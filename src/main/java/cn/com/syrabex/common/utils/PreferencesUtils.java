/*
 * Keeps typed values in one private preferences file named "preferences", always opened through
 * the application context, so any Context reaches the same file. put chooses the editor method
 * from the value's runtime type and writes with apply. get returns whatever was stored, cast to
 * the type of the caller's default.
 */
package cn.com.syrabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences, typed by the value or default given.
 */
public class PreferencesUtils {
    private static final String NAME = "preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and null included, is stored as String.valueOf text, so null
            // becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The stored value, or defaultValue when none is stored under key.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        Object value = prefs(context).getAll().get(key);
        // The cast is unchecked, so a stored type that differs from T, such as an Integer read
        // with a String default, fails only where the caller uses the result.
        return value == null ? defaultValue : (T) value;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
