/*
 * Constant names must equal the server's strings; renaming one breaks parsing of that status.
 */
package com.solvomex.position.bean;

/**
 * State of a follow request, as the server sends it ("PENDING", "ACCEPT", "DENIED").
 */
public enum FriendRequestStatusEnum {
    PENDING,
    ACCEPT,
    DENIED
}
