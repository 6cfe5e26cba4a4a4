/*
 * Receives JPush callbacks and turns custom messages into app events. The message title selects a
 * message kind, Gson parses the body into the matching bean, and the bean goes to the shared
 * EventBusHelper singleton. For sharing-location changes, it is posted on the default EventBus
 * instead. Opening a notification starts MainActivity with the notification title and content as
 * extras. The remaining callbacks are empty, do nothing, or defer to the base class.
 */
package com.solvomex.position.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.solvomex.position.MainActivity;
import com.solvomex.position.bean.HelpMeMsg;
import com.solvomex.position.bean.ISafeMsg;
import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.bean.ReplyAskForFriendLocationMsg;
import com.solvomex.position.bean.RequestAskForFriendLocationMsg;
import com.solvomex.position.bean.SetSharingLocationMsg;
import com.solvomex.position.util.push.EventBusHelper;
import com.solvomex.position.util.event.MessageFilter;

import de.greenrobot.event.EventBus;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onRegister(Context context, String registrationId) {
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        dispatchCustomMessage(context, customMessage);
    }

    /**
     * Each case builds a new Gson; a body that is not valid JSON for the target bean makes
     * fromJson throw JsonSyntaxException out of this callback.
     */
    private void dispatchCustomMessage(Context context, CustomMessage customMessage) {
        String messageBody = customMessage.message;
        // The title carries the message type and the message field the JSON payload; an empty or
        // null title, or an unlisted type, drops the message without any handling.
        String messageType = customMessage.title;

        if (!TextUtils.isEmpty(messageType)) {
            switch (messageType) {
                case "FRIEND_REQUEST":// 对方请求加好友
                    // Only friend requests pass through MessageFilter; a body it reports as
                    // filtered is neither parsed nor dispatched.
                    if (!MessageFilter.isFiltered(messageBody)) {
                        JPushBean bean = new Gson().fromJson(messageBody, JPushBean.class);
                        EventBusHelper.getInstance().handleFriendRequest(bean);
                    }
                    break;
                case "ACCEPT_FRIEND_REQUEST":// 对方同意加好友的申请
                    // No filter check applies to acceptances; the parsed bean goes straight to the
                    // helper.
                    JPushBean bean = new Gson().fromJson(messageBody, JPushBean.class);
                    EventBusHelper.getInstance().handleFriendRequestAccepted(bean);
                    break;
                case "ASK_FOR_FRIEND_LOCATION":
                    RequestAskForFriendLocationMsg msg = new Gson().fromJson
                            (messageBody, RequestAskForFriendLocationMsg.class);
                    EventBusHelper.getInstance().handleLocationRequest(msg);
                    break;
                case "REPLY_ASK_FOR_FRIEND_LOCATION":
                    ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg = new Gson().fromJson
                            (messageBody, ReplyAskForFriendLocationMsg.class);
                    EventBusHelper.getInstance().handleLocationReply(replyAskForFriendLocationMsg);
                    break;
                case "SEND_I_SAFE":
                    ISafeMsg iSafeMsg = new Gson().fromJson
                            (messageBody, ISafeMsg.class);
                    EventBusHelper.getInstance().handleISafe(iSafeMsg);
                    break;
                case "SET_SHARING_LOCATION":
                    SetSharingLocationMsg setSharingLocationMsg = new Gson().fromJson
                            (messageBody, SetSharingLocationMsg.class);
                    // The message is acted on only when it names this app's own package; a null
                    // bean, a null package or any other package is ignored.
                    if (setSharingLocationMsg != null && setSharingLocationMsg.getAppPackage() != null && setSharingLocationMsg.getAppPackage().equals(context.getPackageName())) {
                        // Only a request to stop sharing is posted; a message with sharing turned
                        // on is discarded here.
                        if (!setSharingLocationMsg.isShareLocation()){//关闭位置共享
                            EventBus.getDefault().post(setSharingLocationMsg);
                        }
                    }
                    break;
                case "SEND_SOS":
                    HelpMeMsg helpMeMsg = new Gson().fromJson(messageBody, HelpMeMsg.class);
                    EventBusHelper.getInstance().handleSos(helpMeMsg);
                    break;
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        //打开自定义的Activity
        try {
            // Any failure while building or starting the intent is caught and ignored, so a failed
            // launch is silent.
            Intent i = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent);
            i.putExtras(bundle);
            // Starting an activity from a non-Activity context requires NEW_TASK; CLEAR_TOP brings
            // an existing MainActivity forward, closing activities above it in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
        } else if (nActionExtra.equals("my_extra2")) {
        } else if (nActionExtra.equals("my_extra3")) {
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /**
     * The tag, alias and mobile-number result callbacks defer to the JPushMessageReceiver defaults
     * without added handling.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
