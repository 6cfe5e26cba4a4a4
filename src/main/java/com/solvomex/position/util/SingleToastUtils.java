/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing another toast. MyApplication.appContext must be set before the first call.
 */
package com.solvomex.position.util;

import android.widget.Toast;

import com.solvomex.position.MyApplication;

public class SingleToastUtils {

    private static Toast toast;

    private static void makeToast(String text, int duration) {
        toast = Toast.makeText(MyApplication.appContext, text, duration);
        toast.setText(text);
    }

    /**
     * The first call creates the Toast. Later calls reuse it, resetting the text and short
     * duration before showing it again.
     */
    public static void show(String msg) {
        if (toast == null) {
            makeToast(msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
