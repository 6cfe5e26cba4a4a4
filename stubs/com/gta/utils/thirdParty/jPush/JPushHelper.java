// Stand-in for com.gta.utils' JPushHelper (a JPush helper library): plain; initPush starts the push
// stand-in (JPushInterface.init) and keeps the activity that push notifications open.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushHelper {
    private static final JPushHelper INSTANCE = new JPushHelper();

    private JPushHelper() {
    }

    public static JPushHelper getInstance() {
        return INSTANCE;
    }

    public void initPush(Context context, Class<?> pushActivity) {
        JPushInterface.init(context);
        JPushManager.getInstance().setPushActivity(context, pushActivity);
    }
}
