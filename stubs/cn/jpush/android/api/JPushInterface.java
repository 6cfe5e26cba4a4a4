// Stand-in for the JPush SDK's JPushInterface: the broadcast actions and extras the push stand-in
// uses, and plain init/setAlias (no push server is contacted).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private JPushInterface() {
    }

    /**
     * Here init and setAlias do nothing, while the JPush SDK starts push and registers the alias.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
