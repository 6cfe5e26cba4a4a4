// Stand-in for com.gta.utils' JPushManager (a JPush helper library): plain, keeps the activity that
// push notifications open.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushManager {
    private static final JPushManager INSTANCE = new JPushManager();

    private Class<?> pushActivity;

    private JPushManager() {
    }

    public static JPushManager getInstance() {
        return INSTANCE;
    }

    public void setPushActivity(Context context, Class<?> activity) {
        this.pushActivity = activity;
    }

    public Class<?> getPushActivity() {
        return pushActivity;
    }
}
