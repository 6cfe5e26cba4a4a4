// Stand-in for the Baidu map SDK's ShareUrlResult: the share link answered by ShareUrlSearch.
package com.baidu.mapapi.search.share;

public class ShareUrlResult {
    private final String url;

    ShareUrlResult(String url) {
        this.url = url;
    }

    /** The link, or null when none could be made. */
    public String getUrl() {
        return url;
    }
}
