/*
 * Base class of the app's Robolectric tests. Before each test it resets the EventBus default,
 * starts a StubServer on DEFAULT_PORT and routes the JVM's HTTP and HTTPS proxies to it. After
 * each test it stops the server, joins the app's own worker threads and drains the main looper.
 * Network answers are posted from other threads, so the helpers interleave main-looper idling with
 * real sleeps. The other helpers cover logins, text search in the view tree, dialog clicks,
 * following started activities, binding the location service, fake push broadcasts and the phone
 * database path. loginAs and api need a running server, so they belong after startServer.
 */
package com.solvomex.position;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvomex.position.activity.request.LoginRequester;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.service.LocationService;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Base of the app's tests: a fresh server stand-in on the manifest's API_BASE_URL port for each
 * test, the JVM proxy pointed at it for the geocoder, and helpers that run the main looper the way
 * the device would while the network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Every account the tests register uses this password, and loginAs logs in with it.
     */
    protected static final String PASSWORD = "abc123";
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The static field is reached by reflection; setAccessible lets set write it despite its
        // access modifier.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null); // each test starts with an empty default bus, as a new process would
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Plain HTTP requests of the JVM, such as the geocoder's, now go through the stub server's
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.DEFAULT_PORT));
        // this host has no Internet: the crash-report SDK's HTTPS uploads end at the stand-in too
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(StubServer.DEFAULT_PORT));
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's request threads of this test answer in this test's main looper, not the next test's. */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // Scans a snapshot of all live threads. Any other thread whose stack mentions the app
        // package is joined for up to 2 s, so its callbacks are posted before the final idle.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && Arrays.toString(thread.getStackTrace()).contains("com.solvomex.position")) {
                thread.join(2000);
            }
        }
        // Runs whatever those threads posted while this test's looper is still current.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (network threads answer in between). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        // Ten-second deadline. It is checked only after a false condition and an idle, so a
        // condition that already holds costs just the final idle.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                ShadowLooper.idleMainLooper();
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                // The real sleep gives background threads time to finish and post their answers.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs the work posted by the same callbacks that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within
        // that window.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A registered account, logged in through the app's own login request. */
    protected void loginAs(String phone) {
        server.registerUser(phone, PASSWORD);
        // The token before login is kept so the wait needs both the right name and a new token. A
        // cached login of the same phone then cannot satisfy it early. getLoginData must not be
        // null here.
        String token = CacheUtils.getLoginData().getToken();
        LoginRequester.login(phone, PASSWORD);
        waitUntil("login of " + phone, () -> phone.equals(CacheUtils.getLoginData().getUserName())
                && !Objects.equals(token, CacheUtils.getLoginData().getToken()));
    }

    /** Every text shown under a view, in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Both GONE and INVISIBLE views are skipped, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Pre-order, depth-first walk: each non-empty text is followed by " | ", so "A | B | "
            // lists A before its children's texts.
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTexts() {
        Dialog dialog = latestDialog();
        // Returns "" when no dialog was shown or the latest one is dismissed, so callers can use
        // contains without a null check.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the first visible view of the latest dialog whose text is the given one. */
    protected static void clickInDialog(String text) {
        // latestDialog must be non-null here, or this line throws a NullPointerException before
        // the not-found message.
        View view = find(latestDialog().getWindow().getDecorView(), text);
        if (view == null) fail("no \"" + text + "\" in the dialog: " + dialogTexts());
        view.performClick();
        // Idling runs the work the click posted, such as dismissal or a new activity start.
        ShadowLooper.idleMainLooper();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly, and the first visible match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the given one started last, built and shown as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on a missing intent or a different target class, and the message includes the
        // intent it got.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // setup drives create, start, resume and visible, so the returned activity is ready for
        // clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Android binds MainFragment to the LocationService of the manifest; the host does it here. */
    protected LocationService hostLocationService() {
        // The service is created by Robolectric, and its onBind binder is registered so a
        // bindService call to that component receives it.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
        return service;
    }

    /** The main screen as Android opens it for the logged-in user, location permission granted. */
    protected MainActivity openMainScreen() {
        hostLocationService();
        // Permissions are granted before the build so that onCreate already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A custom message as the push service hands it to the app's receiver. */
    protected void push(String type, String body) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, type)
                .putExtra(JPushInterface.EXTRA_MESSAGE, body);
        // The package restriction and the package category address only this app's receiver; the
        // idle lets it run before returning.
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /** The app's own server API as the logged-in user (synchronous; for checking server state). */
    protected static CommonApiService api() {
        // Goes through the HttpUtils singleton, so calls carry the app's current login state.
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    protected static String latestToast() {
        // String.valueOf turns a missing toast into "null", so equals checks never hit a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** PhoneLocator opens /data/data/<package>/files/phone.db as on a device: give the host that path. */
    protected void hostDataDir() throws Exception {
        // Builds the absolute path /data/data/<package>/files on the host.
        Path files = Paths.get("/data/data", app.getPackageName(), "files");
        Files.createDirectories(files.getParent());
        // Removes a link left by an earlier test. A non-empty real directory at this path would
        // make deleteIfExists throw.
        Files.deleteIfExists(files);
        // The link points at Robolectric's files directory, so both paths reach the same phone.db.
        Files.createSymbolicLink(files, app.getFilesDir().toPath());
        File db = new File(app.getFilesDir(), "phone.db");
        // Waits until phone.db in the files directory has content, idling the looper between
        // checks.
        waitUntil("phone.db copied", () -> db.length() > 0);
    }
}
