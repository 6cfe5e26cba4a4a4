/*
 * Shows the location tied to a phone number on a Baidu map. The number comes from the fragment
 * arguments, from setQueryParams or from the query field. PhoneLocator resolves the number's home
 * city, and a background thread geocodes that city over HTTP. Results reach the UI thread as
 * FragmentHandler messages: 3 and 4 show and hide the progress dialog, 6 redraws the map, 7 opens
 * the locate dialog and 8 shows an error toast. The worker writes locationHistory and latLng
 * before it posts 6, and showLocationOnMap reads them. handler exists only from initViews to
 * onDestroy, and every path checks it before it posts.
 */
package com.solvomex.position.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.gson.Gson;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.bean.NumberAddressBean;
import com.solvomex.position.bean.PhoneAddressBean;
import com.solvomex.position.http.HttpUtils2;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.help.PhoneLocator;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.DateUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Receives Baidu map and panorama callbacks. Only onMapLoaded, which hides the zoom controls, and
 * onLoadPanoramaError, which shows a toast, do any work; every other callback is empty.
 */
public class AddressFragment extends BaseFragment
        implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, View.OnClickListener {
    private BaiduMap baiduMap;
    private TextureMapView mapView = null;
    private TextView titleText;
    private TextView phoneText;
    private TextView addressText;
    private TextView areaText;
    private TextView simTypeText;
    /**
     * Null means there is nothing to look up, and query() then does nothing.
     */
    private String phoneNumber;
    private TextView queryButton;
    private EditText phoneInput;
    private View detailCard;
    /**
     * Set by startQuery before the geocode starts; showLocationOnMap reads it to fill the detail
     * card.
     */
    private NumberAddressBean addressBean;
    private boolean showDetail;
    /**
     * Written by the worker thread in queryLocation; showLocationOnMap reads it on the UI thread
     * only after message 6.
     */
    private LocationHistory locationHistory;
    /**
     * Also written off the UI thread; a value of null or a zero coordinate makes showLocationOnMap
     * fall back to the cached location.
     */
    private LatLng latLng;
    /**
     * Null before initViews and after onDestroy; each async path checks it so that no message is
     * posted to a destroyed fragment.
     */
    private FragmentHandler handler;

    /**
     * Applies showDetail to the card before it starts the lookup, so the card state matches the
     * request that is about to run.
     */
    public void query() {
        if (this.phoneNumber != null) {
            updateDetailVisibility();
            startQuery();
        }
    }

    /**
     * Runs on the UI thread when message 6 arrives.
     */
    private void refreshLocation() {
        showLocationOnMap();
    }

    private void showLocationOnMap() {
        if (this.handler == null) {
            return;
        }

        // If latLng is missing or either coordinate is exactly 0.0, the cached coordinates are
        // used instead; for example, (0.0, 116.4) falls back to the cache.
        LocationCache cache = new LocationCache(this.context);
        if (this.latLng == null || this.latLng.latitude == 0.0D || this.latLng.longitude == 0.0D) {
            this.latLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }

        // The camera moves to the point at zoom 18 even when there is no history, so the map
        // always centres somewhere.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(this.latLng).zoom(18.0F);
        this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // With no history there is no marker and no text update; only the camera moves.
        if (this.locationHistory == null) {
            return;
        }

        String name = this.locationHistory.getUserName();
        Timestamp timestamp = this.locationHistory.getLocationTime();
        // Formatting is skipped when the time is missing or is the epoch value 0.
        if (timestamp != null && timestamp.getTime() != 0L) {
            DateUtils.formatTimestamp(timestamp.getTime(), "MM-dd HH:mm");
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        MarkerOptions option = new MarkerOptions().position(this.latLng).icon(bitmapDescriptor);
        // The map is cleared before the marker is added, so only the latest location is marked.
        this.baiduMap.clear();
        this.baiduMap.addOverlay(option);
        this.phoneText.setText(name);
        // addressBean must be non-null here; startQuery sets it before it starts the lookup that
        // leads to message 6.
        this.addressText.setText(this.addressBean.getProvince() + " " + this.addressBean.getCity());
        this.areaText.setText(this.addressBean.getArea());
        this.simTypeText.setText("中国" + this.addressBean.getType());
    }

    /**
     * Opened by message 7. The positive button resolves the number's home city and geocodes it
     * like startQuery does. The dialog cannot be cancelled, so the user must pick a button.
     */
    private void showLocateDialog() {
        (new AlertDialog.Builder(this.context)).setTitle("提示").setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？").setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NumberAddressBean bean = PhoneLocator.queryPhoneAddress(AddressFragment.this.phoneNumber, AddressFragment.this.context.getPackageName());
                AddressFragment.this.queryLocation(bean.getCity(), AddressFragment.this.phoneNumber);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Offline, it shows a toast and stops. Otherwise it shows progress, then fetches and parses
     * the geocode on a new thread. That thread always hides the progress, and it posts 6 only for
     * an OK result with a result body.
     */
    private void queryLocation(final String address, final String mobilePhone) {
        if (!NetworkUtils.isConnected(this.context)) {
            Toast.makeText(this.context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (this.handler == null) {
            return;
        }

        this.handler.sendEmptyMessage(3);
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // Checked again on the worker, because the fragment may be destroyed between
                    // start() and run().
                    if (AddressFragment.this.handler == null) {
                        return;
                    }

                    // The API key is read from AppConfig under BAIDUKEY; the city query parameter
                    // is a fixed URL-encoded value.
                    String ak = AppConfig.getMetaData("BAIDUKEY");
                    String json = HttpUtils2.get("http://api.map.baidu.com/geocoder?address=" + address + "&output=json&key=" + ak + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                    PhoneAddressBean bean = (new Gson()).fromJson(json, PhoneAddressBean.class);
                    // Progress is hidden right after parsing, before the status check, so both the
                    // OK and non-OK outcomes close it.
                    AddressFragment.this.handler.sendEmptyMessage(4);
                    // A non-OK status or a missing result ends quietly: no toast and no map
                    // update.
                    if (bean != null && bean.getResult() != null && "OK".equalsIgnoreCase(bean.getStatus())) {
                        bean.getResult().setPhoneNumber(mobilePhone);
                        PhoneAddressBean.ResultBean.LocationBean location = bean.getResult().getLocation();
                        // The setters return the LocationHistory, so they chain. The number is
                        // stored as the user name that showLocationOnMap shows.
                        AddressFragment.this.locationHistory = (new LocationHistory()).setLatituide(location.getLat()).setLogituide(location.getLng()).setUserName(mobilePhone).setAddress(address);
                        AddressFragment.this.latLng = new LatLng(AddressFragment.this.locationHistory.getLatituide(), AddressFragment.this.locationHistory.getLogituide());
                        // latLng is already set at this point, so the redraw triggered by 6 on the
                        // UI thread uses the new point.
                        AddressFragment.this.handler.sendMessage(AddressFragment.this.handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure (network, parse or a null location), 4 closes the progress
                    // before 8 shows the error toast.
                    if (AddressFragment.this.handler != null) {
                        AddressFragment.this.handler.sendEmptyMessage(4);
                        AddressFragment.this.handler.sendEmptyMessage(8);
                    }
                }

            }
        })).start();
    }

    /**
     * Sends 3 and then calls queryLocation, which sends 3 again; showProgressDialog ignores the
     * second one because the dialog is already showing. PhoneLocator runs on the calling thread.
     */
    private void startQuery() {
        if (!NetworkUtils.isConnected(this.context)) {
            Toast.makeText(this.context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            this.handler.sendEmptyMessage(3);
            this.addressBean = PhoneLocator.queryPhoneAddress(this.phoneNumber, this.context.getPackageName());
            this.queryLocation(this.addressBean.getCity(), this.phoneNumber);
        }
    }

    /**
     * Hides the card and blanks the title when showDetail is false.
     */
    private void updateDetailVisibility() {
        this.detailCard.setVisibility(this.showDetail ? View.VISIBLE : View.GONE);
        this.titleText.setText(this.showDetail ? "手机号码归属位置" : "");
    }

    /**
     * Only stores the values; the caller must call query() to start the lookup.
     */
    public void setQueryParams(boolean isShow, String phone) {
        this.showDetail = isShow;
        this.phoneNumber = phone;
    }

    /**
     * An invalid number, as judged by AppUtils.isValidPhone, does nothing. A valid one always
     * turns the detail card on.
     */
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvQuery) {
            String phone = this.phoneInput.getText().toString();
            if (AppUtils.isValidPhone(this.context, phone)) {
                this.setQueryParams(true, phone);
                this.query();
            }
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initViews must run first, because updateDetailVisibility and query use the views and the
     * handler it creates.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        this.initViews(view);
        this.updateDetailVisibility();
        this.query();
        return view;
    }

    /**
     * Pending messages are removed and handler is set to null, so queued or later worker messages
     * do not reach a destroyed fragment.
     */
    public void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.handler = null;
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Show and hide do not call onPause or onResume, so the map is paused and resumed here as
     * well.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.mapView.onPause();
        } else {
            this.mapView.onResume();
        }

    }

    public void onLoadPanoramaBegin() {
    }

    public void onLoadPanoramaEnd(String s) {
    }

    /**
     * The toast is posted through the activity's UI thread.
     */
    public void onLoadPanoramaError(String s) {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AddressFragment.this.context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onCustomMarkerClick(String s) {
    }

    public void onDescriptionLoadEnd(String s) {
    }

    public void onMapLoaded() {
        this.hideZoomControls();
    }

    public void onMapStatusChangeStart(MapStatus status) {
    }

    public void onMapStatusChangeStart(MapStatus status, int i) {
    }

    public void onMapStatusChange(MapStatus status) {
    }

    public void onMapStatusChangeFinish(MapStatus status) {
    }

    public void onMessage(String s, int i) {
    }

    public void onMoveStart() {
    }

    public void onMoveEnd() {
    }

    /**
     * The fragment lifecycle is forwarded to the map view, which the map SDK requires.
     */
    public void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    public void onResume() {
        this.mapView.onResume();
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapView.onSaveInstanceState(outState);
    }

    /**
     * Creates the handler before anything can post to it. Arguments, when present, replace any
     * phoneNumber and showDetail set earlier through setQueryParams.
     */
    public void initViews(View view) {
        this.handler = new FragmentHandler(this);
        this.titleText = view.findViewById(R.id.toolbar_title);
        this.detailCard = view.findViewById(R.id.cvContainer);
        this.phoneText = view.findViewById(R.id.tvPhone);
        this.addressText = view.findViewById(R.id.tvAddressText);
        this.areaText = view.findViewById(R.id.tvAreaText);
        this.simTypeText = view.findViewById(R.id.tvSIMTypeText);
        this.phoneInput = view.findViewById(R.id.etPhone);
        this.queryButton = view.findViewById(R.id.tvQuery);
        this.queryButton.setOnClickListener(this);
        if (this.getArguments() != null) {
            this.phoneNumber = this.getArguments().getString("extra_bean");
            this.showDetail = this.getArguments().getBoolean("is_show_detail");
        }

        this.mapView = view.findViewById(R.id.bmapView);
        this.baiduMap = this.mapView.getMap();
        // Turns off the own-location layer and indoor maps, and registers this fragment for the
        // load and status callbacks.
        this.baiduMap.setMyLocationEnabled(false);
        this.baiduMap.setIndoorEnable(false);
        this.baiduMap.setOnMapLoadedCallback(this);
        this.baiduMap.setOnMapStatusChangeListener(this);
    }

    /**
     * Hides child 1 of the map view only if it is an ImageView or ZoomControls, then also asks the
     * SDK to hide its zoom controls.
     */
    private void hideZoomControls() {
        View zoom = this.mapView.getChildAt(1);
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE);
        }

        this.mapView.showZoomControls(false);
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the fragment alive. It
     * is built in initViews on the UI thread, so its default constructor binds it to the main
     * looper.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<AddressFragment> fragmentRef;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressFragment fragment = this.fragmentRef.get();
            // Messages that arrive after the fragment has been collected are dropped.
            if (fragment == null) {
                return;
            }

            // Codes with no case here are ignored.
            switch (msg.what) {
                case 3:
                    fragment.showProgress();
                    break;
                case 4:
                    fragment.dismissProgress();
                    break;
                case 6:
                    fragment.refreshLocation();
                    break;
                case 7:
                    fragment.showLocateDialog();
                    break;
                case 8:
                    ToastUtils.showShort(fragment.context, "无法找到该号码归属地！");
                    break;
            }

        }

        private FragmentHandler(AddressFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }
}
