/*
 * Read-only holder filled from the push JSON; nothing here can set userName.
 */
package com.solvomex.position.bean;

/**
 * SEND_I_SAFE push body: userName is the friend who reports being safe.
 */
public class ISafeMsg {

    private String userName;

    public String getUserName() {
        return userName;
    }
}
