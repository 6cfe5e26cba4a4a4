// Stand-in for the JPush SDK's JPushMessageReceiver: a BroadcastReceiver that turns the push
// stand-in's broadcasts (JPushInterface.ACTION_MESSAGE_RECEIVED / ACTION_NOTIFICATION_OPENED)
// into onMessage / onNotifyMessageOpened calls. The other callbacks are empty defaults.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Only two broadcasts reach callbacks here: a custom message goes to onMessage and an opened
 * notification to onNotifyMessageOpened. This stub never calls onRegister, onConnected,
 * onNotifyMessageArrived or the tag and alias result callbacks, whereas the JPush SDK invokes
 * them.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage message = new CustomMessage();
            message.title = extras.getString(JPushInterface.EXTRA_TITLE);
            message.message = extras.getString(JPushInterface.EXTRA_MESSAGE);
            onMessage(context, message);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            message.notificationContent = extras.getString(JPushInterface.EXTRA_ALERT);
            onNotifyMessageOpened(context, message);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
