/*
 * Looks up where a phone number is registered and shows that place on a Baidu map, with a marker
 * and text details. A number comes either from the extra_bean intent extra or from the input
 * field. queryPhoneAddress resolves it through PhoneLocator into province, city, area and type,
 * and geocodeAddress then sends the city to the web geocoder on a worker thread. The worker stores
 * the coordinates in latLng and locationHistory and posts numbered messages to MessageHandler,
 * which runs the progress, failure and result updates on the main thread. onDestroy clears and
 * nulls the handler, and geocodeAddress and its worker check for that before posting.
 */
package com.solvomex.position.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.bean.NumberAddressBean;
import com.solvomex.position.bean.PhoneAddressBean;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.help.PhoneLocator;
import com.solvomex.position.http.HttpUtils2;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.DateUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * 显示电话号码归属地查询界面
 */
public class AddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,  BaiduMap.OnMapStatusChangeListener, PanoramaViewListener,  View.OnClickListener{
	private LatLng latLng;
	private BaiduMap baiduMap;
	private EditText phoneInput;
	private TextView queryButton;
	private TextView phoneText;
	private TextView addressText;
	private TextView simTypeText;
	private TextView areaText;
	private View addressDataView;
	private View noDataHintView;//没有归属地数据控件
	private View contentLayout;
	private boolean showDetails;
	private String phoneNumber;
	private LocationHistory locationHistory;
	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * a message that arrives after the activity has been collected is dropped.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<AddressActivity> activityRef;

		private MessageHandler(AddressActivity activity) {
			activityRef = new WeakReference<AddressActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddressActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what)
			{
				case 3://显示进度
					activity.showLoading();
					break;
				case 4://关闭进度
					activity.hideProgress();
					break;
				case 8://查询失败
					ToastUtils.showShort(activity, "无法找到该号码归属地！");
					break;
				case 7://确认是否定位到归属地
					activity.confirmLocateDialog();
					break;
				case 6://显示结果
					activity.showResult();
					break;
			}
		}
	}

	/**
	 * With no connection it toasts and closes the activity instead of querying. Otherwise it shows
	 * the loading dialog and fetches coordinates on a new thread, because HttpUtils2.get returns
	 * the body synchronously and would block the main thread.
	 */
	private void geocodeAddress(final String address, final String phone)
	{
		if (!NetworkUtils.isConnected(AddressActivity.this))
		{
			Toast.makeText(AddressActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			AddressActivity.this.finish();
			return;
		}
		// handler is null once onDestroy has run, so a late call does nothing.
		if (handler == null)
		{
			return;
		}
		handler.sendEmptyMessage(3);
		new Thread(new Runnable() {
			@Override public void run() {
				try
				{
					if (handler == null)
					{
						return;
					}
					// The address is joined into the query string as given, the city parameter is
					// fixed, and the key is read from AppConfig metadata under BAIDUKEY.
					String result = HttpUtils2.get("http://api.map.baidu.com/geocoder?address=" + address + "&output=json&key=" + AppConfig.getMetaData("BAIDUKEY") + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
					PhoneAddressBean data = new com.google.gson.Gson().fromJson(result, PhoneAddressBean.class);
					// Progress is hidden before the status check, so a reply that is empty, has no
					// result or is not OK closes the dialog and returns without any toast.
					handler.sendEmptyMessage(4);
					if (data == null || data.getResult()==null || !"OK".equalsIgnoreCase(data.getStatus()))
					{
						return;
					}
					data.getResult().setPhoneNumber(phone);
					PhoneAddressBean.ResultBean.LocationBean bean = data.getResult().getLocation();

					// These fields are written on this worker thread and read by updateMapAndInfo
					// after message 6 reaches the main thread.
					locationHistory = new LocationHistory().setLatituide(bean.getLat()).setLogituide(bean.getLng()).setUserName(phone).setAddress(address);
					latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
					handler.sendMessage(handler.obtainMessage(6, address));
				}
				catch(Exception ex)
				{
					// Any exception here, such as a parse failure or a missing location, hides
					// progress and then shows the failure toast, in that order.
					ex.printStackTrace();
					if (handler != null)
					{
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessage(8);
					}
				}
			}
		}).start();
	}

	/**
	 * Runs PhoneLocator on the calling thread and keeps its result in addressBean for the info
	 * text, then geocodes only the city. Loading is requested here and again in geocodeAddress;
	 * showProgress keeps a single dialog either way.
	 */
	private void queryPhoneAddress()
	{
		if (!NetworkUtils.isConnected(AddressActivity.this))
		{
			Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
			AddressActivity.this.finish();
			return;
		}
		handler.sendEmptyMessage(3);
		NumberAddressBean bean = PhoneLocator.queryPhoneAddress(phoneNumber, activity.getPackageName());
		addressBean = bean;
		geocodeAddress(bean.getCity(), phoneNumber);
	}

	/**
	 * Runs from onMapLoaded.
	 */
	private void hideZoomControls(){
		//隐藏地图的第二个子控件（图片或缩放控件）
		View child = mapView.getChildAt(1);
		if (child != null &&(child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		//缩放控件
		mapView.showZoomControls(false);
	}
	private MapView mapView = null;
	private MessageHandler handler;
	private NumberAddressBean addressBean;
	private void showResult() {
		updateMapAndInfo();
	}
	/**
	 * Centres the map at zoom 18, then draws one marker and fills the text views from addressBean
	 * and locationHistory.
	 */
	private void updateMapAndInfo()
	{
		if (handler == null)
		{
			return;
		}
		LocationCache cache = new LocationCache(activity);
		// A missing point, or one with either coordinate exactly 0, is replaced whole by the
		// cached device location. For example, (0, 116.4) becomes the cached point.
		if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0)
		{
			latLng = new LatLng(cache.getLatitude(), cache.getLongitude());
		}
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latLng).zoom(18f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

		// Without a geocode result the map is only moved, and no marker or text is set.
		if (locationHistory == null)
		{
			return;
		}
		String user = locationHistory.getUserName();
		Timestamp time = locationHistory.getLocationTime();
		if (time != null && time.getTime() != 0)
		{
			DateUtils.formatTimestamp(time.getTime(), "MM-dd HH:mm");
		}

		//marker覆盖物图层
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.mipmap.location_icon);
		MarkerOptions options = new MarkerOptions().position(latLng)
				.icon(bitmap); //标记的图标
		// Clearing first leaves a single marker when several queries run one after another.
		baiduMap.clear();
		baiduMap.addOverlay(options);
		// The data panel replaces the no-data hint the first time a result is shown.
		if (addressDataView.getVisibility() == View.GONE)
		{
			addressDataView.setVisibility(View.VISIBLE);
			noDataHintView.setVisibility(View.GONE);
		}
		//更新归属地信息
		phoneText.setText(user);
		// addressBean comes from the latest queryPhoneAddress call; the phone text above is the
		// number stored as locationHistory's user name.
		addressText.setText(addressBean.getProvince() + " " + addressBean.getCity());
		areaText.setText(addressBean.getArea());
		simTypeText.setText("中国"+addressBean.getType());
		hideKeyboard();
	}
	/**
	 * The dialog cannot be cancelled by back or an outside touch. Confirming repeats the lookup
	 * and geocoding for the current number, and cancelling closes the activity.
	 */
	private void confirmLocateDialog()
	{
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
		.setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				NumberAddressBean bean = PhoneLocator.queryPhoneAddress(phoneNumber, activity.getPackageName());
				geocodeAddress(bean.getCity(), phoneNumber);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AddressActivity.this.finish();
			}
		}).setCancelable(false).create().show();
	}
	@Override
	public void initView() {
		// Created first, because queryPhoneAddress at the end of this method posts to it.
		handler = new MessageHandler(this);
		showBackButton();
		contentLayout = findViewById(R.id.relativeLayout);
		phoneText = findViewById(R.id.tvPhone);
		addressText = findViewById(R.id.tvAddressText);
		areaText = findViewById(R.id.tvAreaText);
		simTypeText = findViewById(R.id.tvSIMTypeText);
		phoneInput = findViewById(R.id.etPhone);
		queryButton = findViewById(R.id.tvQuery);
		addressDataView = findViewById(R.id.addressData);
		noDataHintView = findViewById(R.id.notDataHint);
		queryButton.setOnClickListener(this);

		if (getIntent()!=null){
			showDetails = getIntent().getBooleanExtra("show_details", false);
			phoneNumber = getIntent().getStringExtra("extra_bean");
		}

		// show_details decides whether the query panel and the title are shown; when it is false,
		// the title is set to empty text.
		contentLayout.setVisibility(showDetails?View.VISIBLE:View.GONE);
		setTitle(showDetails?"手机号码归属地查询":"");

		mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        //关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		//隐藏室内地图
		baiduMap.setIndoorEnable(false);
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.setOnMapStatusChangeListener(this);

		// A number passed in the intent is queried at once, while onCreate is still running.
		if (!TextUtils.isEmpty(phoneNumber))
		{
			queryPhoneAddress();
		}
	}

	@Override public void onMessage(String s, int i) {

	}

	@Override public void onCustomMarkerClick(String s) {

	}

	@Override public void onLoadPanoramaEnd(String s) {
		runOnUiThread(new Runnable() {
			@Override public void run() {

			}
		});
	}

	@Override public void onLoadPanoramaBegin() {

	}

	@Override public void onLoadPanoramaError(String s) {
		// Posted with runOnUiThread, so the toast shows on the main thread whichever thread
		// reports the error.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDescriptionLoadEnd(String s) {

	}

	@Override public void onMoveStart() {

	}

	@Override public void onMoveEnd() {

	}

	@Override public void onMapLoaded() {
		hideZoomControls();
	}

	@Override public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

	}

	/**
	 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
	 * @param mapStatus 地图状态改变开始时的地图状态
	 */
	public void onMapStatusChangeStart(MapStatus mapStatus){
	}

	/**
	 * 地图状态变化中
	 * @param mapStatus 当前地图状态
	 */
	public void onMapStatusChange(MapStatus mapStatus){
	}

	/**
	 * 地图状态改变结束
	 * @param mapStatus 地图状态改变结束后的地图状态
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus){
	}

	/**
	 * Only the query button acts here. A number that fails AppUtils.isValidPhone is ignored, and a
	 * valid one replaces phoneNumber and starts a new lookup.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvQuery){
			String phoneStr = phoneInput.getText().toString();
			if (!AppUtils.isValidPhone(activity, phoneStr))
			{
				return;
			}
			this.phoneNumber = phoneStr;
			showBackButton();
			queryPhoneAddress();
		}
	}

	public void panoramaClick(View view) {
	}

	/**
	 * Releases the map, then removes every queued message and nulls handler, so queued progress or
	 * result messages never run and a worker that reaches a null check stops posting.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * The MapView gets pause, resume and state saving forwarded from this activity's lifecycle.
	 */
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address;
	}
}
