package com.solvomex.position.net.net;

/**
 * Server envelope {"code": int, "message": String}; code 0 means success.
 */
public class ApiResponse {

  /** Code the server sends when the token is missing, unknown or expired. */
  public static final int CODE_TOKEN_EXPIRED = 401;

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

  public boolean success() {
    return this.code == 0;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{code=" + code + ", message='" + message + "'}";
  }
}
