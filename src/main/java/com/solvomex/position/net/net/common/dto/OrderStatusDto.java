/*
 * Body for vip/orderStatus that names an order by an orderNo such as OrderVO.getOrderNo returns.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class OrderStatusDto extends BaseDto {

  private String orderNo;

  public OrderStatusDto(String orderNo) {
    this.orderNo = orderNo;
  }
}
