/*
 * Filled from the push JSON. requestCode stays 0 when the field is missing, which cannot be told
 * from a real 0.
 */
package com.solvomex.position.bean;

/**
 * ASK_FOR_FRIEND_LOCATION push body: a friend asks to see my location. requestCode is sent back
 * unchanged with the answer.
 */
public class RequestAskForFriendLocationMsg {

    private String friendUserName;
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
