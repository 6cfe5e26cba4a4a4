/*
 * Robolectric checks of the phone-number region screens and the street-view screen. The two
 * address tests first call hostDataDir so the number lookup finds its database at the device path.
 * They then drive the main looper until the asynchronous result shows. markerAndCentre turns the
 * map state into one string, so a single assertion covers both the marker and the camera. The
 * street-view test builds the screen twice, and before the second build it clears the active
 * network to reach the offline branch.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.AddressActivity;
import com.solvomex.position.activity.PanoramaActivity;
import com.solvomex.position.fragment.AddressFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The phone-number region and the street view; the host starts both screens. */
public class AddressAndPanoramaTest extends AppTest {

    /**
     * Reads the text of the view with that id; it throws ClassCastException if the view is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The one marker's position and the map's centre, "lat,lng lat,lng". */
    private static String markerAndCentre(BaiduMap map) {
        // Assumes the map's first overlay is a Marker; with no overlays the get fails with an
        // IndexOutOfBoundsException.
        LatLng marker = ((Marker) map.getOverlays().get(0)).getPosition();
        LatLng centre = map.getMapStatus().target;
        return marker.latitude + "," + marker.longitude + " " + centre.latitude + "," + centre.longitude;
    }

    @Test
    public void addressActivityShowsTheNumbersRegionOnTheMap() throws Exception {
        // Must come before the activity is built, since the region lookup opens phone.db at the
        // device path that hostDataDir links.
        hostDataDir();
        Intent intent = new Intent(app, AddressActivity.class)
                .putExtra("extra_bean", "13800138000").putExtra("show_details", true);
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // The region arrives asynchronously, so the test waits for the panel to become visible
        // before it reads any field.
        waitUntil("the region panel", () -> root.findViewById(R.id.addressData).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, root.findViewById(R.id.notDataHint).getVisibility());
        assertEquals("手机号码归属地查询", text(root, R.id.toolbar_title));
        assertEquals("13800138000", text(root, R.id.tvPhone));
        assertEquals("北京 北京", text(root, R.id.tvAddressText));
        assertEquals("010", text(root, R.id.tvAreaText));
        assertEquals("中国移动", text(root, R.id.tvSIMTypeText));
        BaiduMap map = ((MapView) root.findViewById(R.id.bmapView)).getMap();
        // Marker and centre are equal, which means the map was moved to the number's region point.
        assertEquals("39.910925,116.413384 39.910925,116.413384", markerAndCentre(map));
    }

    @Test
    public void addressFragmentQueryChecksTheNumberFirst() throws Exception {
        hostDataDir();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddressFragment fragment = new AddressFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        EditText input = root.findViewById(R.id.etPhone);

        // Seven digits are rejected before any query: a toast shows and the region text stays
        // empty.
        input.setText("1390200");
        root.findViewById(R.id.tvQuery).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(root, R.id.tvAddressText));

        input.setText("13902001234");
        root.findViewById(R.id.tvQuery).performClick();
        waitUntil("the region", () -> "广东 广州".equals(text(root, R.id.tvAddressText)));
        assertEquals("手机号码归属位置", text(root, R.id.toolbar_title));
        assertEquals("020", text(root, R.id.tvAreaText));
        assertEquals("中国移动", text(root, R.id.tvSIMTypeText));
        // The fragment uses a TextureMapView, whereas the activity above uses a MapView.
        BaiduMap map = ((TextureMapView) root.findViewById(R.id.bmapView)).getMap();
        assertEquals("23.135308,113.270793 23.135308,113.270793", markerAndCentre(map));
    }

    @Test
    public void streetViewLoadsAtTheGivenPointAndNeedsNetwork() {
        Intent intent = new Intent(app, PanoramaActivity.class).putExtra("latLng", new LatLng(39.915, 116.404));
        PanoramaActivity screen = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // Runs 100 ms of main-looper time so the screen's posted work runs before the checks.
        idle(100);
        assertEquals("街景", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panorama).getVisibility());
        // While the network is up, no toast has been shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A null active network info counts as no connection; only the screen built after this
        // line sees it, and it hides the panorama and toasts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PanoramaActivity offline = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.panorama).getVisibility());
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }
}
