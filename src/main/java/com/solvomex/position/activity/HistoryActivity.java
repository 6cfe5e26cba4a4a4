/*
 * Shows the location history of one contact by putting a HistoryFragment, built from the launch
 * extras written by start, into the layout's fragment container. While the screen exists it
 * listens on EventBus. A SetSharingLocationMsg for the same phone number opens a one-button
 * dialog, and confirming it returns RESULT_OK to the caller and closes the screen.
 */
package com.solvomex.position.activity;

import android.app.Activity;
import android.content.Intent;

import com.momo.momodingwei.R;
import com.solvomex.position.bean.SetSharingLocationMsg;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.fragment.HistoryFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class HistoryActivity extends BaseActivity {

    /**
     * Keeps the last dialog shown, so a repeated event while it is still on screen does not stack
     * a second dialog.
     */
    private ConfirmDialog permissionDialog;
    private String phoneNumber;
    private String contactName;
    private int sharingType;

    /**
     * The extra keys must match the ones initView reads. The screen is launched for a result with
     * LocationActivity.requestCode, so a LocationActivity that started it closes as well when this
     * screen returns RESULT_OK.
     */
    public static void start(Activity activity, String phoneNumber, String contactName, int sharingType) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("name", contactName);
        intent.putExtra("type", sharingType);
        activity.startActivityForResult(intent, LocationActivity.requestCode);
    }

    @Override
    public void initView() {
        setTitle("");

        // Without an intent both strings stay null and the sharing type stays 0, and the fragment
        // receives those values.
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            contactName = getIntent().getStringExtra("name");
            sharingType = getIntent().getIntExtra("type", 0);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, HistoryFragment.newInstance(phoneNumber, contactName, sharingType))
                .commitAllowingStateLoss();
        // Paired with unregister in onDestroy; EventBus keeps registered subscribers referenced
        // until they are unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // The viewed friend stopped sharing location: tell the user and leave with RESULT_OK
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingStoppedEvent(SetSharingLocationMsg bean) {
        // Plain string equality against the phone number from the launch extras; events about
        // other users are ignored.
        if (bean.getUserName().equals(phoneNumber)) {
            if (permissionDialog != null && permissionDialog.getDialog().isShowing()) {
                return;
            }
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity,
                    "位置数据权限提示", bean.getUserName() + "关闭了位置数据，您不能再查看该好友的位置信息。", "我知道了");
            builder.create();
            builder.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // RESULT_OK is the value LocationActivity.onActivityResult checks before
                    // finishing itself.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
            permissionDialog = builder.show(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }
}
