/*
 * Shows the user's position on a Baidu map and hosts four panels (home, friends, SOS and "me"), of
 * which switchTab makes one visible at a time. onCreateView binds every panel's views, registers
 * with EventBus and binds LocationService, while onMapLoaded starts the location chain: a
 * permission check, then startLocating, then onReceiveLocation, then handleLocationUpdate.
 * handleLocationUpdate centres the map, caches the point, uploads it when the user has moved and
 * stops the client, so each later fix needs a restart. Restarts come from the service callback, a
 * return from the GPS settings screen or another startLocating call. Friend pages and friend-query
 * results are handled by the @Subscribe methods on the main thread, while the sharing toggle,
 * sharing status and account deletion run on plain threads and post back with runOnUiThread.
 */
package com.solvomex.position.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.momo.momodingwei.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solvomex.position.ILocationService;
import com.solvomex.position.ILocationServiceCallback;
import com.solvomex.position.MainActivity;
import com.solvomex.position.MyApplication;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.AddFriendActivity;
import com.solvomex.position.activity.FeedbackActivity;
import com.solvomex.position.activity.LocationActivity;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.PayActivity;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.activity.SafeSosActivity;
import com.solvomex.position.activity.ShareActivity;
import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.activity.request.LocationRequest;
import com.solvomex.position.adapter.FriendAdapter;
import com.solvomex.position.adapter.FriendHomeFooterAdapter;
import com.solvomex.position.bean.eventbus.IsCityFreeEvent;
import com.solvomex.position.bean.eventbus.PayResultEvent;
import com.solvomex.position.bean.eventbus.ProcessRequestFriendEvent;
import com.solvomex.position.bean.eventbus.RequestFriendEvent;
import com.solvomex.position.dialog.InputDialog;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.dialog.NoFriendDialog;
import com.solvomex.position.dialog.ShareLocationDialog;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.ApiQueryIsFriendResponse;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.AddLocationDto;
import com.solvomex.position.net.net.common.dto.DeleteUserBySelfDto;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.dto.IsUserLocationSharedDto;
import com.solvomex.position.net.net.common.dto.LastLocationDto;
import com.solvomex.position.net.net.common.dto.RequestFriendDto;
import com.solvomex.position.net.net.common.dto.SetSharingLocationDto;
import com.solvomex.position.net.net.common.vo.UserVO;
import com.solvomex.position.net.net.constants.FeatureEnum;
import com.solvomex.position.service.LocationService;
import com.solvomex.position.util.SharePreferenceUtils;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.GeoDistanceUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.PermissionUtils;
import com.solvomex.position.util.ToastUtils;
import com.solvomex.position.util.SingleToastUtils;
import com.solvomex.position.util.ClipboardUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.PermissionChecker;
import com.solvomex.position.util.push.PushUtils;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.help.ChargeChecker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment itself is the map-loaded callback, the location listener and the single click
 * listener for every clickable view it binds.
 */
public class MainFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener,View.OnClickListener {

    /**
     * Latest fix stored by onReceiveLocation and read by handleLocationUpdate and
     * updateMyLocationMarker; it stays null until the first callback arrives.
     */
    private BDLocation bdLocation;
    /** map view */
    private MapView mapView = null;
    /**
     * Taken from mapView in initMap; startLocating and handleLocationUpdate use it without a null
     * check, so it must be set before locating starts.
     */
    private BaiduMap baiduMap;
    /**
     * Both entries are requested together with REQUEST_CODE_LOCATION in
     * showPermissionRequestDialog, and hasLocationPermission requires both to be granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private View rootView;

    private View mainLayout,//首页
            friendAndSosLayout,//好友和SOS
            friendLayout,//好友
            sosLayout;//SOS
    private View meLayout;//我的
    /**
     * Starts at -1 so that the first switchTab(0) call in onCreateView is not swallowed by the
     * early return for an unchanged tab.
     */
    private int currentTab = -1;

    /**
     * Action that runIfPermitted runs at once when location permission is already held; otherwise
     * it is dropped and the permission dialog is shown instead.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * Tab codes are 0 home, 1 friends, 2 SOS and 3 me; tabs 1 and 2 share friendAndSosLayout, swap
     * its friendLayout and sosLayout children and restyle the two pill tabs.
     */
    private void switchTab(int tab) {

        // A repeated tap on the current tab does nothing, so the visibility and pill styles are
        // only touched when the tab changes.
        if (this.currentTab == tab) {
            return;
        }
        currentTab = tab;
        if (tab == 0) {
            mainLayout.setVisibility(View.VISIBLE);
            friendAndSosLayout.setVisibility(View.GONE);
            meLayout.setVisibility(View.GONE);
        } else if (tab == 1) {
            friendLayout.setVisibility(View.VISIBLE);
            sosLayout.setVisibility(View.GONE);

            mainLayout.setVisibility(View.GONE);
            friendAndSosLayout.setVisibility(View.VISIBLE);
            meLayout.setVisibility(View.GONE);
            // The selected pill gets the oval background with white text, and the other pill gets
            // the empty background with blue text.
            friendTab.setBackgroundResource(R.drawable.oval_theme_selector22);
            friendTab.setTextColor(Color.parseColor("#FFFFFF"));
            sosTab.setBackgroundResource(R.drawable.empty);
            sosTab.setTextColor(Color.parseColor("#0066FF"));
        } else if (tab == 2) {
            friendLayout.setVisibility(View.GONE);

            friendAndSosLayout.setVisibility(View.VISIBLE);
            sosLayout.setVisibility(View.VISIBLE);
            sosTab.setBackgroundResource(R.drawable.oval_theme_selector22);
            sosTab.setTextColor(Color.parseColor("#FFFFFF"));
            friendTab.setBackgroundResource(R.drawable.empty);
            friendTab.setTextColor(Color.parseColor("#0066FF"));
        } else if (tab == 3) {
            mainLayout.setVisibility(View.GONE);
            friendAndSosLayout.setVisibility(View.GONE);
            meLayout.setVisibility(View.VISIBLE);
        }
    }

    private EditText phoneInput;
    private String phoneNumber;

    /**
     * Stores the typed number in phoneNumber, which the requestFriend subscriber and the dialogs
     * it opens read later, so the field must hold the number of the query in flight.
     */
    private void checkPhoneAndRequest(){
        phoneNumber = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort(context, "请输入手机号码");
            return;
        }
        if (!AppUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.showWithDuration(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        // The logged-in user name is compared with the typed number, so the user cannot send a
        // locate request to themselves.
        if (phoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.showShort(context, "请勿定位本用户号码");
            return;
        }
        sendFriendRequest();

    }

    /**
     * Shows the tip dialog when the dw_show_addfriend_tip config flag is set or the user is a VIP,
     * and runs the action only on confirm; in every other case the action runs directly with no
     * dialog.
     */
    private void confirmAddFriendTip(ProceedCallback proceedCallback) {
        if (CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) || AppUtils.isVipUser()) {
            String title = "温馨提示";
            String message  = "本申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置\n需用户双方均安装该APP或付费才可提供定位服务";
            String buttonText = "确定";
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, title, message, buttonText);//提示
            builder.setCancelText("取消");
            builder.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    // The follow-up step runs only from confirm, so cancelling the tip abandons
                    // the whole add or locate flow.
                    proceedCallback.onProceed();
                }
            });
            builder.show(false);
        } else {
            proceedCallback.onProceed();
        }
    }

    /**
     * Same tip gate as addFriendFlow, but it continues into phone validation and the friend query
     * instead of opening the add-friend screen.
     */
    private void requestLocateFriend(){
        confirmAddFriendTip(this::checkPhoneAndRequest);
    }

    private void addFriendFlow(){
        confirmAddFriendTip(this::openAddFriend);
    }

    /**
     * 添加好友
     */
    private void openAddFriend() {
        // Users who are not VIP are sent to the payment screen instead of the add-friend screen.
        if(!AppUtils.isVipUser()) {
            openPay();
            return;
        }
        startActivity(new Intent(context, AddFriendActivity.class));
    }

    private void sendFriendRequest() {
        if(!AppUtils.isVipUser()) {
            openPay();
            return;
        }
        // The query result returns through the requestFriend subscriber, which branches on its
        // result code.
        FriendApi.queryIsFriend(new RequestFriendDto().setOtherUserName(phoneNumber));
    }

    interface ProceedCallback {
        void onProceed();
    }

    /**
     * Minimum distance from the last uploaded point before saveLocationIfMoved sends a new one, in
     * the unit returned by GeoDistanceUtils.distanceMeters.
     */
    private static final double NOT_MOVE_THRESHOLD = 30;

    /**
     * Does nothing until the first fix has set currentLatLng; otherwise it animates to that point
     * at zoom 18.
     */
    private void moveToCurrentLocation(){
        if (currentLatLng != null && baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Placeholder shown instead of friendHomeRecycler when a friend page arrives empty.
     */
    private View simulationView;

    private FriendHomeFooterAdapter friendHomeAdapter;
    private RecyclerView friendHomeRecycler;

    /**
     * Binds the three panel containers and the bottom-menu buttons; the numbered menu ids are
     * copies of the same buttons placed in the other panels.
     */
    private void bindMenuViews(View parent){
        mainLayout = parent.findViewById(R.id.mainLayout);
        friendAndSosLayout = parent.findViewById(R.id.friendAndSosLayout);
        friendLayout = parent.findViewById(R.id.friendLayout);
        sosLayout = parent.findViewById(R.id.sosLayout);
        meLayout = parent.findViewById(R.id.meLayout);
        parent.findViewById(R.id.menuFriend).setOnClickListener(this);
        parent.findViewById(R.id.menuMe).setOnClickListener(this);
        parent.findViewById(R.id.menuMain1).setOnClickListener(this);
        parent.findViewById(R.id.menuMe1).setOnClickListener(this);
        parent.findViewById(R.id.menuMain2).setOnClickListener(this);
        parent.findViewById(R.id.menuFriend2).setOnClickListener(this);
    }

    /**
     * Binds the home panel, whose list mirrors the friend list through friendHomeAdapter, which
     * friendEventBus fills alongside friendAdapter.
     */
    protected void bindFriendHomeViews(View parent){
        ImageView iconView = parent.findViewById(R.id.ivIcon);
        PackageInfo packageInfo = AppConfig.getPackageInfo();
        // Throws NullPointerException here if AppConfig has no package info, because the icon
        // resource is read from it.
        Objects.requireNonNull(packageInfo);
        iconView.setImageResource(packageInfo.applicationInfo.icon);
        phoneInput = parent.findViewById(R.id.etPhone);
        simulationView = parent.findViewById(R.id.simulation);
        friendHomeRecycler = parent.findViewById(R.id.recyclerView);
        friendHomeAdapter = new FriendHomeFooterAdapter(context, new FriendHomeFooterAdapter.OnFriendHomeFooterListener() {
            @Override
            public void onFooterClick() {
                // A footer tap goes through the permission gate, then the tip dialog, then the VIP
                // check in openAddFriend.
                runIfPermitted(()->confirmAddFriendTip(()->openAddFriend()));
            }

            @Override
            public void onItemClick(String mobile) {
                // An item tap passes the friend's number to checkLocationSharedAsync, with the
                // request dialog for that number as the follow-up step.
                checkLocationSharedAsync(mobile,()->showRequestFriendDialog(mobile));
            }
        });
        friendHomeRecycler.setAdapter(friendHomeAdapter);
        friendHomeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        parent.findViewById(R.id.againLocation).setOnClickListener(this);
        parent.findViewById(R.id.sos).setOnClickListener(this);
        parent.findViewById(R.id.share).setOnClickListener(this);
        parent.findViewById(R.id.llSimulation).setOnClickListener(this);
        parent.findViewById(R.id.llAddFriend).setOnClickListener(this);
        parent.findViewById(R.id.tvLocation).setOnClickListener(this);
    }

    /**
     * A single switch handles every bound view; the permission-gated entries go through
     * runIfPermitted, so without location permission only the permission dialog appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuMain1:
            case R.id.menuMain2:
                switchTab(0);
                break;
            case R.id.menuMe:
            case R.id.menuMe1:
                switchTab(3);
                break;
            case R.id.menuFriend:
            case R.id.menuFriend2:
            case R.id.tvFriend:
                runIfPermitted(this::switchToFriendTab);
                break;
            case R.id.share:
                runIfPermitted(this::showLocationInfo);
                break;
            case R.id.sos:
                startActivity(new Intent(context, SafeSosActivity.class));
                break;
            case R.id.addFriend:
            case R.id.llAddFriend:
                runIfPermitted(this::addFriendFlow);
                break;
            case R.id.tvLocation:
                runIfPermitted(this::requestLocateFriend);
                break;
            case R.id.simulationLocation:
            case R.id.llSimulation:
                // Opens LocationActivity with a fixed masked number and label as a demonstration
                // entry, with no permission check.
                LocationActivity.start(context, "138****0000", "定位体验", 1);
                break;
            case R.id.againLocation:
                runIfPermitted(this::moveToCurrentLocation);
                break;
            case R.id.tvCallPolice:
                showCallPoliceDialog();
                break;
            case R.id.ivTrackSwitch:
                // Turning sharing off asks for confirmation first, while turning it on sends the
                // request at once; the local flag only changes after handleShareToggleResponse
                // sees a success.
                if(sharingLocation){
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "是否关闭位置数据？\n关闭后，你的好友将不能查看你的位置信息", "是");//提示
                    builder.setCancelText("否");
                    builder.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setShareLocationAsync(false);
                        }
                    });
                    builder.show(true);
                }else {
                    setShareLocationAsync(true);
                }
                break;
            case R.id.feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.protocolRelative:
                ProtocolActivity.launch(context, 0);
                break;
            case R.id.privacyRelative:
                ProtocolActivity.launch(context, 1);
                break;
            case R.id.about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.shareApp:
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.tvLogout:
                logoutAlertDialog();
                break;
            // Deletion takes two steps: a warning dialog, then an InputDialog whose entered phone
            // number and dialog are passed to deleteAccountAsync.
            case R.id.tvDeleteAccount:
                String title = "注销账号提示";
                String message  = "请注意！账号注销后所有信息将被永久删除，无法恢复，请您谨慎操作！";
                String buttonText = "注销";
                ConfirmDialog.ConfirmDialogBuilder builder2 = new ConfirmDialog.ConfirmDialogBuilder(context, title, message, buttonText);//提示
                builder2.setCancelText("取消");
                builder2.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        InputDialog dialog = new InputDialog(context);
                        dialog.setOnConfirm((phone,newDialog)->deleteAccountAsync(phone,newDialog));
                        dialog.show();
                    }
                });
                builder2.show(false);
                break;
            case R.id.tvSos:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Dials only after the call permission is granted; on denial nothing happens and no message is
     * shown.
     */
    private void call110() {
        PermissionUtils.requestPermissionsFromFragment(this, PermissionUtils.callPermissionDesc, PermissionUtils.callPermissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                ClipboardUtils.dial(context, "110");
            }

            @Override
            public void onDenied() {
            }

        });

    }

    private void logoutAlertDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context,"温馨提示", "是否退出登录？", "是");//提示
        builder.setCancelText("否");
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logout();
            }
        });
        builder.show(true);
    }

    private void showCallPoliceDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context,"是否确认拨打110？", "虚假报警将承担法律责任，慎重使用110功能", "是");//提示
        builder.setCancelText("否");
        builder.setConfirmColor(Color.parseColor("#FF0000"));
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                call110();
            }
        });
        builder.show(false);
    }

    /**
     * Clears the stored credentials and resets the cached position to zeros, which
     * handleLocationUpdate later treats as "no cached position".
     */
    private void logout() {
        MapView.setMapCustomEnable(false);
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("","");

        LocationCache cache = new LocationCache(context);
        cache.setLatitude(0.0);
        cache.setLongitude(0.0);
        cache.setAddress("");
        SharePreferenceUtils.put("is_sos", false);
        // Removing save_time lets saveLocationIfMoved read the default 0 after the next login, so
        // the first qualifying fix uploads without waiting 60 seconds.
        SharePreferenceUtils.remove("save_time");

        // Every other activity has already been finished, so the login screen is started from this
        // fragment's context as the new entry point.
        startActivity(new Intent(context, LoginActivity.class));
    }



    /**
     * The check is synchronous: the callback runs inline on the caller's thread when permission is
     * held, and is never queued to run after a later grant.
     */
    public void runIfPermitted(PermissionCallback cb){
        if (hasLocationPermission()) {
            cb.onPermissionGranted();
        }else{
            showPermissionRequestDialog();
        }
    }

    /**
     * Runs the blocking request off the main thread; the dialog is passed along so that it can be
     * dismissed only on success.
     */
    private void deleteAccountAsync(String phone,InputDialog dialog){
        new Thread(()->deleteAccount(phone,dialog)).start();
    }
    /**
     * Runs on a worker thread and posts the result back to the UI thread. If the fragment is
     * detached by then, the result goes nowhere.
     */
    private void deleteAccount(String phone,InputDialog dialog){
        final ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(new DeleteUserBySelfDto(phone));
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(()->handleDeleteAccountResponse(apiResponse,dialog));
    }
    /**
     * Runs on the UI thread; a null response or an empty server message both produce the generic
     * retry toast.
     */
    private void handleDeleteAccountResponse(ApiResponse apiResponse,InputDialog dialog){
        if (apiResponse == null) {
            ToastUtils.showWithDuration(context, "请求失败，请重试", Toast.LENGTH_SHORT);
        } else if (!apiResponse.success()) {
            String message;
            if (apiResponse == null) {
                message = "";
            } else {
                message = apiResponse.getMessage();
            }
            ToastUtils.showWithDuration(context, message.equals("") ? "请求失败，请重试" : message, Toast.LENGTH_SHORT);
        } else {
            // On success the input dialog is dismissed before logout finishes the activities and
            // opens the login screen.
            ToastUtils.show(context, "注销成功，该账号已永久删除！");
            dialog.dismiss();
            logout();
        }
    }

    /**
     * Method-reference target for runIfPermitted, so that opening the friends tab is gated on
     * location permission.
     */
    private void switchToFriendTab() {
        switchTab(1);
    }

    /**
     * Maps the location SDK's network type to a label prefix: "wf" gives the wifi label, "ll"
     * gives the GPS label, and null or any other value gives a single space.
     */
    private String describeNetworkType(String netType) {
        if (netType == null) {
            return " ";
        }
        if (netType.equals("wf")) {
            return " wifi定位，";
        }
        if (netType.equals("ll")) {
            return " GPS定位，";
        }

        return " ";
    }

    /**
     * 查看我的位置信息
     */
    private void showLocationInfo() {
        if (locationDescription == null) {
            ToastUtils.show(context, "未获取到位置信息");
            return;
        }

        new ShareLocationDialog(context, locationDescription).show();
    }

    /**
     * Prompts only on API 23 and above and only when GPS is off; confirming opens the system
     * location settings, and onActivityResult checks again and prompts again while GPS is still
     * off.
     */
    private void checkGpsEnabled() {
        // 定位需要设备开启GPS才能使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ClipboardUtils.isGpsEnabled(context)) {
            // 如果没开启GPS，先引导用户打开
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
            builder.setSingleButton();
            builder.setListener(new ConfirmDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            REQUEST_CODE_OPEN_GPS);

                }

                @Override
                public void onCancel() {

                }
            });
            builder.show(false);
        }
    }

    private RecyclerView friendRecycler;
    private FriendAdapter friendAdapter;
    private SmartRefreshLayout refreshLayout;
    private View friendSimulationView;
    private TextView sosTab, friendTab;

    /**
     * Pull-to-refresh always restarts from page 0 in replace mode.
     */
    private void onRefreshFriends(RefreshLayout layout) {
        reloadFriends();
    }

    /**
     * Load-more advances pageIndex before fetching; friendEventBus then appends the page instead
     * of replacing the list.
     */
    private void onLoadMoreFriends(RefreshLayout layout) {
        loadMode = MODE_LOAD_MORE;
        pageIndex++;
        loadFriendList();
    }

    /**
     * pageIndex is zero-based; the two MODE values are plain int fields used as constants, and
     * loadMode tells friendEventBus whether to replace or append.
     */
    private int pageIndex = 0, MODE_REFRESH = 0, MODE_LOAD_MORE = 1, loadMode = MODE_REFRESH;
    private void loadFriendList(){
        // The progress indicator shown here is dismissed in friendEventBus whenever a page event
        // arrives.
        showProgress();
        FriendApi.fetchFriends(new FriendListDto().setPageIndex(pageIndex));
    }

    /**
     * Public entry point used after friend changes so that both lists rebuild from the first page.
     */
    public void reloadFriends(){
        loadMode = MODE_REFRESH;
        pageIndex = 0;
        loadFriendList();
    }

    /**
     * 删除好友
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse event) {
        if (event.success()) {
            ToastUtils.show(context, "删除好友成功！");
            reloadFriends();
        } else {
            ToastUtils.show(context, event.getMessage());
        }
    }

    /**
     * Runs on the main looper: message 0 uploads the last location and reposts itself, and message
     * 1 initialises push and is posted 3 seconds after startLocating.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    LocationRequest.sendLastLocation(new LastLocationDto());
                    // 10 * 60 * 1000 = 600000 ms, so the upload repeats every 10 minutes until
                    // handleLocationUpdate or onDestroy removes pending messages.
                    handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
                    break;
                }

                case 1: {
                    PushUtils.initPush(context.getApplicationContext());
                    break;
                }

            }
        }
    };

    private Intent locationServiceIntent;

    /**
     * 获取当前定位服务
     */
    private ServiceConnection locationConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                locationService = ILocationService.Stub.asInterface(service);
                /** 注册服务回调 */
                locationService.registerCallback(locationCallback);
                locationService.startRequest();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // On disconnect only the reference is dropped, so a later reconnect goes through
            // onServiceConnected and registers the callback again.
            if (locationService != null) {
                try {
                    locationService = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private ILocationService locationService;

    /**
     * Lets the service ask for a fresh fix: forceLocationUpdate makes handleLocationUpdate process
     * it even after the initial fix is done; it does nothing if startLocating has not created the
     * client yet.
     */
    private ILocationServiceCallback.Stub locationCallback = new ILocationServiceCallback.Stub() {

        @Override
        public void requestLocation() throws RemoteException {
            if (locationClient != null) {
                // AIDL stub methods run on a binder thread, which is why forceLocationUpdate is
                // volatile.
                forceLocationUpdate = true;
                locationClient.start();
            }
        }
    };
    /**
     * The point the map was last centred on, which is either the fix or, when the fix is unusable,
     * the cached point.
     */
    private LatLng currentLatLng;

    /**
     * Locating starts only after the map has loaded, because startLocating configures baiduMap's
     * location layer.
     */
    @Override
    public void onMapLoaded() {
        hideZoomControls();
        checkAndStartLocating();
    }

    private void checkAndStartLocating() {
        // Android 6.0 及以上需要运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionAndLocate();
        } else {
            startLocating();
        }
    }

    /**
     * Without permission it shows the dialog at most once per 30 minutes, tracked by the stored
     * permissionTime; with permission it starts locating at once.
     */
    public void checkPermissionAndLocate() {
        if (!hasLocationPermission()) {

            long lastRequestTime = 0;
            // On a Huawei brand or channel the default is the current time, so with no stored time
            // the elapsed time is about 0 and no dialog opens here; elsewhere the default of 0
            // makes the first check show it.
            if ("huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(AppConfig.getMetaData("UMENG_CHANNLE"))) {
                lastRequestTime = (long) SharePreferenceUtils.get("permissionTime", System.currentTimeMillis());
            } else {
                lastRequestTime = (long) SharePreferenceUtils.get("permissionTime", 0L);
            }
            long elapsed = System.currentTimeMillis() - lastRequestTime;
            // 30 * 60 * 1000 = 1800000 ms; for example, a request stored 20 minutes ago blocks the
            // dialog, while one from 31 minutes ago allows it and stores the new time.
            if (elapsed > 30 * 60 * 1000) {// 每个半小时只能请求一次权限
                showPermissionRequestDialog();
                SharePreferenceUtils.put("permissionTime", System.currentTimeMillis());
            }

        } else {
            startLocating();
        }
    }

    /**
     * Each call stops any previous client and builds a new one, so calling it again re-registers
     * this fragment on a fresh client instead of stacking clients.
     */
    public void startLocating() {
        if (CacheUtils.isNeedLocPermission()) {
            JPushHelper.getInstance().initPush(context.getApplicationContext(), MainActivity.class);
            MyApplication.initUmengSdk(requireActivity());
        }

        // Removing the pending push message first means repeated calls within 3 seconds lead to
        // one initPush run.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(context.getApplicationContext());
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        locationOption.setCoorType("bd09ll");// 设置坐标类型
        locationOption.setOpenGps(true);// 使用gps
        // A one-second scan interval is set, but handleLocationUpdate stops the client after every
        // callback, so updates arrive only when something restarts it.
        locationOption.setScanSpan(1000 * 1);// 每次获取gps的间隔
        locationOption.setIsNeedAltitude(true);// 是否需要获取坐标海拔
        locationOption.setIsNeedAddress(true);// 是否获取文字地址
        locationOption.setLocationNotify(true);
        locationOption.setNeedDeviceDirect(true);// 设置结果包含方向
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(this);
        // 允许定位图层
        baiduMap.setMyLocationEnabled(true);
        // 设置定位图层配置
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.mipmap.location_icon), 0x320066FF, 0x320066FF);
        // The last two arguments are the accuracy circle's fill and border colours, and the custom
        // icon replaces the default location marker.
        baiduMap.setMyLocationConfiguration(config);
        locationClient.start();

    }

    /**
     * When CacheUtils.isNeedLocPermission() is true, confirming starts locating and checks GPS
     * instead of asking the system for runtime permissions.
     */
    public void showPermissionRequestDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "权限申请", "请授予应用获取位置权限，用于地图定位当前位置功能，否则功能无法使用", "授权");
        builder.setCancelText("取消");
        builder.setSingleButton();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {


                if (CacheUtils.isNeedLocPermission()) {
                    startLocating();
                    checkGpsEnabled();
                } else {
                    requestPermissions(LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
                }
            }
        });
        builder.show(false);
    }

    private TextView locationStatusText,userStateText;
    private ImageView trackSwitch;
    private String locationDescription;//location describe

    /**
     * VIP status needs both a completed charge and the LOCATION feature being usable; either one
     * alone shows the ordinary-user label.
     */
    private void updateVipState(){
        boolean vip = ChargeChecker.isCharged() && CacheUtils.canUse(FeatureEnum.LOCATION);
        userStateText.setText(vip?"VIP用户":"普通用户");
        userStateText.setTextColor(Color.parseColor(vip?"#FF9900":"#808080"));
    }

    /**
     * Clears every overlay on the map before setting the location data, and uses the fix's radius
     * as the accuracy circle size.
     */
    private void updateMyLocationMarker(){
        if (baiduMap == null || bdLocation == null || currentLatLng == null) {
            return;
        }
        baiduMap.clear();
        MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).
                latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
        baiduMap.setMyLocationData(locData);
    }

    /**
     * Set from the cache in initMap and updated only after an upload, so distance is always
     * measured from the last point that was sent.
     */
    private double lastSavedLatitude = 0, lastSavedLongitude = 0;//记录上一次保存的经纬信息

    /**
     * Mirrors the server state loaded by loadLocationShareStatus; handleShareToggleResponse flips
     * it after each successful change.
     */
    private boolean sharingLocation;//location share status

    private void setShareLocationAsync(boolean allow){
        showProgress();
        new Thread(()->setShareLocation(allow)).start();
    }

    /**
     * Blocking call on a worker thread, started by setShareLocationAsync.
     */
    private void setShareLocation(boolean allow){
        ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).setShareMyLocation(new SetSharingLocationDto(allow));
        // The screen may have closed while the request ran: its answer then goes nowhere.
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(()->handleShareToggleResponse(apiResponse));
    }

    /**
     * Runs on a worker thread and asks the server whether the logged-in user's location is shared.
     */
    private void loadLocationShareStatus(){
        final DataResponse<Boolean> apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(()->handleShareStatusResponse(apiResponse));
    }

    private void loadLocationShareStatusAsync(){
        showProgress();
        new Thread(()->loadLocationShareStatus()).start();
    }

    /**
     * The progress indicator is dismissed before the response is checked, so it also closes when
     * the request fails.
     */
    private void handleShareStatusResponse(DataResponse<Boolean> apiResponse){
        dismissProgress();
        if (apiResponse == null) {
            SingleToastUtils.show("请求失败，请重试");
        } else if (!apiResponse.success()) {
            SingleToastUtils.show(apiResponse.getMessage());
        } else {
            sharingLocation = apiResponse.getData();
            refreshShareSwitch();
        }
    }

    private void handleShareToggleResponse(ApiResponse apiResponse){
        dismissProgress();
        if (apiResponse == null) {
            SingleToastUtils.show("请求失败，请重试");
        } else if (!apiResponse.success()) {
            SingleToastUtils.show(apiResponse.getMessage());
        } else {
            // Flips the flag instead of storing the requested value, so the result is correct only
            // if the flag matched the server before the request.
            sharingLocation = !sharingLocation;
            refreshShareSwitch();
        }
    }

    private void refreshShareSwitch(){
        trackSwitch.setImageResource(sharingLocation?R.drawable.ic_switch_check:R.drawable.ic_switch_default);
        locationStatusText.setText(sharingLocation ? "（开放我的位置）": "（关闭我的位置）");
    }

    /**
     * Fills the "me" panel, then refreshes the VIP label and fetches the sharing state that sets
     * the switch image.
     */
    protected void bindMeViews(View parent){
        trackSwitch = parent.findViewById(R.id.ivTrackSwitch);
        locationStatusText = parent.findViewById(R.id.tvLocationStatus);
        TextView userNameText = parent.findViewById(R.id.tvUserName);
        userStateText = parent.findViewById(R.id.tvUserState);
        userNameText.setText(CacheUtils.getLoginData().getUserName());
        trackSwitch.setOnClickListener(this);
        parent.findViewById(R.id.feedback).setOnClickListener(this);
        parent.findViewById(R.id.protocolRelative).setOnClickListener(this);
        parent.findViewById(R.id.privacyRelative).setOnClickListener(this);
        parent.findViewById(R.id.about).setOnClickListener(this);
        parent.findViewById(R.id.shareApp).setOnClickListener(this);
        parent.findViewById(R.id.tvLogout).setOnClickListener(this);
        parent.findViewById(R.id.tvDeleteAccount).setOnClickListener(this);

        updateVipState();
        loadLocationShareStatusAsync();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        // Only a successful payment refreshes the VIP label; failed results are ignored.
        if (payResultEvent != null && payResultEvent.isSucces()) {
            updateVipState();
        }
    }

    /**
     * 处理好友请求
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent event) {
        reloadFriends();
    }

    /**
     * 刷新好友请求
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        reloadFriends();
    }

    /**
     * 好友事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> page) {
        dismissProgress();

        if (page != null && page.getContent() != null) {
            refreshLayout.setEnableLoadMore(pageIndex < page.getTotalPages() - 1);

            if (loadMode == MODE_REFRESH) {
                // Replace mode swaps the whole list, so it also discards appended items from
                // earlier pages.
                friendAdapter.setUsers(page.getContent());
                // A list of its own: load-more appends to both lists.
                friendHomeAdapter.setUsers(new ArrayList<>(page.getContent()));
                refreshLayout.finishRefresh();
            } else {
                // The insert range comes from friendAdapter and is reused for friendHomeAdapter,
                // which keeps the two lists the same length; for example 20 existing plus 10 new
                // gives start 20 and count 10.
                int startPosition = friendAdapter.getUsers().size();
                friendAdapter.getUsers().addAll(page.getContent());
                friendHomeAdapter.getUsers().addAll(page.getContent());
                int endPosition = friendAdapter.getUsers().size();

                friendAdapter.notifyItemRangeInserted(startPosition, endPosition - startPosition);
                friendHomeAdapter.notifyItemRangeInserted(startPosition, endPosition - startPosition);

                refreshLayout.finishLoadMore();
            }

            // The empty-state views follow the size of the page that just arrived.
            simulationView.setVisibility(page.getContent().size() == 0 ? View.VISIBLE : View.GONE);
            friendHomeRecycler.setVisibility(page.getContent().size() == 0 ? View.GONE : View.VISIBLE);

            friendSimulationView.setVisibility(page.getContent().size() == 0 ? View.VISIBLE : View.GONE);
            refreshLayout.setVisibility(page.getContent().size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds the friends panel with a two-column grid and loads page 0 at once, using the field's
     * starting values.
     */
    protected void bindFriendViews(View parent){

        friendTab = parent.findViewById(R.id.tvFriend);
        sosTab = parent.findViewById(R.id.tvSos);

        friendRecycler = parent.findViewById(R.id.recycler);
        refreshLayout = parent.findViewById(R.id.swipeToLoadLayout);
        friendSimulationView = parent.findViewById(R.id.friendSimulation);
        friendTab.setOnClickListener(this);
        sosTab.setOnClickListener(this);

        parent.findViewById(R.id.addFriend).setOnClickListener(this);
        parent.findViewById(R.id.tvCallPolice).setOnClickListener(this);
        parent.findViewById(R.id.simulationLocation).setOnClickListener(this);

        friendAdapter = new FriendAdapter(context);
        friendAdapter.setListener(friendActions());
        friendRecycler.setAdapter(friendAdapter);
        friendRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        refreshLayout.setOnRefreshListener(layout -> onRefreshFriends(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMoreFriends(layout));
        //刷新第一页
        loadFriendList();
    }

    /**
     * Uploads only when both limits pass: more than 60 s since the stored save_time and more than
     * NOT_MOVE_THRESHOLD from the last saved point; for example, 90 s and 45 uploads, while 90 s
     * and 20 does not.
     */
    private void saveLocationIfMoved(double lat,double lon,String netName,String userName,String address){
        long saveTime = (long) SharePreferenceUtils.get("save_time", 0L);
        double distance = GeoDistanceUtils.distanceMeters(lastSavedLongitude,lastSavedLatitude, lon,lat);
        if (saveTime < System.currentTimeMillis() - 60000 && distance > NOT_MOVE_THRESHOLD) {
            LocationRequest.saveLocation(new AddLocationDto().setAddress(address).setLatituide(lat).setLogituide(lon).setNetName(netName));
            lastSavedLatitude = lat;
            lastSavedLongitude = lon;
            // save_time is kept in shared preferences, so the 60-second limit also holds across
            // restarts of the fragment.
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    /**
     * Stays true until a fix reports both a province and a city, so the city is saved once per
     * fragment instance.
     */
    private boolean needsInitialLocation = true;

    private volatile boolean forceLocationUpdate = false;

    /**
     * A fix is processed only for the first location or on a forced request; every other callback
     * just stops the client.
     */
    private void handleLocationUpdate(){
        if (needsInitialLocation || forceLocationUpdate) {
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // Exact zeros or Double.MIN_VALUE, the smallest positive double, count as a failed
            // fix, and the cached point is used when one exists.
            if (currentLatLng == null || currentLatLng.latitude == 0 || currentLatLng.longitude == 0
                    || currentLatLng.latitude == Double.MIN_VALUE || currentLatLng.longitude == Double.MIN_VALUE) {//获取定位失败时
                // The false value stays stored only when both the fix and the cache are unusable,
                // because the code below writes true.
                SharePreferenceUtils.put("location_permission", false);
                if (locationCache.getLatitude() == 0 || locationCache.getLongitude() == 0){
                    return;
                }
                currentLatLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
            }

            SharePreferenceUtils.put("location_permission", true);

            MapStatus.Builder builder = new MapStatus.Builder();
            // 地图缩放级别，3~19，3为全国地图，19为市区街道
            builder.target(currentLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            /**
             * 缓存地址
             */
            locationCache.setLatitude(currentLatLng.latitude);
            locationCache.setLongitude(currentLatLng.longitude);
            if (bdLocation.getAddrStr() != null && !bdLocation.getAddrStr().equals(""))
                locationCache.setAddress(bdLocation.getAddrStr());
            /**
             * 组装地址描述信息
             */
            locationDescription = describeNetworkType(bdLocation.getNetworkLocationType());
            locationDescription += "误差范围" + bdLocation.getRadius() + "米";

            // Uses the wifi name when wifi is connected and the mobile network name otherwise,
            // with any double quotes removed.
            String netName = (NetworkUtil.isWifiConnected(context) ? NetworkUtils.getWifiName(context) : NetworkUtils.getMobileName(context)).replaceAll("\"", "");
            String userName = CacheUtils.getUserPassword().getUserName();

            updateMyLocationMarker();

            if (needsInitialLocation){
                String cityName = bdLocation.getProvince() + bdLocation.getCity();
                // The city is saved and the flag cleared only when both parts are present;
                // otherwise the next processed fix tries again.
                if (bdLocation.getProvince() != null && bdLocation.getCity() != null) {
                    LocationRequest.saveCityInfo(cityName);
                    needsInitialLocation = false;
                }
            }

            saveLocationIfMoved(currentLatLng.latitude,currentLatLng.longitude,netName,userName,bdLocation.getAddrStr());

            // Clears the forced flag and restarts the 10-minute timer, so the periodic upload is
            // counted from this fix.
            forceLocationUpdate = false;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
        }

        // The client stops after every callback, so a new fix needs locationClient.start() again
        // from the service callback, the GPS settings return or startLocating.
        locationClient.stop();
    }

    /**
     * 缓存位置信息
     */
    private LocationCache locationCache;

    /**
     * 定位类操作类
     **/
    private LocationClientOption locationOption;

    /**
     * Must run before locating begins, because it creates locationCache and sets the last-saved
     * coordinates that handleLocationUpdate and saveLocationIfMoved read.
     */
    public void initMap(View parent) {
        mapView = parent.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        locationCache = new LocationCache(context);
        lastSavedLatitude = locationCache.getLatitude();
        lastSavedLongitude = locationCache.getLongitude();
    }

    /**
     * Hides the map child at index 1 only if it is an ImageView or ZoomControls, then turns off
     * the built-in zoom buttons.
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private static final int REQUEST_CODE_LOCATION = 100;
    private static final int REQUEST_CODE_INAPP_SETTINGS = 2001;
    private static final int REQUEST_CODE_OPEN_GPS = 2002;


    /**
     * Returns false whenever CacheUtils.isNeedLocPermission() is true, whatever has been granted,
     * so the gated actions show the dialog in that state.
     */
    private boolean hasLocationPermission() {
        return !CacheUtils.isNeedLocPermission()
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request is handled here; every other request code goes to the
        // superclass.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (PermissionChecker.allGranted(grantResults)) {
                startLocating();
            } else {
                // Permission request was denied.
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "权限提示", "授权失败，请开启定位权限，否则功能无法使用", "去设置");
                builder.setCancelText("取消");
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAppSettings();
                    }
                });
                builder.show(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this app's system details page; onActivityResult starts locating on return only if
     * permission has been granted by then.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_INAPP_SETTINGS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After the GPS settings screen it forces a fresh fix when GPS is now on, and prompts again
     * when it is still off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_GPS) {// 检查是否开启GPS
            if (ClipboardUtils.isGpsEnabled(context)) {
                // 开启GPS后开始定位
                forceLocationUpdate = true;
                if (locationClient != null) {
                    locationClient.start();
                }
            } else {
                // 没有开启GPS，再次提醒开启
                checkGpsEnabled();
            }
        } else if (requestCode == REQUEST_CODE_INAPP_SETTINGS && hasLocationPermission()) { // 检查权限
            startLocating();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initMap runs first so that baiduMap and locationCache exist, and switchTab(0) runs after
        // all panels are bound because it uses their views.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        /**
         * 创建地图
         */
        initMap(rootView);

        bindMenuViews(rootView);
        bindFriendHomeViews(rootView);
        bindFriendViews(rootView);
        bindMeViews(rootView);
        switchTab(0);
        EventBus.getDefault().register(this);

        locationServiceIntent = new Intent(context, LocationService.class);
        // Binding with BIND_AUTO_CREATE creates the service if needed; the connection is unbound
        // in onDestroy.
        context.bindService(locationServiceIntent, locationConnection, Context.BIND_AUTO_CREATE);

        // The GPS prompt is skipped while CacheUtils.isNeedLocPermission() is true;
        // showPermissionRequestDialog runs that check in that state.
        if(!CacheUtils.isNeedLocPermission()){
            checkGpsEnabled();
        }

        //开启地图的定制的自定义样式
        MapView.setMapCustomEnable(true);

        return rootView;
    }

    /**
     * Stores whether the city is free, defaulting to false on a failed response, then runs the tip
     * gate with an empty action so that only the dialog can appear.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent event) {
        if(event!=null){
            DataResponse<Boolean> cityFree = event.getCityFree();
            SharePreferenceUtils.put("save_is_city_free",cityFree.success() ? cityFree.getData() : Boolean.FALSE);
            confirmAddFriendTip(()->{});
        }
    }

    /**
     * Branches on the query result: success offers to add the friend first, code 101 stores a
     * firstFree flag for this user and shows a notice, code 102 checks sharing and then shows the
     * request dialog, and any other code shows the server message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse event) {
        if (event.success()){
            showAddFriendFirstDialog();
        } else if(event.getCode() == 101){
            SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "添加好友关注后才能定位哟，请先让好友下载并安装本APP软件", "知道了");
            builder.show(false);
        } else if (event.getCode() == 102) {
            checkLocationSharedAsync(phoneNumber,this::showRequestFriendDialogForPhone);
        } else{
            Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showRequestFriendDialogForPhone(){
        showRequestFriendDialog(phoneNumber);
    }

    /**
     * Confirming opens AddFriendActivity for the number held in phoneNumber, the one checked by
     * checkPhoneAndRequest.
     */
    private void showAddFriendFirstDialog() {
        NoFriendDialog dialog = new NoFriendDialog(context, "提示", "当前不能直接定位，添加朋友后才能定位，请先让对方下载安装本软件", "去添加", "知道了");
        dialog.setListener(new NoFriendDialog.NoFriendDialogListenerAdapter() {
            @Override
            public void onConfirm(NoFriendDialog dialog) {
                AddFriendActivity.start(context, phoneNumber);
            }
        });
        dialog.show();
    }

    private void openPay(){
        startActivity(new Intent(context, PayActivity.class));
    }

    /**
     * Baidu's MapView needs the host's pause, resume, save-state and destroy calls forwarded to
     * it; each call is guarded because mapView is set only in onCreateView.
     */
    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null)
            mapView.onResume();
        hideZoomControls();
        super.onResume();
    }

    /**
     * Hiding or showing a fragment does not trigger onPause or onResume, so the map is paused and
     * resumed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            if (mapView != null)
                mapView.onPause();
        }else {
            if (mapView != null)
                mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * Unregisters from EventBus, destroys the map, stops locating, drops every pending handler
     * message and unbinds the service started in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (mapView != null)
            mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        context.unbindService(locationConnection);
    }


    /**
     * Created by startLocating; until then the service callback and the GPS settings return skip
     * the restart.
     */
    private LocationClient locationClient;
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Fixes that arrive before the map view exists, or after it is gone, are ignored.
        if (location == null || mapView == null){
            return;
        }

        bdLocation = location;

        handleLocationUpdate();
    }

}
