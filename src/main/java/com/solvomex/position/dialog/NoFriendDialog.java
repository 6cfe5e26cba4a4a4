/*
 * Shows a centered prompt with a title, a message, a confirm button, an optional cancel button and
 * a close control, built entirely in the constructor from the no-friend layout. Taps dismiss the
 * dialog first and then notify an optional NoFriendDialogListener, passing the dialog instance.
 * NoFriendDialogListenerAdapter supplies empty close and cancel callbacks, so callers need only
 * implement onConfirm.
 */
package com.solvomex.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.DensityUtils;
import com.solvomex.position.util.ScreenUtils;

public class NoFriendDialog extends Dialog implements View.OnClickListener {

    private TextView titleView, contentView, confirmView, cancelView;
    private Context context;

    private NoFriendDialogListener listener;
    /**
     * No method changes this field, so confirm and cancel always dismiss before their callback
     * runs.
     */
    private boolean dismissOnClick = true;

    public NoFriendDialog(@NonNull Context context, String title, String content, String confirm, String cancel) {
        super(context, R.style.BottomDialog);
        this.context = context;
        setContent(title, content, confirm, cancel);
    }

    private void setContent(String title, String content, String confirm, String cancel) {
        // Outside taps do not close the dialog; the back key keeps the default cancelable setting.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_no_friend);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            // Width is the screen width minus DensityUtils.dpToPx(60.0F); if that returns 180 on a
            // 1080-pixel screen, the dialog is 900 pixels wide.
            attributes.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(60.0F);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        confirmView = findViewById(R.id.tvConfirm);
        cancelView = findViewById(R.id.tvCancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        AppConfig.styleTitle(titleView);

        titleView.setText(title);
        contentView.setText(content);
        confirmView.setText(confirm);
        // A null cancel label hides the cancel button; this layout has no spacer view to hide with
        // it.
        cancelView.setText(cancel == null ? "" : cancel);
        cancelView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
    }

    private void onCancelClick() {
        // With no listener set, a tap only dismisses the dialog.
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void onCloseClick() {
        if (listener != null) {
            listener.onClose(this);
        }
    }

    private void onConfirmClick() {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public NoFriendDialog setListener(NoFriendDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                if (dismissOnClick) {
                    dismiss();
                }
                onCancelClick();
                break;
            case R.id.close:
                // Close dismisses unconditionally before its callback.
                dismiss();
                onCloseClick();
                break;
            case R.id.tvConfirm:
                if (dismissOnClick) {
                    dismiss();
                }
                onConfirmClick();
                break;
        }
    }

    public interface NoFriendDialogListener {
        void onConfirm(NoFriendDialog dialog);

        void onClose(NoFriendDialog dialog);

        void onCancel(NoFriendDialog dialog);
    }

    /**
     * Left abstract because onConfirm stays unimplemented; close and cancel do nothing unless a
     * subclass overrides them.
     */
    public static abstract class NoFriendDialogListenerAdapter implements NoFriendDialogListener {

        @Override
        public void onClose(NoFriendDialog dialog) {

        }

        @Override
        public void onCancel(NoFriendDialog dialog) {

        }
    }

}
