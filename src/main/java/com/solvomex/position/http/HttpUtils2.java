package com.solvomex.position.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET through HttpURLConnection, so the JVM / system proxy settings apply.
 */
public class HttpUtils2 {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns the body as UTF-8 text. Non-ASCII characters and spaces in the URL (e.g. a raw
     * Chinese address in the query) are sent percent-encoded as UTF-8. Throws on network failure or a non-2xx status; call it off
     * the main thread.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(toAsciiUrl(url)).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String toAsciiUrl(String url) throws IOException {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x20 && c < 0x7f) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            if (Character.isHighSurrogate(c) && end < url.length()) {
                end++;
            }
            for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
