/*
 * Initialises the JPush client, then reads the cached login data. If that data has a non-empty
 * user name, the name is registered as the push alias with sequence 1. When there is no login data
 * or the name is empty, only the init runs.
 */
package com.solvomex.position.util.push;

import android.content.Context;
import android.text.TextUtils;

import com.solvomex.position.net.net.CacheUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the push client and binds it to the logged-in user's name as alias.
 */
public class PushUtils {

    public static void initPush(Context context) {
        JPushInterface.init(context);
        String userName = CacheUtils.getLoginData() == null ? null : CacheUtils.getLoginData().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            JPushInterface.setAlias(context, 1, userName);
        }
    }
}
