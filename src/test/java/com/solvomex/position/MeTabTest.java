/*
 * Drives the main screen's "me" tab: the location-sharing switch, the user-state label, logout and
 * account deletion. Each check looks at both the screen text and the server's own record.
 * openMeTab logs in as PHONE, opens the tab and waits for the share label, which is filled only
 * after the server answers. serverSharing reads the stored flag through the app's HTTP client, so
 * an assertion cannot pass on the label alone. The last test stops the stub server and listens on
 * its port with a socket that never replies, so the activity can be destroyed while a request is
 * still pending; the finally block starts the server again for later tests.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.IsUserLocationSharedDto;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The "me" tab of the main screen. */
public class MeTabTest extends AppTest {

    private static final String PHONE = "13800001301";

    /**
     * The wait is needed because the status label is empty until the sharing answer arrives;
     * asserting before then would compare against an empty string.
     */
    private MainActivity openMeTab() {
        loginAs(PHONE);
        MainActivity main = openMainScreen();
        main.findViewById(R.id.menuMe).performClick();
        waitUntil("share state", () -> !text(main, R.id.tvLocationStatus).isEmpty());
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server for the stored flag rather than trusting the label; getData is unboxed to
     * boolean, so a null answer would throw here.
     */
    private boolean serverSharing() {
        return HttpUtils.getInstance().getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(PHONE)).getData();
    }

    /**
     * getNextStartedActivity hands back the pending intent only once, so each call sees what was
     * started since the last call; with none pending, getComponent is called on null and throws.
     */
    private static String startedScreen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sharingSwitchVipLabelAndLogout() {
        MainActivity main = openMeTab();
        assertEquals("普通用户", text(main, R.id.tvUserState));
        assertEquals("（开放我的位置）", text(main, R.id.tvLocationStatus));

        main.findViewById(R.id.ivTrackSwitch).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("是否关闭位置数据？"));
        clickInDialog("是");
        waitUntil("sharing off", () -> text(main, R.id.tvLocationStatus).equals("（关闭我的位置）"));
        // Checked after the label wait, so both the screen and the server must agree that sharing
        // is off.
        assertFalse(serverSharing());

        main.findViewById(R.id.ivTrackSwitch).performClick(); // turning it on asks nothing
        waitUntil("sharing on", () -> text(main, R.id.tvLocationStatus).equals("（开放我的位置）"));
        assertTrue(serverSharing());

        main.findViewById(R.id.tvLogout).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("是否退出登录？"));
        clickInDialog("是");
        assertEquals(LoginActivity.class.getName(), startedScreen(main));
        assertTrue(main.isFinishing());
        // Logout also clears the cached credentials, which leaves an empty user name.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void deleteAccountNeedsOwnNumber() {
        MainActivity main = openMeTab();
        main.findViewById(R.id.tvDeleteAccount).performClick();
        clickInDialog("注销");
        // The dialog's input has no id the test can use, so it is found by walking the dialog
        // window's view tree; the same view is reused for both attempts because a wrong number
        // leaves that dialog open.
        EditText input = editText(latestDialog().getWindow().getDecorView());

        input.setText("13800001399");
        clickInDialog("确定");
        waitUntil("refusal", () -> "手机号码不正确".equals(latestToast()));
        assertTrue(latestDialog().isShowing());
        // registerUser returns false while the number is taken, so false here shows the wrong
        // number deleted nothing; the true at the end shows the right number did.
        assertFalse(server.registerUser(PHONE, PASSWORD)); // the account is still there

        input.setText(PHONE);
        clickInDialog("确定");
        waitUntil("deletion", () -> "注销成功，该账号已永久删除！".equals(latestToast()));
        assertFalse(latestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), startedScreen(main));
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertTrue(server.registerUser(PHONE, PASSWORD)); // gone from the server
    }

    /** The user turns sharing off and leaves before the server answers: the late answer goes nowhere. */
    @Test
    public void sharingAnswerAfterTheScreenClosed() throws Exception {
        loginAs(PHONE);
        hostLocationService();
        // The controller is kept, unlike in openMeTab, so the test can take the activity through
        // pause, stop and destroy at a moment it chooses.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.menuMe).performClick();
        waitUntil("share state", () -> !text(main, R.id.tvLocationStatus).isEmpty());
        List<Throwable> crashes = new ArrayList<>();
        // The previous handler is saved so finally can restore it; until then, any throwable
        // reaching a thread's default handler is collected instead of ending the run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The stub server is stopped to free its port, and a plain socket bound to loopback with a
        // backlog of 50 takes its place: it accepts the connection but never writes an answer.
        server.stop();
        try (ServerSocket silent = new ServerSocket(StubServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            main.findViewById(R.id.ivTrackSwitch).performClick();
            clickInDialog("是");
            Socket request = silent.accept(); // the request waits for its answer
            // The screen is destroyed first, and only then is the connection closed, so the failed
            // answer reaches a screen that no longer exists.
            controller.pause().stop().destroy();
            request.close();
            stopServer(); // waits for the request thread
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // A fresh stub server starts on the same port whether the block passed or threw, so
            // the base class and later tests still find one.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        // Comparing the list's text with "[]" prints every caught throwable in the failure message
        // instead of only a count.
        assertEquals("[]", crashes.toString());
    }

    /**
     * Depth-first search over the view tree that returns the first EditText in child order, or
     * null if the tree contains none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
