/*
 * Builds and shows a new two-button AlertDialog on every show(). The confirm button runs the
 * Runnable set through the chaining setter and then dismisses the dialog. Cancel, back or an
 * outside touch close it without a callback.
 */
package com.solvomex.position.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before logging out; confirm runs the callback and closes the dialog.
 */
public class LogoutConfirmDialog {

    private final Context context;
    /**
     * Read when the button is pressed, not when show() is called.
     */
    private Runnable onConfirm;

    public LogoutConfirmDialog(Context context) {
        this.context = context;
    }

    public LogoutConfirmDialog setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("退出登录")
                .setMessage("确定退出当前账号？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback makes confirming a plain close.
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
