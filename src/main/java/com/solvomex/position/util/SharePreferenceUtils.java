package com.solvomex.position.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvomex.position.MyApplication;

/**
 * One preferences file for small app flags. Values keep their type: get returns the stored value
 * boxed as the type of the default.
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "app_settings";
    private static SharedPreferences prefs;

    public static void initSharePreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            initSharePreference(MyApplication.appContext);
        }
        return prefs;
    }

    /**
     * The stored value as the type of def (Boolean, Long, Integer, Float or String); def when the key
     * is absent or holds a value of another kind.
     */
    public static Object get(String key, Object def) {
        Object value = prefs().getAll().get(key);
        if (value == null) {
            return def;
        }
        if (def == null) {
            return value;
        }
        if (def instanceof String) {
            return String.valueOf(value);
        }
        if (def instanceof Boolean) {
            return value instanceof Boolean ? value : def;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (def instanceof Long) {
                return number.longValue();
            }
            if (def instanceof Integer) {
                return number.intValue();
            }
            if (def instanceof Float) {
                return number.floatValue();
            }
        }
        return def;
    }

    /**
     * Stored by runtime type; other objects as their text, null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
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
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
