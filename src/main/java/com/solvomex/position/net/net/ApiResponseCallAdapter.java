/*
 * Retrofit call adapter that turns a service call into a blocking execute on the calling thread
 * and hands back the parsed body. Failures collapse to null rather than exceptions. Any
 * ApiResponse body with the token-expired code is announced on the default EventBus before it is
 * returned.
 */
package com.solvomex.position.net.net;

import com.solvomex.position.bean.eventbus.TokenEvent;

import java.io.IOException;
import java.lang.reflect.Type;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

/**
 * Service methods returning ApiResponse run synchronously on the caller's thread and return the
 * body itself.
 */
public class ApiResponseCallAdapter<R> implements CallAdapter<R, R> {

  @Override
  public Type responseType() {
    // Fixed to the raw ApiResponse class, so Gson parses only code and message. Payload-bearing
    // responses use DataResponseCallAdapter instead.
    return ApiResponse.class;
  }

  @Override
  public R adapt(Call<R> call) {
    return execute(call);
  }

  /**
   * Runs the call on the current thread. Gives null on an I/O failure or when there is no body
   * (HTTP error); a token-expired answer (code 401) also posts a TokenEvent. Usable for service
   * methods that return a plain retrofit2.Call.
   */
  public static <T> T execute(Call<T> call) {
    Response<T> response;
    try {
      response = call.execute();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (RuntimeException e) {
      // A body that does not parse as the expected type ends here as well.
      e.printStackTrace();
      return null;
    }
    T body = response.body();
    // The body is still returned after posting, so the caller also sees code 401.
    if (body instanceof ApiResponse && ((ApiResponse) body).getCode() == ApiResponse.CODE_TOKEN_EXPIRED) {
      EventBus.getDefault().post(new TokenEvent());
    }
    return body;
  }
}
