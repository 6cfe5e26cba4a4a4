/*
 * Chooses a Retrofit call adapter from the declared return type; returning null tells Retrofit
 * this factory does not handle that type.
 */
package com.solvomex.position.net.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class CommonCallAdapterFactory extends CallAdapter.Factory {

  @Override
  public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
    Class<?> rawType = getRawType(type);
    // Compares the full type, so only a plain ApiResponse matches, while DataResponse matches by
    // raw type.
    if (type == ApiResponse.class) {
      return new ApiResponseCallAdapter<>();
    }else if(rawType == DataResponse.class){
      return new DataResponseCallAdapter<>(type);
    }
    return null;
  }

}
