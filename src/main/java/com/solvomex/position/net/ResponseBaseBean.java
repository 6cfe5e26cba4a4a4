/*
 * Generic envelope for server replies: a head with result code and message, a typed data payload,
 * the time taken, and the JSON that was sent.
 */
package com.solvomex.position.net;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseBaseBean<T> implements Serializable {

  private ResponseHeadBean head;
  private long useTime = 0;
  private T data;
  private JSONObject requestData;

  public T getData() {
    return data;
  }

  public ResponseHeadBean getHead() {
    return head;
  }

  public JSONObject getRequestData() {
    return requestData;
  }

  public long getUseTime() {
    return useTime;
  }

  public void setData(T data) {
    this.data = data;
  }

  /**
   * Returns this so the head can be set in a chain, but the return type is raw, so chained calls
   * lose the type T.
   */
  public ResponseBaseBean setHead(ResponseHeadBean head) {
    this.head = head;
    return this;
  }

  public void setRequestData(JSONObject requestData) {
    this.requestData = requestData;
  }

  public void setUseTime(long useTime) {
    this.useTime = useTime;
  }

  @Override
  public String toString() {
    return "ResponseBaseBean{" +
        "head=" + head +
        ", useTime=" + useTime +
        ", data=" + data +
        ", requestData='" + requestData + '\'' +
        '}';
  }
}
