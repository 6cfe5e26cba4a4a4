/*
 * Shows a first-launch consent dialog that cannot be cancelled. Its body welcomes the user by app
 * name, explains the agreement and privacy terms and lists what each permission is used for. The
 * layout is built in onCreate through initView, so nothing is inflated until the dialog is
 * created. Two clickable spans in the body open ProtocolActivity with 0 or 1. The two buttons
 * dismiss the dialog and forward the choice to the ProtocolListener given to setListener, which
 * onClick calls directly.
 */
package com.solvomex.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.util.AppConfig;

public class FirstProtocolDialog extends Dialog implements View.OnClickListener {

    private ProtocolListener listener;
    private Context context;

    /**
     * Width in pixels, read from the application context's resources rather than from the passed
     * context's own.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public FirstProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_first_protocol);
        // Back presses do not close this dialog, so the user leaves it through the two buttons.
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is 88% of the screen width, truncated to int: a 1080-pixel screen gives
            // 950 pixels.
            lp.width = (int) ((0.88) * getScreenWidth(context));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView titleView = findViewById(R.id.tvTitle);
        TextView contentView = findViewById(R.id.tvContent);
        // Fake bold makes the paint draw the title bold without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String appName = AppConfig.getAppName();
        // The span offsets below count characters of these literals, so any edit to the greeting
        // or to the sentence before the first bracketed title must also update the 33.
        ssb.append("欢迎您使用")
                .append(appName)
                .append("\n")
                .append("我们非常重视您的隐私和个人信息保护，请您充分阅读并理解《用户协议》和《隐私政策》，我们将按照前述政策为您提供更好的服务，" +
                        "点击同意按钮表示您同意以上协议。\n以下为权限说明：\n")
                .append("1、首页功能中需获取定位权限，用于显示实时位置经纬度；\n" +
                        "2、SOS救助中需要拨打电话权限，用于呼叫报警和其他求助；\n" +
                        "3、分享App二维码需要存储权限，用于分享应用二维码；");

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The agreement span passes 0 and the privacy span passes 1, matching the type
                // codes ProtocolWebDialog uses for the same two pages.
                ProtocolActivity.launch(context, 0);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(context, 1);
            }
        };
        // 《用户协议》和《隐私政策》在文本中的位置
        int agreementStart = 33 + appName.length();
        // 33 is the 5-character greeting plus the newline plus the 27 characters before the first
        // bracket. Each bracketed title is 6 characters, with one joining character between them.
        // With a 4-character app name, the links cover 37 to 43 and 44 to 50.
        int agreementEnd = agreementStart + 6;
        int privacyStart = agreementEnd + 1;
        int privacyEnd = privacyStart + 6;
        ssb.setSpan(agreementSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(ssb);
        // agreementStart + 58 ends right after "以下为权限说明：". The 13 link chars + 20 + 16 + "\n" + 8 add
        // up to 58. The permission list after it keeps the default color.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, agreementStart + 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 超链接
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These blue spans are set after the black span and over the same ranges as the click
        // spans, so the link text shows in blue.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again so that the color spans added after the first setText are
        // displayed.
        contentView.setText(ssb);

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public FirstProtocolDialog setListener(ProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying the listener, then routes the tap by the clicked view's id.
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onPrimaryClick();
                break;
            case R.id.tvSecondary:
                listener.onSecondaryClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout setup waits for onCreate, when the dialog's window is being created.
        initView();
    }


    public interface ProtocolListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }

}
