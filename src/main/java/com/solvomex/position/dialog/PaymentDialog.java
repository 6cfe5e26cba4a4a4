/*
 * Shows a list dialog with two payment options, built anew on each show(). Tapping a row maps its
 * index to a pay-mode constant, calls the listener and closes the dialog. Cancel closes it with no
 * callback.
 */
package com.solvomex.position.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lets the user pick a payment method; the choice goes to the listener and the dialog closes.
 */
public class PaymentDialog {

    /**
     * Values the listener receives as payMode. Row 0 gives WeChat, and any other row gives Alipay.
     */
    public static final int PAY_MODE_WECHAT = 0;
    public static final int PAY_MODE_ALIPAY = 1;

    public interface OnPayListener {
        void onPay(int payMode, String money);
    }

    private final Context context;
    private OnPayListener onPayListener;

    public PaymentDialog(Context context) {
        this.context = context;
    }

    public PaymentDialog setOnPayListener(OnPayListener listener) {
        this.onPayListener = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("选择支付方式")
                .setItems(new String[]{"微信支付", "支付宝支付"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, a tap only closes the dialog.
                        if (onPayListener != null) {
                            // No price is known to this dialog, so the money text is empty.
                            onPayListener.onPay(which == 0 ? PAY_MODE_WECHAT : PAY_MODE_ALIPAY, "");
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
