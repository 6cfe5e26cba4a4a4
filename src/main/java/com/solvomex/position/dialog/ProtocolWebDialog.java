/*
 * Shows a fixed-width, full-height dialog that displays the user agreement or the privacy policy
 * in a WebView, chosen by the type passed to the constructor. Pages get a
 * ProtocolActivity.JsInterface built from the app name and two manifest metadata values, and the
 * privacy URL carries the same three values as query parameters. The confirm and cancel buttons
 * notify an optional listener and then dismiss the dialog.
 */
package com.solvomex.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.DensityUtils;

public class ProtocolWebDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ProtocolWebDialogListener listener;

    /**
     * 0 loads the user agreement and 1 loads the privacy policy; any other value sets neither the
     * title nor a page.
     */
    private int type = 0;

    public ProtocolWebDialog(@NonNull Context context, int type) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.type = type;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_protocol);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            // Width is DensityUtils.dpToPx(280.0F), and the height fills the screen so the WebView
            // gets as much vertical space as the layout allows.
            attributes.width = DensityUtils.dpToPx(280.0F);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        Button cancel = findViewById(R.id.btnCancel);
        Button ok = findViewById(R.id.bt_ok);
        TextView titleView = findViewById(R.id.toolbar_title);
        // The return icon is hidden, leaving the two buttons to close the dialog.
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Page scripts reach this object under the name DuanZiObject. It and the settings below
        // are all in place before loadUrl runs.
        webView.addJavascriptInterface(new ProtocolActivity.JsInterface(context, AppConfig.getAppName(),
                AppConfig.getMetaData("COMPANY_NAME"),
                AppConfig.getMetaData("CUSTOMER_SERVICE_QQ")), "DuanZiObject");

        // Single-column layout with overview mode fits the page content to the narrow dialog
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (type == 0) {
            titleView.setText("用户协议");
            webView.loadUrl("file:///android_asset/" +
                    "protocol" +
                    ".html");
        } else if (type == 1) {
            titleView.setText("隐私政策");
            // In the query, n carries the app name, gs the COMPANY_NAME metadata and qq the
            // CUSTOMER_SERVICE_QQ metadata.
            webView.loadUrl("https://privacy.example/" + "phonelocation.html" + "?n=" + AppConfig.getAppName()
                    + "&gs=" + AppConfig.getMetaData("COMPANY_NAME") + "&qq=" + AppConfig.getMetaData("CUSTOMER_SERVICE_QQ"));
        }
    }

    public ProtocolWebDialog setListener(ProtocolWebDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ProtocolWebDialogListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // The listener runs before dismiss; with no listener set, either button just
                // closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.btnCancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }
}
