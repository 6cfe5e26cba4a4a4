/*
 * Body for location/request: the user being asked and an int requestCode, the same pair of types
 * that LocationReplyDto carries.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class LocationRequestDto extends BaseDto {

  private String otherUserName;
  private int requestCode;

  public LocationRequestDto(String otherUserName, int requestCode) {
    this.otherUserName = otherUserName;
    this.requestCode = requestCode;
  }
}
