/*
 * Screen for following a user by phone number and remark. onClick validates both fields, then
 * sends a RequestFriendDto through FriendApi for a VIP user or opens PayActivity for anyone else.
 * The activity registers on EventBus in initView and reacts to the ApiResponse delivered to
 * requestFriend: it shows a notice, shows a toast or closes itself. onDestroy unregisters it and
 * destroys the map. start() opens the screen with a phone number to prefill, and the map works as
 * in AboutActivity.
 */
package com.solvomex.position.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.common.dto.RequestFriendDto;
import com.solvomex.position.util.SharePreferenceUtils;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendActivity extends BaseActivity {

    /**
     * Phone number and remark fields, looked up in initView and read by onClick.
     */
    private AppCompatEditText phoneInput, nameInput;

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, empty remark, phone
     * format, a remark longer than 10 characters, then the user's own number. A remark of exactly
     * 10 characters passes; one of 11 is rejected.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add:
                String phone = phoneInput.getText().toString().trim();
                String friendName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(this, "请输入关注对象手机号码");
                    return;
                }

                if (TextUtils.isEmpty(friendName)) {
                    ToastUtils.showShort(this, "请输入关注对象姓名备注");
                    return;
                }
                if (!AppUtils.isPhoneNumber(phone)) {
                    ToastUtils.showShort(this, getString(R.string.username_only_input_phone_number));
                    return;
                }

                if (friendName.length() > 10) {
                    ToastUtils.showShort(this, "关注对象备注最多只能输入10字");
                    return;
                }

                // Compares the entered phone with the logged-in user name, so a request to oneself
                // is stopped here.
                if (phone.equals(CacheUtils.getLoginData().getUserName())) {
                    ToastUtils.showShort(this, "不能添加自己为好友");
                    return;
                }
                RequestFriendDto friendDto = new RequestFriendDto()
                    .setOtherUserName(phone)
                    .setFriendRemark(friendName);
                // Only VIP users send the request. Others are taken to PayActivity, and this
                // screen stays open with its input.
                if (AppUtils.isVipUser()) {
                    request(friendDto);
                } else {
                    activity.startActivity(new Intent(activity, PayActivity.class));
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Nothing is returned to this method; the screen reacts in requestFriend, the ApiResponse
     * subscriber.
     */
    private void request(RequestFriendDto friendDto) {
        FriendApi.requestFriend(friendDto);
    }

    /**
     * Unregisters from the EventBus that initView registered on, and destroys the MapView before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ((MapView) findViewById(R.id.bmapView)).onDestroy();
        super.onDestroy();
    }

    /**
     * EventBus matches events by type, so any ApiResponse posted to the default bus while this
     * activity is registered arrives here. The firstFree flag for the current user is set to true
     * on every response. Code 101 shows a notice that the friend must install the app first and
     * keeps the form open. Any other code shows a toast with 发送请求成功 or the server message and
     * hides the keyboard, and the activity finishes only on success.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
        if (response.getCode() == 101) {
            ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(activity, "温馨提示", "添加好友后才能定位哟，请先让好友下载并安装本APP软件", "知道了");
            dialogBuilder.show(true);

        } else {
            Toast.makeText(activity, response.success() ? "发送请求成功" : response.getMessage(), Toast.LENGTH_LONG)
                .show();
            hideKeyboard();
            if (response.success()) {
                finish();
            }
        }
    }

    /**
     * Works as in AboutActivity: centres the map at zoom 18 on the cached location and hides its
     * zoom controls.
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

    private void hideZoomControls(MapView mMapView) {
        // 地图的第二个子控件为缩放控件时将其隐藏
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    //启动这个Activity的Helper方法
    public static void start(Context context, String phone) {
        // Starts this screen with an optional phone number, which initView puts into the phone
        // field.
        Intent starter = new Intent(context, AddFriendActivity.class);
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    /**
     * Registering here pairs with the unregister in onDestroy.
     */
    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        setTitle("添加关注对象");
        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        phoneInput = findViewById(R.id.etPhone);
        nameInput = findViewById(R.id.etName);
        phoneInput.setText(phone);
        // When the phone is prefilled, focus goes straight to the remark field.
        if (!TextUtils.isEmpty(phone)) {
            nameInput.requestFocus();
        }
        initMap();
    }
}
