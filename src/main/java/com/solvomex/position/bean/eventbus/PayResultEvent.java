/*
 * Mutable with chaining setters, e.g. new PayResultEvent().setSucces(false).setResult(text).
 * succes stays false and result null until they are set.
 */
package com.solvomex.position.bean.eventbus;

/**
 * Final state of a polled order; result is the message shown when it failed.
 */
public class PayResultEvent {

    private boolean succes;
    private String result;

    public boolean isSucces() {
        return succes;
    }

    public PayResultEvent setSucces(boolean succes) {
        this.succes = succes;
        return this;
    }

    public String getResult() {
        return result;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }
}
