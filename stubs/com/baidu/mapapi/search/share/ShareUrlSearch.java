// Stand-in for the Baidu map SDK's ShareUrlSearch (a link service): answers a location share
// request on the main thread with a map.baidu.com link built from the option's location and name.
package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ShareUrlSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetShareUrlResultListener listener;
    private boolean destroyed;

    private ShareUrlSearch() {
    }

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and answers nothing) after destroy() or without an option. */
    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final ShareUrlResult result = new ShareUrlResult(buildUrl(option));
        mainHandler.post(() -> {
            OnGetShareUrlResultListener current = listener;
            if (!destroyed && current != null) {
                current.onGetLocationShareUrlResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The link is built locally, with no network call, unlike the SDK, which asks Baidu's share
     * service and answers with the link that service returns.
     */
    private static String buildUrl(LocationShareURLOption option) {
        if (option.location == null) {
            return null;
        }
        StringBuilder url = new StringBuilder("https://map.baidu.com/?latlng=")
                .append(String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude));
        if (option.name != null) {
            url.append("&title=").append(encode(option.name));
        }
        if (option.snippet != null) {
            url.append("&content=").append(encode(option.snippet));
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
