/*
 * Bound service that asks each registered remote callback for a location every 60 seconds.
 * startRequest posts a delayed message with what 3000 to a main-looper handler. Handling that
 * message broadcasts requestLocation to every callback and posts the next message. stopRequest and
 * onDestroy remove pending messages, which ends the cycle.
 */
package com.solvomex.position.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.solvomex.position.ILocationService;
import com.solvomex.position.ILocationServiceCallback;

public class LocationService extends Service {

    /**
     * RemoteCallbackList drops callbacks whose remote process has died, so dead clients are not
     * called again.
     */
    private RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Created in onCreate, which runs before onBind hands out the binder, so binder methods always
     * see it set.
     */
    private Handler handler;

    private ILocationService.Stub binder = new ILocationService.Stub() {
        public void unregisterCallback(ILocationServiceCallback callback) throws RemoteException {
            callbacks.unregister(callback);
        }

        public void registerCallback(ILocationServiceCallback callback) throws RemoteException {
            callbacks.register(callback);
        }

        // Each call adds another pending message, so two calls without a stop run two interleaved
        // cycles.
        public void startRequest() throws RemoteException {
            scheduleNextLocation();
        }

        // One call ends all cycles, because removeMessages drops every pending message with what
        // 3000.
        public void stopRequest() throws RemoteException {
            cancelScheduledLocation();
        }
    };

    private void scheduleNextLocation() {
        // 3000 is only the message id matched in handleMessage and removeMessages. 60000 is the
        // delay in milliseconds.
        handler.sendEmptyMessageDelayed(3000, 60000);
    }

    private void cancelScheduledLocation() {
        handler.removeMessages(3000);
    }

    /**
     * beginBroadcast must be paired with finishBroadcast and may not be nested. The lock keeps two
     * broadcasts from overlapping.
     */
    private synchronized void broadcastLocationRequest() {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // A RemoteException from one callback is logged and the loop moves on, so the
                // remaining callbacks are still asked.
                if (callbacks.getBroadcastItem(i) != null) {
                    callbacks.getBroadcastItem(i).requestLocation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs after the loop even when callbacks threw, because every exception is caught inside
        // it.
        callbacks.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binder calls arrive on binder threads. Posting to the main looper keeps every broadcast
        // on one thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 3000) {
                    broadcastLocationRequest();
                    // Re-arms after each broadcast, so requests repeat until stopRequest or
                    // onDestroy.
                    scheduleNextLocation();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The location
        // cycle restarts only when a client calls startRequest again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a pending message would still fire and re-arm after the service is
        // destroyed.
        cancelScheduledLocation();
    }

}
