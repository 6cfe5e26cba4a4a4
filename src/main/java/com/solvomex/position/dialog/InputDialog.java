/*
 * Lazily builds one AlertDialog holding a phone-number EditText the first time show() runs, then
 * reuses it, so typed text survives hiding and showing again. Each show() installs a click handler
 * on the confirm button that passes the trimmed text and this wrapper to the listener. dismiss()
 * closes the dialog only while it is showing. The cancel button closes it, and outside touches do
 * not.
 */
package com.solvomex.position.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solvomex.position.util.DensityUtils;

/**
 * Asks for the phone number of the account to delete. Confirm hands the text to the listener and
 * leaves the dialog open; the caller dismisses it once the deletion went through.
 */
public class InputDialog {

    public interface OnConfirmListener {
        void onConfirm(String text, InputDialog dialog);
    }

    private final Context context;
    private EditText editText;
    private AlertDialog dialog;
    /**
     * Read at click time, so it may be set or replaced after show().
     */
    private OnConfirmListener listener;

    public InputDialog(Context context) {
        this.context = context;
    }

    public InputDialog setOnConfirm(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // editText and dialog are both assigned only inside this block, so a non-null dialog
        // always has its EditText.
        if (dialog == null) {
            editText = new EditText(context);
            editText.setHint("请输入当前登录的手机号码");
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setSingleLine(true);
            FrameLayout container = new FrameLayout(context);
            // The top padding is half the side padding, rounded down by integer division.
            int padding = DensityUtils.dpToPx(20.0F);
            container.setPadding(padding, padding / 2, padding, 0);
            container.addView(editText);
            dialog = new AlertDialog.Builder(context)
                    .setTitle("注销账号")
                    .setMessage("请输入手机号码确认注销")
                    .setView(container)
                    .setPositiveButton("确定", null)
                    .setNegativeButton("取消", null)
                    .create();
            // Back still closes the dialog; only a touch outside is ignored.
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
        // Set after show so the confirm button does not close the dialog by itself.
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Installed again on each show(), replacing the previous handler, so one press fires one
        // callback.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is trimmed, and nothing is validated here. The listener decides
                    // whether the number matches.
                    listener.onConfirm(editText.getText().toString().trim(), InputDialog.this);
                }
            }
        });
    }

    public void dismiss() {
        // Does nothing before the first show() or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
