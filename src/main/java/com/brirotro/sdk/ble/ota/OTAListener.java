/*
 * Callbacks for an over-the-air update of a Device; every method has an empty default, so
 * implementers override only the events they need.
 */
package com.brirotro.sdk.ble.ota;

import com.brirotro.sdk.model.Device;

public interface OTAListener {
    default void onStart(Device device) {
    }

    default void onDfuStart(Device device) {
    }

    default void onCancel(Device device, String reason) {
    }

    default void onProgressChanged(Device device, int progress) {
    }

    default void onError(Device device, int errCode, String reason) {
    }

    default void onComplete(Device device) {
    }
}
