/*
 * Generic payload holder. Gson fills data as T only when it receives the full parameterized type,
 * which DataResponseCallAdapter supplies.
 */
package com.solvomex.position.net.net;

/**
 * Server envelope with a payload: {"code": int, "message": String, "data": T}.
 */
public class DataResponse<T> extends ApiResponse {

  private T data;

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }
}
