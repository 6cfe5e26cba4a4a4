package com.solvomex.position.net.net;

import com.solvomex.position.json.JsonUtils;
import com.solvomex.position.util.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on OkHttp against the server named by the manifest meta-data API_BASE_URL. Every
 * request carries the header "token" with the cached login token (empty when not logged in).
 */
public class HttpUtils {

  private static HttpUtils instance;

  private final Retrofit retrofit;

  private final Map<Class<?>, Object> services = new HashMap<>();

  private HttpUtils() {
    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(chain -> {
          String token = CacheUtils.getLoginData().getToken();
          Request request = chain.request().newBuilder()
              .header("token", token == null ? "" : token)
              .build();
          return chain.proceed(request);
        })
        .build();
    retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(JsonUtils.buildGson()))
        .addCallAdapterFactory(new CommonCallAdapterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }

  /**
   * Throws when API_BASE_URL is missing or not an http(s) URL.
   */
  public static synchronized HttpUtils getInstance() {
    if (instance == null) {
      instance = new HttpUtils();
    }
    return instance;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service == null) {
      service = retrofit.create(serviceClass);
      services.put(serviceClass, service);
    }
    return (T) service;
  }

  private static String baseUrl() {
    String url = AppConfig.getMetaData("API_BASE_URL");
    if (url == null || url.trim().isEmpty()) {
      throw new IllegalStateException("meta-data API_BASE_URL is missing");
    }
    url = url.trim();
    // Retrofit needs the base URL to end with a slash.
    return url.endsWith("/") ? url : url + "/";
  }
}
