// Stand-in for the Baidu panorama SDK's BMapManager: plain; init accepts the listener and reports nothing.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private MKGeneralListener listener;

    public BMapManager(Context context) {
        this.context = context;
    }

    /**
     * init never calls the listener here, unlike the Baidu SDK, which reports its key check to it.
     */
    public boolean init(MKGeneralListener listener) {
        this.listener = listener;
        return context != null;
    }
}
