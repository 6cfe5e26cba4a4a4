// Stand-in for the Baidu map SDK's MapView (a renderer): a FrameLayout whose child 0 is a plain
// map surface and child 1 the zoom controls; its BaiduMap holds the map's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private static boolean mapCustomEnabled;

    private final BaiduMap map;
    private final ZoomControls zoomControls;
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> zoomBy(1f));
        zoomControls.setOnZoomOutClickListener(v -> zoomBy(-1f));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    /** Turns the custom map style on or off for every map view. */
    public static void setMapCustomEnable(boolean enable) {
        // Only stores the flag, which nothing in this stub reads, unlike the SDK, which switches
        // map views to the custom style.
        mapCustomEnabled = enable;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onPause() {
        // Only records the pause, unlike the SDK, which pauses map rendering here and resumes it
        // in onResume.
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Nothing of the map needs saving: the app sets the map up again when it is recreated. */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.deliverMapLoaded();
    }

    private void zoomBy(float delta) {
        map.animateMapStatus(new MapStatusUpdate(null, map.getMapStatus().zoom + delta));
    }
}
