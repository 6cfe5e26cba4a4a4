/*
 * Fields have getters only, so instances come from deserialisation. id stays 0 and requestStatus
 * stays null when the JSON lacks them.
 */
package com.solvomex.position.bean;

/**
 * A follow request, from a FRIEND_REQUEST / ACCEPT_FRIEND_REQUEST push body or a page of pending
 * requests. userName is the requester, otherUserName the receiver.
 */
public class JPushBean {

    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
