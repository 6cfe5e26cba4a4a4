/*
 * Reports connection state and the names of the current Wi-Fi and mobile network. Every method
 * copes with a missing system service: isConnected answers false and the name getters answer "".
 * Callers therefore never get null.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active, and isConnected also rules out a
        // network that is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The connected Wi-Fi's SSID without quotes; "" when none or unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiName(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, so no activity context is
            // held by it.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The system reports UNKNOWN_SSID when the name is not available, for example without
            // location permission. That case is turned into "", like a missing name.
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // The system wraps a readable SSID in double quotes. replace drops every quote,
            // including any inside the name itself.
            return ssid.replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The carrier's name; "" when none.
     */
    public static String getMobileName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null name is mapped to "" below.
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
