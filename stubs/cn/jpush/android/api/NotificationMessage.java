// Stand-in for the JPush SDK's NotificationMessage: a notification shown by the push service.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
