/*
 * Holds the result code and message at the head of each reply; both setters return this, so new
 * ResponseHeadBean().setResultCode(c).setResultMsg(m) builds one in a single expression.
 */
package com.solvomex.position.net;

public class ResponseHeadBean {

  private String resultCode;
  private String resultMsg;

  public String getResultCode() {
    return resultCode;
  }

  public String getResultMsg() {
    return resultMsg;
  }

  public ResponseHeadBean setResultCode(String resultCode) {
    this.resultCode = resultCode;
    return this;
  }

  public ResponseHeadBean setResultMsg(String resultMsg) {
    this.resultMsg = resultMsg;
    return this;
  }

  @Override
  public String toString() {
    return "ResponseHeadBean{" +
        "resultCode='" + resultCode + '\'' +
        ", resultMsg='" + resultMsg + '\'' +
        '}';
  }
}
