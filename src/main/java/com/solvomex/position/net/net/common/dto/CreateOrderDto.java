/*
 * Body for vip/createOrder: a product id, a payment type name and a phone, all set once in the
 * constructor.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * payType is a PayTypeEnum name ("ALIPAY_APP" / "WXPAY_APP").
 */
public class CreateOrderDto extends BaseDto {

  private long productId;
  private String payType;
  private String phone;

  public CreateOrderDto(long productId, String payType, String phone) {
    this.productId = productId;
    this.payType = payType;
    this.phone = phone;
  }
}
