package com.solvomex.position.net.net;

/**
 * Answer of friend/isFriend: code 0 = registered but not friends, 101 = not registered,
 * 102 = already friends.
 */
public class ApiQueryIsFriendResponse extends ApiResponse {
}
