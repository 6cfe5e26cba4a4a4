/*
 * Registration screen that validates a phone-number account, a password, its confirmation and an
 * optional SMS code, then sends the request through RegisterRequests and reacts to results
 * delivered over EventBus. Whether the SMS code row is shown and checked comes from the
 * "need_sms_verification_code" preference, which WelcomeActivity writes from the server config.
 * Tapping register runs attemptRegister, which checks the fields in order and stops at the first
 * failure with a toast. If every check passes, a protocol dialog must be confirmed before
 * requestRegister fires, and the reply arrives in registerEventBus. Tapping get-code sends an SMS
 * request, and its success event starts a 90-second countdown on the button.
 */
package com.solvomex.position.activity;

import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.request.RegisterRequests;
import com.solvomex.position.bean.eventbus.SendSmsCodeEvent;
import com.solvomex.position.dialog.ProtocolWebDialog;
import com.solvomex.position.net.RegisterResponseBean;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.SharePreferenceUtils;
import com.solvomex.position.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private EditText accountEdit, passwordEdit, confirmPasswordEdit, smsCodeEdit;
    private String account, password, confirmPassword;
    private String smsCode;
    private CheckBox agreementCheckBox;
    private View codeLayout;
    /**
     * Read once when the activity instance is created, so a later change to the preference only
     * takes effect the next time this screen opens. It controls both the visibility of the code
     * row and the extra SMS validation step.
     */
    boolean needSmsCode = (boolean) SharePreferenceUtils.get("need_sms_verification_code", false);
    private TextView getSmsCodeText;
    private SmsCountDownTimer countDownTimer;

    /**
     * Checks run in a fixed order and the first failing one shows its toast and returns. For
     * example, an empty account is reported before any password message, and a 5-character
     * password stops at the length check before the phone-number check runs.
     */
    private void attemptRegister() {
        if (!NetworkUtils.isConnected(RegisterActivity.this)) {
            ToastUtils.showShort(RegisterActivity.this, "请连接网络");
            return;
        }
        //验证
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        smsCode = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, getString(R.string.username_not_null));
            return;
        }
        if (needSmsCode) {
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showShort(this, getString(R.string.sms_not_null));
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_not_null));
            return;
        }
        // Both passwords must be 6 to 16 characters after trimming. For example, "abc12" (5
        // characters) fails here, and a 17-character password fails at the next check.
        if (password.length() < 6) {
            ToastUtils.showShort(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (confirmPassword.length() < 6) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }
        if (confirmPassword.length() > 16) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        // The account is checked as a phone number only after all the password length rules have
        // passed.
        if (!AppUtils.isPhoneNumber(account)) {
            ToastUtils.showShort(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (AppUtils.hasInvalidChars(password)) {
            ToastUtils.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (AppUtils.hasInvalidChars(confirmPassword)) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }
        // Both values are compared after trimming, so leading or trailing spaces typed in either
        // field do not cause a mismatch.
        if (!confirmPassword.equals(password)) {
            ToastUtils.showShort(this, getString(R.string.password_compare_fail));
            return;
        }
        if(!agreementCheckBox.isChecked()){
            ToastUtils.showShort(this, "请阅读并同意《用户协议》《隐私政策》");
            return;
        }
        // Even with the checkbox ticked, a type-1 protocol dialog is shown, and registration is
        // requested only from its confirm callback. The cancel callback does nothing here, so the
        // form stays as it is.
        ProtocolWebDialog protocolDialog = new ProtocolWebDialog(activity, 1);
        protocolDialog.setListener(new ProtocolWebDialog.ProtocolWebDialogListener() {
            @Override
            public void onConfirm() {
                requestRegister();
            }

            @Override
            public void onCancel() {

            }
        });
        protocolDialog.show();
    }

    //请求后台数据
    private void requestRegister() {
        if (needSmsCode) {
            RegisterRequests.registerWithSms(account, password, smsCode);
        } else {
            RegisterRequests.register(account, password);
        }
    }


    @Override
    protected void initView() {
        // Registered before the views are built so that responses to requests started from this
        // screen reach the subscriber methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
        // 90 000 ms in total with 1 000 ms ticks, so the button counts down from about 90s. The
        // timer is created here but started only after a successful send event.
        countDownTimer = new SmsCountDownTimer(90 * 1000, 1000);
        codeLayout = findViewById(R.id.cvCode);
        smsCodeEdit = findViewById(R.id.etSmsCode);
        getSmsCodeText = findViewById(R.id.tvGetSmsCode);
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        confirmPasswordEdit = findViewById(R.id.con_edt);
        agreementCheckBox = findViewById(R.id.cbAgreement);
        getSmsCodeText.setOnClickListener(this);
        findViewById(R.id.llReturn).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        codeLayout.setVisibility(needSmsCode ? View.VISIBLE : View.GONE);

        // The label is built so that characters 2 to 8 (《用户协议》) and 9 to the end (《隐私政策》) become
        // clickable, opening ProtocolActivity with type 0 or 1. Index 8 is the 和 between them, and
        // the total length is 15.
        final SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("同意《用户协议》和《隐私政策》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(activity, 0);
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(activity, 1);
            }
        };
        style.setSpan(userAgreement, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyAgreement, 9, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(style);
        // The theme color is applied over the same ranges as the clickable spans. setText is
        // called again afterwards so the label shows the colored text.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 9, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps inside the checkbox
        // label.
        agreementCheckBox.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        agreementCheckBox.setText(style);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister:
                attemptRegister();
                break;
            case R.id.llReturn:
                finish();
                break;
            case R.id.tvGetSmsCode:
                // The raw, untrimmed text is checked here, whereas attemptRegister checks the
                // trimmed value. Only a valid phone number triggers the SMS request.
                String phone = accountEdit.getText().toString();
                if (!AppUtils.isPhoneNumber(phone)) {
                    ToastUtils.showWithDuration(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                } else {
                    RegisterRequests.sendSmsCode(phone);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending ticks from updating the button after the screen has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean bean) {
        // A result code of "0" means success and closes the screen. Any other code shows the
        // server message and keeps the form open for another try.
        if ("0".equals(bean.getHead().getResultCode())) {// 注册成功
            ToastUtils.showShort(this, "注册成功!");
            finish();
        } else {
            ToastUtils.showShort(this, bean.getHead().getResultMsg());
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {
        if (event != null) {
            ApiResponse apiResponse = event.getApiResponse();
            // Only a successful send starts the countdown, which keeps the button disabled until
            // onFinish re-enables it.
            if (apiResponse.success()) {
                ToastUtils.showWithDuration(activity, "验证码已发送", Toast.LENGTH_SHORT);
                countDownTimer.start();
            } else {
                ToastUtils.showWithDuration(activity, apiResponse.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Drives the get-code button. Each tick disables the button, greys it and shows the remaining
     * whole seconds; for example, 45 300 ms left shows "45s". onFinish restores the theme
     * background, the retry text and clickability.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getSmsCodeText.setText("重新获取");
            getSmsCodeText.setBackgroundResource(R.drawable.oval_theme_selector25);
            getSmsCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getSmsCodeText.setClickable(false);
            getSmsCodeText.setBackgroundResource(R.drawable.oval_gray15);
            getSmsCodeText.setText(millisUntilFinished / 1000 + "s");
        }
    }


}
