/*
 * Result of a friend request call: code 0 means success, and any other code is a failure with a
 * message.
 */
package com.solvomex.position.net.net;

public class ApiRequestFriendResponse {
  private int code;

  private String message;

  /**
   * Uses 505 as the default failure code.
   */
  public static ApiRequestFriendResponse fail(String message) {
    return ApiRequestFriendResponse.fail(505, message);
  }


  /**
   * The message stays null on success.
   */
  public static ApiRequestFriendResponse ok() {
    ApiRequestFriendResponse res = new ApiRequestFriendResponse();
    res.setCode(0);
    return res;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public ApiRequestFriendResponse setCode(int code) {
    this.code = code;
    return this;
  }

  public void setMessage(String message) {
    this.message = message;
  }


  public boolean success(){
    return this.code == 0;
  }

  /**
   * Sets whatever code is passed, so fail(0, m) would still make success() return true.
   */
  public static ApiRequestFriendResponse fail(int code, String message) {
    ApiRequestFriendResponse response = new ApiRequestFriendResponse();
    response.setCode(code);
    response.setMessage(message);
    return response;
  }

}
