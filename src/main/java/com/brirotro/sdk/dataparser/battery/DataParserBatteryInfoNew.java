/*
 * Turns a 10-byte battery frame into a BatteryInfo and reports it to the device master and the
 * listener. parseBatteryData checks the length and takes status from byte 3, percentage from byte
 * 4, voltage from bytes 5-6 and temperature from byte 7. It hands these to realParser and then to
 * publish. realParser derives the charge status from the device and voltage and computes the
 * percentage from voltage, status and product type. parseBatteryInfo runs the same computation
 * without notifying the listener.
 */
package com.brirotro.sdk.dataparser.battery;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class DataParserBatteryInfoNew implements IBatteryParse {

    private DataReceiveListener listener;
    private Device device;
    /**
     * Voltage in mV of the last published frame; resetVoltage sets it back to 0.
     */
    private volatile int preVoltage = 0;
    private DeviceMaster deviceMaster;

    public DataParserBatteryInfoNew(DeviceMaster deviceMaster, Device device, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.device = device;
        this.listener = listener;
    }

    /**
     * Any exception, such as info shorter than 2 bytes, is logged and leaves the result null, and
     * the device master is updated in both cases.
     */
    private BatteryInfo realParser(byte status, byte percentage, byte[] info) {
        BatteryInfo batteryInfo = null;
        try {
            int v = BatteryInfo.parseVoltage(info[0], info[1]);

            BatteryInfo.ChargeStatus chargeStatus = BatteryInfo.parseStatusWithDevice(device, status, v);
            BatteryInfo.parseLevel(chargeStatus, v, percentage);
            batteryInfo = new BatteryInfo(device, status, percentage, info);
            // Temperature is set only when info holds exactly 3 bytes; parseBatteryData always
            // passes 3, while a caller of parseBatteryInfo may pass 2.
            if (info.length == 3) {
                batteryInfo.setTemperature(BatteryInfo.parseTemperature(info[2]));
            }
            batteryInfo.setStatus(chargeStatus);
            batteryInfo.setVoltage(v);
            int productType = device.getProductType();
            // The percentage comes from the voltage, the derived status and the product type, not
            // from the device's own percentage byte.
            int percent = BrirotroLibrary.calculatePercentage(v, batteryInfo.getStatus(), productType);

            // an abnormal charge state above 4100 mV is reported as full
            int calPercent = percent;
            if (chargeStatus == BatteryInfo.ChargeStatus.INCHARGING_ABNORMAL && v > 4100) {
                calPercent = 100;
            }

            batteryInfo.setPercent(calPercent);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        deviceMaster.updateBatteryInfo(batteryInfo);
        return batteryInfo;
    }

    /**
     * Every frame is sent on, even one equal to the last, and the device master is updated a
     * second time after realParser's update.
     */
    private void publish(Device device, DataReceiveListener listener, BatteryInfo batteryInfo) {
        Map<String, Object> data = new HashMap<>();
        data.put("data", batteryInfo);
        this.preVoltage = batteryInfo.getVoltage();
        deviceMaster.updateBatteryInfo(batteryInfo);
        VitalLog.printI("handleDataReceived -- onBatteryChange: name = " + device.getName() + ", data = " + data);
        if (listener != null) {
            listener.onBatteryChange(device, data);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void parseBatteryData(byte[] buffer) {
        if (null == buffer) return;
        // Frames of any other length are dropped silently; only bytes 3 to 7 are read.
        if (buffer.length != 10) return;
        byte[] info = new byte[3];
        byte status = buffer[3];
        byte percent = buffer[4];

        info[0] = buffer[5];
        info[1] = buffer[6];
        info[2] = buffer[7];

        BatteryInfo batteryInfo = realParser(status, percent, info);
        // Null means realParser threw, so the listener is not told.
        if (batteryInfo == null) return;
        publish(device, listener, batteryInfo);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte status, byte percent, byte[] info) {
        // Same result and device master update as a frame, but no listener callback and preVoltage
        // is left as it was.
        return realParser(status, percent, info);
    }


    @Override
    public void resetVoltage() {
        preVoltage = 0;
    }
}
