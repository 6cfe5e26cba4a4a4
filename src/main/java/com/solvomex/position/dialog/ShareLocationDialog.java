/*
 * Shows the cached current address followed by grey share text. Its share button turns the cached
 * coordinates into a Baidu location share link and copies it to the clipboard. initView reads
 * LocationCache and creates the ShareUrlSearch; onShareClick shows a progress dialog and sends the
 * request. shareUrlListener then hides the progress and either copies the link or reports an empty
 * result. onStop destroys the search object and hides any progress dialog.
 */
package com.solvomex.position.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.util.ClipboardUtils;
import com.solvomex.position.util.DensityUtils;
import com.solvomex.position.util.ScreenUtils;
import com.solvomex.position.util.ToastUtils;

public class ShareLocationDialog extends Dialog implements View.OnClickListener {

    private String shareText;
    private Context context;

    private String address;
    /**
     * Built from LocationCache when the view is set up; later changes to the cache do not reach
     * it.
     */
    private LatLng location;

    public ShareLocationDialog(@NonNull Context context, String shareText) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.shareText = shareText;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            attributes.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(40.0F);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        // shareUrlListener is a field initializer, which runs before the constructor body, so it
        // is already set when initSearch registers it here.
        initSearch();
        TextView contentView = findViewById(R.id.tvContent);
        LocationCache locationCache = new LocationCache(context);
        address = locationCache.getAddress();
        location = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(address)
                .append(shareText);
        // Grey covers only shareText: with a 10-character address and an 8-character share text,
        // the span runs from 10 to 18 and the address keeps the default color.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), address.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(ssb);
        findViewById(R.id.share).setOnClickListener(this);
    }

    private ShareUrlSearch shareUrlSearch;

    private void initSearch() {
        shareUrlSearch = ShareUrlSearch.newInstance();
        shareUrlSearch.setOnGetShareUrlResultListener(shareUrlListener);
    }

    private void onShareClick() {
        // The spinner is cancelable, so the user can back out while the request is pending; the
        // result callback still dismisses it when the result arrives.
        showProgress(context, "", "加载中...", true);
        requestShareUrl();
    }

    private void showProgress(Context context, String title, String message, boolean enableCancel) {
        // One ProgressDialog is created lazily and reused; repeated calls update its text and show
        // it only if it is not already showing.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(enableCancel);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private ProgressDialog progressDialog;

    // 点分享按钮
    public void requestShareUrl() {
        // The same fixed label serves as both name and snippet, and the result arrives
        // asynchronously in shareUrlListener.
        shareUrlSearch.requestLocationShareUrl(new LocationShareURLOption().location(location)
                .name("分享位置").snippet("分享位置"));
    }

    OnGetShareUrlResultListener shareUrlListener = new OnGetShareUrlResultListener() {
        // 位置分享短串
        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult result) {
            // Progress is hidden first, so it closes on both the empty-URL path and the success
            // path.
            dismissProgress();
            String url = result.getUrl();
            if (url == null) {
                ToastUtils.showWithDuration(context, "转换分享地址为空，请重试", Toast.LENGTH_SHORT);
                return;
            }
            // The clipboard receives the URL prefixed with a fixed label, under the same clip
            // label.
            ClipboardUtils.copyText(context, "分享位置", "分享位置：" + url);
        }

        // poi 短串
        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {

        }

        // Only location share URLs are requested, so the POI and route callbacks stay empty.
        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult result) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            onShareClick();
        }
    }

    @Override
    protected void onStop() {
        // On stop, the search object is released and the spinner closed, so neither outlives the
        // dialog's window.
        if (shareUrlSearch != null) {
            shareUrlSearch.destroy();
        }
        dismissProgress();
        super.onStop();
    }

}
