/*
 * Runs one device's GATT requests strictly one at a time. execute attaches the context, the
 * connection master and this dispatcher to a request and queues it. next runs only from
 * main-looper posts and starts the head of the queue while nothing is in flight. onRequestFinish
 * frees the slot and posts another run. clearAllRequest fails queued and running requests with
 * 3206 outside the lock, and onDestroy blocks new work and drops pending posts.
 */
package com.brirotro.sdk.common.ble.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.common.ble.connect.base.BaseGattIOOperation;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.listener.IBleDispatcher;
import com.brirotro.sdk.common.ble.connect.listener.IBleRequest;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.LinkedList;

/**
 * Runs the GATT requests of one connection one after another: Android allows a single
 * outstanding GATT operation per connection.
 */
public class BleIODispatcher implements IBleDispatcher {

    private final Context mContext;
    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending requests in arrival order; also the monitor that guards current and destroyed.
     */
    private final LinkedList<BaseIORequest> queue = new LinkedList<>();
    private BaseGattIOOperation connectMaster;
    /**
     * The request in flight, or null; while it is set, next starts nothing.
     */
    private BaseIORequest current;
    private boolean destroyed;

    public BleIODispatcher(Context context, String mac) {
        this.mContext = context;
        this.mac = mac;
    }

    public void setConnectMaster(BaseGattIOOperation connectMaster) {
        this.connectMaster = connectMaster;
    }

    public void execute(BaseIORequest request) {
        synchronized (queue) {
            if (destroyed) {
                BluetoothLog.w("dispatcher on destroy");
                return;
            }
            request.setContext(mContext);
            request.setConnectMaster(connectMaster);
            request.setDispatcher(this);
            queue.add(request);
        }
        // Posting rather than calling next directly means execute returns before processing
        // starts, and extra posts do no harm: after three quick executes, the first run starts one
        // request and the other two find current set and return.
        scheduleNext();
    }

    private void scheduleNext() {
        handler.post(this::next);
    }

    private void next() {
        BaseIORequest request;
        synchronized (queue) {
            if (destroyed || current != null || queue.isEmpty()) {
                return;
            }
            request = queue.poll();
            current = request;
        }
        if (connectMaster != null) {
            connectMaster.setCurrentRequest(request);
        }
        request.process(this);
    }

    @Override
    public void onRequestFinish(IBleRequest request) {
        synchronized (queue) {
            // A request that is not the running one was still queued, so it is only removed and
            // the running request keeps the slot.
            if (current != request) {
                queue.remove(request);
                return;
            }
            current = null;
        }
        if (connectMaster != null && connectMaster.getCurrentRequest() == request) {
            connectMaster.setCurrentRequest(null);
        }
        scheduleNext();
    }

    public void clearAllRequest() {
        LinkedList<BaseIORequest> pending;
        synchronized (queue) {
            pending = new LinkedList<>(queue);
            queue.clear();
            if (current != null) {
                pending.addFirst(current);
            }
            current = null;
        }
        for (BaseIORequest request : pending) {
            request.setDispatcher(null);
            request.onError(3206, "REQUEST_CANCELED, connection of " + mac + " reset");
        }
    }

    public void onDestroy() {
        synchronized (queue) {
            destroyed = true;
        }
        handler.removeCallbacksAndMessages(null);
    }
}
