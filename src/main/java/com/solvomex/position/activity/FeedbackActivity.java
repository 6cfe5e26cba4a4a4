/*
 * Feedback form shown over a map centred on the cached device location at zoom 18. submit checks
 * that the trimmed phone number is present and exactly 11 characters long and that the description
 * is not blank, then shows the loading dialog. After 700 ms on the main thread, onSubmitSuccess
 * hides the dialog, empties both fields and thanks the user.
 */
package com.solvomex.position.activity;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.util.ToastUtils;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity{
	private EditText phoneInput;
	private EditText contentInput;
	private void initMap()
	{
		MapView mapView = findViewById(R.id.bmapView);
		BaiduMap baiduMap = mapView.getMap();
		LocationCache locCache = new LocationCache(activity);
		LatLng latLng = new LatLng(locCache.getLatitude(), locCache.getLongitude());
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latLng).zoom(18f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		hideMapZoomControls(mapView);
	}

	private void submit(View v){
		if (phoneInput.getText().toString().trim().equals("")) {
			ToastUtils.showShort(activity, "请输入你的手机号码");
			return;
		}

		// Only the length is checked, so 12345678901 passes while a 10-digit entry is rejected.
		if (phoneInput.getText().toString().trim().length() != 11) {
			ToastUtils.showShort(activity, "请输入正确的手机号码");
			return;
		}

		if (contentInput.getText().toString().trim().equals("")) {
			ToastUtils.showShort(activity, "请输入你的意见描述");
			return;
		}
		showLoading();

		// new Handler() uses the current thread's looper; submit runs from a click, so that is the
		// main looper.
		new Handler().postDelayed(
				this::onSubmitSuccess, 700);
	}

	private void onSubmitSuccess(){
		hideProgress();
		phoneInput.setText("");
		contentInput.setText("");
		ToastUtils.showShort(activity, "感谢您的意见反馈");
	}

	private void hideMapZoomControls(MapView mMapView) {
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		mMapView.showZoomControls(false);
	}

	@Override
	protected void initView() {
		setTitle("意见反馈");
		phoneInput = findViewById(R.id.etPhone);
		contentInput = findViewById(R.id.etContent);
		findViewById(R.id.tvConfirm).setOnClickListener(v -> submit(v));
		initMap();
	}

	/**
	 * The MapView is looked up by id because no field holds it, and it is destroyed before the
	 * base class tears down the activity.
	 */
	@Override
	protected void onDestroy() {
		((MapView) findViewById(R.id.bmapView)).onDestroy();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}
}
