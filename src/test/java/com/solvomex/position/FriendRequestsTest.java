/*
 * Checks how follow requests waiting for ME are shown after login. Other users' devices send
 * requests through asUser, the app is then opened as ME, and asking reads the requester from the
 * showing request dialog. The first test checks that one dialog shows at a time and that agreeing
 * and refusing change both sides' friend lists on the server. The second test fills more than one
 * page of requests. It holds the app's network threads so that a repeated request lands between
 * two page fetches, then checks the order, the paging and that answered names are skipped.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.common.dto.FriendListDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Follow requests waiting for me are shown on main start, one dialog at a time. */
public class FriendRequestsTest extends MainScreenBase {

    /**
     * Every request dialog shows this fixed text after the requester's number; asking and
     * dialogWith both find the dialog by it.
     */
    private static final String ASKS = "正在请求关注你";

    private void requestsMe(String phone) {
        server.registerUser(phone, PASSWORD);
        // Sent from the requester's own session with ME as the target and an empty remark, so it
        // lands in ME's pending list on the server.
        asUser(phone, "friend/request", "{\"otherUserName\":\"" + ME + "\",\"friendRemark\":\"\"}");
    }

    /** The requester named by the showing request dialog, or null when none shows. */
    private static String asking() {
        Dialog dialog = dialogWith(ASKS);
        if (dialog == null) return null;
        // The dialog text holds the requester's number, a space and ASKS; the group captures the
        // digit run, e.g. "13900000011 " followed by ASKS gives "13900000011".
        Matcher m = Pattern.compile("(\\d+) " + ASKS).matcher(texts(dialog.getWindow().getDecorView()));
        // A showing request dialog without that pattern fails here instead of returning null, so
        // null always means no request dialog is showing.
        assertTrue(m.find());
        return m.group(1);
    }

    private static boolean friendsOf(String json, String phone) {
        // A plain substring match on the serialized answer, so it matches a userName field equal
        // to phone anywhere in the list.
        return json.contains("\"userName\":\"" + phone + "\"");
    }

    @Test
    public void pendingRequestsAskOneAtATimeAndTheAnswersReachTheServer() {
        server.registerUser(ME, PASSWORD);
        requestsMe("13900000011");
        requestsMe("13900000012");
        loginAs(ME);
        MainActivity main = openMain();

        // Requests load asynchronously after openMain, so the test polls for the first dialog.
        waitUntil("first request", () -> asking() != null);
        assertEquals("13900000011", asking());
        // Counts every showing request dialog, because dialogWith returns only the newest one.
        assertEquals("one at a time", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(ASKS)).count());
        assertEquals("添加请求", ((TextView) dialogWith(ASKS).findViewById(R.id.tvTitle)).getText().toString());
        tap("同意");
        // Answering one request brings up the next at once, with no wait.
        assertEquals("13900000012", asking());
        tap("不同意");
        assertNull(asking());

        main.findViewById(R.id.menuFriend).performClick();
        waitUntil("friend list reloaded", () -> texts(main.findViewById(R.id.recycler)).contains("13900000011"));
        // Checked from each requester's own session: the accepted one lists ME, the refused one
        // does not, and nothing is left pending for ME.
        assertTrue(friendsOf(asUser("13900000011", "friend/list", "{\"pageIndex\":0}").toString(), ME));
        assertFalse(friendsOf(asUser("13900000012", "friend/list", "{\"pageIndex\":0}").toString(), ME));
        assertTrue(api().friendRequests(new FriendListDto().setPageIndex(0)).getData().getContent().isEmpty());
    }

    @Test
    public void fullPagesFetchTheNextPageAndAnsweredNamesAreSkipped() throws Exception {
        server.registerUser(ME, PASSWORD);
        String first = "13900000001";
        requestsMe(first);
        ExecutorService devices = Executors.newFixedThreadPool(8);
        // Numbers 13900000002 to 13900000202 give 201 more requests, 202 with the first, so page 0
        // holds 200 and page 1 holds the rest.
        for (int i = 2; i <= 202; i++) {
            String phone = String.format("139%08d", i);
            // Eight threads send the requests concurrently, so their order is not fixed; this is
            // why lastRequester is read from the server and not computed.
            devices.execute(() -> requestsMe(phone));
        }
        devices.shutdown();
        // All requests must be stored before login, or pages could change while the app reads
        // them.
        assertTrue(devices.awaitTermination(60, TimeUnit.SECONDS));
        loginAs(ME);
        String lastRequester = api().friendRequests(new FriendListDto().setPageIndex(1)).getData().getContent().get(1).getUserName();

        // The first requester asks again after page 0 (200 requests) was fetched and before page 1:
        // the network threads are held so that this order is certain.
        Semaphore held = new Semaphore(0);
        // Three tasks park the app's network threads until held is released, so the app's page
        // requests queue behind them.
        for (int i = 0; i < 3; i++) AppExecutors.runNetworkIO(held::acquireUninterruptibly);
        AtomicBoolean askedAgain = new AtomicBoolean();
        try {
            openMain(); // queues page 0
            // Queued after page 0, so while only one thread is free it runs after page 0 and
            // before the app asks for page 1.
            AppExecutors.runNetworkIO(() -> {
                asUser(first, "friend/request", "{\"otherUserName\":\"" + ME + "\",\"friendRemark\":\"\"}");
                askedAgain.set(true);
            });
            held.release(1); // one thread: page 0, then the request again; page 1 is asked for once page 0 is in
            // A ten-second cap, so a stuck thread makes the later assertions fail instead of
            // hanging the test.
            long end = System.nanoTime() + 10_000_000_000L;
            while (!askedAgain.get() && System.nanoTime() < end) Thread.sleep(5);
        } finally {
            // Frees every parked thread even if the wait above failed.
            held.release(3);
        }

        List<String> shown = new ArrayList<>();
        waitUntil("first request", () -> asking() != null);
        // Refuses each dialog in turn and records its requester until none shows.
        for (String name; (name = asking()) != null; ) {
            shown.add(name);
            find(dialogWith(ASKS).getWindow().getDecorView(), "不同意").performClick(); // shows the next at once
        }
        // 201 dialogs for 202 requesters, because one request was shifted out of page 0 after that
        // page had been fetched.
        assertEquals(201, shown.size());
        assertEquals(first, shown.get(0));
        assertEquals("from page 1", lastRequester, shown.get(200));
        assertEquals("answered names are skipped", 1, Collections.frequency(shown, first));
        // left: the one pushed out of page 0 by the shift, and the skipped second request
        waitUntil("answers sent", () -> api().friendRequests(new FriendListDto().setPageIndex(0)).getData().getContent().size() == 2);
        // Waits until the loading dialog from the list reloads has closed, so no reload is still
        // running when the test ends.
        waitUntil("list reloads done", () -> dialogWith("请稍候") == null);
    }
}
