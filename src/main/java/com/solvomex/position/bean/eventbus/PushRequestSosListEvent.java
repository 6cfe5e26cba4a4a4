package com.solvomex.position.bean.eventbus;

/**
 * Posted when an SOS or "I am safe" push arrives.
 */
public class PushRequestSosListEvent {
}
