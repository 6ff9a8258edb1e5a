package com.brirotro.sdk.dataparser;

import com.brirotro.sdk.model.BatteryInfo;

/**
 * The receive parser of one device family: it takes every data frame; battery handling and the
 * sampling-rate multiple are optional.
 */
public interface ParserInterface {

    void dispatch(byte[] rawData);

    default void parseBatteryData(byte[] data) {
    }

    default BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] values) {
        return null;
    }

    default void setSamplingFrequencyMultiple(int multiple) {
    }

    default void resetVoltage() {
    }
}
