/*
 * Broadcast receiver that registers the app with the WeChat Open SDK whenever it fires. It reads
 * the app id from the cached login config key "wxappId". The incoming intent is not inspected.
 */
package com.solvomex.position.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solvomex.position.net.net.CacheUtils;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(context, appId).registerApp(appId);
    }
}
