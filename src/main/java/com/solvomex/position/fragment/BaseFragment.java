/*
 * Base for the app's fragments. It keeps the activity as context from onCreate and one lazily
 * created progress dialog. It also supplies the friend-row actions: a location tap runs a server
 * check on a background thread, returns to the UI thread, and only then offers the view request; a
 * delete tap asks for confirmation first.
 */
package com.solvomex.position.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.activity.request.LocationRequest;
import com.solvomex.position.adapter.FriendAdapter;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.IsUserLocationSharedDto;
import com.solvomex.position.util.SingleToastUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreate, so it is null until then; subclasses use it for dialogs and toasts.
     */
    public Context context;
    /**
     * Created once and reused, so the cancelable flag of the first showProgressDialog call stays
     * in effect.
     */
    private ProgressDialog progressDialog;

    /**
     * 隐藏对话框
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示等待对话框
     */
    public void showProgress() {
        showProgressDialog(true);
    }

    /**
     * Does nothing without an activity. Calls made while the dialog is already showing do not
     * stack.
     */
    public void showProgressDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);// 点击返回键是否退出
            progressDialog.setMessage("请稍候...");
        }
        if (!progressDialog.isShowing()) {
            if (getActivity() != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so the dialog is not left showing over a finished fragment.
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The friend rows' actions, for the friend lists: location asks the server whether the friend
     * shares it and then offers the view request; delete asks before it deletes.
     */
    protected FriendAdapter.OnFriendActionListener friendActions() {
        // Each call returns a new listener that routes row taps into this fragment's dialogs.
        return new FriendAdapter.OnFriendActionListener() {
            @Override
            public void onLocationClick(String mobile, String name) {
                // The request dialog appears only when the server reports that this friend shares
                // their location.
                checkLocationSharedAsync(mobile,()-> showRequestFriendDialog(mobile));
            }

            @Override
            public void onDeleteClick(String mobile, String name) {
                showDeleteFriendDialog(mobile);
            }
        };
    }

    /**
     * Deletes only after confirmation. FriendFragment reloads its list when an
     * ApiFriendDeleteResponse event arrives.
     */
    protected void showDeleteFriendDialog(String otherMobile){
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "删除好友", "是否将好友从列表中删除，删除后将不能查看好友位置信息。", "删除");//提示
        builder.setCancelText("取消");
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                FriendApi.deleteFriend(otherMobile);
            }
        });
        builder.show(false);
    }

    /**
     * Progress is shown on the calling thread before the worker starts;
     * handleLocationSharedResponse dismisses it.
     */
    protected void checkLocationSharedAsync(String mobile, LocationSharedCallback callback){
        showProgress();
        new Thread(()->checkLocationSharedFromServer(mobile,callback)).start();
    }

    private void checkLocationSharedFromServer(String mobile, LocationSharedCallback callback){
        // A blocking call that runs on the worker thread; the response may be null.
        final DataResponse<Boolean> apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(mobile));
        FragmentActivity activity = getActivity();
        // The result is handed to the UI thread only while the fragment is still attached to an
        // activity.
        if (activity != null) activity.runOnUiThread(()->handleLocationSharedResponse(apiResponse,callback));
    }

    interface LocationSharedCallback{
        void onLocationShared();
    }

    protected void showRequestFriendDialog(String phone) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");//提示
        builder.setCancelText("取消");
        builder.setSingleButton();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                LocationRequest.requestLocation(phone, 0);
            }
        });
        builder.show(false);
    }

    /**
     * Handles four outcomes: a null response gives a retry toast, a failure shows the server
     * message, true runs the callback, and false shows a dialog saying the friend has turned
     * location off.
     */
    private void handleLocationSharedResponse(DataResponse<Boolean> apiResponse,LocationSharedCallback callback){
        dismissProgress();
        if (apiResponse == null) {
            SingleToastUtils.show("请求失败，请重试");
        } else if (!apiResponse.success()) {
            SingleToastUtils.show(apiResponse.getMessage());
        } else if(apiResponse.getData()){
            callback.onLocationShared();
        } else {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context, "无法查询数据", "对方已关闭位置数据，无法查看好友的位置", "知道了");//提示
            builder.show(false);
        }
    }
}
