/*
 * Drives MainActivity's share button and both SOS entry points through Robolectric. Each test logs
 * in as ME via openMain, sets permissions or a last known fix on the shadow application, clicks
 * views, and then checks dialog texts, toasts, the clipboard or started intents. answerPermission
 * must follow a click that made the screen ask for a permission. dialled consumes the recorded
 * intents, so each check sees only calls started since the previous one.
 */
package com.solvomex.position;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.SafeSosActivity;
import com.solvomex.position.dialog.ShareLocationDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing my location, and the SOS numbers. */
public class ShareAndSosTest extends AppTest {

    private static final String ME = "13800138000";

    /**
     * Login and hostLocationService come before setup(), which runs create, start and resume, so
     * the screen starts already logged in.
     */
    private MainActivity openMain() {
        loginAs(ME);
        hostLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user answers the system permission request the screen made last. */
    private void answerPermission(Activity activity, boolean grant) {
        // With no request recorded this is null and the next line throws, so call this only right
        // after a click that asked for a permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is also written to the shadow application, so the screen's later permission
        // checks agree with the answer. A denial changes nothing there.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer through the activity-result path that requestPermissions uses, so
        // the screen's onRequestPermissionsResult sees these codes. Idling then runs whatever it
        // posted in response.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
    }

    private static String dialled(Activity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        // requestPermissions is recorded as starting the system permission screen, so those
        // intents are skipped. getNextStartedActivity removes each intent it returns, and null
        // means no call was started.
        while (call != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(call.getAction())) {
            call = shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        }
        if (call == null) return null;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void shareShowsCachedAddressAndCopiesLink() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.397);
        fix.setAccuracy(10f);
        Bundle extras = new Bundle();
        extras.putString("address", "北京市东城区东长安街");
        fix.setExtras(extras);
        // Set as the GPS provider's last fix, which the LocationClient stub tries before the
        // network provider; its "address" extra is where that stub reads the address from.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = openMain();
        // Runs pending main-looper work, such as a fix delivery that the LocationClient stub
        // posts.
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.share).performClick();
        assertTrue(latestDialog() instanceof ShareLocationDialog);
        assertTrue(dialogTexts().contains("北京市东城区东长安街 GPS定位，误差范围10.0米"));
        clickInDialog("分享");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The coordinates are printed with six decimals: 39.908 becomes 39.908000 and 116.397
        // becomes 116.397000.
        assertEquals("分享位置：https://map.baidu.com/?latlng=39.908000,116.397000&title=%E5%88%86%E4%BA%AB%E4%BD%8D%E7%BD%AE"
                        + "&content=%E5%88%86%E4%BA%AB%E4%BD%8D%E7%BD%AE",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNeedsLocationPermissionThenAFix() {
        MainActivity main = openMain();
        main.findViewById(R.id.share).performClick();
        // With no location permission, the click shows a dialog asking for it instead of the share
        // dialog.
        assertTrue(dialogTexts().contains("请授予应用获取位置权限"));
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        main.findViewById(R.id.share).performClick();
        // Permission is now held, but no last known fix was ever set, so the LocationClient stub
        // finds none and delivers nothing; the click toasts instead.
        assertEquals("未获取到位置信息", ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog() instanceof ShareLocationDialog);
    }

    @Test
    public void sosNumbersDialledOnlyWithCallPermissionAnd110AsksFirst() {
        MainActivity main = openMain();
        main.findViewById(R.id.sos).performClick();
        SafeSosActivity sos = next(main, SafeSosActivity.class);

        // Denying the call permission dials nothing and leads to a dialog about setting the
        // permission by hand.
        sos.findViewById(R.id.tv120).performClick();
        clickInDialog("授权");
        answerPermission(sos, false);
        assertNull(dialled(sos));
        assertTrue(dialogTexts().contains("权限手动设置"));

        // After the denial the next number asks again; this time the grant lets it dial.
        sos.findViewById(R.id.tv119).performClick();
        clickInDialog("授权");
        answerPermission(sos, true);
        assertEquals("tel:119", dialled(sos));
        // The permission is already held, so 95518 is dialled with no dialog.
        sos.findViewById(R.id.tv95518).performClick();
        assertEquals("tel:95518", dialled(sos));

        // 110 alone needs a confirmation: nothing is dialled until 是 is chosen in the warning
        // dialog.
        sos.findViewById(R.id.tvCallPolice).performClick();
        assertNull(dialled(sos));
        assertTrue(dialogTexts().contains("虚假报警将承担法律责任"));
        clickInDialog("是");
        assertEquals("tel:110", dialled(sos));
    }

    @Test
    public void sosTabCalls110OnlyAfterConfirmAndPermission() {
        // Location permission is granted up front, but call permission is not, so here 110 needs
        // both the confirmation and the grant.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        MainActivity main = openMain();
        // The friend menu's SOS tab puts its own tvCallPolice on MainActivity, so calls are read
        // from main.
        main.findViewById(R.id.menuFriend).performClick();
        main.findViewById(R.id.tvSos).performClick();
        main.findViewById(R.id.tvCallPolice).performClick();
        clickInDialog("否");
        assertNull(dialled(main));

        main.findViewById(R.id.tvCallPolice).performClick();
        clickInDialog("是");
        // Confirming still dials nothing until call permission is granted through the 授权 dialog.
        assertNull(dialled(main));
        clickInDialog("授权");
        answerPermission(main, true);
        assertEquals("tel:110", dialled(main));
    }
}
