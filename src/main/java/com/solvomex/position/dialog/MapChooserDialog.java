/*
 * Offers a bottom sheet for picking Tencent Maps, Amap or Baidu Maps to navigate to a stored
 * destination. For each option, MapNavigator checks that the app is installed; it then starts
 * navigation, or shows a toast naming the missing app. Any click, including one on the close
 * control, dismisses the sheet afterwards.
 */
package com.solvomex.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.help.MapNavigator;

public class MapChooserDialog extends Dialog implements View.OnClickListener {

    private TextView tencentView, amapView, baiduView;
    /**
     * Stays null until setDestination runs, and is handed to MapNavigator exactly as stored.
     */
    private LatLng destination;
    private Context context;

    public MapChooserDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_map_tips);
        // Unlike the centered dialogs, this sheet closes when the user taps outside it.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = null;
        if (window != null) {
            // The window fills the width, sits at the bottom and uses the BottomDialog_Animation
            // window animation.
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            window.setGravity(Gravity.BOTTOM);
            attributes = window.getAttributes();
        }
        if (attributes != null) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        tencentView = findViewById(R.id.tvTencent);
        amapView = findViewById(R.id.tvAmap);
        baiduView = findViewById(R.id.tvBaidu);
        tencentView.setOnClickListener(this);
        amapView.setOnClickListener(this);
        baiduView.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(this);
    }

    public MapChooserDialog setDestination(LatLng destination) {
        this.destination = destination;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tvTencent:
                if (MapNavigator.isTencentInstalled(context)) {
                    // An empty string is passed as the extra argument that the Tencent call takes.
                    MapNavigator.navigateToTencent(context, destination, "");
                } else {
                    Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvAmap:
                if (MapNavigator.isGaodeInstalled(context)) {
                    MapNavigator.navigateToGaode(context, destination);
                } else {
                    Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvBaidu:
                if (MapNavigator.isBaiduInstalled(context)) {
                    MapNavigator.navigateToBaidu(context, destination);
                } else {
                    Toast.makeText(context, "未安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // This runs after every branch, so the sheet closes whether navigation started, a toast
        // was shown or close was tapped.
        dismiss();
    }

}
