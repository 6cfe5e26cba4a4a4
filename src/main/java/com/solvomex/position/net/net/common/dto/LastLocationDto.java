/*
 * Shared by location/last and location/sendLast. setOtherUserName returns this, so the value can
 * be set inside the call expression.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * otherUserName null = the caller itself (periodic report).
 */
public class LastLocationDto extends BaseDto {

  private String otherUserName;

  public LastLocationDto setOtherUserName(String otherUserName) {
    this.otherUserName = otherUserName;
    return this;
  }
}
