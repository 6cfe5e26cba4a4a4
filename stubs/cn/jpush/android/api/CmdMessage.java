// Stand-in for the JPush SDK's CmdMessage: a command result of the push service (nothing of it is read).
package cn.jpush.android.api;

public class CmdMessage {
}
