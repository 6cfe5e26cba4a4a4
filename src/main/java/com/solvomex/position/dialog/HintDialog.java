/*
 * Presents a centered message dialog with a title, a body, a confirm button, an optional cancel
 * button and a close control, all set up in the constructor. The click handler dismisses the
 * dialog according to dismissOnClick and then reports the tap to an optional HintDialogListener,
 * which receives the dialog itself. The setters return this, so they can be chained before show().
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

public class HintDialog extends Dialog implements View.OnClickListener {

    private TextView titleView, contentView, confirmView, cancelView;
    private Context context;

    private HintDialogListener listener;
    /**
     * When false, confirm and cancel leave the dialog open so the listener can decide what to do;
     * the close control ignores this flag.
     */
    private boolean dismissOnClick = true;
    private View buttonSpaceView;

    public HintDialog(@NonNull Context context, String title, String content, String confirm, String cancel) {
        super(context, R.style.BottomDialog);
        this.context = context;
        setContent(title, content, confirm, cancel);
    }

    private void setContent(String title, String content, String confirm, String cancel) {
        // Taps outside never close the dialog; back-key cancelling is controlled separately
        // through enableCancel.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_hint);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            // Width is the screen width minus DensityUtils.dpToPx(30.0F); if that returns 90 on a
            // 1080-pixel screen, the dialog is 990 pixels wide.
            attributes.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(30.0F);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        confirmView = findViewById(R.id.tvConfirm);
        buttonSpaceView = findViewById(R.id.buttonSpace);
        cancelView = findViewById(R.id.tvCancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        AppConfig.styleTitle(titleView);

        titleView.setText(title);
        contentView.setText(content);
        confirmView.setText(confirm);
        // A null cancel label hides both the cancel button and the spacer beside it, leaving
        // confirm as the only button.
        cancelView.setText(cancel == null ? "" : cancel);
        cancelView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        buttonSpaceView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
    }

    private void onCancelClick() {
        // Callbacks are skipped while no listener is set, so a tap then only affects dismissal.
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

    public HintDialog enableCancel(boolean cancel) {
        // Only back-key cancelling changes here; outside taps stay disabled by setContent.
        this.setCancelable(cancel);
        return this;
    }

    // 点击确认或者取消时 是否在点击后关闭弹窗
    public HintDialog setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public HintDialog setListener(HintDialogListener listener) {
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
                // Close always dismisses, whatever dismissOnClick says.
                dismiss();
                onCloseClick();
                break;
            case R.id.tvConfirm:
                // The dismissal happens before the callback, so the listener runs while this
                // dialog is already closing.
                if (dismissOnClick) {
                    dismiss();
                }
                onConfirmClick();
                break;
        }
    }

    public interface HintDialogListener {
        void onCancel(HintDialog dialog);

        void onClose(HintDialog dialog);

        void onConfirm(HintDialog dialog);
    }

}
