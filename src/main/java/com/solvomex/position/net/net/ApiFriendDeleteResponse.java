package com.solvomex.position.net.net;

/**
 * Answer of friend/delete; also posted as its own EventBus event type.
 */
public class ApiFriendDeleteResponse extends ApiResponse {
}
