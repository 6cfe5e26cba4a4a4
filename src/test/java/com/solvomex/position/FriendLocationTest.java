/*
 * Checks a friend's location screen and history screen, both reached through an agreed
 * view-request push. openMain logs ME in and binds the location service before MainActivity is
 * built. friendAt registers FRIEND, makes the two friends and can store a location. openFromReply
 * pushes the reply, clicks its dialog and builds the LocationActivity it started. drawn turns the
 * map's overlays into one string, so markers and tracks can be compared exactly. The tests also
 * cover the no-fix, offline and demo cases, which screen tells the result of a friend delete, and
 * which sharing-off pushes close the friend screens.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.HistoryActivity;
import com.solvomex.position.activity.LocationActivity;
import com.solvomex.position.dialog.MapChooserDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** A friend's last location and history, with the delete and sharing-off rules. */
public class FriendLocationTest extends AppTest {

    private static final String ME = "13800138000";
    private static final String FRIEND = "13900139000";

    /**
     * The service binding happens before the build so MainFragment can bind. Unlike
     * openMainScreen, no location permission is granted.
     */
    private MainActivity openMain() {
        loginAs(ME);
        hostLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void friendAt(double lat, double lng, String address) {
        server.registerUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND);
        // A null address stores no location, so FRIEND then has no fix and lat and lng are
        // ignored.
        if (address != null) server.addLocation(FRIEND, lat, lng, address);
    }

    /** The friend agreed to a view request: the reply push, then "查看" opens the friend's location. */
    private LocationActivity openFromReply(Activity front) {
        push("REPLY_ASK_FOR_FRIEND_LOCATION",
                "{\"friendUserName\":\"" + FRIEND + "\",\"friendRemark\":\"小王\",\"agreement\":true}");
        // Clicks the reply dialog's button; next then fails unless the front screen started a
        // LocationActivity.
        clickInDialog("查看");
        return next(front, LocationActivity.class);
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the map shows: "lat,lng" of each marker and "line[lat,lng ...]" for each track. */
    private static String drawn(BaiduMap map) {
        List<String> out = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                out.add(point(((Marker) overlay).getPosition()));
            } else if (overlay instanceof Polyline) {
                StringBuilder line = new StringBuilder("line[");
                // Each point is followed by a space, which trim removes before the closing
                // bracket.
                for (LatLng p : ((Polyline) overlay).getPoints()) line.append(point(p)).append(' ');
                out.add(line.toString().trim() + "]");
            }
        }
        return String.join(" ", out);
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    /**
     * The JSON is built by concatenation, so the values must not contain quotes.
     */
    private String sharing(String userName, boolean on, String appPackage) {
        return "{\"appPackage\":\"" + appPackage + "\",\"userName\":\"" + userName
                + "\",\"shareLocation\":" + on + "}";
    }

    @Test
    public void friendsLastLocationShownNavigatedAndDeleted() {
        MainActivity main = openMain();
        friendAt(39.99, 116.31, "北京市海淀区中关村大街1号");
        LocationActivity location = openFromReply(main);

        BaiduMap map = map(location);
        // A single overlay means only the friend's marker is drawn.
        waitUntil("the friend's marker", () -> map.getOverlays().size() == 1);
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals(39.99, marker.getPosition().latitude, 1e-9);
        assertEquals(116.31, marker.getPosition().longitude, 1e-9);
        assertEquals("当前位置：北京市海淀区中关村大街1号", text(location, R.id.tvLocation));
        assertEquals("小王", text(location, R.id.tvName));
        assertEquals(FRIEND, text(location, R.id.tvPhone));

        // Installing a package with that name makes the chooser offer that map. The started
        // intent's data then carries the friend's coordinates.
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        location.findViewById(R.id.navi).performClick();
        assertTrue(latestDialog() instanceof MapChooserDialog);
        clickInDialog("百度地图");
        assertTrue(shadowOf(location).getNextStartedActivity().getDataString().contains("latlng:39.99,116.31"));

        location.findViewById(R.id.ivDelete).performClick();
        clickInDialog("删除");
        // The screen finishes only after the server answers the delete.
        waitUntil("the screen closes after the delete", location::isFinishing);
    }

    @Test
    public void friendWithoutFixGetsToastNoMarkerNoChooser() {
        MainActivity main = openMain();
        // With no stored location, the screen toasts, draws nothing and leaves the address empty.
        friendAt(0, 0, null);
        LocationActivity location = openFromReply(main);
        waitUntil("the no-fix toast", () -> "该好友暂未使用定位".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", drawn(map(location)));
        assertEquals("", text(location, R.id.tvLocation));
        location.findViewById(R.id.navi).performClick();
        assertFalse(latestDialog() instanceof MapChooserDialog);
        // Clicking navigate shows no chooser but a second toast, so the count is 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineLocationAsksForTheNetworkAndLeavesNoProgress() {
        MainActivity main = openMain();
        friendAt(39.99, 116.31, "北京");
        // The network is cleared before the push, so the location request never goes out.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openFromReply(main);
        assertEquals("请连接网络", latestToast());
        // A ProgressDialog was created but is not showing when the toast tells the user to
        // connect.
        assertTrue(latestDialog() instanceof ProgressDialog);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void historyWeekIsThreeChainedDaysAsOneTrackThenSingleDays() {
        MainActivity main = openMain();
        friendAt(39.99, 116.31, "起点");
        // The friend now has two points. The week view draws them as one polyline plus a start
        // marker and an end marker.
        server.addLocation(FRIEND, 39.98, 116.35, "终点");
        LocationActivity location = openFromReply(main);
        location.findViewById(R.id.tvHistory).performClick();
        HistoryActivity history = next(location, HistoryActivity.class);
        BaiduMap map = map(history);
        String track = "line[39.99,116.31 39.98,116.35] 39.99,116.31 39.98,116.35";
        waitUntil("the week's track", () -> track.equals(drawn(map)));

        // The tvDay3 tab brings an empty-day toast and clears the map, and tvDay2 brings back the
        // same two-point track.
        history.findViewById(R.id.tvDay3).performClick();
        waitUntil("yesterday is empty", () -> "没有找到昨天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", drawn(map));
        history.findViewById(R.id.tvDay2).performClick();
        waitUntil("today's track", () -> track.equals(drawn(map)));
    }

    @Test
    public void demoTypeShowsFixedPointAndDemoRoutesWithoutDelete() {
        MainActivity main = openMain();
        // The simulation entry opens a LocationActivity with a fixed point. One idle is enough
        // because no server answer is awaited.
        main.findViewById(R.id.llSimulation).performClick();
        LocationActivity demo = next(main, LocationActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("39.944259,116.307975", drawn(map(demo)));
        assertEquals("当前位置：北京市海淀区紫竹院路29号北京香格里拉饭店", text(demo, R.id.tvLocation));
        assertEquals(View.GONE, demo.findViewById(R.id.ivDelete).getVisibility());

        demo.findViewById(R.id.tvHistory).performClick();
        HistoryActivity history = next(demo, HistoryActivity.class);
        BaiduMap map = map(history);
        // Only the ends of the demo week route are checked, because its middle points are long.
        assertTrue(drawn(map).startsWith("line[39.943206,116.307332 "));
        assertTrue(drawn(map).endsWith(" 39.91367,116.333615] 39.943206,116.307332 39.91367,116.333615"));
        assertEquals(View.GONE, history.findViewById(R.id.ivDelete).getVisibility());
        // The demo tvDay3 tab draws its route at once, with no wait.
        history.findViewById(R.id.tvDay3).performClick();
        assertEquals("line[39.96699,116.321236 39.967533,116.334154 39.957451,116.335248 39.957879,116.370997 "
                + "39.946019,116.372198] 39.96699,116.321236 39.946019,116.372198", drawn(map));
    }

    /**
     * Delete from history over location over main (priorities 2, 1, 0): a failure is told once, by
     * the screen in front, and every screen stays; a success closes both friend screens and main
     * confirms it.
     */
    @Test
    public void deleteReplyFromHistoryOverLocationOverMain() throws Exception {
        MainActivity main = openMain();
        friendAt(39.99, 116.31, "北京");
        LocationActivity location = openFromReply(main);
        location.findViewById(R.id.tvHistory).performClick();
        HistoryActivity history = next(location, HistoryActivity.class);

        waitUntil("the week loaded", () -> "39.99,116.31 39.99,116.31".equals(drawn(map(history))));
        // With the server stopped the delete fails: exactly one toast within 100 ms, and neither
        // friend screen finishes.
        server.stop(); // the delete fails: only the screen in front tells the user, every screen stays
        history.findViewById(R.id.ivDelete).performClick();
        clickInDialog("删除");
        waitUntil("the failure toast", () -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        idle(100);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(history.isFinishing() || location.isFinishing());

        // A new server on the same port starts with no accounts. The test therefore logs in again
        // and recreates the friendship without a location.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        loginAs(ME);
        friendAt(0, 0, null);
        // Clears the toast count so that the success case can again expect exactly one toast.
        ShadowToast.reset();
        history.findViewById(R.id.ivDelete).performClick();
        clickInDialog("删除");
        waitUntil("main's success toast", () -> "删除好友成功！".equals(ShadowToast.getTextOfLatestToast()));
        // On success both friend screens finish, and only main's toast is shown.
        assertTrue(history.isFinishing() && location.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void sharingOffPushClosesHistoryAndLocation() {
        MainActivity main = openMain();
        friendAt(39.99, 116.31, "北京");
        LocationActivity location = openFromReply(main);
        location.findViewById(R.id.tvHistory).performClick();
        HistoryActivity history = next(location, HistoryActivity.class);
        waitUntil("the week loaded", () -> !drawn(map(history)).isEmpty());
        String pkg = app.getPackageName();
        // Baseline count of dialogs. The next three pushes are ignored because sharing is on, the
        // user is someone else, or the package is another app.
        int dialogs = ShadowDialog.getShownDialogs().size();
        push("SET_SHARING_LOCATION", sharing(FRIEND, true, pkg));
        push("SET_SHARING_LOCATION", sharing("13700137000", false, pkg));
        push("SET_SHARING_LOCATION", sharing(FRIEND, false, "com.other.app"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        push("SET_SHARING_LOCATION", sharing(FRIEND, false, pkg));
        push("SET_SHARING_LOCATION", sharing(FRIEND, false, pkg));
        // Two identical sharing-off pushes give two dialogs, and the first of them holds the exit
        // text checked next.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertTrue(texts(ShadowDialog.getShownDialogs().get(dialogs).getWindow().getDecorView()).contains("立即退出"));
        assertTrue(dialogTexts().contains(FRIEND + "关闭了位置数据"));
        // Confirming the dialog finishes the history screen.
        clickInDialog("我知道了");
        assertTrue(history.isFinishing());
        // Delivers history's result to the location screen by hand, which then finishes as well.
        shadowOf(location).receiveResult(history.getIntent(), shadowOf(history).getResultCode(),
                shadowOf(history).getResultIntent());
        assertTrue(location.isFinishing());
    }
}
