/*
 * Launches WelcomeActivity the way the launcher does and checks where it goes next: the agreement
 * dialog, the SDK set-up and config download after agreeing, the delayed move to login, automatic
 * login with saved credentials, and toasts when there is no network or no server. Each launch
 * builds a fresh splash, while preferences and SDK state carry over between launches within a
 * test.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.WelcomeActivity;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher's splash screen. */
public class SplashTest extends AppTest {

    private WelcomeActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * Peeks rather than pops, so repeated calls keep seeing the same started screen; null means
     * nothing has started yet.
     */
    private String started(WelcomeActivity splash) {
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunAgreementThenConfigThenLoginAfterOneAndAHalfSeconds() {
        WelcomeActivity refused = launch();
        assertTrue(dialogTexts().contains("用户协议和隐私政策"));
        clickInDialog("不同意");
        assertTrue(refused.isFinishing());

        // Resets the coordinate type that the SDKInitializer stub only remembers, so the GCJ02
        // check below passes only if agreeing set it.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        WelcomeActivity splash = launch();
        assertTrue("asked again after a refusal", dialogTexts().contains("用户协议和隐私政策"));
        clickInDialog("同意");
        assertEquals("SDKs initialised", CoordType.GCJ02, SDKInitializer.getCoordType());
        // The flag reads true until the downloaded config is stored.
        waitUntil("config stored", () -> !(boolean) SharePreferenceUtils.get("need_sms_verification_code", true));
        // Idling 1400 ms and then 200 more brackets the 1.5 s delay: nothing has started at 1.4 s,
        // and login has by 1.6 s.
        idle(1400);
        assertNull(started(splash));
        idle(200);
        assertEquals(LoginActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        launch();
        assertEquals("no agreement dialog once agreed", "", dialogTexts());
    }

    @Test
    public void savedCredentialsLogInAutomatically() {
        loginAs("13800000001");
        // Marks the agreement as read, so this launch skips the dialog.
        SharePreferenceUtils.put("is_read_protocol", true);
        WelcomeActivity splash = launch();
        // Each poll idles 100 ms, advancing the clock until some screen is started.
        waitUntil("main opened", () -> { idle(100); return started(splash) != null; });
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A wrong saved password makes the automatic login fail, and the splash falls back to
        // LoginActivity.
        CacheUtils.setUserNamePassword("13800000001", "wrong99");
        WelcomeActivity again = launch();
        waitUntil("login opened", () -> { idle(100); return started(again) != null; });
        assertEquals(LoginActivity.class.getName(), started(again));
    }

    @Test
    public void configFailureToasts() {
        SharePreferenceUtils.put("is_read_protocol", true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the splash toasts at once; the old network info is kept so it can
        // be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("网络未打开，请打开网络重试", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        WelcomeActivity splash = launch();
        waitUntil("config failure toast", () -> "请求配置失败，请重新打开App".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds, longer than the 1.5 s delay, show that the failure stops navigation rather
        // than delaying it.
        idle(2000);
        assertNull("stays on the splash", started(splash));
        assertFalse(splash.isFinishing());
    }
}
