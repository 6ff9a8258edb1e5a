/*
 * Turns 10-byte battery frames into smoothed BatteryInfo updates. parseBatteryData reads the
 * voltage from bytes 5 and 6 and rejects jumps of 15 or more percentage points. It then builds the
 * record through realParser, averages the last 20 voltages and lets fixVoltage clamp the result
 * and hold it to the direction the charge status allows, before publish sends it on. The previous
 * voltage, status, record and sample window are static, so every instance shares one history, and
 * resetVoltage clears it.
 */
package com.brirotro.sdk.dataparser.vv310;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.dataparser.battery.Battery;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataParserBatteryInfo {

    /**
     * Sliding window of at most 20 voltage samples, shared by all instances because it is static.
     */
    public static ArrayList<Double> voltageList = new ArrayList<>();

    private DeviceMaster deviceMaster;

    private Device device;

    private DataReceiveListener listener;

    public DataParserBatteryInfo(DeviceMaster deviceMaster, Device mDevice, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.device = mDevice;
        this.listener = listener;
    }

    /**
     * Last published voltage; 0 means there is no baseline, so isVoltageValid accepts anything and
     * fixVoltage skips its direction check.
     */
    private static volatile int preVoltage = 0;
    private static volatile BatteryInfo.ChargeStatus preStatus;
    private static volatile BatteryInfo preBatteryInfo;

    /**
     * A "complete" report below VOLTAGE_MAX*1000 becomes "not complete", and after a complete
     * status any charging report at or above that level stays complete; NOT_INCHARGING is never
     * changed. The voltage checked here is the one decoded from the frame, not the averaged value.
     */
    private void fixChargeStatus(BatteryInfo batteryInfo) {
        BatteryInfo.ChargeStatus newStatus = batteryInfo.getStatus();
        if (batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING) {

            if (batteryInfo.getStatus() == BatteryInfo.ChargeStatus.INCHARGING_COMPLETE && batteryInfo.getVoltage() < (Battery.VOLTAGE_MAX * 1000)) {
                newStatus = BatteryInfo.ChargeStatus.INCHARGING_NOT_COMPLETE;
            } else if (preStatus == BatteryInfo.ChargeStatus.INCHARGING_COMPLETE && batteryInfo.getVoltage() >= (Battery.VOLTAGE_MAX * 1000)) {
                newStatus = BatteryInfo.ChargeStatus.INCHARGING_COMPLETE;
            }
        }
        batteryInfo.setStatus(newStatus);
    }

    private interface StatusChangeListener {
        void onStatusChange(BatteryInfo.ChargeStatus status, BatteryInfo newBatteryInfo);
    }

    /**
     * When a baseline exists, the voltage may not rise while not charging or fall while charging;
     * e.g. preVoltage 4000, NOT_INCHARGING and input 4010 is stored as 4000. The percent comes
     * from the final value, times 100, truncated.
     */
    private void fixVoltage(BatteryInfo batteryInfo, int voltage) {
        if ((voltage < (Battery.VOLTAGE_MIN * 1000)) || voltage > (Battery.VOLTAGE_MAX * 1000)) { // is abnormal
            LogUtils.w("out of battery voltage range: raw = " + voltage);
            voltage = (int) Math.max(Battery.VOLTAGE_MIN * 1000, Math.min(voltage, Battery.VOLTAGE_MAX * 1000));
        }

        if (preVoltage == 0) {
        } else {
            if (batteryInfo.getStatus() == BatteryInfo.ChargeStatus.NOT_INCHARGING) {
                // not incharge, there is no possible that voltage will increase
                if (voltage >= preVoltage) {
                    voltage = preVoltage;
                }
            } else {
                // in charge, there is no possible that voltage will decrease
                if (voltage <= preVoltage) {
                    voltage = preVoltage;
                }
            }
        }
        batteryInfo.setPercent((int) (Battery.getPercent(voltage / 1000.0) * 100));
        batteryInfo.setVoltage(voltage);
    }

    /**
     * The caller fills the list before every call, so the size is never zero here.
     */
    private double getAverage(ArrayList<Double> list) {
        double average = 0;
        for (double voltage : list) {
            average += voltage;
        }
        average = average / list.size();
        return average;
    }

    /**
     * Compares whole percent levels: previous 80 and current 64 differ by 16 and are rejected, 80
     * and 66 pass.
     */
    private boolean isVoltageValid(int voltage) {
        if (preVoltage == 0) {
            return true;
        }
        int preBattery = (int) (Battery.getPercent(preVoltage / 1000.0) * 100);
        int curBattery = (int) (Battery.getPercent(voltage / 1000.0) * 100);
        return Math.abs(preBattery - curBattery) < 15;
    }

    /**
     * Baseline voltage and status are updated on every call, but DeviceMaster and the listener
     * hear only about a record that differs by equals from the last one published.
     */
    private void publish(DataReceiveListener listener, BatteryInfo batteryInfo) {
        Map<String, Object> value = new HashMap<>();
        value.put("data", batteryInfo);
        preVoltage = batteryInfo.getVoltage();
        preStatus = batteryInfo.getStatus();

        //当前电池信息和上次一样，不同通知更新
        if (preBatteryInfo == null || !preBatteryInfo.equals(batteryInfo)) {
            VitalLog.printI("handleDataReceived -- onBatteryChange: name = " +
                    device.getName() +
                    ", data = " + value);
            preBatteryInfo = batteryInfo;
            deviceMaster.updateBatteryInfo(batteryInfo);
            if (listener != null) {
                listener.onBatteryChange(device, value);
            }
        }
    }

    private static String preRawString = "";

    /**
     * Frames of any other length are ignored; the raw hex is logged only when it differs from the
     * previous frame's.
     */
    public void parseBatteryData(byte[] decrypted) {
        if (decrypted != null && decrypted.length == 10) {
            //2 解析
            String rawData = ByteUtils.getRawData(decrypted);
            if (!rawData.equals(preRawString)) {
                LogUtils.w("battery data▌: " + ByteUtils.getRawData(decrypted));
                preRawString = rawData;
            }
            // Unsigned big-endian pair, e.g. 0x0F,0xA0 gives 4000.
            int voltage = ((decrypted[5] & 0xFF) << 8) | ((decrypted[6] & 0xFF));
            if (!isVoltageValid(voltage)) {
                LogUtils.e("invalid voltage : " + voltage);
                // Resetting makes the next frame the new baseline instead of comparing it with the
                // old one.
                resetVoltage();
                return;
            }

            BatteryInfo batteryInfo = realParser(decrypted[3], decrypted[4], new byte[]{decrypted[5], decrypted[6]});
            if (batteryInfo == null) {
                return;
            }

            // After a reset the first sample fills all 20 slots, so the average starts at that
            // reading; nineteen 4000s plus a new 4200 average to 4010.
            if (voltageList.size() == 0) {
                for (int i = 0; i < 20; i++) {
                    voltageList.add((double) voltage);
                }
            } else {
                voltageList.add((double) voltage);
            }

            // keep only the latest 20 samples
            while (voltageList.size() > 20) {
                voltageList.remove(0);
            }

            double voltage_average = getAverage(voltageList);
            fixVoltage(batteryInfo, (int) voltage_average);

            //3 结果回调
            publish(listener, batteryInfo);

        }
    }

    /**
     * No validation, smoothing or listener call; only DeviceMaster is updated.
     */
    public BatteryInfo parseBatteryInfo(byte batteryStatus, byte batteryPercent, byte[] batteryVoltageBytes ) {
        BatteryInfo batteryInfo = realParser(batteryStatus, batteryPercent, batteryVoltageBytes);
        deviceMaster.updateBatteryInfo(batteryInfo);
        return batteryInfo;
    }

    /**
     * Returns null when the constructor or status fix throws, after logging. Storing preStatus
     * here means the next fixChargeStatus compares against this frame's corrected status.
     */
    public BatteryInfo realParser(byte batteryStatus, byte batteryPercent, byte[] batteryVoltageBytes) {
        BatteryInfo batteryInfo = null;
        try {
            batteryInfo = new BatteryInfo(this.device, batteryStatus, batteryPercent, batteryVoltageBytes);
            fixChargeStatus(batteryInfo);
            preStatus = batteryInfo.getStatus();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return batteryInfo;
    }

    public void resetVoltage() {
        preVoltage = 0;
        preStatus = BatteryInfo.ChargeStatus.NOT_INCHARGING;
        voltageList.clear();
    }

}
