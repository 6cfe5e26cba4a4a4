/*
 * Checks runtime permission state for a single permission or for a set of request results.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    public static boolean isPermissionGranted(Context context, String permission) {
        // The application context is used for the check, so any Context passed in gives the same
        // answer.
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty results array counts as not granted. A single non-granted entry among any
        // number of granted ones also returns false.
        if (grantResults.length < 1) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
