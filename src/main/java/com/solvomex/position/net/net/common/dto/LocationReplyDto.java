/*
 * Body for location/reply: the friend whose request is answered, its int requestCode and whether
 * the caller agrees, all set once in the constructor.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class LocationReplyDto extends BaseDto {

  private String friendUserName;
  private int requestCode;
  private boolean agreement;

  public LocationReplyDto(String friendUserName, int requestCode, boolean agreement) {
    this.friendUserName = friendUserName;
    this.requestCode = requestCode;
    this.agreement = agreement;
  }
}
