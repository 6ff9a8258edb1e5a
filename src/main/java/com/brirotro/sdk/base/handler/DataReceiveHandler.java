/*
 * The per-device data handler a master feeds notifications to. The first five methods must be
 * implemented; the others default to doing nothing, and isAutoAck defaults to false.
 * Implementations override only the steps their device uses, as VV310_VitalBleManager does with
 * setSamplingFrequencyMultiple.
 */
package com.brirotro.sdk.base.handler;

import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;

/**
 * Turns the notifications of one device into command answers, events and data. Optional steps
 * of the data chain have empty defaults.
 */
public interface DataReceiveHandler {

    /**
     * command is null when nothing is running; implementations must handle that case.
     */
    void handleDataReceived(DeviceMaster master, RealCommand command, byte[] values);

    void resetState();

    void onDestroy();

    void parseBatteryData(byte[] values);

    BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] values);

    default void initCipher(String key, String cipherKey) {
    }

    default void initDataChain(Device device, boolean useAlgorithm) {
    }

    default void initProfile(Profile profile) {
    }

    /**
     * false unless an implementation overrides it, even if setAutoAck was called.
     */
    default boolean isAutoAck() {
        return false;
    }

    default void setAutoAck(boolean autoAck) {
    }

    default void setSamplingFrequencyMultiple(int multiple) {
    }

    default void setUseAlgorithm(boolean useAlgorithm) {
    }

    default void startAckRunnable(long resendSignal, long firstDelay, long interval) {
    }

    default void onDeviceReady() {
    }
}
