/*
 * Builds a fresh AlertDialog on every show() with a fixed title, the agreement text and two
 * buttons. Only the positive button is wired, to the listener set beforehand through the chaining
 * setter. The negative button, back and an outside touch all close the dialog with no callback.
 */
package com.solvomex.position.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows the VIP service agreement in short; agreeing calls the listener, then closes.
 */
public class AgreementDialog {

    private static final String AGREEMENT_TEXT = "开通会员前，请阅读并同意《会员服务协议》：\n"
            + "1. 会员服务为虚拟商品，支付成功后立即生效；\n"
            + "2. 会员有效期内可使用查看好友位置、历史轨迹等功能；\n"
            + "3. 如有疑问，请通过\"关于我们\"中的方式联系客服。";

    private final Activity activity;
    /**
     * Null until it is set. A null listener makes agreeing a plain close.
     */
    private View.OnClickListener onAgreeListener;

    public AgreementDialog(Activity activity) {
        this.activity = activity;
    }

    public AgreementDialog setOnAgreeListener(View.OnClickListener listener) {
        this.onAgreeListener = listener;
        return this;
    }

    public void show() {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("会员服务协议")
                .setMessage(AGREEMENT_TEXT)
                .setPositiveButton("同意", null)
                .setNegativeButton("不同意", null)
                .create();
        // getButton returns the button only after show(), so the handler must be installed after
        // this call. Replacing the button's own listener also drops AlertDialog's automatic close,
        // which is why dismiss() is called explicitly below.
        dialog.show();
        // The listener wants the pressed View, so the click is taken from the button itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAgreeListener != null) {
                    onAgreeListener.onClick(v);
                }
                // Runs after the listener, and also when no listener is set, so agreeing always
                // closes the dialog.
                dialog.dismiss();
            }
        });
    }
}
