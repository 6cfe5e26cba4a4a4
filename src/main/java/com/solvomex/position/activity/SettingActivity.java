/*
 * Hosts the settings screen by placing a new SettingFragment into R.id.fragment_container when
 * initView runs.
 */
package com.solvomex.position.activity;

import android.view.View;

import com.momo.momodingwei.R;
import com.solvomex.position.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void initView() {
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

}
