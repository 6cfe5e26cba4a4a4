/*
 * Wraps system services and intents for common user actions: copying text, placing a call, sharing
 * an image or text, and reading whether GPS is on. Each method takes the context it needs. Where a
 * failure is caught, it ends in a toast instead of an exception.
 */
package com.solvomex.position.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Clipboard, dialling, sharing and the GPS switch.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        // Uses the fixed label "text". The label only describes the clip, and pasting gives the
        // text itself.
        copyText(context, "text", text);
    }

    public static void copyText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null. The copy is then skipped with no toast.
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        ToastUtils.show(context, "已复制");
    }

    /**
     * Calls the number straight away; the caller has the CALL_PHONE permission already.
     */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the system throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Both a missing handler for the call and a SecurityException end here, so the user
            // sees a toast instead of a crash.
            ToastUtils.show(context, "无法拨打电话");
        }
    }

    /**
     * Saves the image to the gallery (the caller holds the storage permission) and shares it as
     * image/jpeg through a chooser.
     */
    @SuppressWarnings("deprecation")
    public static void shareImage(Activity activity, String title, Bitmap bitmap) {
        // Stays null if insertImage throws, so a thrown failure and a null return both reach the
        // same toast below.
        String uri = null;
        try {
            // insertImage is deprecated on newer APIs, which is why the method carries the
            // suppression.
            uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            ToastUtils.show(activity, "图片保存失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        // Lets the receiving app read the content URI without holding its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The title serves both as the saved image's title and as the chooser's heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so a device with network location alone gives false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
