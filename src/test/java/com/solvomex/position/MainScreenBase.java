/*
 * Shared helpers for the main-screen tests, on top of AppTest's server and login. openMain shows
 * the logged-in main screen and lets the map's loaded callback run. deviceAt sets the fix that
 * Robolectric's location manager reports, and dialogWith and tap find and press dialogs by their
 * visible text. payIn and payAsVip buy VIP through the stub server and PayTask's test result.
 * asUser and post act as other devices that call the API directly with their own HTTP client.
 */
package com.solvomex.position;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.PayActivity;
import com.solvomex.position.util.AppConfig;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the main-screen tests share: the logged-in main screen, dialogs, payment, other devices. */
abstract class MainScreenBase extends AppTest {

    static final String ME = "13800000001";
    static final String FRIEND = "13900000002";

    /** The main screen of a logged-in user who has granted the location permission. */
    MainActivity openMain() {
        MainActivity main = openMainScreen();
        idle(100); // the map's loaded callback
        return main;
    }

    /** The device's last known GPS fix, with the address parts the location SDK reports. */
    void deviceAt(double latitude, double longitude, String province, String city) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A fixed 25 m accuracy; the extras below carry the address parts.
        location.setAccuracy(25f);
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", city);
        // The full address is province, city and a fixed street, e.g. 上海市 and 上海市 give
        // 上海市上海市人民路1号.
        extras.putString("address", province + city + "人民路1号");
        location.setExtras(extras);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The newest showing dialog that shows the text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards, so a dialog shown over another is found
        // first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Clicks the button of the newest showing dialog that has it. */
    static void tap(String button) {
        Dialog dialog = dialogWith(button);
        if (dialog == null) fail("no dialog with \"" + button + "\"");
        // The dialog matched any text that contains the label, so a view for the label itself must
        // still be found.
        View view = find(dialog.getWindow().getDecorView(), button);
        assertNotNull("\"" + button + "\" is not a button of its own", view);
        view.performClick();
        // Runs the main-looper work that the click posted, so the next dialog or toast is in place
        // when the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** A finger drag on the view from its top by dy pixels (down, move, up). */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // A downward drag starts 10 px from the top; an upward one starts at 10 - dy so that it
        // ends at 10, e.g. dy = -100 goes from 110 to 10.
        float y = dy > 0 ? 10 : 10 - dy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The move goes halfway, and the up event comes 10 ms later at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Buys the first product in the PayActivity the app started: agreement ticked, Alipay answers
     * paid, the server marks the order paid, the app's polling stores the features.
     */
    void payIn(PayActivity pay) {
        waitUntil("products", () -> texts(pay.findViewById(R.id.recycler)).contains("会员"));
        ((CheckBox) pay.findViewById(R.id.checkbox)).setChecked(true);
        // PayTask reports paid for this purchase only; the finally block sets it back to
        // cancelled, so later payments are not paid by accident.
        PayTask.setTestResult(PayTask.STATUS_PAID);
        try {
            pay.findViewById(R.id.btnAlipay).performClick();
            // the order exists before the app hears from Alipay; the main looper is not run here
            long end = System.nanoTime() + 10_000_000_000L;
            while (server.lastOrderNo(ME) == null && System.nanoTime() < end) Thread.yield();
            // Once the server marks the order paid, the app's polling sees it and shows the
            // success dialog.
            server.markOrderPaid(server.lastOrderNo(ME));
            waitUntil("paid", () -> dialogWith("开通VIP成功") != null);
        } finally {
            PayTask.setTestResult(PayTask.STATUS_CANCELLED);
        }
        // Confirming the success dialog is what payAsVip expects to finish PayActivity.
        tap("确定");
    }

    /** A VIP user: the first product bought in PayActivity (opened here as the gates open it). */
    void payAsVip() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        payIn(pay);
        assertTrue(pay.isFinishing());
    }

    /** Another user's device: logs in and calls the server API (a JSON answer). */
    JsonObject asUser(String phone, String path, String json) {
        // Every call logs in anew with the shared PASSWORD, so the user must be registered with
        // it; data.token from the answer authorizes the second call.
        JsonObject login = post("", "user/login", "{\"userName\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        return post(login.getAsJsonObject("data").get("token").getAsString(), path, json);
    }

    /**
     * A separate client with no proxy, so these calls go straight to the server and share nothing
     * with the app's own client.
     */
    private static final OkHttpClient OTHER_DEVICE = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();

    static JsonObject post(String token, String path, String json) {
        // Paths are relative to the app's configured API base URL, so other devices reach the same
        // server as the app; the login call sends an empty token.
        Request request = new Request.Builder().url(AppConfig.getMetaData("API_BASE_URL") + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = OTHER_DEVICE.newCall(request).execute()) {
            // The body is parsed as a JSON object whatever the HTTP status.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // A network failure fails the test as an AssertionError, so callers need no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
