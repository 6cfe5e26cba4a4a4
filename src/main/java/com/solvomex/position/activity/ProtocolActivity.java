/*
 * Shows one of three agreement pages in a WebView, chosen by the integer "type" extra that
 * launch() puts on the starting Intent. Type 0 loads a page bundled in the app's assets, while
 * types 1 and 2 load remote pages whose query string carries the app name and two manifest
 * meta-data values. The same three values are also handed to the page through a JavaScript bridge
 * registered as "DuanZiObject", so scripts on the page can read them. The confirm button only
 * closes the screen.
 */
package com.solvomex.position.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.momo.momodingwei.R;
import com.solvomex.position.util.AppConfig;

/**
 * 协议展示界面
 */
public class ProtocolActivity extends BaseActivity {

    /**
     * Which agreement to show. It stays 0 (the user agreement) when there is no Intent or no
     * "type" extra, and any value other than 0, 1 or 2 leaves both the title and the WebView
     * content unset.
     */
    private int type;

    @Override
    protected void initView() {
        showBackButton();
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (type == 0) {
            setTitle("用户协议");
        } else if (type == 1) {
            setTitle("隐私协议");
        } else if (type == 2) {
            setTitle("会员服务协议");
        }
        findViewById(R.id.bt_ok).setOnClickListener(v -> onConfirmClick(v));
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The bridge is registered before any loadUrl call so scripts on the loaded page can find
        // the object. Only the three @JavascriptInterface getters of JsInterface are reachable
        // from the page.
        webView.addJavascriptInterface(new JsInterface(this, AppConfig.getAppName(), AppConfig.getMetaData("COMPANY_NAME"), AppConfig.getMetaData("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // JavaScript has to be enabled for the page to call the bridge registered above.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (type == 0) {
            webView.loadUrl("file:///android_asset/protocol.html");
        } else if (type == 1) {
            // The query string is built by concatenation: n carries the app name, gs the
            // COMPANY_NAME meta-data value and qq the CUSTOMER_SERVICE_QQ value.
            webView.loadUrl("http://privacy.example/phonelocation.html?n=" + AppConfig.getAppName() + "&gs=" + AppConfig.getMetaData("COMPANY_NAME") + "&qq=" + AppConfig.getMetaData("CUSTOMER_SERVICE_QQ"));
        } else if (type == 2) {
            webView.loadUrl("http://privacy.example/vip_agreement.html?n=" + AppConfig.getAppName() + "&gs=" + AppConfig.getMetaData("COMPANY_NAME") + "&qq=" + AppConfig.getMetaData("CUSTOMER_SERVICE_QQ"));
        }
    }

    private void onConfirmClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    /**
     * Entry point for other screens. The type argument becomes the "type" extra read in initView,
     * so launch(ctx, 1) opens the privacy page.
     */
    public static void launch(Context context, int type) {
        android.content.Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    /**
     * 外部链接js交互
     */

    public static class JsInterface {
        private String appName;
        private String companyName;
        private String customerServiceQq;

        /**
         * The Context argument is not stored; only the three strings are kept, and the getters
         * return them unchanged.
         */
        public JsInterface(Context context, String appName, String companyName, String customerServiceQq) {
            this.appName = appName;
            this.companyName = companyName;
            this.customerServiceQq = customerServiceQq;
        }

        @android.webkit.JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @android.webkit.JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @android.webkit.JavascriptInterface
        public String getKeFuQQ() {
            return customerServiceQq;
        }
    }

}
