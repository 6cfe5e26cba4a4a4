/*
 * Launch screen that gates startup on agreement consent, loads the server config, then tries an
 * automatic login and forwards to the main or login screen. checkProtocol shows a first-run dialog
 * until it is accepted, and enterMain then starts the SDKs and requests the config. The
 * ConfigEvent subscriber stores the SMS flag and calls checkAutoLogin, which either logs in with
 * saved credentials or goes straight to the login screen. Results travel through handler messages
 * 0 and 1, each delayed so that at least 1.5 seconds pass from startTime.
 */
package com.solvomex.position.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.momo.momodingwei.R;
import com.solvomex.position.MainActivity;
import com.solvomex.position.MyApplication;
import com.solvomex.position.activity.request.AutoLoginHelper;
import com.solvomex.position.bean.eventbus.AutoLoginEvent;
import com.solvomex.position.bean.eventbus.ConfigEvent;
import com.solvomex.position.dialog.FirstProtocolDialog;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Set in checkAutoLogin and used by both delay calculations to keep at least 1500 ms between
     * the start of the login check and leaving this screen.
     */
    private long startTime = 0;

    private void checkAutoLogin() {
        startTime = System.currentTimeMillis();
        String userName = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            // With no saved credentials nothing slow runs, so almost the full 1500 ms is waited. A
            // negative remainder is clamped to 0.
            long time = 1500 - (System.currentTimeMillis() - startTime);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, time < 0 ? 0 : time);
        } else {
            AutoLoginHelper.login(userName, password);
        }
    }

    /**
     * Message 0 means there are no saved credentials and always opens LoginActivity. Message 1
     * carries an AutoLoginEvent and opens MainActivity only if the event reports success. Both
     * stop the helper's waiting state and finish this screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AutoLoginHelper.stopWaiting();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    AutoLoginHelper.stopWaiting();
                    AutoLoginEvent event = (AutoLoginEvent) msg.obj;
                    if (event != null && event.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    finish();
                    break;
            }
        }
    };

    private void enterMain() {
        // Push routing and analytics are set up only when the location permission is no longer
        // needed. The other SDKs and the config request run in every case.
        if (!CacheUtils.isNeedLocPermission()) {
            JPushManager.getInstance().setPushActivity(getApplicationContext(), MainActivity.class);
            MyApplication.initUmengSdk(WelcomeActivity.this);
        }
        MyApplication.initSdks(getApplicationContext());
        // The config result arrives later as a ConfigEvent, which is what moves startup forward.
        AutoLoginHelper.loadConfig();
    }

    private void checkProtocol() {
        // Saved after the first acceptance, so the dialog appears only until the user agrees once.
        // Declining finishes the activity without loading the config.
        boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isReadProtocol) {
            final FirstProtocolDialog dialog = new FirstProtocolDialog(this);
            dialog.setListener(new FirstProtocolDialog.ProtocolListener() {
                @Override
                public void onPrimaryClick() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    enterMain();
                }

                @Override
                public void onSecondaryClick() {
                    finish();
                }
            });
            dialog.show();
        } else {
            enterMain();
        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent event) {
        // On a network or request failure only a toast is shown and startup does not continue, so
        // the user stays on this screen.
        if (event.getType() == ConfigEvent.TYPE_NO_NETWORK) {
            Toast.makeText(this, "网络未打开，请打开网络重试", Toast.LENGTH_SHORT).show();
        } else if (event.getType() == ConfigEvent.TYPE_FAILED) {
            Toast.makeText(this, "请求配置失败，请重新打开App", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = event.getMap();
            // Boolean.parseBoolean stores false for any value other than "true" (case ignored),
            // and a missing map or key also stores false.
            if (map != null && map.containsKey("need_sms_verification_code")) {
                SharePreferenceUtils.put("need_sms_verification_code", Boolean.parseBoolean(event.getMap().get("need_sms_verification_code")));
            }else{
                SharePreferenceUtils.put("need_sms_verification_code", false);
            }
            checkAutoLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent event) {
        // If the login result arrives 400 ms after startTime, the message is delayed 1100 ms;
        // after 2000 ms it is sent at once. removeMessages(1) keeps only the latest result.
        long time = 1500 - (System.currentTimeMillis() - startTime);
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        handler.sendMessageDelayed(msg, time < 0 ? 0 : time);
    }

    protected void initViews() {
        // Subscribes before checkProtocol can trigger the config request, so the ConfigEvent
        // cannot be missed.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tvName)).setText(AppConfig.getAppName());
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本：V" + AppConfig.getVersionName());
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
        checkProtocol();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
