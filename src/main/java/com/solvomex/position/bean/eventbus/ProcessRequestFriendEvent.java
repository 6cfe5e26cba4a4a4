package com.solvomex.position.bean.eventbus;

/**
 * Posted when my answer to a follow request was accepted by the server; friend lists reload.
 */
public class ProcessRequestFriendEvent {
}
