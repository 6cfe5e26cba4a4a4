/*
 * Logs a user in with a phone number and password, then opens MainActivity and closes. initView
 * registers with EventBus, wires the views, then fills the fields from the credentials cached by
 * CacheUtils. When both cached values are present it tries to log in at once. attemptLogin rereads
 * the fields, checks the network, the input format and the agreement checkbox, and only then sends
 * the request through LoginRequester. The answer arrives as a LoginResponseBean event in
 * loginEventBus, which either navigates on or shows the server message, and then calls
 * hideProgress.
 */
package com.solvomex.position.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.momo.momodingwei.R;
import com.solvomex.position.MainActivity;
import com.solvomex.position.activity.request.LoginRequester;
import com.solvomex.position.net.LoginResponseBean;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.AppUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

public class LoginActivity extends BaseActivity {

    /**
     * Overwritten from the trimmed input fields in attemptLogin before every request, so what is
     * sent is always what the fields hold.
     */
    private String username;
    private String password;

    /**
     * The cached values go into the fields first because attemptLogin reads the fields, not these
     * variables. The fields exist only after initViews has run.
     */
    private void fillSavedCredentials() {
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        accountInput.setText(username);
        passwordInput.setText(password);
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            attemptLogin();
        }
    }

    private EditText accountInput;
    private EditText passwordInput;

    private void initViews() {
        accountInput = findViewById(R.id.account_edt);
        passwordInput = findViewById(R.id.pwd_edt);
        // Both buttons report to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        setAgreementListeners();
        ImageView iconView = findViewById(R.id.ivIcon);
        PackageInfo packageInfo = AppConfig.getPackageInfo();
        // Shows the app's own launcher icon taken from its package info. requireNonNull throws if
        // no package info is available.
        iconView.setImageResource(Objects.requireNonNull(packageInfo).applicationInfo.icon);
    }

    private void doLogin() {
        showLoading();
        // Nothing is returned here; the outcome arrives later through loginEventBus.
        LoginRequester.login(username, password);
    }

    /**
     * Checks run in order and only the first failure is shown. Example: account "12345" with
     * password "abc123" passes both emptiness checks, then fails the account length check because
     * 5 < 6.
     */
    private void attemptLogin() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showShort(this, "请链接网络");
            return;
        }

        // Surrounding spaces are trimmed before any check, so they count neither toward the length
        // nor as invalid characters.
        username = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.password_not_null));
        } else if (username.length() < 6) {
            ToastUtils.showShort(this, getString(R.string.username_length_not_short_six));
        } else if (password.length() < 6) {
            ToastUtils.showShort(this, getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            ToastUtils.showShort(this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!AppUtils.isPhoneNumber(username)) {
            ToastUtils.showShort(this, getString(R.string.username_only_input_phone_number));
        } else if (AppUtils.hasInvalidChars(password)) {
            ToastUtils.showShort(this, getString(R.string.password_only_input_char_and_number));
        } else if (!((CheckBox) findViewById(R.id.checkbox)).isChecked()) {
            ToastUtils.showShort(this, "请阅读并同意《用户协议》《隐私政策》");
        } else {
            doLogin();
        }
    }

    /**
     * The agreement link opens ProtocolActivity with 0 and the privacy link with 1; PayActivity
     * opens it with 2.
     */
    private void setAgreementListeners() {
        findViewById(R.id.tvAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.launch(activity, 0);
            }
        });
        findViewById(R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.launch(activity, 1);
            }
        });
    }

    @Override
    protected void initView() {
        // Registered before fillSavedCredentials, which may send a login at once, so the response
        // event has a subscriber when it arrives.
        EventBus.getDefault().register(this);
        initViews();
        fillSavedCredentials();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean bean) {
        // The result code is compared as the string "0". A missing head shows nothing, and only
        // hideProgress runs.
        if (bean.getHead() != null && "0".equals(bean.getHead().getResultCode())) {
            hideKeyboard();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (bean.getHead() != null) {
            ToastUtils.showShort(this, bean.getHead().getResultMsg());
            // The password field is cleared only when the server message is exactly this text;
            // other messages just appear as a toast.
            if ("用户名或密码错误".equals(bean.getHead().getResultMsg())) {
                passwordInput.setText(null);
            }
        }
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs first, then the ids handled here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tvLogin) {
            attemptLogin();
        } else if (id == R.id.tvRegister) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
