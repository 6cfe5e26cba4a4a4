/*
 * Body for location/history, used by both history and historyRx. Its two setters return this for
 * chaining, and a field that is never set stays null.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * day is "yyyy-MM-dd"; otherUserName null = the caller itself.
 */
public class QueryLocationHistoryDto extends BaseDto {

  private String day;
  private String otherUserName;

  public QueryLocationHistoryDto setDay(String day) {
    this.day = day;
    return this;
  }

  public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
    this.otherUserName = otherUserName;
    return this;
  }
}
