/*
 * Share screen that shows a QR code for the app download link over a map centred on the cached
 * location. onCreate reads the link from the login config, falling back to the app name, then
 * builds the QR bitmap on a background thread. The worker hands back to the main thread through
 * handler message 0, which hides the loading indicator and shows the image. The share button
 * requests storage permission, then shares the bitmap, or the plain link text if no bitmap exists.
 */
package com.solvomex.position.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.ClipboardUtils;
import com.solvomex.position.util.PermissionUtils;
import com.solvomex.position.util.QrCodeUtils;

public class ShareActivity extends BaseActivity {

    private Bitmap qrBitmap;
    private String shareUrl;
    private ImageView qrCodeView;

    /**
     * Hides the map's zoom widget: the child at index 1 is made invisible if it is an ImageView or
     * ZoomControls, and showZoomControls(false) is called as well.
     */
    private void hideZoomControls(MapView mapView) {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void shareApp() {
        if (qrBitmap != null)
            ClipboardUtils.shareImage(activity, "分享应用", qrBitmap);
        else
            ClipboardUtils.shareText(activity, "分享应用", shareUrl);
    }

    private void loadShareUrl() {
        String url = CacheUtils.getLoginData().getConfig("app_download_url", "");
        // A null, empty or blank config value falls back to the app name, and the QR code then
        // encodes that name instead of a link.
        if (url == null || url.trim().equals("")) {
            shareUrl = AppConfig.getAppName();
        } else {
            shareUrl = url;
        }
        showLoading();
        // showLoading runs before the thread starts. The handler's hideProgress ends the loading
        // state once the bitmap attempt finishes, whether or not a bitmap was produced.
        new Thread(() -> generateQrCode()).start();
    }

    private void initMap() {
        MapView mapView = findViewById(R.id.bmapView);
        BaiduMap mBaiduMap = mapView.getMap();
        LocationCache cache = new LocationCache(activity);
        // Centres the map at zoom 18 on whatever coordinates LocationCache holds for this
        // activity.
        LatLng point = new LatLng(cache.getLatitude(), cache.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        hideZoomControls(mapView);
    }

    private void generateQrCode() {
        // Produces a 400x400-pixel code from UTF-8 text, black on white. This runs off the main
        // thread, and sendEmptyMessage(0) posts the result back.
        qrBitmap = QrCodeUtils.createQrCode(shareUrl, 400, 400, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        handler.sendEmptyMessage(0);
    }

    /**
     * Bound to the main looper so handleMessage can touch the ImageView even though the message is
     * sent from the worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The loading indicator is hidden even when generation failed; the image is set
                // only for a non-null bitmap.
                hideProgress();
                if (qrBitmap != null) {
                    qrCodeView.setImageBitmap(qrBitmap);
                }
            }
        }
    };

    private void onShareClick(View view) {
        // 请求存储权限（用于读取分享文件）
        PermissionUtils.requestPermissionsFromActivity(
                this,
                PermissionUtils.storagePermissionDesc, // 权限说明提示文本
                "读取当前安装包文件分享功能", // 权限模块提示文本
                PermissionUtils.storagePermissions, // 权限列表
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        shareApp();
                    }

                    @Override
                    public void onDenied() {
                        // 用户拒绝了权限
                    }
                }
        );
    }

    @Override
    protected void initView() {
        qrCodeView = findViewById(R.id.ivQrCode);
        findViewById(R.id.tvShare).setOnClickListener(v -> onShareClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onDestroy() {
        ((MapView) findViewById(R.id.bmapView)).onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享我们");
        loadShareUrl();
        initMap();
    }
}
