// Stand-in for the JPush SDK's JPushMessage: a tag/alias operation result (nothing of it is read).
package cn.jpush.android.api;

public class JPushMessage {
}
