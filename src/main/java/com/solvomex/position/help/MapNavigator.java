/*
 * Checks by package name whether particular map apps are installed, and starts driving navigation
 * to a LatLng in each through that app's own URI scheme. Each install check scans the full
 * installed-package list on every call. Each navigate method builds an Intent from a URI string
 * and starts it, catching any exception and printing its stack trace instead of passing it on.
 */
package com.solvomex.position.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.solvomex.position.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MapNavigator {

    public static boolean isGaodeInstalled(Context context) {
        return isAppInstalled(context, "com.autonavi.minimap");
    }

    /**
     * Copies every installed package name into a list and then tests membership, so the cost grows
     * with the number of installed packages; a null package list yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    public static boolean isBaiduInstalled(Context context) {
        return isAppInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isTencentInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.map");
    }

    public static void navigateToGaode(Context context, LatLng destination) {
        try {
            // Intent.getIntent parses the URI string; a parse failure or no activity to handle it
            // lands in the catch block, so the caller gets no signal that navigation did not
            // start.
            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=" + AppConfig.getAppName() + "&poiname=目的地&lat=" + destination.latitude + "&lon=" + destination.longitude + "&dev=0");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToBaidu(Context context, LatLng destination) {
        try {
            // The intent: URI names both the bdapp scheme and the target package, so the parsed
            // Intent is aimed at that package; coordinates are declared as gcj02.
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:" + destination.latitude + "," + destination.longitude + "|name:目的地" +
                    "&coord_type=gcj02" +
                    "&mode=driving&" +
                    "&src=appname" +
                    "#Intent;" +
                    "scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;" +
                    "end");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToTencent(Context context, LatLng destination, String destinationName) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + destinationName + "&tocoord="
                    + destination.latitude + "," + destination.longitude);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Unlike the other two navigate methods, this one also shows a short toast on failure,
            // which covers the case where nothing handles the qqmap scheme.
            e.printStackTrace();
            Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }
}
