/*
 * Wraps one named, private SharedPreferences file for reading and writing string values.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPrefs
 */
public class SharedPrefsHelper {
    private SharedPreferences prefs;
    private String spName = "default";

    public SharedPrefsHelper(Context context, String spName) {
        // A null name keeps the file name "default".
        if (spName != null) this.spName = spName;
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(this.spName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        // A missing key returns defaultValue. A key holding a non-String value makes getString
        // throw ClassCastException.
        if (prefs.contains(key)) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates memory at once, so later reads here see the value, and writes it to disk
        // in the background without reporting failure.
        editor.apply();
    }
}
