/*
 * Body for friend/process, built in one constructor call with no setters. The long id names the
 * answered request, accept gives the decision and remark goes with it.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * Answer to a follow request: id of the request, accept or deny, remark for the new friend.
 */
public class ProcessRequestFriendTwoWayDto extends BaseDto {

  private long id;
  private boolean accept;
  private String remark;

  public ProcessRequestFriendTwoWayDto(long id, boolean accept, String remark) {
    this.id = id;
    this.accept = accept;
    this.remark = remark;
  }
}
