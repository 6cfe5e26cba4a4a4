/*
 * Sends a blocking GET with a new default OkHttpClient on each call and returns the whole body as
 * a string. The response is closed through try-with-resources.
 */
package com.solvomex.position.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP GET (the JVM / system proxy settings apply). Call it off the main thread.
 */
public class HttpUtils2 {

    /**
     * The body as text; non-ASCII characters in the URL are sent percent-encoded as UTF-8.
     */
    public static String get(String url) throws IOException {
        // HTTP status codes are not checked, so an error page's body is returned like a success.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
