/*
 * Shows toasts through a new Toast each call, all gated by one static flag. show and showShort
 * behave the same.
 */
package com.solvomex.position.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Public and mutable. Setting it to false silences every method here, including the denial
     * toast that PermissionUtils shows.
     */
    public static boolean enabled = true;

    public static void show(Context context, CharSequence msg) {
        if (enabled) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showWithDuration(Context context, CharSequence msg, int duration) {
        if (enabled) {
            // duration is passed straight to Toast, so it is expected to be Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            Toast.makeText(context, msg, duration).show();
        }
    }

    public static void showShort(Context context, CharSequence msg) {
        if (enabled) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
