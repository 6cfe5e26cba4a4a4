/*
 * Runs the splash screen's two network calls on the network executor and hands each result back to
 * the main looper. There, a shared generation counter decides whether the result is still wanted.
 * Each request snapshots waitId on the calling thread, and stopWaiting bumps it. For the
 * comparison to hold, loadConfig, login and stopWaiting are expected on the main thread.
 */
package com.solvomex.position.activity.request;

import android.os.Handler;
import android.os.Looper;

import com.solvomex.position.MyApplication;
import com.solvomex.position.bean.eventbus.AutoLoginEvent;
import com.solvomex.position.bean.eventbus.ConfigEvent;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.BaseDto;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.LoginDto;
import com.solvomex.position.net.net.common.vo.LoginVO;
import com.solvomex.position.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Requests of the splash screen: the app config (ConfigEvent) and the automatic login with saved
 * credentials (AutoLoginEvent).
 */
public class AutoLoginHelper {

    /**
     * Raised by stopWaiting. A request remembers the value it started with, and its result is
     * dropped when the value has changed since. Read and written on the main thread only.
     */
    private static int waitId = 0;

    /**
     * Posts ConfigEvent type 0 at once when there is no network, else type 1 (request failed) or
     * type 2 with the config map.
     */
    public static void loadConfig() {
        // The no-network answer is posted synchronously on the caller's thread, before loadConfig
        // returns. It skips the waitId check.
        if (!NetworkUtils.isConnected(MyApplication.appContext)) {
            EventBus.getDefault().post(new ConfigEvent(ConfigEvent.TYPE_NO_NETWORK, null));
            return;
        }
        // Snapshot taken before the request starts. Example: waitId is 3 here, then stopWaiting
        // raises it to 4, so the later check 3 == 4 fails and the event is dropped.
        final int id = waitId;
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = HttpUtils.getInstance().getService(CommonApiService.class).config(new BaseDto());
            // A null response (unreachable server) and an unsuccessful one both become
            // TYPE_FAILED.
            final ConfigEvent event = response != null && response.success()
                    ? new ConfigEvent(ConfigEvent.TYPE_OK, response.getData())
                    : new ConfigEvent(ConfigEvent.TYPE_FAILED, null);
            // Posting back to the main looper puts the comparison on the same thread that writes
            // waitId.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (id == waitId) {
                    EventBus.getDefault().post(event);
                }
            });
        });
    }

    /**
     * Logs in with saved credentials. On success the credentials and the login data are stored;
     * the outcome is posted as an AutoLoginEvent.
     */
    public static void login(final String userName, final String password) {
        final int id = waitId;
        AppExecutors.runNetworkIO(() -> {
            final DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .login(new LoginDto(userName, password));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (id == waitId) {
                    // The store must stay inside the id check on the main thread. Storing on the
                    // network thread would let a stale answer overwrite the cache.
                    boolean success = LoginRequester.storeIfLoggedIn(userName, password, response);
                    EventBus.getDefault().post(new AutoLoginEvent(success));
                }
            });
        });
    }

    /**
     * Called on the main thread when the splash screen leaves. Results of config or login
     * requests still running are then dropped (neither stored nor posted), so a late answer can
     * neither reach a splash screen opened afterwards nor overwrite the login data of an account
     * logged in since.
     */
    public static void stopWaiting() {
        // Overflow only wraps around. Equality with a snapshot still separates old requests from
        // new ones.
        waitId++;
    }
}
