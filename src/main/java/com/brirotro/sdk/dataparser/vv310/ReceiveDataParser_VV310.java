/*
 * Routes each incoming frame of one device to a mode parser and exposes battery parsing. dispatch
 * decrypts the frame in place when the device uses encryption, then reads the work mode from byte
 * 2 and passes the frame to the matching parser. Each mode parser keeps its own buffer of partial
 * samples, so one instance should serve one device. Battery calls go to a DataParserBatteryInfo
 * built with the same device and listener.
 */
package com.brirotro.sdk.dataparser.vv310;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.ble.SecurityUtils;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.ParserInterface;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

public class ReceiveDataParser_VV310 implements ParserInterface {

    /**
     * Mode parsers are created once per instance, so their buffers persist across frames.
     */
    DataParserModeZero zero = new DataParserModeZero();
    DataParserModeOne one = new DataParserModeOne();
    DataParserModeTwo two = new DataParserModeTwo();
    DataParserModeThree three = new DataParserModeThree();
    DataParserBatteryInfo dataParserBatteryInfo;
    private Device device;
    private DataReceiveListener listener;

    /**
     * Sets the sampling frequency multiple applied to received data.
     *
     * @param multiple the sampling frequency multiple
     */
    @Override
    public void setSamplingFrequencyMultiple(int multiple) {
        ParserInterface.super.setSamplingFrequencyMultiple(multiple);
    }

    public ReceiveDataParser_VV310(DeviceMaster deviceMaster, Device device, DataReceiveListener listener) {
        dataParserBatteryInfo = new DataParserBatteryInfo(deviceMaster, device, listener);
        this.device = device;
        this.listener = listener;
    }

    /**
     * Check that it is the data type that can be resolved
     */
    public static boolean isDataFrame(byte[] rawData) {
        // Accepts the same work-mode bytes that dispatch routes (0, 1, 2, 3, 5 and 6); rawData
        // must hold at least three bytes.
        if (rawData[2] == 0 || rawData[2] == 1 || rawData[2] == 2 || rawData[2] == 3 || rawData[2] == 5 || rawData[2] == 6) {
            return true;
        }
        return false;
    }

    @Override
    public void dispatch(byte[] rawData) {
        // Decryption must come first, because it rewrites rawData in place before byte 2 is read
        // as the work mode.
        if (DeviceInfoUtils.isEncryption(device)) {
            SecurityUtils.AES128Decrypt(rawData, device.getName(), DeviceInfoUtils.getHwVersion(device));
            LogUtils.v(device.getId() + ", data\u258cdecrypted: " + ByteUtils.getRawData(
                    rawData));
        }
        // Work mode 4 and any value outside the routed set are ignored without notice.
        int workMode = rawData[2];
        if (workMode == 0) {
            zero.parseData(device, rawData, listener);
        } else if (workMode == 1 || workMode == 2) {
            one.parseData(device, rawData, listener);
        } else if (workMode == 3) {
            two.parseData(device, rawData, listener);
        } else if (workMode == 5 || workMode == 6) {
            three.parseData(device, rawData, listener);
        }
    }

    /**
     * Passes the broadcast package to the battery parser.
     *
     * @param data Broadcast package
     */
    @Override
    public void parseBatteryData(byte[] data) {
        dataParserBatteryInfo.parseBatteryData(data);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte minVoltage, byte maxVoltage, byte[] nowVoltages) {
        return dataParserBatteryInfo.parseBatteryInfo(minVoltage, maxVoltage, nowVoltages);
    }

    @Override
    public void resetVoltage() {
        dataParserBatteryInfo.resetVoltage();
        // Resetting voltage also clears the mode-one parser's tag, so the two are always reset
        // together.
        one.resetTag();
    }
}
