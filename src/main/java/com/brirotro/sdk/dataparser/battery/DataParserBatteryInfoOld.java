/*
 * Parses the same 10-byte battery frame but smooths the voltage before reporting it.
 * parseBatteryData first rejects a frame whose raw voltage implies a jump of 15 or more percentage
 * points from the last published voltage, and that rejection resets all state. Otherwise it builds
 * a BatteryInfo with realParser and adds the raw voltage to a 20-sample moving average. fixVoltage
 * then clamps the average and keeps it moving one way only, and parseBatteryData recomputes the
 * percentage and calls publish, which notifies only on a changed result. preVoltage, preStatus,
 * preBatteryInfo and voltageList carry state between frames, and resetVoltage clears all four.
 */
package com.brirotro.sdk.dataparser.battery;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataParserBatteryInfoOld implements IBatteryParse {

    private DataReceiveListener listener;
    private Device device;
    private volatile int preVoltage = 0;
    private volatile BatteryInfo.ChargeStatus preStatus;
    private volatile BatteryInfo preBatteryInfo;
    private DeviceMaster deviceMaster;

    public DataParserBatteryInfoOld(DeviceMaster deviceMaster, Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.deviceMaster = deviceMaster;
    }

    /**
     * NOT_INCHARGING always passes through. If the previous status was COMPLETE and v is at or
     * above VOLTAGE_MAX scaled by 1000, the status stays COMPLETE: for example, a parsed
     * INCHARGING_NOT_COMPLETE becomes COMPLETE. Every other case keeps the parsed status.
     */
    private BatteryInfo.ChargeStatus fixChargeStatus(BatteryInfo.ChargeStatus status, int v) {
        if (BatteryInfo.ChargeStatus.NOT_INCHARGING == status) {
            return BatteryInfo.ChargeStatus.NOT_INCHARGING;
        } else if (BatteryInfo.ChargeStatus.INCHARGING_COMPLETE == this.preStatus
                && v >= Battery.VOLTAGE_MAX * 1000.0) {
            return BatteryInfo.ChargeStatus.INCHARGING_COMPLETE;
        }
        return status;
    }

    /**
     * The limits are scaled by 1000 to match v in mV. After clamping, for example, with preVoltage
     * 3900 and not charging, an average of 3920 returns 3900. The value returned from preVoltage
     * is not clamped again.
     */
    private int fixVoltage(BatteryInfo batteryInfo, int v) {
        if (v < Battery.VOLTAGE_MIN * 1000.0 || v > Battery.VOLTAGE_MAX * 1000.0) {
            v = (int) Math.max(Battery.VOLTAGE_MIN * 1000, Math.min(v, Battery.VOLTAGE_MAX * 1000));
        }
        // voltage may only fall while discharging and only rise while charging
        if (this.preVoltage != 0) {
            if (batteryInfo.getStatus() == BatteryInfo.ChargeStatus.NOT_INCHARGING && v >= this.preVoltage) {
                return this.preVoltage;
            }
            if (batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING && v <= this.preVoltage) {
                return this.preVoltage;
            }
        }
        return v;
    }

    /**
     * Arithmetic mean; the caller casts it to int, which truncates, and the list is never empty
     * when this is called from parseBatteryData.
     */
    private double getAverage(ArrayList<Double> toloadJob) {
        double v = 0;
        for (double v1 : toloadJob) {
            v += v1;
        }
        return v / toloadJob.size();
    }

    /**
     * Both voltages are turned into percentages under the same status; for example, 60 against 76
     * differs by 16 and is rejected. With no baseline (preVoltage 0) any value is accepted.
     */
    private boolean isNewVoltageValid(int v, BatteryInfo.ChargeStatus status) {
        if (this.preVoltage == 0) {
            return true;
        }

        int p1 = BrirotroLibrary.calculatePercentage(v, status);
        int p2 = BrirotroLibrary.calculatePercentage(this.preVoltage, status);
        int diff = Math.abs(p1 - p2);
        return diff < 15;
    }

    private boolean isVoltageValid(int v) {
        if (this.preVoltage == 0) {
            return true;
        }
        double p1 = Battery.getPercent(this.preVoltage / 1000.0);
        double p2 = Battery.getPercent(v / 1000.0);
        int diff = Math.abs((int) (p1 * 100) - (int) (p2 * 100));
        return diff < 15;
    }

    /**
     * Masking with 0xff maps negative bytes to 128-255, which fall to UNKNOWN along with every
     * value above 3.
     */
    private BatteryInfo.ChargeStatus parseStatus(byte r) {
        int _r = r & 0xff;
        BatteryInfo.ChargeStatus cs = BatteryInfo.ChargeStatus.UNKNOWN;
        switch (_r) {
            case 0x00:
                cs = BatteryInfo.ChargeStatus.INCHARGING_NOT_COMPLETE;
                break;
            case 0x01:
                cs = BatteryInfo.ChargeStatus.INCHARGING_COMPLETE;
                break;
            case 0x02:
                cs = BatteryInfo.ChargeStatus.NOT_INCHARGING;
                break;
            case 0x03:
                cs = BatteryInfo.ChargeStatus.INCHARGING_ABNORMAL;
                break;
            default:
                break;
        }
        return cs;
    }

    /**
     * preVoltage and preStatus are updated on every call, but logging, the device master update
     * and the callback happen only when BatteryInfo.equals reports a change.
     */
    private void publish(Device device, DataReceiveListener listener, BatteryInfo batteryInfo) {
        Map<String, Object> data = new HashMap<>();
        data.put("data", batteryInfo);
        this.preVoltage = batteryInfo.getVoltage();
        this.preStatus = batteryInfo.getStatus();
        if (this.preBatteryInfo == null || !this.preBatteryInfo.equals(batteryInfo)) {
            VitalLog.printI("handleDataReceived -- onBatteryChange: name = " + device.getName() + ", data = " + data);
            this.preBatteryInfo = batteryInfo;
            deviceMaster.updateBatteryInfo(batteryInfo);
            if (listener != null) {
                listener.onBatteryChange(device, data);
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void parseBatteryData(byte[] buffer) {
        if (null == buffer) return;
        if (buffer.length != 10) return;
        byte[] info = new byte[3];
        byte status = buffer[3];
        byte percent = buffer[4];


        // The jump check uses the device-aware status, while realParser below maps the status byte
        // with parseStatus.
        int v = BatteryInfo.parseVoltage(buffer[5], buffer[6]);
        BatteryInfo.ChargeStatus chargeStatus = BatteryInfo.parseStatusWithDevice(device, status, v);
        BatteryInfo.parseLevel(chargeStatus, v, percent);
        int calPercent = BrirotroLibrary.calculatePercentage(v, chargeStatus);
        // The jump check uses the raw voltage, not the average. A rejected frame leaves the device
        // master alone and clears the baseline, so the next frame reseeds the average.
        if (!isNewVoltageValid(v, chargeStatus)) {
            LogUtils.e("invalid voltage : " + v + ", preVoltage = " + this.preVoltage);
            resetVoltage();
            return;
        }
        info[0] = buffer[5];
        info[1] = buffer[6];
        info[2] = buffer[7];
        BatteryInfo batteryInfo = realParser(status, percent, info);
        if (batteryInfo == null) return;
        // moving average over the last 20 samples, seeded with the first one
        if (0 == voltageList.size()) {
            // Seeding with 20 copies makes the first average equal the first sample; next, 3900
            // after 3800 gives (19×3800+3900)/20 = 3805.
            for (int i = 0; i < 20; i++) {
                voltageList.add(Double.valueOf(v));
            }
        } else {
            voltageList.add(Double.valueOf(v));
        }
        // Trims the oldest entries so the window stays at 20 samples.
        while (voltageList.size() > 20) {
            voltageList.remove(0);
        }
        int value = fixVoltage(batteryInfo, (int) getAverage(voltageList));
        batteryInfo.setVoltage(value);
        // The percentage is recomputed from the smoothed voltage and the status fixChargeStatus
        // may have changed.
        calPercent = BrirotroLibrary.calculatePercentage(value, batteryInfo.getStatus());
        batteryInfo.setPercent(calPercent);

        publish(device, listener, batteryInfo);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte status, byte percent, byte[] info) {
        BatteryInfo batteryInfo = realParser(status, percent, info);
        // realParser here does not touch the device master, so the update is made here; no
        // averaging or listener callback takes place.
        deviceMaster.updateBatteryInfo(batteryInfo);
        return batteryInfo;
    }

    /**
     * Raw voltages in mV, oldest first, filled only by parseBatteryData and emptied by
     * resetVoltage.
     */
    private ArrayList<Double> voltageList = new ArrayList<>();

    /**
     * Returns null if any step throws. It sets preStatus as a side effect, so a parseBatteryInfo
     * call also affects how the next frame's status is fixed.
     */
    public BatteryInfo realParser(byte status, byte percent, byte[] info) {
        BatteryInfo batteryInfo = null;
        try {
            BatteryInfo.ChargeStatus chargeStatus = parseStatus(status);
            int v = BatteryInfo.parseVoltage(info[0], info[1]);
            BatteryInfo.parseLevel(chargeStatus, v, percent);
            batteryInfo = new BatteryInfo(device, status, percent, info);
            if (info.length == 3) {
                batteryInfo.setTemperature(BatteryInfo.parseTemperature(info[2]));
            }
            batteryInfo.setStatus(fixChargeStatus(chargeStatus, v));
            batteryInfo.setVoltage(v);
            int calPercent = BrirotroLibrary.calculatePercentage(v, batteryInfo.getStatus());
            batteryInfo.setPercent(calPercent);
            // Stored after fixChargeStatus, so the next call compares against this call's final
            // status.
            this.preStatus = batteryInfo.getStatus();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return batteryInfo;
    }


    @Override
    public void resetVoltage() {
        preVoltage = 0;
        // NOT_INCHARGING rather than null, so fixChargeStatus cannot hold COMPLETE across a reset.
        preStatus = BatteryInfo.ChargeStatus.NOT_INCHARGING;
        preBatteryInfo = null;
        // An empty list makes the next accepted frame reseed the average.
        voltageList.clear();
    }
}
