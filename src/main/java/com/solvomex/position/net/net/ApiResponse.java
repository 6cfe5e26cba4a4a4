/*
 * Base envelope that Gson fills from every server reply. Subclasses add a payload or serve only as
 * distinct types. success() tests for code 0, and unreachable() lets callers substitute a filled
 * failure object when a call returned nothing.
 */
package com.solvomex.position.net.net;

/**
 * Server envelope {"code": int, "message": String}; code 0 means success.
 */
public class ApiResponse {

  /** Code the server sends when the token is missing, unknown or expired. */
  public static final int CODE_TOKEN_EXPIRED = 401;

  /** Message of the results the app builds itself when the server cannot be reached. */
  public static final String REQUEST_FAILED = "请求失败，请重试";

  private int code;

  private String message;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Fills response as a call that did not reach the server (code -1) and returns it. */
  public static <T extends ApiResponse> T unreachable(T response) {
    // -1 is not a server code, so success() is false and the token-expired check (401) does not
    // match.
    response.setCode(-1);
    response.setMessage(REQUEST_FAILED);
    return response;
  }

  public boolean success() {
    return this.code == 0;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{code=" + code + ", message='" + message + "'}";
  }
}
