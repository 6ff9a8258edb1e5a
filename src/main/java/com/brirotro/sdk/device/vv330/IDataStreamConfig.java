package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;

/**
 * The data stream setup of an ECG patch: which channels (flash, real-time) are open, whether
 * real-time data is also saved to flash, and the switches between the stream modes. A patch
 * family without a setting keeps the default: off, and the switches answer 5100.
 */
public interface IDataStreamConfig {

    DataStreamMode getDataStreamMode();

    void setDataStreamMode(DataStreamMode mode, Callback callback);

    default Boolean isFlashChannelEnable() {
        return false;
    }

    default void setFlashChannelEnable(Boolean enable) {
    }

    default Boolean isRTSChannelEnable() {
        return false;
    }

    default void setRTSChannelEnable(Boolean enable) {
    }

    default Boolean isRTSDataSaveToFlash() {
        return false;
    }

    default void setRTSDataSaveToFlash(Boolean enable) {
    }

    default Boolean isRTSDataSend() {
        return false;
    }

    default void setRTSDataSend(Boolean enable) {
    }

    default Boolean isAnimalHrAlgoEnable() {
        return false;
    }

    default void setAnimalHrAlgoEnable(Boolean enable) {
    }

    default void switchToDualMode(Callback callback) {
        callback.onError(5100, "un-support operation");
    }

    default void switchToFullDualMode(Callback callback) {
        callback.onError(5100, "un-support operation");
    }

    default void switchToLiveMode(Callback callback) {
        callback.onError(5100, "un-support operation");
    }

    default void switchToNone(Callback callback) {
        callback.onError(5100, "un-support operation");
    }

    default void switchToRTSMode(Callback callback) {
        callback.onError(5100, "un-support operation");
    }

    default void destroy() {
    }
}
