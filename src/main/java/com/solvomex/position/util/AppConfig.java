/*
 * Reads facts about the installed app from the package manager, always through
 * MyApplication.appContext. That field must be set before any method here is used. The version
 * getters go through getPackageInfo, which looks up the app's own package with flags 0, while
 * getMetaData asks for the application info with GET_META_DATA so that its metaData bundle is
 * filled. A NameNotFoundException is rethrown as an unchecked IllegalStateException, so callers
 * need no try block.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.solvomex.position.MyApplication;

/**
 * App name, version and manifest meta-data, read through the application context kept by
 * MyApplication (usable from Application.onCreate on, on any thread).
 */
public class AppConfig {

    public static String getAppName() {
        // loadLabel resolves the label from the application info, including a string resource
        // label.
        Context context = MyApplication.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getPackageInfo() {
        try {
            return MyApplication.appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e); // the app's own package is always known
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * The int versionCode field is deprecated on newer API levels, which is why the warning is
     * suppressed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getPackageName() {
        return MyApplication.appContext.getPackageName();
    }

    /**
     * Dialog titles are bold.
     */
    public static void styleTitle(TextView titleView) {
        // Passes the view's current typeface back in, so the font family is kept and only bold is
        // added.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
    }

    /**
     * The application's manifest meta-data value for key as text, or null when absent.
     */
    public static String getMetaData(String key) {
        try {
            Bundle metaData = MyApplication.appContext.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData.get(key);
            // Meta-data can be an int, boolean or float as well as a string. String.valueOf turns
            // all of them into text, so an integer 5 becomes "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
