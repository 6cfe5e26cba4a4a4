/*
 * About screen: shows the app name, version, icon and, when set in the manifest meta-data, a
 * customer-service QQ number that is copied to the clipboard on tap. It also shows a Baidu map
 * centred on the cached location with its zoom controls hidden, and destroys that MapView when the
 * activity is destroyed.
 */
package com.solvomex.position.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.util.ClipboardUtils;
import com.solvomex.position.util.AppConfig;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void initView() {
    setTitle("关于我们");
    TextView tvVersionName = findViewById(R.id.tvVersionName);
    tvVersionName.setText("V " + AppConfig.getPackageInfo().versionName);
    TextView tvAppName = findViewById(R.id.tvAppName);
    tvAppName.setText(AppConfig.getAppName());
    String qq = AppConfig.getMetaData("CUSTOMER_SERVICE_QQ");
    ((TextView) findViewById(R.id.tvQQ)).setText("客服QQ：" + qq);
    // The label text is set even when no QQ is configured, but the label is hidden when the value
    // is null or only whitespace.
    findViewById(R.id.tvQQ).setVisibility(qq == null || qq.trim().equals("") ? View.GONE : View.VISIBLE);
    // Copies the raw QQ value, without the 客服QQ： prefix shown on screen.
    findViewById(R.id.tvQQ).setOnClickListener(v -> onServiceQqClick(qq, v));
    ((ImageView) findViewById(R.id.ivIcon)).setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
    initMap();
  }

  /**
   * Centres the map at zoom 18 on whatever latitude and longitude LocationCache currently holds.
   */
  private void initMap() {
    MapView mapView = findViewById(R.id.bmapView);
    BaiduMap map = mapView.getMap();
    LocationCache locationCache = new LocationCache(activity);
    LatLng center = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
    //定义地图状态
    MapStatus.Builder builder = new MapStatus.Builder();
    //要移动的点
    builder.target(center).zoom(18f);
    //改变地图状态
    map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    hideZoomControls(mapView);
  }

  /**
   * The child at index 1 is hidden only when it is an ImageView or a ZoomControls.
   * showZoomControls(false) then turns off the built-in zoom buttons as well.
   */
  private void hideZoomControls(MapView mMapView) {
    // 地图的第二个子控件为缩放控件时将其隐藏
    View child = mMapView.getChildAt(1);
    if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
      child.setVisibility(View.INVISIBLE);
    }
    mMapView.showZoomControls(false);
  }


  private void onServiceQqClick(String qq, View view) {
    ClipboardUtils.copyText(activity, qq);
  }

  /**
   * The MapView is destroyed before super.onDestroy, so the map is released while the activity is
   * still being torn down.
   */
  @Override
  protected void onDestroy() {
    ((MapView) findViewById(R.id.bmapView)).onDestroy();
    super.onDestroy();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about;
  }
}
