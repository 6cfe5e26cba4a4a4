/*
 * Reports the full declared response type to Retrofit for body conversion. It hands execution to
 * ApiResponseCallAdapter.execute, so it shares the same null-on-failure and token-expired
 * handling.
 */
package com.solvomex.position.net.net;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * Like ApiResponseCallAdapter for DataResponse&lt;T&gt;; the full generic type is kept so Gson
 * parses the payload as T.
 */
public class DataResponseCallAdapter<R> implements CallAdapter<R, R> {

  private final Type responseType;

  public DataResponseCallAdapter(Type responseType) {
    this.responseType = responseType;
  }

  @Override
  public Type responseType() {
    return responseType;
  }

  @Override
  public R adapt(Call<R> call) {
    return ApiResponseCallAdapter.execute(call);
  }
}
