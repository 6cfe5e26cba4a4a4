/*
 * Friend body filled with chained setters. otherUserName names the other user and friendRemark is
 * the caller's label for them, and both stay null until set.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * Used by friend/request, friend/isFriend and friend/delete.
 */
public class RequestFriendDto extends BaseDto {

  private String otherUserName;
  private String friendRemark;

  public RequestFriendDto setOtherUserName(String otherUserName) {
    this.otherUserName = otherUserName;
    return this;
  }

  public RequestFriendDto setFriendRemark(String friendRemark) {
    this.friendRemark = friendRemark;
    return this;
  }
}
