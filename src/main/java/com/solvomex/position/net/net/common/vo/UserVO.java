/*
 * One entry of friend/list. It has no setters, so both fields come only from the answer.
 */
package com.solvomex.position.net.net.common.vo;

/**
 * A friend: the phone number (userName) and the remark the caller gave it.
 */
public class UserVO {

  private String userName;
  private String friendRemark;

  public String getUserName() {
    return userName;
  }

  public String getFriendRemark() {
    return friendRemark;
  }
}
