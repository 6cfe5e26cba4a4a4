/*
 * Body for user/deleteUserBySelf that holds a single userName. It is set in the constructor and
 * never changed.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * userName is the phone number the user typed; it must equal the logged-in user.
 */
public class DeleteUserBySelfDto extends BaseDto {

  private String userName;

  public DeleteUserBySelfDto(String userName) {
    this.userName = userName;
  }
}
