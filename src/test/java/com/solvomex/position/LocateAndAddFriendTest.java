/*
 * Drives the home tab's locate-by-number and add-friend entry points against the stub server. Both
 * first run local field checks that answer with toasts. Both are then held at a VIP gate that
 * starts PayActivity for unpaid users, which payIn completes. Past the gate, locate asks the
 * server whether the number is a friend and shows a dialog for each answer code (101, 102 sharing
 * or not, 0). add fills AddFriendActivity, and the request it sends then shows in the friend's
 * pending list.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.AddFriendActivity;
import com.solvomex.position.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

/** Locate a friend by number on the home tab; add a friend; the VIP gate before both. */
public class LocateAndAddFriendTest extends MainScreenBase {

    private static final String STRANGER = "13700000009"; // not registered

    /** Types the number on the home tab, taps 定位 and confirms the tip. */
    private static void locate(MainActivity main, String phone) {
        ((EditText) main.findViewById(R.id.etPhone)).setText(phone);
        main.findViewById(R.id.tvLocation).performClick();
        tap("确定");
    }

    private static void add(Activity add, String phone, String remark) {
        ((EditText) add.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) add.findViewById(R.id.etName)).setText(remark);
        // Only clicks; callers wait for or read the toast or dialog that follows.
        add.findViewById(R.id.add).performClick();
    }

    private static String started(Activity from) {
        // Takes the next started intent off from's queue, so each call sees a newer start; only
        // the class name is returned and no activity is created.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void locateByNumberAsksTheFriendForTheLocation() {
        loginAs(ME);
        server.registerUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND);
        // Paying first keeps the locate from being sent to the pay screen.
        payAsVip();
        MainActivity main = openMain();

        locate(main, FRIEND); // friends (102), sharing: offer to ask
        waitUntil("request dialog", () -> dialogWith("查看好友位置需征求对方同意才能查看") != null);
        tap("发送");
        // The send tap posts a location request, and the test polls until the stub has recorded
        // exactly one.
        waitUntil("request on the server", () -> server.locationRequests().size() == 1);
        JsonObject request = server.locationRequests().get(0);
        assertEquals(ME, request.get("userName").getAsString());
        assertEquals(FRIEND, request.get("otherUserName").getAsString());
        assertEquals(0, request.get("requestCode").getAsInt());
    }

    @Test
    public void numberChecksAndEachIsFriendAnswer() throws Exception {
        loginAs(ME);
        server.registerUser(FRIEND, PASSWORD);
        String hidden = "13900000003";
        server.registerUser(hidden, PASSWORD);
        server.makeFriends(ME, hidden);
        // The hidden user turns location sharing off from their own session, which gives the case
        // of a friend who is not sharing.
        asUser(hidden, "location/setShare", "{\"shareLocation\":false}");
        payAsVip();
        MainActivity main = openMain();

        // Three local checks, each answered by a toast before any server call: empty, malformed,
        // own number.
        locate(main, "");
        assertEquals("请输入手机号码", latestToast());
        locate(main, "12345");
        assertEquals("请输入正确的手机号码", latestToast());
        locate(main, ME);
        assertEquals("请勿定位本用户号码", latestToast());

        locate(main, STRANGER); // 101: not registered
        waitUntil("101 notice", () -> dialogWith("添加好友关注后才能定位哟，请先让好友下载并安装本APP软件") != null);
        tap("知道了");
        locate(main, hidden); // 102, not sharing
        waitUntil("not sharing", () -> dialogWith("对方已关闭位置数据，无法查看好友的位置") != null);
        tap("知道了");
        locate(main, FRIEND); // 0: registered, not a friend -> add first
        waitUntil("no friend", () -> dialogWith("当前不能直接定位，添加朋友后才能定位") != null);
        tap("去添加");
        AddFriendActivity add = next(main, AddFriendActivity.class);
        // The add page opens with the located number already filled in.
        assertEquals(FRIEND, ((TextView) add.findViewById(R.id.etPhone)).getText().toString());

        server.stop(); // the server restarts and forgets the session: any other answer is shown as is
        server = StubServer.start(StubServer.DEFAULT_PORT);
        locate(main, FRIEND);
        // The new server has no session for the app's token, so its login-expired message is shown
        // as a toast and no location request is stored.
        waitUntil("answer toast", () -> "登录失效".equals(latestToast()));
        assertTrue(server.locationRequests().isEmpty());
    }

    @Test
    public void vipGateSendsUnpaidUsersToPayAndLetsPaidOnesThrough() {
        loginAs(ME);
        server.registerUser(FRIEND, PASSWORD);
        MainActivity main = openMain();
        main.findViewById(R.id.menuMe).performClick();
        // A freshly logged-in user shows as an ordinary user on the "me" tab.
        assertEquals("普通用户", ((TextView) main.findViewById(R.id.tvUserState)).getText().toString());
        main.findViewById(R.id.menuMain1).performClick();

        main.findViewById(R.id.llAddFriend).performClick();
        tap("确定");
        // Without VIP, confirming add-friend starts the pay screen instead.
        assertEquals(PayActivity.class.getName(), started(main));
        // Locate is gated too: next picks up the PayActivity it starts, and paying there turns the
        // "me" tab to VIP.
        locate(main, FRIEND);
        PayActivity pay = next(main, PayActivity.class);
        payIn(pay);
        assertEquals("VIP用户", ((TextView) main.findViewById(R.id.tvUserState)).getText().toString());

        locate(main, FRIEND); // the is-friend query now runs
        waitUntil("query answered", () -> dialogWith("当前不能直接定位") != null);
        // After paying, the same add-friend confirmation now starts AddFriendActivity.
        main.findViewById(R.id.llAddFriend).performClick();
        tap("确定");
        assertEquals(AddFriendActivity.class.getName(), started(main));
    }

    @Test
    public void addFriendFromHomeSendsTheRequestAndCloses() {
        loginAs(ME);
        server.registerUser(FRIEND, PASSWORD);
        payAsVip();
        MainActivity main = openMain();
        main.findViewById(R.id.llAddFriend).performClick();
        tap("确定");
        AddFriendActivity add = next(main, AddFriendActivity.class);

        add(add, FRIEND, "老同学");
        waitUntil("sent", () -> "发送请求成功".equals(latestToast()));
        assertTrue(add.isFinishing());
        // Reads FRIEND's pending requests from FRIEND's own session to confirm the request reached
        // the server.
        String pending = asUser(FRIEND, "friend/requests", "{\"pageIndex\":0}").toString();
        assertTrue(pending, pending.contains("\"userName\":\"" + ME + "\""));
    }

    @Test
    public void addFriendChecksFieldsInOrderThenTheVipGateThenShowsThe101Notice() {
        loginAs(ME);
        // Built directly, without the main screen, to reach its own field checks and gate.
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add(add, "", "");
        assertEquals("请输入关注对象手机号码", latestToast());
        // A remark of only a space counts as empty.
        add(add, STRANGER, " ");
        assertEquals("请输入关注对象姓名备注", latestToast());
        // Ten digits fail the number format check.
        add(add, "1370000000", "老同学");
        assertEquals("请输入正确的手机号码", latestToast());
        // An eleven-character remark is over the limit of ten.
        add(add, STRANGER, "12345678901");
        assertEquals("关注对象备注最多只能输入10字", latestToast());
        add(add, ME, "老同学");
        assertEquals("不能添加自己为好友", latestToast());

        // The fields pass but the user has not paid, so PayActivity starts; payIn completes the
        // purchase there.
        add(add, STRANGER, "老同学"); // unpaid
        payIn(next(add, PayActivity.class));
        add(add, STRANGER, "老同学");
        waitUntil("101 notice", () -> dialogWith("添加好友后才能定位哟，请先让好友下载并安装本APP软件") != null);
        // Unlike a sent request, the 101 notice leaves the add page open.
        assertFalse(add.isFinishing());
    }
}
