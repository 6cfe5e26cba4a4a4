/*
 * Emergency call screen where each number view in the layout routes its click to onClick, and
 * every path ends in dialNumber. dialNumber requests the call permission through PermissionUtils
 * and dials via ClipboardUtils only once permission is granted. The police button first shows a
 * confirm dialog with a warning and dials 110 only on confirmation. The other buttons dial the
 * text shown on the tapped view.
 */
package com.solvomex.position.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.util.ClipboardUtils;
import com.solvomex.position.util.PermissionUtils;

/**
 * SOS救助
 */
public class SafeSosActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle("SOS救助");
        findViewById(R.id.tvCallPolice).setOnClickListener(this);
        findViewById(R.id.tv112).setOnClickListener(this);
        findViewById(R.id.tv119).setOnClickListener(this);
        findViewById(R.id.tv120).setOnClickListener(this);
        findViewById(R.id.tv114).setOnClickListener(this);
        findViewById(R.id.tv95518).setOnClickListener(this);
        findViewById(R.id.tv95511).setOnClickListener(this);
        findViewById(R.id.tv95500).setOnClickListener(this);
        findViewById(R.id.tv95585).setOnClickListener(this);
        findViewById(R.id.tv95590).setOnClickListener(this);
        findViewById(R.id.tv95510).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_sos;
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first; the switch then handles only the ids registered in
        // initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvCallPolice:
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "是否确认拨打110？", "虚假报警将承担法律责任，慎重使用110功能", "是");
                builder.setCancelText("否");
                // The confirm text is drawn in red. Dialing happens only from onConfirm, so
                // choosing 否 places no call.
                builder.setConfirmColor(Color.parseColor("#FF0000"));
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialNumber("110");
                    }
                });
                builder.show(false);

                break;
            case R.id.tv112:
            case R.id.tv114:
            case R.id.tv119:
            case R.id.tv120:
            case R.id.tv95500:
            case R.id.tv95510:
            case R.id.tv95511:
            case R.id.tv95518:
            case R.id.tv95585:
            case R.id.tv95590:
                // The number dialed is the view's displayed text, so each of these views must show
                // exactly the digits to call. Changing a label's text changes what that button
                // dials.
                dialFromView(v);
                break;

        }
    }

    /**
     * Precondition: v must be a TextView, because its displayed text is read as the number.
     */
    private void dialFromView(View v) {
        dialNumber(((TextView) v).getText().toString());
    }

    private void dialNumber(String number) {
        PermissionUtils.requestPermissionsFromActivity(
                this,
                PermissionUtils.callPermissionDesc, // 权限说明提示文本
                "拨打电话功能", // 权限模块提示文本
                PermissionUtils.callPermissions, // 权限列表
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Runs only after permission is granted. A denial ends the flow silently,
                        // with no call and no message.
                        ClipboardUtils.dial(activity, number);
                    }

                    @Override
                    public void onDenied() {
                        // 用户拒绝了权限
                    }
                }
        );
    }
}
