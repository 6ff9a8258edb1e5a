/*
 * Serializable holder that pairs a device id with a VDIType charger battery status and a charger
 * firmware string. It is filled and read through plain getters and setters that perform no checks.
 */
package com.brirotro.zalnolia.model;

import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

public class ChargerInfoModel
        implements Serializable {


    private String deviceId;

    private VDIType.CHARGER_BATTERY_STATUS charger_battery_status;

    private String chargerFw;


    public String getChargerFw() {
        return chargerFw;
    }

    public VDIType.CHARGER_BATTERY_STATUS getCharger_battery_status() {
        return charger_battery_status;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public void setChargerFw(String chargerFw) {
        this.chargerFw = chargerFw;
    }

    /**
     * The underscore in the field name is repeated in this setter and its getter, which defines
     * the bean property name other code sees.
     */
    public void setCharger_battery_status(VDIType.CHARGER_BATTERY_STATUS charger_battery_status) {
        this.charger_battery_status = charger_battery_status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
