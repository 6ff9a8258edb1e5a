/*
 * Fans every OTA event out to each registered listener. The poster is itself an OTAListener, so an
 * OTA task reports to it once, and each call becomes one task per listener handed to the inherited
 * handler; the listener methods run when the handler processes those tasks, not inside the caller.
 */
package com.brirotro.sdk.ble.ota;

import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.model.Device;

/**
 * Hands the OTA progress of a task to its listeners on the main thread.
 */
public class OTAPoster extends AbsPoster<OTAListener> implements OTAListener {

    @Override
    public void onStart(Device device) {
        for (OTAListener l : callbackList) handler.post(() -> l.onStart(device));
    }

    @Override
    public void onDfuStart(Device device) {
        for (OTAListener l : callbackList) handler.post(() -> l.onDfuStart(device));
    }

    @Override
    public void onCancel(Device device, String reason) {
        for (OTAListener l : callbackList) handler.post(() -> l.onCancel(device, reason));
    }

    @Override
    public void onProgressChanged(Device device, int progress) {
        // Progress values pass through unchanged, and every call queues one task per listener.
        for (OTAListener l : callbackList) handler.post(() -> l.onProgressChanged(device, progress));
    }

    @Override
    public void onError(Device device, int errCode, String reason) {
        for (OTAListener l : callbackList) handler.post(() -> l.onError(device, errCode, reason));
    }

    @Override
    public void onComplete(Device device) {
        for (OTAListener l : callbackList) handler.post(() -> l.onComplete(device));
    }
}
