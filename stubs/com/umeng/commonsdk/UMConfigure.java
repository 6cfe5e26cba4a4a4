// Stand-in for Umeng's UMConfigure (analytics): plain, preInit sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }
}
