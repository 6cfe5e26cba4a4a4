/*
 * Shows one friend's location in a LocationFragment built from the launch extras, and closes when
 * that friend stops sharing. initView registers with EventBus and onDestroy unregisters. A
 * matching SetSharingLocationMsg opens a dialog whose button finishes the screen. The class also
 * owns the request code that HistoryActivity uses with startActivityForResult, so a RESULT_OK
 * coming back from that child closes both screens.
 */
package com.solvomex.position.activity;

import android.content.Context;
import android.content.Intent;

import com.momo.momodingwei.R;
import com.solvomex.position.bean.SetSharingLocationMsg;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.fragment.LocationFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity {

    /**
     * Shared with HistoryActivity.start; onActivityResult compares against it to recognise the
     * history screen's answer.
     */
    public static int requestCode = 1002;
    private String userName;
    private String friendName;
    private int sharingType;
    private ConfirmDialog permissionDialog;


    /**
     * @param userName       用户的手机号码
     * @param friendName     备注名称
     * @param sharingType    共享类型
     */
    public static void start(Context context, String userName, String friendName, int sharingType) {
        // Started with plain startActivity, so no result is sent back to the caller. The extra
        // keys must match those read in initView.
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", userName);
        intent.putExtra("extra_name", friendName);
        intent.putExtra("extra_type", sharingType);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Missing extras leave userName and friendName null and sharingType 0.
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("extra_bean");
            friendName = getIntent().getStringExtra("extra_name");
            sharingType = getIntent().getIntExtra("extra_type", 0);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, LocationFragment.newInstance(userName, friendName, sharingType))
                .commitAllowingStateLoss();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int key, int resultCode, Intent data) {
        super.onActivityResult(key, resultCode, data);
        // Example: the history screen's dialog is confirmed, so it returns RESULT_OK with code
        // 1002 and this screen finishes too. Leaving the history screen any other way keeps the
        // default RESULT_CANCELED, and this screen stays open.
        if (key == requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // The viewed friend stopped sharing location: tell the user and close
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingStoppedEvent(SetSharingLocationMsg bean) {
        // userName is the value passed to start. Only events whose user name equals it exactly
        // open the dialog.
        if (bean.getUserName().equals(userName)) {
            // Returns early while the previous dialog is still showing, so repeated events produce
            // one dialog.
            if (permissionDialog != null && permissionDialog.getDialog().isShowing()) {
                return;
            }
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity,
                    "位置数据权限提示", bean.getUserName() + " 关闭了位置数据，您不能再查看该好友的位置信息。", "立即退出");
            builder.create();
            builder.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // No result is set, since this screen was not started for a result.
                    finish();
                }
            });
            permissionDialog = builder.show(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }
}
