// Stand-in for the Baidu map SDK's BaiduMap (a renderer, so a plain model): keeps the map status,
// the overlays, the my-location layer, and calls the loaded / status-change callbacks.
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final View host;
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean indoorEnabled = true;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loadedDelivered;

    BaiduMap(View host) {
        this.host = host;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Moves the map at once; the listener sees start, change and finish. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus before = mapStatus;
        mapStatus = update.applyTo(before);
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(before);
            listener.onMapStatusChange(mapStatus);
            listener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    /** The overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return myLocationConfiguration;
    }

    public void setIndoorEnable(boolean enabled) {
        // Only stores the flag; this stub draws no indoor map, unlike the SDK, which shows indoor
        // floor plans when this is on.
        this.indoorEnabled = enabled;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    /** The callback runs once the map view is attached to a window (posted if it already is). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
        this.loadedDelivered = false;
        if (callback != null && host.isAttachedToWindow()) {
            host.post(this::deliverMapLoaded);
        }
    }

    void deliverMapLoaded() {
        OnMapLoadedCallback callback = loadedCallback;
        if (callback != null && !loadedDelivered) {
            loadedDelivered = true;
            callback.onMapLoaded();
        }
    }

    void destroy() {
        overlays.clear();
        loadedCallback = null;
        statusChangeListener = null;
    }
}
