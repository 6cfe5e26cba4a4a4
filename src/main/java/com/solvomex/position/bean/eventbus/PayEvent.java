/*
 * Immutable, with two producers. WXPayEntryActivity passes the order number from extData;
 * PaymentHelper passes null when no order was created. Subscribers must therefore allow a null
 * orderNo.
 */
package com.solvomex.position.bean.eventbus;

/**
 * Outcome of starting a payment: succesed means the payment app accepted it, so the order can be
 * polled; otherwise msg says why.
 */
public class PayEvent {

    private final boolean succesed;
    private final String orderNo;
    private final String msg;

    public PayEvent(boolean succesed, String orderNo, String msg) {
        this.succesed = succesed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSuccesed() {
        return succesed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
