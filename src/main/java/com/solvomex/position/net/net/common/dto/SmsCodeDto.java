/*
 * Body for user/sendSmsCode that carries the phone number the code goes to.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class SmsCodeDto extends BaseDto {

  private String phone;

  public SmsCodeDto(String phone) {
    this.phone = phone;
  }
}
