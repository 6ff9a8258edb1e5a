/*
 * Chooses a firmware-specific battery parser once, at construction, and forwards every
 * IBatteryParse call to it unchanged. Devices whose firmware version compares at or above 1.4.0
 * get DataParserBatteryInfoNew, and older ones get DataParserBatteryInfoOld. The choice is never
 * revisited, so a device whose firmware changes needs a new instance.
 */
package com.brirotro.sdk.dataparser.vv330;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.dataparser.battery.DataParserBatteryInfoNew;
import com.brirotro.sdk.dataparser.battery.DataParserBatteryInfoOld;
import com.brirotro.sdk.dataparser.battery.IBatteryParse;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

public class DataParserBatteryInfo implements IBatteryParse {

    DeviceMaster deviceMaster;

    /**
     * Delegate chosen in the constructor; each overridden method only forwards to it.
     */
    IBatteryParse parser;

    public DataParserBatteryInfo(DeviceMaster deviceMaster, Device deviceInfo, DataReceiveListener dataReceiveListener) {
        this.deviceMaster = deviceMaster;
        // The >= 0 test sends firmware reported as exactly 1.4.0 to the new parser, along with
        // anything newer.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(deviceInfo), "1.4.0") >= 0) {
            parser = new DataParserBatteryInfoNew(deviceMaster, deviceInfo, dataReceiveListener);
        } else {
            parser = new DataParserBatteryInfoOld(deviceMaster, deviceInfo, dataReceiveListener);
        }
    }

    @Override
    public void destroy() {
        parser.destroy();
    }

    @Override
    public void parseBatteryData(byte[] data) {
        parser.parseBatteryData(data);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte datatype, byte command, byte[] payload) {
        return parser.parseBatteryInfo(datatype, command, payload);
    }

    @Override
    public void resetVoltage() {
        parser.resetVoltage();
    }
}
