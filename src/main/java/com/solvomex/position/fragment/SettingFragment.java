/*
 * Builds the personal settings screen: rows open the feedback, share, about and protocol screens
 * or the rating flow, the header shows the saved account name and app version, and a checkbox
 * stores whether to keep history. Logout goes through a confirm dialog that calls
 * finishAllActivities, wipes the saved credentials, cached location, SOS flag and save time, and
 * then opens the login screen.
 */
package com.solvomex.position.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.momo.momodingwei.R;
import com.solvomex.position.MyApplication;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.FeedbackActivity;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.activity.ShareActivity;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.helper.AppRater;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.SharePreferenceUtils;

/**
 * Description: 个人中心界面
 */
public class SettingFragment extends BaseFragment {

    private TextView logoutView;
    private View protocolView;
    private View aboutView;

    private AppCompatCheckBox saveHistoryCheckBox;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(v);
        setupData();
        return v;
    }

    public void setupData() {
    }

    public void initViews(View view) {
        saveHistoryCheckBox = view.findViewById(R.id.radioButton);
        protocolView = view.findViewById(R.id.protocolRelative);
        aboutView = view.findViewById(R.id.aboutRelative);
        logoutView = view.findViewById(R.id.tvLogout);
        view.findViewById(R.id.ivSetting).setOnClickListener(this);
        view.findViewById(R.id.emergencyContact).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.comment).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        TextView nameView = view.findViewById(R.id.tvName);
        // The account label comes from the user name in the cached credentials.
        nameView.setText("账号：" + CacheUtils.getUserPassword().getUserName());
        TextView version = view.findViewById(R.id.tvVersion);
        version.setText(AppConfig.getVersionName());
        saveHistoryCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            // Each toggle writes the new state at once under is_save_history.
            SharePreferenceUtils.put("is_save_history", isChecked);
        });


    }

    @Override
    public void onClick(View view) {
        // BaseFragment handles the click first; ivSetting and emergencyContact use this listener
        // but have no case below, so only that base handling applies to them.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvLogout:
                confirmLogout();
                break;
            case R.id.feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.comment:
                AppRater.rateApp(context);
                break;
            case R.id.share:
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;

        }
    }

    private void confirmLogout() {
        ConfirmDialog.ConfirmDialogBuilder builder =
                new ConfirmDialog.ConfirmDialogBuilder(context, "退出", "确定退出登录？", "退出");
        builder.setCancelText("取消");
        builder.setListener(new ConfirmDialog.ActionListener() {
            @Override
            public void onConfirm() {
                // Turns off custom map styling and finishes the open activities, then clears the
                // stored login and location before the login screen starts.
                MapView.setMapCustomEnable(false);
                MyApplication.finishAllActivities();
                CacheUtils.setUserNamePassword("", "");
                // The cached location is reset to 0,0 with an empty address; the map screens fall
                // back to this cache when they have no position.
                LocationCache cache = new LocationCache(context);
                cache.setLatitude(0);
                cache.setLongitude(0);
                cache.setAddress("");
                SharePreferenceUtils.put("is_sos", false);
                // The save_time entry is removed outright, while is_sos is kept but set to false.
                SharePreferenceUtils.remove("save_time");
                startActivity(new Intent(context, LoginActivity.class));

            }

            @Override
            public void onCancel() {

            }
        });
        builder.show(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2002 with RESULT_OK calls setupData again; any other result is left to
        // the base class.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            setupData();
        }
    }
}
