package com.solvomex.position.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for the fragments. It keeps the host activity as context from onCreate onward and owns one
 * progress dialog that is created on first use.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until onCreate runs, so it cannot be used before then.
     */
    public Context context;
    private ProgressDialog progressDialog;

    public BaseFragment() {
        System.currentTimeMillis();
    }

    /**
     * 隐藏对话框
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示等待对话框
     */
    public void showProgress() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        // The dialog is built only once, so the cancelable flag from the first call applies to
        // every later call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);// 点击返回键是否退出
            progressDialog.setMessage("请稍候...");
        }
        if (!progressDialog.isShowing()) {
            if (getActivity() != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
