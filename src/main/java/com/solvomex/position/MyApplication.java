/*
 * Application that tracks live activities in a static list so they can be finished together, and
 * prepares storage and SDKs. attachBaseContext installs MultiDex and, on OPPO devices, stops the
 * finalizer watchdog. onCreate then stores the app context in appContext, initialises
 * SharedPreferences and CacheUtils, and copies phone.db out of the assets. initSdks and
 * initUmengSdk are static and are not called from onCreate, so network, Bugly, Baidu map and Umeng
 * setup happen only when they are called explicitly.
 */
package com.solvomex.position;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.util.SharePreferenceUtils;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.FileCopyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Activities added through addActivity, oldest first; entries leave only through
     * removeActivity.
     */
    private static List<Activity> activityStack = new ArrayList<>();
    /**
     * Set in onCreate to the application itself; it is null before that.
     */
    public static Context appContext;

    /**
     * Acts only on devices whose upper-cased manufacturer is OPPO. It takes stop() from the
     * superclass of FinalizerWatchdogDaemon and invokes it on that class's static INSTANCE via
     * reflection. Any Throwable is printed and swallowed, so a missing class, method or field
     * cannot abort startup.
     */
    public void disableOppoFinalizerWatchdog() {
        if (!"OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            return;
        }
        final String className = "java.lang.Daemons$FinalizerWatchdogDaemon";
        final String methodName = "stop";
        try {
            Class clazz = Class.forName(className);
            Method stopMethod = clazz.getSuperclass().getDeclaredMethod(methodName);
            stopMethod.setAccessible(true);
            //stop() 方法是单例模式INSTANCE实例调用
            Field fieldInstance = clazz.getDeclaredField("INSTANCE");
            fieldInstance.setAccessible(true);
            stopMethod.invoke(fieldInstance.get(null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        SharePreferenceUtils.initSharePreference(this);//初始化SharedPreferences
        CacheUtils.init(this);
        // Called on each application start.
        FileCopyUtils.copyAssetToFiles(this, "phone.db");
    }

    /**
     * Runs before onCreate, so MultiDex is installed before other classes are loaded and the
     * watchdog is stopped early in startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);//Application中配置多dex分包
        disableOppoFinalizerWatchdog();
    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移除
     *
     * @param activity activity
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有
     */
    public static void finishAllActivities() {
        // Walks from the most recently added activity back to the first; the list itself is not
        // cleared here.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
    }


    /**
     * The result of HttpUtils.getInstance is discarded, so it is called only for its setup. A
     * failure there is printed and does not stop the Bugly and Baidu initialisation that follows.
     */
    public static void initSdks(Context context) {
        try {
            HttpUtils.getInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        initBaiduSdk(context);
    }

    /**
     * A failed first initialize is retried once, and if the retry throws, the exception
     * propagates. Map coordinates are then set to GCJ02.
     */
    private static void initBaiduSdk(Context context) {
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            SDKInitializer.initialize(context);
        }
        SDKInitializer.setCoordType(CoordType.GCJ02);

    }

    /**
     * 预加载友盟相关初始化
     *
     * @param context
     */
    public static void initUmengSdk(Context context) {
        // preUMenginit
        String channelName = AppConfig.getMetaData("APP_MARKET");
        // Only the channel value 360 is renamed, to q360; any other channel is passed to Umeng as
        // read.
        if ("360".equals(channelName))
            channelName = "q360";
        UMConfigure.preInit(context, AppConfig.getMetaData("UMENG_APPKEY"),
                channelName);
    }
}
