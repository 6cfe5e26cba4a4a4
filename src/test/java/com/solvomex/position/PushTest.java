/*
 * Sends push messages to the logged-in app and checks the dialog each type raises, what its
 * buttons send to the server or open, and which activity owns the dialog. json builds a payload
 * from key and value pairs, and owner finds the activity behind a dialog's context. Some steps log
 * in as the friend to call the API on their behalf, then log back in as ME. The last test covers
 * routing: a dialog goes to the frontmost screen that is not finishing, and the same payload
 * pushed twice shows only once.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.LocationActivity;
import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.dto.RequestFriendDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The pushes, shown by the screen in front; and the routing and repeat rules. */
public class PushTest extends AppTest {

    private static final String ME = "13800001601";
    private static final String FRIEND = "13800001602";

    /**
     * Arguments alternate key and value; each value goes through Gson's toJsonTree, so numbers,
     * strings and booleans keep their JSON types. For example, json("id", 7, "requestStatus",
     * "ACCEPT") yields {"id":7,"requestStatus":"ACCEPT"}. An odd count throws on the last key's
     * missing value, and a key that is not a String throws ClassCastException.
     */
    private static String json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return json.toString();
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; a context on the way that is
     * neither an Activity nor a ContextWrapper ends in ClassCastException.
     */
    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    @Test
    public void friendRequestPushes() {
        loginAs(ME);
        MainActivity main = openMainScreen();
        loginAs(FRIEND); // the friend asks to follow me from their phone
        api().requestFriend(new RequestFriendDto().setOtherUserName(ME));
        loginAs(ME);
        // The push body is built from a request the server really holds, so accepting it in the
        // dialog has a stored request to act on.
        JPushBean request = api().friendRequests(new FriendListDto().setPageIndex(0)).getData().getContent().get(0);

        push("FRIEND_REQUEST", new Gson().toJson(request));
        assertTrue(dialogTexts(), dialogTexts().contains(FRIEND + " 正在请求关注你"));
        clickInDialog("同意");
        main.findViewById(R.id.menuFriend).performClick();
        // The wait searches the whole window's text, so the friend's number may appear anywhere in
        // the list.
        waitUntil("accepted: the friend list shows them", () -> texts(main.getWindow().getDecorView()).contains(FRIEND));

        String accepter = "13800001603";
        server.registerUser(accepter, PASSWORD);
        // The server link is made before the push, so the list reload the dialog triggers can find
        // the new friend.
        server.makeFriends(ME, accepter); // they accepted my request
        push("ACCEPT_FRIEND_REQUEST", json("id", 7, "userName", ME, "otherUserName", accepter, "requestStatus", "ACCEPT"));
        assertTrue(dialogTexts(), dialogTexts().contains("你的关注请求已被  " + accepter + " 同意"));
        clickInDialog("知道了");
        waitUntil("friend list reloaded", () -> texts(main.getWindow().getDecorView()).contains(accepter));

        // Same push type with requestStatus DENIED gives the refusal text instead; both texts put
        // two spaces before the number.
        push("ACCEPT_FRIEND_REQUEST", json("id", 8, "userName", ME, "otherUserName", "13800001604", "requestStatus", "DENIED"));
        assertTrue(dialogTexts(), dialogTexts().contains("你的关注请求已被  13800001604 拒绝"));
    }

    @Test
    public void locationAndSosPushes() {
        loginAs(ME);
        MainActivity main = openMainScreen();
        push("ASK_FOR_FRIEND_LOCATION", json("friendUserName", FRIEND, "requestCode", 5));
        assertTrue(dialogTexts(), dialogTexts().contains("(" + FRIEND + ") 请求获取您的位置，是否允许"));
        clickInDialog("允许");
        push("ASK_FOR_FRIEND_LOCATION", json("friendUserName", FRIEND, "requestCode", 6));
        clickInDialog("拒绝");
        // Replies reach the server asynchronously, so the count is awaited before they are read in
        // order.
        waitUntil("both replies", () -> server.locationReplies().size() == 2);
        assertEquals("{\"friendUserName\":\"" + FRIEND + "\",\"requestCode\":5,\"agreement\":true}"
                        + "{\"friendUserName\":\"" + FRIEND + "\",\"requestCode\":6,\"agreement\":false}",
                reply(0) + reply(1));

        push("REPLY_ASK_FOR_FRIEND_LOCATION", json("friendUserName", FRIEND, "friendRemark", "小王", "agreement", true));
        assertTrue(dialogTexts(), dialogTexts().contains("(" + FRIEND + ") 同意了您的查看位置请求"));
        clickInDialog("查看");
        Intent location = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        // Joining the two extras with a space checks both in one assertion: extra_bean carries the
        // friend's number and extra_name the remark.
        assertEquals(FRIEND + " 小王", location.getStringExtra("extra_bean") + " " + location.getStringExtra("extra_name"));
        push("REPLY_ASK_FOR_FRIEND_LOCATION", json("friendUserName", FRIEND, "friendRemark", "小王", "agreement", false));
        assertTrue(dialogTexts(), dialogTexts().contains("(" + FRIEND + ") 拒绝了您的查看位置请求"));

        server.registerUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND);
        // The friend must exist, be linked to ME and have a stored location, or the SOS screen has
        // no address to show.
        server.addLocation(FRIEND, 39.99, 116.31, "北京市海淀区中关村大街1号");
        push("SEND_SOS", json("userName", FRIEND));
        assertTrue(dialogTexts(), dialogTexts().contains(FRIEND + "正在向你求助，请及时联系提供帮助"));
        clickInDialog("查看位置");
        LocationActivity sos = next(main, LocationActivity.class);
        waitUntil("the friend's last location", () -> texts(sos.getWindow().getDecorView())
                .contains("当前位置：北京市海淀区中关村大街1号"));
        assertEquals(FRIEND, ((TextView) sos.findViewById(R.id.tvPhone)).getText().toString());
        push("SEND_I_SAFE", json("userName", FRIEND));
        assertTrue(dialogTexts(), dialogTexts().contains(FRIEND + "已安全"));

        // Sends the JPush notification-opened broadcast, limited by package and category to this
        // app's receivers; idling the main looper lets the receiver run before the started
        // activity is read.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "SOS求助")
                .putExtra("cn.jpush.android.ALERT", FRIEND + "正在向你求助")
                .setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    private String reply(int index) {
        // deepCopy leaves the server's record intact while userName is removed; remove returns the
        // element, which must equal ME, and the rest is compared as text.
        JsonObject reply = server.locationReplies().get(index).deepCopy();
        assertEquals(ME, reply.remove("userName").getAsString());
        return reply.toString();
    }

    @Test
    public void pushGoesToTheScreenInFrontAndRepeatsAreDropped() {
        loginAs(ME);
        MainActivity main = openMainScreen();
        // Built after main, so the about screen is in front when the push arrives.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        push("SEND_SOS", json("userName", FRIEND));
        assertSame(about, owner(latestDialog()));
        // Exactly one shown dialog belongs to about, so the message was not also shown on main.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> owner(d) == about).count());

        about.finish(); // a closing screen is passed over
        push("SEND_I_SAFE", json("userName", FRIEND));
        assertSame(main, owner(latestDialog()));

        String body = json("id", 99, "userName", "13800001699", "otherUserName", ME, "requestStatus", "PENDING");
        // The dialog count is taken before the two identical pushes; it grows by only one, so the
        // repeated payload is dropped.
        int shown = ShadowDialog.getShownDialogs().size();
        push("FRIEND_REQUEST", body);
        push("FRIEND_REQUEST", body);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
