/*
 * Keeps the last known address and coordinates in a preferences store named "cache". Latitude and
 * longitude are written as text and parsed back to doubles on read. Until a coordinate has been
 * saved, its getter returns a fixed fallback value.
 */
package com.solvomex.position.cache;

import android.content.Context;

import com.solvomex.position.util.SharedPrefsHelper;

public class LocationCache {

    SharedPrefsHelper prefs;

    public LocationCache(Context context) {
        prefs = new SharedPrefsHelper(context, "cache");
    }

    public String getAddress() {
        return prefs.getString("address", "");
    }

    public double getLatitude() {
        String latitude = prefs.getString("latitude", null);
        if (latitude == null || latitude.isEmpty()) {
            return 39.915119;
        }

        // A stored value that is not a valid number makes parseDouble throw NumberFormatException.
        return Double.parseDouble(latitude);
    }

    public double getLongitude() {
        String longitude = prefs.getString("longitude", null);
        if (longitude == null || longitude.isEmpty()) {
            return 116.403963;
        }

        return Double.parseDouble(longitude);
    }

    public void setAddress(String address) {
        prefs.putString("address", address);
    }

    public void setLatitude(double latitude) {
        // Concatenating with an empty string stores the Double.toString form, which the matching
        // getter parses back unchanged.
        prefs.putString("latitude", "" + latitude);
    }

    public void setLongitude(double longitude) {
        prefs.putString("longitude", "" + longitude);
    }
}
