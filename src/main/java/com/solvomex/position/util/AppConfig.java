package com.solvomex.position.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

    private static Context context() {
        return MyApplication.appContext;
    }

    /**
     * The application label; "" when it cannot be read.
     */
    public static String getAppName() {
        Context context = context();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The app's PackageInfo; if the package manager does not know it, an empty one with versionName
     * "" and this app's ApplicationInfo.
     */
    public static PackageInfo getPackageInfo() {
        Context context = context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            info.versionName = "";
            info.applicationInfo = context.getApplicationInfo();
            return info;
        }
    }

    public static String getVersionName() {
        String versionName = getPackageInfo().versionName;
        return versionName == null ? "" : versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    /**
     * Dialog titles are bold.
     */
    public static void styleTitle(TextView titleView) {
        if (titleView != null) {
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * The application's manifest meta-data value for key as text, or null when absent.
     */
    public static String getMetaData(String key) {
        Context context = context();
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
