package com.brirotro.sdk.dataparser.battery;

import com.brirotro.sdk.model.BatteryInfo;

/**
 * Battery reports of an ECG patch: the battery event frame, the battery bytes of a status
 * answer, and the reset of the smoothing state.
 */
public interface IBatteryParse {

    void parseBatteryData(byte[] data);

    BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] payload);

    void resetVoltage();

    void destroy();
}
