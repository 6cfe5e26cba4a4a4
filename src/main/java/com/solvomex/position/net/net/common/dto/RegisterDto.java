/*
 * Body for user/register: the user name, password and optional SMS code, set once in the
 * constructor with no validation here.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * smsCode null = register without a code.
 */
public class RegisterDto extends BaseDto {

  private String userName;
  private String password;
  private String smsCode;

  public RegisterDto(String userName, String password, String smsCode) {
    this.userName = userName;
    this.password = password;
    this.smsCode = smsCode;
  }
}
