/*
 * Immutable. It is true only when storeIfLoggedIn stored the login, and it is posted only while
 * the splash screen still waits.
 */
package com.solvomex.position.bean.eventbus;

/**
 * Result of the splash screen's automatic login.
 */
public class AutoLoginEvent {

    private final boolean success;

    public AutoLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
