/*
 * Forwards every BluetoothConnectListener event to a wrapped listener that can be swapped at any
 * time, and turns each event into a no-op while no listener is set. Subclasses can override single
 * events and reach the delegate through the protected field.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.model.Device;

public class BluetoothConnectListenerWrapper implements BluetoothConnectListener {

    /**
     * Delegate for all events; may be null, in which case each event is dropped. It is read on
     * every call, so setConnectListener takes effect from the next event.
     */
    protected BluetoothConnectListener connectListener;

    /**
     * Leaves the delegate null until setConnectListener is called, so events before then are
     * ignored.
     */
    public BluetoothConnectListenerWrapper() {
    }

    public BluetoothConnectListenerWrapper(BluetoothConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Returns the current delegate, possibly null.
     */
    public BluetoothConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(BluetoothConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Each forwarding method checks for null first; the same pattern repeats for every event
     * below.
     */
    @Override
    public void onConnecting(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onConnecting(device);

    }

    @Override
    public void onStart(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onStart(device);
    }

    @Override
    public void onStartScan(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onStartScan(device);
    }

    @Override
    public void onStopScan(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onStopScan(device);
    }

    /**
     * isActive is passed through as given; the wrapper does not interpret it.
     */
    @Override
    public void onDisConnecting(Device device, boolean isActive) {
        if (connectListener == null) {
            return;
        }
        connectListener.onDisConnecting(device, isActive);

    }

    @Override
    public void onConnected(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onConnected(device);
    }

    @Override
    public void onDisconnected(Device device, boolean isActive) {
        if (connectListener == null) {
            return;
        }
        connectListener.onDisconnected(device, isActive);

    }

    @Override
    public void onError(Device device, int code, String errorMsg) {
        if (connectListener == null) {
            return;
        }
        connectListener.onError(device, code, errorMsg);

    }

    /**
     * The only event with a result: with no delegate it answers true, otherwise it returns
     * whatever the delegate decides.
     */
    @Override
    public boolean onResume(Device device) {
        if (connectListener == null) {
            return true;
        }
        return connectListener.onResume(device);
    }

    /**
     * Passes the attempt number, the maximum and the reconnection gap through unchanged.
     */
    @Override
    public void onRetryConnect(Device device, int count, int maxRetry, long reConnectionGap) {
        if (connectListener == null) {
            return;
        }
        connectListener.onRetryConnect(device, count, maxRetry, reConnectionGap);
    }

    @Override
    public void onTryReconnect(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onTryReconnect(device);

    }

    @Override
    public void onTryRescanning(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onTryRescanning(device);
    }

    @Override
    public void onDeviceReady(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onDeviceReady(device);
    }

    @Override
    public void onEnableNotify(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onEnableNotify(device);
    }

    @Override
    public void onServiceReady(Device device) {
        if (connectListener == null) {
            return;
        }
        connectListener.onServiceReady(device);
    }

}
