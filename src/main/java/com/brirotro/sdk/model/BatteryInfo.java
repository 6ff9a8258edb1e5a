/*
 * Decodes a device battery report into three parts: a charge status, a level from 1 (best) to 5
 * (worst), and a readable summary. It then answers whether OTA, sampling or BLE transmission is
 * allowed at that level. The constructor parses voltage first because the status rules for
 * firmware 2.2.2 and later, and the level thresholds, both read it. notifyStr is built last from
 * the other results. The setters only overwrite fields and recompute nothing.
 */
package com.brirotro.sdk.model;

import androidx.annotation.Keep;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.common.utils.VersionUtils;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class BatteryInfo implements Serializable {
    private static final long serialVersionUID = 2856538838259227820L;

    /**
     * Level 1 means voltage at or above 3790 and level 5 below 3100, per parseLevel.
     */
    protected ChargeStatus status;
    protected int level;
    protected int voltage; //Voltage
    protected int percent; //Percent
    protected String notifyStr;
    @Deprecated
    protected Integer temperature;

    /**
     * The voltage array must hold at least two bytes, high byte first. Status needs the device's
     * firmware version, and level comes from voltage alone.
     */
    public BatteryInfo(Device device, byte status, byte percent, byte[] voltage) {
        this.voltage = parseVoltage(voltage);
        this.status = parseStatusWithDevice(device, status, this.voltage);
        this.level = parseLevel(this.status, this.voltage, percent);
        this.notifyStr = getLevelString(level)
                + ", "
                + getChargeStatusString(this.status, this.voltage)
                + ", "
                + getLevelDescription(level);
    }

    public static int parseVoltage(int voltage) {
        return voltage;
    }

    /**
     * Uses only the first two bytes. An array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseVoltage(byte[] voltageArr) {
        return parseVoltage(voltageArr[0], voltageArr[1]);
    }

    /**
     * Masking with 0xFF stops sign extension. For h=0x0E and l=(byte)0xD8 (-40) the result is
     * 0x0ED8 = 3800. Without the mask, l would OR in 0xFFFFFFD8 and the result would be negative.
     */
    public static int parseVoltage(byte h, byte l) {
        int voltage = (
                ((h & 0xFF) << 8)
                        | (l & 0xFF));
        return voltage;
    }

    /**
     * Looks up the device's master through DeviceHub and reads its "productType" extra. The result
     * is true only when that value is 1 and false when it is absent.
     */
    private boolean isVV350(Device device) {
        Integer productType = (Integer) DeviceHub.getInstance().getDeviceMaster(device).getDevice()
                .getExtraInfo("productType");
        if (productType == null) {
            return false;
        }

        return productType == 1;
    }

    /**
     * Only voltage decides the level; status and percent are ignored. Lower bounds are inclusive:
     * 3100 gives 4, 3650 gives 2, 3790 gives 1 and 3099 gives 5.
     */
    public static int parseLevel(ChargeStatus status, int voltage, byte percent) {
        if (voltage < 3100) {
            return 5;
        } else if (3100 <= voltage && voltage < 3400) {
            return 4;
        } else if (3400 <= voltage && voltage < 3600) {
            return 3;
        } else if (3600 <= voltage && voltage < 3790) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The byte is masked to 0–255, so a negative byte such as (byte)0xFF reaches default and gives
     * UNKNOWN. Codes 0–3 match the ChargeStatus ordinals.
     */
    private static ChargeStatus parseStatus(byte status) {
        switch (status & 0xFF) {
            case 0:
                return ChargeStatus.INCHARGING_NOT_COMPLETE;
            case 1:
                return ChargeStatus.INCHARGING_COMPLETE;
            case 2:
                return ChargeStatus.NOT_INCHARGING;
            case 3:
                return ChargeStatus.INCHARGING_ABNORMAL;
            default:
                return ChargeStatus.UNKNOWN;
        }
    }

    /**
     * Code 1 is split by voltage: below 3500 is NOT_STARTED, 3500–4099 is STOPPED, and 4100 and
     * above is COMPLETE. For example, 3800 gives INCHARGING_STOPPED.
     */
    private static ChargeStatus parseStatusAfter_v2_2_2(byte status, int voltage) {
        switch (status & 0xFF) {
            case 0:
                return ChargeStatus.INCHARGING_NOT_COMPLETE;
            case 1:
                return voltage < 3500 ? ChargeStatus.INCHARGING_NOT_STARTED :
                        (voltage < 4100) ? ChargeStatus.INCHARGING_STOPPED : ChargeStatus.INCHARGING_COMPLETE;
            case 2:
                return ChargeStatus.NOT_INCHARGING;
            case 3:
                return ChargeStatus.INCHARGING_ABNORMAL;
            default:
                return ChargeStatus.UNKNOWN;
        }
    }

    /**
     * Firmware that compares below "2.2.2", such as "2.2.1", uses the plain byte mapping. "2.2.2"
     * and later use the voltage-aware one.
     */
    public static ChargeStatus parseStatusWithDevice(Device device, byte status, int voltage) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        if (VersionUtils.compareVersion(firmwareVersion, "2.2.2") < 0) {
            return parseStatus(status);
        }

        return parseStatusAfter_v2_2_2(status, voltage);
    }

    /**
     * Reads the byte as unsigned, giving 0–255.
     */
    public static int parseTemperature(byte b) {
        return b & 0xFF;
    }

    /**
     * True only for level 1, which means voltage of at least 3790.
     */
    public boolean canOTA() {
        return level <= 1;
    }

    /**
     * Adds a voltage fallback to the level-1 rule: above 3600 for product type 1, above 3690 for
     * others. At 3650 (level 2) this returns true for product type 1 and false otherwise. At 3700
     * it returns true for both.
     */
    public boolean canOTA(Device device) {
        if (isVV350(device)) {
            if (canOTA() || (getVoltage() > 3600)) {
                return true;
            }
        } else {
            if (canOTA() || (getVoltage() > 3690)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Levels 1–3, which means voltage of at least 3400.
     */
    public boolean canSampling() {
        return level <= 3;
    }

    /**
     * Levels 1–4, which means voltage of at least 3100.
     */
    public boolean canBleTransmission() {
        return level <= 4;
    }

    @Deprecated
    public boolean needWarming() {
        return isLowBattery();
    }

    /**
     * Levels 3–5, which means voltage below 3600.
     */
    public boolean isLowBattery() {
        return level >= 3;
    }

    /**
     * The OTA text comes from this object's level field, not from the argument, so it agrees only
     * when both are equal, as they are in the constructor. Levels outside 1–5 give an empty
     * string, and level 5 omits the OTA text.
     */
    protected String getLevelDescription(int level) {
        String des = "";
        switch (level) {
            case 1:
                des = getOTAString()
                        + ", "
                        + "can ADC/ACC sampling, can BLE transmission";
                break;
            case 2:
                des = getOTAString()
                        + ", "
                        + "can ADC/ACC sampling, can BLE transmission, no low battery warning";
                break;
            case 3:
                des = getOTAString()
                        + ", "
                        + "can ADC/ACC sampling, can BLE transmission, low battery warning";
                break;
            case 4:
                des = getOTAString()
                        + ", "
                        + "can not ADC/ACC sampling, can BLE transmission, low battery warning";
                break;
            case 5:
                des = "Cannot do anything, low battery warning";
                break;
        }
        return des;
    }

    private String getOTAString() {
        return canOTA() ? "Can OTA" : "Can not OTA";
    }

    /**
     * V0–V3 stand for the parseLevel thresholds 3100, 3400, 3600 and 3790. Levels outside 1–5 give
     * an empty string.
     */
    protected String getLevelString(int level) {
        String desc = "";
        switch (level) {
            case 1:
                desc = "V3\u2264V";
                break;
            case 2:
                desc = "V2\u2264V<V3";
                break;
            case 3:
                desc = "V1\u2264V<V2";
                break;
            case 4:
                desc = "V0\u2264V<V1";
                break;
            case 5:
                desc = "V<V0";
                break;
        }
        return desc;
    }

    /**
     * Switching on a null status throws NullPointerException.
     */
    protected String getChargeStatusString(ChargeStatus status, int voltage) {
        String str = "";
        switch (status) {
            case NOT_INCHARGING:
                str = "Charger is not connected";
                break;
            case INCHARGING_COMPLETE:
                str = "Charger is connected, charging is complete";
                break;
            case INCHARGING_NOT_COMPLETE:
                str = "Charger is connected, in charging";
                break;
            case INCHARGING_ABNORMAL:
                str = "Charger is connected but charging is abnormal, please try again";
                break;
            case UNKNOWN:
                str = "unknown charger status";
                break;
            case INCHARGING_STOPPED:
                str = "Charger is connected, charging is stopped, please try again";
                break;
            case INCHARGING_NOT_STARTED:
                str = "Charger is connected, charging is not started, please try again";
                break;
        }
        return str;
    }

    /**
     * temperature is not compared. The getClass check means an instance of a subclass never equals
     * a plain BatteryInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BatteryInfo that = (BatteryInfo) o;
        return level == that.level
                && voltage == that.voltage
                && percent == that.percent
                && status == that.status
                && Objects.equals(notifyStr, that.notifyStr);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(status, level, voltage, percent, notifyStr);
    }

    /**
     * Leaves out the level description and notifyStr, which toString includes.
     */
    public String toShortString() {
        return "BatteryInfo{" +
                "status=" + status +
                ", level=" + level + "(" + getLevelString(level) + ")" +
                ", percent=" + percent +
                ", voltage=" + voltage +
                '}';
    }

    @Override
    public String toString() {
        return "BatteryInfo{" +
                "status=" + status +
                ", level=" + level + "(" + getLevelString(level) + ")" +
                ", " + getLevelDescription(level) +
                ", percent=" + percent +
                ", voltage=" + voltage +
                '}';
    }

    public ChargeStatus getStatus() {
        return status;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 电池电量百分比
     */
    public int getPercent() {
        return percent;
    }

    public String getNotifyStr() {
        return notifyStr;
    }

    public Integer getTemperature() {
        return temperature;
    }

    /**
     * None of the setters recompute level, status or notifyStr. After setVoltage, for example,
     * level and notifyStr still reflect the old voltage.
     */
    public void setStatus(ChargeStatus status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setNotifyStr(String notifyStr) {
        this.notifyStr = notifyStr;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public enum ChargeStatus {
        INCHARGING_NOT_COMPLETE,  //VV330 充电，充电IC未完成
        INCHARGING_COMPLETE,  //VV330 充电，充电IC已完成
        NOT_INCHARGING,         //VV330 未充电
        INCHARGING_ABNORMAL,   //VV330 充电异常
        INCHARGING_STOPPED,    //VV300 充电停止
        INCHARGING_NOT_STARTED, //VV300 未开始充电
        UNKNOWN;

        /**
         * Matches by ordinal, so reordering the constants changes the results. 0–3 agree with the
         * parseStatus byte codes. fromNum(4) gives INCHARGING_STOPPED where parseStatus gives
         * UNKNOWN. Negative or out-of-range numbers give UNKNOWN.
         */
        public static ChargeStatus fromNum(int num) {
            ChargeStatus[] value = ChargeStatus.values();
            for (ChargeStatus status : value) {
                int ordinal = status.ordinal();
                if (ordinal == num) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
