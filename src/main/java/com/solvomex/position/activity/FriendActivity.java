/*
 * Screen for the people the user follows, which puts a FriendFragment into fragment_container of
 * the activity_setting layout.
 */
package com.solvomex.position.activity;

import android.view.View;

import com.momo.momodingwei.R;
import com.solvomex.position.fragment.FriendFragment;

/**
 * 我关注的人界面
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void initView() {
		setTitle("我关注的人");

		// commitAllowingStateLoss lets the replace run even after the state has been saved,
		// instead of throwing.
		getSupportFragmentManager()
				.beginTransaction()
				// 替换碎片
				.replace(R.id.fragment_container, new FriendFragment())
				// 提交事务
				.commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}
}
