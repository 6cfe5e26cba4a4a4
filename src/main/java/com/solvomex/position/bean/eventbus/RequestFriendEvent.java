package com.solvomex.position.bean.eventbus;

/**
 * Posted when a friend accepted my follow request; friend lists reload.
 */
public class RequestFriendEvent {
}
