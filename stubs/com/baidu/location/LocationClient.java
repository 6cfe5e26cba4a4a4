// Stand-in for the Baidu location SDK's LocationClient (a device): start() reads the host's last
// known android.location.Location (GPS first, then network) and hands it to the registered
// listeners on the main thread as a BDLocation; stop() stops and drops a pending delivery.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Each call reads the latest fix once; with no fix (or no permission) nothing is delivered. */
    public void start() {
        // Here start reads one cached Android fix and posts it once, ignoring the option's scan
        // span and GPS setting; the Baidu SDK locates on its own and repeats at the scan span.
        started = true;
        final BDLocation fix = readLastKnown();
        if (fix == null) {
            return;
        }
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            List<BDLocationListener> targets;
            synchronized (listeners) {
                targets = new ArrayList<>(listeners);
            }
            for (BDLocationListener listener : targets) {
                listener.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private BDLocation readLastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            String type = "ll";
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = "wf";
            }
            if (location == null) {
                return null;
            }
            Bundle extras = location.getExtras();
            String address = extras != null ? extras.getString("address") : null;
            String province = extras != null ? extras.getString("province") : null;
            String city = extras != null ? extras.getString("city") : null;
            return new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    type, address, province, city);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or the provider does not exist on this device.
            return null;
        }
    }
}
