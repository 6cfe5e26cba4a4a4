/*
 * Paging body shared by friend/list and friend/requests. pageIndex stays 0, the first page, until
 * setPageIndex is called.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * pageIndex is 0-based.
 */
public class FriendListDto extends BaseDto {

  private int pageIndex;

  public FriendListDto setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
    return this;
  }
}
