// Stand-in for the Baidu map SDK's Overlay: something drawn on the map (marker, polyline).
package com.baidu.mapapi.map;

public abstract class Overlay {
    private int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
