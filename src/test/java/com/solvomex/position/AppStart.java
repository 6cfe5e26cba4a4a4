/*
 * Resolves the manifest's launcher activity from the package manager's launch intent and builds it
 * through its lifecycle. It then runs one second of main-looper time and prints the visible texts
 * of the screen. After that it prints the texts of every dialog that is still showing.
 */
package com.solvomex.position;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine (README "Start"): the server stand-in runs, Android's launcher
 * intent of the manifest opens its activity, the main looper runs, and what the screen shows is
 * printed. Not part of the test run (surefire excludes it); run with -Dtest=AppStart.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component's class name is loaded reflectively; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(1000);
        System.out.println("Screen " + launcher.getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
        // ShadowDialog keeps every dialog ever shown, so the isShowing check skips the ones
        // already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }
}
