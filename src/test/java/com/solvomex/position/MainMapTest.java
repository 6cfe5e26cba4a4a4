/*
 * Checks the location flow of the main screen. deviceAt sets the fix that the location manager
 * reports, and hostLocationService provides the location service. The map's loaded callback leads
 * to a permission dialog, then a fix that is shown on the map, stored in LocationCache and
 * uploaded, which lastLocation reads back. A single city check saves save_is_city_free. Later
 * fixes come from the service's 60-second timer, driven by idle; the other tests check the upload
 * rules and that locating ends when the main screen closes.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.net.net.common.dto.LastLocationDto;
import com.solvomex.position.net.net.common.dto.QueryLocationHistoryDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.service.LocationService;
import com.solvomex.position.util.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The main map locates me, caches and shows the fix, uploads it and checks my city. */
public class MainMapTest extends MainScreenBase {

    /**
     * Shared base fix; the tests move by shifting the latitude.
     */
    private static final double LAT = 31.2304, LON = 121.4737;

    private LocationHistory lastOnServer() {
        // ME's last uploaded fix, read through the app's API; null until the first upload.
        return api().lastLocation(new LastLocationDto().setOtherUserName(ME)).getData();
    }

    private static BaiduMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void mapLoadedAsksPermissionThenLocatesCachesShowsUploadsAndChecksCity() {
        loginAs(ME);
        deviceAt(LAT, LON, "上海市", "上海市");
        hostLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100); // the map has loaded: the app asks for the location permission
        assertNotNull(dialogWith("请授予应用获取位置权限"));
        tap("授权");
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Both permissions are reported as granted to the activity, as the system dialog would
        // report them.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The city check is a server call made after the first fix, so the test polls until its
        // result is stored.
        waitUntil("city checked", () -> SharePreferenceUtils.get("save_is_city_free", null) != null);
        assertEquals(true, SharePreferenceUtils.get("save_is_city_free", null)); // 上海市上海市 is free
        BaiduMap map = map(main);
        assertEquals(LAT, map.getLocationData().latitude, 1e-9);
        assertEquals(LON, map.getLocationData().longitude, 1e-9);
        // The map camera is also centred on the fix.
        assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
        LocationCache cache = new LocationCache(app);
        assertEquals(LAT, cache.getLatitude(), 1e-9);
        // The cached address is the one deviceAt builds from its extras.
        assertEquals("上海市上海市人民路1号", cache.getAddress());
        waitUntil("fix on the server", () -> lastOnServer() != null);
        assertEquals(LAT, lastOnServer().getLatituide(), 1e-9);
        assertEquals(LON, lastOnServer().getLogituide(), 1e-9);

        // the location service asks again after 60 s: the new fix is shown and cached
        deviceAt(LAT + 0.01, LON, "上海市", "上海市");
        // Runs the service's 60-second timer; the shown and cached fix follow the new position.
        idle(60000);
        assertEquals(LAT + 0.01, map.getLocationData().latitude, 1e-9);
        assertEquals(LAT + 0.01, cache.getLatitude(), 1e-9);
    }

    /**
     * The app measures its 60 s on the wall clock from save_time in its preferences, and the
     * host's wall clock does not follow the looper's: a minute passing is written where the app
     * reads it.
     */
    private static void aMinutePasses() {
        // Moves the stored time back 61 s, just past the 60 s limit.
        SharePreferenceUtils.put("save_time", (long) SharePreferenceUtils.get("save_time", 0L) - 61000);
    }

    @Test
    public void uploadsOnlyWhenMovedOver30mAndOver60sAndChecksTheCityOnce() {
        loginAs(ME);
        deviceAt(LAT, LON, "广东省", "深圳市");
        MainActivity main = openMain();
        waitUntil("city checked", () -> SharePreferenceUtils.get("save_is_city_free", null) != null);
        assertEquals(false, SharePreferenceUtils.get("save_is_city_free", null)); // not a free city
        // Removed so that any second city check would show up as a new value at the end of the
        // test.
        SharePreferenceUtils.remove("save_is_city_free");
        waitUntil("first fix uploaded", () -> lastOnServer() != null);

        deviceAt(LAT + 0.001, LON, "广东省", "深圳市"); // 111 m away, but within a minute of the upload
        idle(60000);
        // The map follows every fix, even one that is not uploaded.
        assertEquals(LAT + 0.001, map(main).getLocationData().latitude, 1e-9);
        aMinutePasses();
        deviceAt(LAT + 0.0001, LON, "广东省", "深圳市"); // a minute later, but 11 m from the upload
        idle(60000);
        assertEquals(LAT + 0.0001, map(main).getLocationData().latitude, 1e-9);
        deviceAt(LAT + 0.001, LON, "广东省", "深圳市"); // a minute later and 111 m away
        idle(60000);
        // 0.001 degrees of latitude is about 111 m, over the 30 m limit, and the stored time is
        // more than a minute old, so this fix is uploaded.
        waitUntil("moved fix uploaded", () -> lastOnServer().getLatituide() != LAT);
        assertEquals(LAT + 0.001, lastOnServer().getLatituide(), 1e-9);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Only two uploads, the first fix and this one; the two skipped fixes add none.
        assertEquals("uploads", 2, api().history(new QueryLocationHistoryDto().setDay(today)).getData().getContent().size());
        assertNull("the city is checked on the first fix only", SharePreferenceUtils.get("save_is_city_free", null));
    }

    /**
     * The main screen closes (logout) while the service's request has a fix on its way; its only
     * client gone, Android destroys the location service too: nothing more is located or handled.
     */
    @Test
    public void closingTheMainScreenEndsLocating() {
        loginAs(ME);
        deviceAt(LAT, LON, "上海市", "上海市");
        LocationService service = hostLocationService();
        // Granted up front, so no permission dialog is needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        waitUntil("first fix uploaded", () -> lastOnServer() != null);
        deviceAt(LAT + 0.01, LON, "上海市", "上海市");
        idle(59000);
        // After 59 s, one task is run, the service's request for the new fix, without running the
        // handling of its answer.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the service asks: the new fix is on its way
        main.pause().stop().destroy();
        // The service is destroyed after its only client, in the order Android would use.
        service.onDestroy();
        idle(120000);
        // The cache still holds the first fix, so the fix that was on its way was never handled.
        assertEquals(LAT, new LocationCache(app).getLatitude(), 1e-9);
    }
}
