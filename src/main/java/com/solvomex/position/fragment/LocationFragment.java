/*
 * Shows one friend's last known position on a map, or a fixed sample position for a demo entry.
 * onCreateView registers with EventBus, reads phone, name and type from the arguments, builds the
 * views and map, then either requests the friend's last location or plots the sample at once. The
 * reply comes back as a LocationHistory event; lastLocation checks it, centers the map, drops a
 * marker and shows the address, while a weak-reference Handler drives the progress dialog. Taps
 * open history, navigation or the delete dialog, and a successful friend-delete reply event
 * finishes the host activity.
 */
package com.solvomex.position.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.HistoryActivity;
import com.solvomex.position.activity.request.LocationRequest;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.dialog.MapChooserDialog;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.common.dto.LastLocationDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.util.DateUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Objects;

public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback {

    private MapView mapView = null;
    private BaiduMap baiduMap;
    private TextView locationView;
    private TextView nameView;
    private TextView phoneView;
    private View deleteView;

    /**
     * Position shown on the map and used for navigation; for a friend it stays null until a valid
     * location is accepted.
     */
    private LatLng latLng;
    /**
     * Record whose address is shown under the map; while it is null, updateMapLocation only
     * recenters the map without a marker or address.
     */
    private LocationHistory locationHistory;
    private String name, phone;
    private int type;     //0: my friend ,1: demo user

    /**
     * Created in initViews and set to null in onDestroy; updateMapLocation checks it so that no
     * map work happens after destroy.
     */
    private LocationHandler handler;

    @Override
    public void onClick(View v) {
        // ivDelete is visible only for type 0, so deletion is offered only for real friends.
        // requireNonNull throws if the return tap arrives while the fragment is detached.
        switch (v.getId()) {
            case R.id.ivReturn:
                Objects.requireNonNull(getActivity()).finish();
                break;
            case R.id.navi:
                navigateToLocation();
                break;
            case R.id.tvHistory:
                HistoryActivity.start(getActivity(), phone, name, type);
                break;
            case R.id.ivDelete:
                showDeleteFriendDialog(phone);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location, container, false);

        // Registered before initLocation so that the LocationHistory reply requested there can be
        // delivered; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Arguments are read before initViews, which uses type to show or hide the delete button.
        readArguments();

        initViews(view);

        // The map must exist before initLocation, because the demo path calls updateMapLocation at
        // once and that uses baiduMap.
        initMap(view);

        bindFriendInfo();

        initLocation();

        return view;
    }

    private void bindFriendInfo() {
        phoneView.setText(phone);
        // A null or empty name shows a placeholder label instead.
        nameView.setText(TextUtils.isEmpty(name) ? "还未命名" : name);
    }

    private void initLocation() {
        // Any type other than 0 takes the demo path, which makes no network call.
        if (type == 0) {
            refreshLocation();
        } else {      //初始化Demo 数据
            showDefaultLocation();
        }
    }

    private void showDefaultLocation() {
        // Fixed sample coordinates and address; setting locationHistory as well makes
        // updateMapLocation draw the marker and the address.
        latLng = new LatLng(39.944259, 116.307975);
        locationHistory = new LocationHistory().setAddress("北京市海淀区紫竹院路29号北京香格里拉饭店");
        updateMapLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so that MapView keeps its own state across recreation.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further events from reaching lastLocation, which uses the
        // handler that is cleared below.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // Dropping queued messages keeps progress or toast updates from running against a
        // destroyed fragment.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Static with a weak reference so pending messages do not keep the fragment alive; messages
     * for a collected fragment are dropped. Code 1 shows the progress dialog, 2 dismisses it, 3
     * plots the map and toasts a place taken from msg.obj, which must be a String, and 4 shows a
     * not-found toast.
     */
    private static class LocationHandler extends Handler {

        WeakReference<LocationFragment> fragmentRef;

        private LocationHandler(LocationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 1:
                    fragment.showProgressDialog(true);
                    break;
                case 2:
                    fragment.dismissProgress();
                    break;
                case 3:
                    fragment.locatePhoneNumber((String) msg.obj);
                    break;
                case 4:
                    ToastUtils.showShort(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // The zoom views are hidden only after the map reports that it has loaded.
        hideZoomControls();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide transactions do not call onPause or onResume, so the map is paused and
        // resumed here as well.
        super.onHiddenChanged(hidden);
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    public void initViews(View view) {
        // The handler is created here, so updateMapLocation does nothing until initViews has run.
        handler = new LocationHandler(this);
        locationView = view.findViewById(R.id.tvLocation);
        nameView = view.findViewById(R.id.tvName);
        phoneView = view.findViewById(R.id.tvPhone);
        deleteView = view.findViewById(R.id.ivDelete);
        deleteView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        view.findViewById(R.id.navi).setOnClickListener(this);
        view.findViewById(R.id.tvHistory).setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    /**
     * 向服务器发起获取该好友最后定位的请求。
     */
    private void requestLastLocation() {
        // With no network the request is skipped and the progress shown by refreshLocation is
        // dismissed again.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return;
        }
        // The reply arrives later as a LocationHistory event handled by lastLocation, which sends
        // message 2 to end the progress.
        handler.sendEmptyMessage(1);
        LocationRequest.fetchLastLocation(new LastLocationDto().setOtherUserName(phone));
    }

    private void readArguments() {
        // Without arguments, type stays 0 and phone and name stay null.
        if (getArguments() != null) {
            type = getArguments().getInt("extra_type");
            phone = getArguments().getString("extra_bean");
            name = getArguments().getString("extra_name");
        }
    }

    public void refreshLocation() {
        if (baiduMap != null) {
            // Clears the previous marker before a new request, so a rejected reply leaves the map
            // without the old marker.
            baiduMap.clear();
        }
        showProgress();
        requestLastLocation();
    }

    /**
     * Keys must match readArguments; the phone number is stored under extra_bean.
     */
    public static LocationFragment newInstance(String phone, String name, int type) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_bean", phone);
        bundle.putString("extra_name", name);
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 事件订阅方法，好友的最后定位。
     *
     * @param history 定位对象
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory history) {
        setLocationHistory(history);
        // Message 2 dismisses the progress whether or not setLocationHistory accepted the
        // location.
        handler.sendEmptyMessage(2);
    }

    /**
     * Priority 1 delivers the delete reply here before subscribers with the default priority.
     * PostThread (the reply is posted on the main thread) lets a failure cancel the delivery.
     */
    @Subscribe(threadMode = ThreadMode.PostThread, priority = 1)
    public void deleteFriend(ApiFriendDeleteResponse response) {
        // On success the host activity closes and the event carries on to other subscribers; on
        // failure the server message is shown before delivery is cancelled.
        if (response.success()) {
            Objects.requireNonNull(getActivity()).finish();
        } else {
            ToastUtils.show(context, response.getMessage());
            EventBus.getDefault().cancelEventDelivery(response);
        }
    }

    private void setLocationHistory(LocationHistory history) {
        // Coordinates at or below zero count as missing: a record with latitude 0.0 only shows the
        // toast, and latLng, the marker and the address stay unchanged.
        if (history == null || history.getLatituide() <= 0 || history.getLogituide() <= 0) {
            ToastUtils.showShort(getContext(), "该好友暂未使用定位");
        } else {
            locationHistory = history;
            latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
            updateMapLocation();
        }
    }

    private void initMap(View view) {
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // The my-location layer and indoor maps are turned off, so only the friend marker is
        // drawn.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
    }

    private void hideZoomControls() {
        // Hides the MapView child at index 1 only when it is an ImageView or ZoomControls, then
        // turns off the built-in zoom buttons.
        View zoomView = mapView.getChildAt(1);
        if (zoomView != null && (zoomView instanceof ImageView || zoomView instanceof ZoomControls)) {
            zoomView.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void locatePhoneNumber(String number) {
        updateMapLocation();
        // Removes those three words from the string to leave a city name, e.g. "北京移动" becomes
        // "北京".
        String cityName = number.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + cityName, Toast.LENGTH_LONG).show();
    }

    private void updateMapLocation() {
        // After onDestroy the handler is null, so late calls do nothing.
        if (handler == null) return;
        LocationCache cache = new LocationCache(getActivity());
        // A missing position, or one with a coordinate of exactly zero, falls back to the location
        // stored in LocationCache.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Without a LocationHistory the map is only recentered at zoom 18; no marker or address is
        // shown.
        if (locationHistory == null) return;
        Timestamp timestamp = locationHistory.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0) {
            // 格式化结果暂未使用
            DateUtils.formatTimestamp(timestamp.getTime(), "yyyy-MM-dd HH:mm");
        }
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.location_icon);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
        // The address comes from the same record as the marker position.
        locationView.setText("当前位置：" + locationHistory.getAddress());
    }

    private void navigateToLocation() {
        // latLng stays null for a friend whose location was never accepted, so navigation then
        // only shows the toast.
        if (latLng != null) {
            MapChooserDialog dialog = new MapChooserDialog(context);
            dialog.setDestination(latLng);
            dialog.show();
        } else {
            ToastUtils.showShort(getContext(), "该好友暂未使用定位");
        }
    }

}
