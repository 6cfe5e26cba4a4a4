/*
 * Routes push messages to one screen at a time. Screens register a PushListener, and each handle
 * method wraps its message in a delivery and posts it to the main thread. The target is picked
 * only when the delivery runs: it is the last registered listener that is not a finishing
 * activity. register, unregister and front guard the list with the instance lock, while the
 * callbacks themselves run outside it on the main thread.
 */
package com.solvomex.position.util.push;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solvomex.position.bean.HelpMeMsg;
import com.solvomex.position.bean.ISafeMsg;
import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.bean.ReplyAskForFriendLocationMsg;
import com.solvomex.position.bean.RequestAskForFriendLocationMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Hands each push to the screen in front: the most recently registered listener, on the main
 * thread. A push that arrives while nobody is registered is dropped.
 * Listeners are kept here only, never on the default EventBus.
 */
public class EventBusHelper {

    public interface PushListener {
        void onFriendRequest(JPushBean msg);

        void onHelpRequest(HelpMeMsg msg);

        void onSafeNotice(ISafeMsg msg);

        void onFriendRequestResult(JPushBean msg);

        void onLocationReplyReceived(ReplyAskForFriendLocationMsg msg);

        void onLocationRequest(RequestAskForFriendLocationMsg msg);
    }

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private final List<PushListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every delivery runs on the UI thread, whatever thread the push
     * arrived on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Registering again moves the listener to the front.
     */
    public synchronized void register(PushListener listener) {
        // Removing before adding keeps each listener in the list only once, so one unregister
        // always takes it out.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public synchronized void unregister(PushListener listener) {
        listeners.remove(listener);
    }

    /**
     * The most recently registered listener, passing over activities already finishing.
     */
    private synchronized PushListener front() {
        // Walks from the end, so the latest registration wins. For example, with A then B
        // registered and B finishing, A is returned.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PushListener listener = listeners.get(i);
            // A listener that is not an Activity is always accepted.
            if (!(listener instanceof Activity) || !((Activity) listener).isFinishing()) {
                return listener;
            }
        }
        return null;
    }

    /**
     * The receiving listener is chosen when the main thread runs the delivery.
     */
    private void post(final Consumer<PushListener> delivery) {
        mainHandler.post(() -> {
            // Choosing here rather than when posting means a screen that came to the front, or
            // left, in between is taken into account.
            PushListener listener = front();
            if (listener != null) {
                delivery.accept(listener);
            }
        });
    }

    public void handleFriendRequest(final JPushBean msg) {
        // Every handle method has this shape, so a new push type needs both a PushListener method
        // and a matching handle method.
        post(listener -> listener.onFriendRequest(msg));
    }

    public void handleFriendRequestAccepted(final JPushBean msg) {
        // The accepted case is delivered to onFriendRequestResult.
        post(listener -> listener.onFriendRequestResult(msg));
    }

    public void handleLocationRequest(final RequestAskForFriendLocationMsg msg) {
        post(listener -> listener.onLocationRequest(msg));
    }

    public void handleLocationReply(final ReplyAskForFriendLocationMsg msg) {
        post(listener -> listener.onLocationReplyReceived(msg));
    }

    public void handleISafe(final ISafeMsg msg) {
        post(listener -> listener.onSafeNotice(msg));
    }

    public void handleSos(final HelpMeMsg msg) {
        post(listener -> listener.onHelpRequest(msg));
    }
}
