/*
 * Filled by deserialisation; there is no setter or constructor.
 */
package com.solvomex.position.bean;

/**
 * SEND_SOS push body: userName is the friend asking for help.
 */
public class HelpMeMsg {

    private String userName;

    public String getUserName() {
        return userName;
    }
}
