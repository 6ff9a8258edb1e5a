package com.brirotro.sdk.common.ble.poster;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the posters that hand one event to several callbacks on the main thread.
 */
public abstract class AbsPoster<T> {

    protected final List<T> callbackList = new CopyOnWriteArrayList<>();
    protected volatile Handler handler = new Handler(Looper.getMainLooper());

    /** When set, events go to the callbacks on the calling thread instead of the main thread. */
    private volatile boolean sync;

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /** The handler whose thread the events are posted to when not in sync mode. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void registerCallback(T callback) {
        if (callback != null && !callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void unregisterCallback(T callback) {
        callbackList.remove(callback);
    }

    public void unregisterCallbackAll() {
        callbackList.clear();
    }
}
