/*
 * Read-only push model. shareLocation false means sharing was switched off, and a missing field
 * also yields false.
 */
package com.solvomex.position.bean;

/**
 * SET_SHARING_LOCATION push body: userName turned location sharing on or off. Also posted on the
 * EventBus when sharing was turned off.
 */
public class SetSharingLocationMsg {

    private String appPackage;
    private String userName;
    private boolean shareLocation;

    public String getAppPackage() {
        return appPackage;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }
}
