/*
 * Fans each connection event out to every registered listener on the main thread. Each
 * BleConnectListener method wraps its call in a Dispatch lambda, and post runs it at once when
 * already on the main looper or posts it there otherwise. Listeners live in a copy-on-write list,
 * so registering or removing one while events are being delivered is allowed.
 */
package com.brirotro.sdk.common.ble.connect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each connection event of one device to its registered listeners on the main thread.
 */
public class ConnectEventPoster implements BleConnectListener {

    private final CopyOnWriteArrayList<BleConnectListener> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void registerCallback(BleConnectListener listener) {
        // Null and already registered listeners are ignored, so one listener gets each event once.
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void unregisterCallback(BleConnectListener listener) {
        callbacks.remove(listener);
    }

    public void unregisterCallbackAll() {
        callbacks.clear();
    }

    private void post(final Dispatch dispatch) {
        // The list is read when the runnable runs, not when it is posted, so a listener removed in
        // between gets nothing.
        Runnable r = () -> {
            for (BleConnectListener l : callbacks) {
                dispatch.to(l);
            }
        };
        // On the main thread the event is delivered synchronously, before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private interface Dispatch {
        void to(BleConnectListener listener);
    }

    @Override
    public void onStart(String mac) {
        post(l -> l.onStart(mac));
    }

    @Override
    public void onConnecting(String mac) {
        post(l -> l.onConnecting(mac));
    }

    @Override
    public void onConnected(String mac) {
        post(l -> l.onConnected(mac));
    }

    @Override
    public void onServiceReady(String mac) {
        post(l -> l.onServiceReady(mac));
    }

    @Override
    public void onDisConnecting(String mac, boolean needRetry) {
        post(l -> l.onDisConnecting(mac, needRetry));
    }

    @Override
    public void onDisconnected(String mac, boolean needRetry) {
        post(l -> l.onDisconnected(mac, needRetry));
    }

    @Override
    public void onError(String mac, int error, String errMsg) {
        post(l -> l.onError(mac, error, errMsg));
    }

    @Override
    public void onRetryConnect(String mac, int maxNum, int currentCount, long nextTime) {
        post(l -> l.onRetryConnect(mac, maxNum, currentCount, nextTime));
    }

    @Override
    public void onTryReconnect(String mac) {
        post(l -> l.onTryReconnect(mac));
    }

    @Override
    public void onTryScanning(String mac) {
        post(l -> l.onTryScanning(mac));
    }
}
