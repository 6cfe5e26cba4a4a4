package com.solvomex.position.bean.eventbus;

/**
 * Posted when the server rejects the login token (expired or unknown).
 */
public class TokenEvent {
}
