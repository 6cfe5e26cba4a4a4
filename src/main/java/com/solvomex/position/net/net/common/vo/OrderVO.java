/*
 * Describes one VIP order as returned by vip/createOrder and vip/orderStatus: its number, payment
 * state, payment type, product and payment text. It has no setters, so its fields come only from
 * the answer.
 */
package com.solvomex.position.net.net.common.vo;

import com.solvomex.position.net.net.constants.PayTypeEnum;

/**
 * A VIP order. payInfo is what the payment SDK needs: for WXPAY_APP a JSON object text (appId,
 * partnerId, prepayId, packageValue, nonceStr, timeStamp, sign), for ALIPAY_APP an order string.
 */
public class OrderVO {

  public enum PayStatus {
    PENDING,
    PAID,
    CLOSED,
    REFUNDED
  }

  private String orderNo;
  /**
   * Null when the answer gives no status.
   */
  private PayStatus payStatus;
  private PayTypeEnum payType;
  private long productId;
  private String payInfo;

  public String getOrderNo() {
    return orderNo;
  }

  public PayStatus getPayStatus() {
    return payStatus;
  }

  public PayTypeEnum getPayType() {
    return payType;
  }

  public long getProductId() {
    return productId;
  }

  public String getPayInfo() {
    return payInfo;
  }
}
