/*
 * Read-only push model. agreement is false when the friend refused, and also when the field is
 * absent, since a boolean defaults to false.
 */
package com.solvomex.position.bean;

/**
 * REPLY_ASK_FOR_FRIEND_LOCATION push body: the friend's answer to my location-view request.
 */
public class ReplyAskForFriendLocationMsg {

    private String friendUserName;
    private String friendRemark;
    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
