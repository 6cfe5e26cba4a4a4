/*
 * Lazily built singleton holding one Retrofit instance, from which getService creates service
 * proxies. An OkHttp interceptor reads the token from CacheUtils on every request, so a new login
 * takes effect without rebuilding the client. Bodies are converted by the Gson from JsonUtils.
 * CommonCallAdapterFactory is consulted before the RxJava2 factory, because Retrofit tries
 * factories in the order they were added.
 */
package com.solvomex.position.net.net;

import com.solvomex.position.json.JsonUtils;
import com.solvomex.position.util.AppConfig;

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

  private HttpUtils() {
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(chain -> {
          String token = CacheUtils.getLoginData().getToken();
          Request request = chain.request().newBuilder()
              .header("token", token == null ? "" : token)
              .build();
          return chain.proceed(request);
        })
        .build();
    retrofit = new Retrofit.Builder()
        .baseUrl(AppConfig.getMetaData("API_BASE_URL"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(JsonUtils.buildGson()))
        .addCallAdapterFactory(new CommonCallAdapterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }

  /**
   * synchronized, so concurrent first calls build only one client.
   */
  public static synchronized HttpUtils getInstance() {
    if (instance == null) {
      instance = new HttpUtils();
    }
    return instance;
  }

  public <T> T getService(Class<T> serviceClass) {
    return retrofit.create(serviceClass);
  }
}
