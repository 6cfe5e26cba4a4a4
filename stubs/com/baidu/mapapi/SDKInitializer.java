// Stand-in for the Baidu map SDK's SDKInitializer: plain, it only remembers the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        // Beyond this null check, initialize does nothing here, unlike the Baidu SDK, which starts
        // its map engine.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
