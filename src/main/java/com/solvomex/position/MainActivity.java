/*
 * Main screen: places MainFragment into the fragment container and handles the menu clicks for
 * protocol, privacy, feedback, about, share, logout and account deletion. Deletion goes from a
 * warning dialog to an InputDialog for the phone number, then to a background thread for
 * deleteUserBySelf, and back to the UI thread to show the result and, on success, log out through
 * logoutToLogin. At creation the activity also fetches pending friend requests page by page; each
 * GetRequestAddFriendListEvent adds to list, and requestNext then shows one HintDialog at a time.
 * pageIndex, currentCount, list and userlist hold the state of that walk and only ever grow.
 */
package com.solvomex.position;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.BaseActivity;
import com.solvomex.position.activity.FeedbackActivity;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.activity.ShareActivity;
import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.bean.eventbus.GetRequestAddFriendListEvent;
import com.solvomex.position.bean.eventbus.TokenEvent;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.dialog.HintDialog;
import com.solvomex.position.dialog.InputDialog;
import com.solvomex.position.dialog.LogoutConfirmDialog;
import com.solvomex.position.fragment.MainFragment;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.DeleteUserBySelfDto;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.solvomex.position.util.SharePreferenceUtils;
import com.solvomex.position.util.ToastUtils;
import com.solvomex.position.util.push.EventBusHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Zero-based page of friend requests to fetch next; requestListEvent raises it by one before
     * asking for another page.
     */
    private int pageIndex = 0;
    /**
     * Index into list of the next request to look at; it rises by one for each answered dialog and
     * for each skipped duplicate.
     */
    private int currentCount = 0;
    /**
     * Every friend request received so far, in arrival order, across all fetched pages.
     */
    private List<JPushBean> list = new ArrayList<>();
    /**
     * User names already answered; requestNext skips any later request from a name listed here, so
     * each user gets at most one dialog.
     */
    private List<String> userlist = new ArrayList<>();


    /**
     * super.onClick runs first. ProtocolActivity.launch takes 0 for the user protocol row and 1
     * for the privacy row.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.protocolRelative:
                ProtocolActivity.launch(activity, 0);
                break;
            case R.id.privacyRelative:
                ProtocolActivity.launch(activity, 1);
                break;
            case R.id.feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.tvDeleteAccount:
                // Account deletion takes two steps: this warning dialog comes first, and only its
                // confirm button opens the InputDialog that asks for the phone number.
                ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(activity, "注销账号",
                        "注销账号后，账号信息将被永久删除，不能恢复，请您谨慎操作！", "立即注销");
                dialogBuilder.setCancelText("取消注销");
                dialogBuilder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        InputDialog inputDialog = new InputDialog(activity);
                        // The entered phone and the dialog go to deleteAccountAsync, so the
                        // request runs off the UI thread and the dialog can be dismissed on
                        // success.
                        inputDialog.setOnConfirm((phone, dialog) -> deleteAccountAsync(phone, dialog));
                        inputDialog.show();
                    }
                });
                dialogBuilder.show(false);
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            case R.id.share:
                startActivity(new Intent(activity, ShareActivity.class));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activates the @Subscribe methods below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of losing this transaction if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment())
                .commitAllowingStateLoss();
        checkWxPayInstalled();
        requestAddFriendList();
    }

    /**
     * Looks up the WXPayEntryActivity class under this app's package name by reflection. If it is
     * absent, a dialog says it has not been added, and touching outside the dialog does not close
     * it.
     */
    private void checkWxPayInstalled() {
        try {
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

    }

    /**
     * Starts a new thread for each call; deleteAccount itself posts the result back to the UI
     * thread.
     */
    private void deleteAccountAsync(String phone, InputDialog inputDialog) {
        new Thread(() -> deleteAccount(phone, inputDialog)).start();
    }

    /**
     * Returns the app to a logged-out state. finish is called on each tracked activity, then the
     * saved credentials become empty strings. The cached latitude and longitude become 0 with an
     * empty address, the SOS flag is reset, save_time is removed and LoginActivity is started.
     * finish does not end this method, so the cleanup and launch still run after
     * finishAllActivities.
     */
    private void logoutToLogin() {
        MapView.setMapCustomEnable(false);
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("", "");
        LocationCache cache = new LocationCache(activity);
        cache.setLatitude(0);
        cache.setLongitude(0);
        cache.setAddress("");
        SharePreferenceUtils.put("is_sos", false);
        SharePreferenceUtils.remove("save_time");
        startActivity(new Intent(activity, LoginActivity.class));
    }

    private void showLogoutDialog() {
        LogoutConfirmDialog logoutConfirmDialog = new LogoutConfirmDialog(activity);
        logoutConfirmDialog.setOnConfirm(() -> logoutToLogin());
        logoutConfirmDialog.show();
    }

    /**
     * Runs off the UI thread. It builds the request from the entered phone and calls
     * deleteUserBySelf, which returns its ApiResponse directly. The result goes back through
     * runOnUiThread because the handler shows toasts, dismisses a dialog and starts an activity.
     */
    private void deleteAccount(String phone, InputDialog inputDialog) {
        DeleteUserBySelfDto dto = new DeleteUserBySelfDto(phone);
        ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(dto);
        runOnUiThread(() -> handleDeleteAccountResult(response, inputDialog));
    }

    /**
     * There are three outcomes. No response gives a generic retry toast. An unsuccessful response
     * shows the server message, or the generic text when that message is empty. On success the
     * input dialog is dismissed and logoutToLogin runs. On failure the input dialog stays open, so
     * the phone can be entered again.
     */
    private void handleDeleteAccountResult(ApiResponse response, InputDialog inputDialog) {
        if (response == null) {
            ToastUtils.showWithDuration(activity, "请求失败，请重试", Toast.LENGTH_SHORT);
        } else if (!response.success()) {
            String message = response == null ? "" : response.getMessage();
            if (message.equals("")) message = "请求失败，请重试";
            ToastUtils.showWithDuration(activity, message, Toast.LENGTH_SHORT);
        } else {
            //本地数据删除（退出登录）
            ToastUtils.show(activity, "注销成功，该账号已永久删除！");//提示注销成功
            inputDialog.dismiss();
            logoutToLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Both buses are unregistered before super.onDestroy, so no event reaches this activity
        // while it is torn down.
        EventBusHelper.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Either button reports the choice through FriendApi.processFriendRequest, counts the request
     * as handled, records the user name and moves on via requestNext. onClose does nothing, so
     * closing without a choice leaves currentCount unchanged, and no further dialog appears until
     * requestListEvent runs again.
     */
    protected void showFriendRequestDialog(JPushBean jPushBean) {
        HintDialog dialog = new
                HintDialog(activity, "添加请求",
                jPushBean.getUserName() + " 正在请求关注你", "同意", "不同意");
        dialog.enableCancel(false);
        dialog.setDismissOnClick(true);
        dialog.setListener(new HintDialog.HintDialogListener() {
            @Override
            public void onCancel(HintDialog dialog) {
                //拒绝添加好友
                FriendApi.processFriendRequest(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), false, ""));
                currentCount++;
                userlist.add(jPushBean.getUserName());
                requestNext();
            }

            @Override
            public void onConfirm(HintDialog dialog) {
                //同意添加好友
                FriendApi.processFriendRequest(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), true, ""));
                currentCount++;
                userlist.add(jPushBean.getUserName());
                requestNext();
            }

            @Override
            public void onClose(HintDialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Asks for the page at pageIndex; requestListEvent calls this again with pageIndex raised by
     * one while more pages are wanted.
     */
    private void requestAddFriendList() {
        FriendApi.fetchFriendRequests(new FriendListDto().setPageIndex(pageIndex));
    }

    /**
     * Back does not finish this activity. The whole task moves to the background, so the activity
     * and its EventBus registration stay alive.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    /**
     * Ignores null events and null lists, and appends each received page to list. A total page
     * count of 200 or more triggers a fetch of the next page; anything lower starts or resumes the
     * dialogs. For example, a first event with total 150 calls requestNext at once with
     * currentCount 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event) {
        if (event == null) {
            return;
        }
        List<JPushBean> jPushBeanList = event.getjPushBeanList();
        if (jPushBeanList == null) {
            return;
        }
        list.addAll(jPushBeanList);
        if (event.getTotalPage() >= 200) {
            pageIndex++;
            requestAddFriendList();
        } else {
            requestNext();
        }
    }

    /**
     * Works recursively. It skips requests whose user name is already in userlist and shows a
     * dialog for the first one that is not, and it does nothing once currentCount reaches
     * list.size(). Example: for list [A, B, A], after A and B are answered currentCount is 2; A is
     * found in userlist, currentCount becomes 3 and the walk stops.
     */
    private void requestNext() {
        if (list.size() - 1 >= currentCount) {
            JPushBean jPushBean = list.get(currentCount);
            if (userlist.contains(jPushBean.getUserName())) {
                currentCount++;
                requestNext();
            } else {
                showFriendRequestDialog(jPushBean);
            }
        }
    }

    /**
     * Only tells the user that the login has expired; it does not log out or clear any data.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        Toast.makeText(MainActivity.this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }
}
