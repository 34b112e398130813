/*
 * Reads and writes values in one private preferences file named "share_file", so every key used
 * across the app lives in that file.
 */
package app.music.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs {

    public static void putValue(Context context, String key, Object value) {
        final String spName = "share_file";
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        // Only String, Boolean, Integer and Float values are stored; any other type, such as a
        // Long or null, is silently ignored.
        if (value instanceof String) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value.
            editor.putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value).apply();
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value).apply();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        final String spName = "share_file";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        final String spName = "share_file";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        final String spName = "share_file";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void removeValue(Context context, String key) {
        final String spName = "share_file";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Once the key is removed, the next get returns the caller's default.
        sp.edit().remove(key).apply();
    }
}
