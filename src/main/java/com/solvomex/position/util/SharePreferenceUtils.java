/*
 * Keeps one private preferences file in a static field, so initSharePreference must run before any
 * other call or they meet a null prefs. put stores each value by its runtime type, and get returns
 * whatever type was stored, leaving the cast to the caller. Writes go through apply, so they are
 * visible in memory at once and reach disk later.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for small app flags. Values keep their type.
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "app_settings";
    private static SharedPreferences prefs;

    public static void initSharePreference(Context context) {
        // Taking the application context keeps the static field from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value (kept with its type by put); def when the key is absent.
     */
    public static Object get(String key, Object def) {
        // getAll hands back the stored objects, so a Long that was put comes back as a Long.
        Object value = prefs.getAll().get(key);
        return value == null ? def : value;
    }

    /**
     * Stored by runtime type; other objects as their text, null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double, String and every other type land here as text, so 2.5 is stored as "2.5" and
            // get returns it as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
