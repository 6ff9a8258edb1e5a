/*
 * Fills the device information screen from two hooks inherited from DevicePresenter. Each hook
 * calls the parent first and then maps its model onto the view. Device details fall back to N/A
 * when the device or a field is missing, while charger details fall back to empty text.
 */
package com.brirotro.zalnolia.presenter;

import android.text.TextUtils;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.vdireader.VDIType;

import ui.base.BaseActivity;

import app.mvp.DeviceInfoView;

public class DeviceInfoPresenter extends DevicePresenter<DeviceInfoView> implements app.mvp.DeviceInfoPresenting {

    public DeviceInfoPresenter(BaseActivity activity) {
        super(activity);
    }


    /**
     * Each field is checked on its own, so a known id with an empty firmware shows the id next to
     * N/A.
     */
    @Override
    void onDeviceInfoChanged(Device info) {
        super.onDeviceInfoChanged(info);
        if (info == null){
            view.showDeviceId("N/A");
            view.showFirmwareVersion("N/A");
        }else {
            if (TextUtils.isEmpty(info.getDeviceId())){
                view.showDeviceId("N/A");
            }else {
                view.showDeviceId(info.getDeviceId());
            }


            if (TextUtils.isEmpty(info.getFirmwareVersion())){
                view.showFirmwareVersion("N/A");
            }else {
                view.showFirmwareVersion(info.getFirmwareVersion());
            }

        }
    }
    @Override
    void onChargerInfoChanged(ChargerInfoModel info) {
        super.onChargerInfoChanged(info);
        if (info == null){
            view.showChargerVersion("");
            view.showChargerBattery("");
        }else {
            if (TextUtils.isEmpty(info.getChargerFw())){
                view.showChargerVersion("");
            }else {
                // The version text goes through a format string resource, with the firmware value
                // as its argument.
                view.showChargerVersion(context.getString(R.string.device_info_soft_version_value, info.getChargerFw()));
            }
            // Only NORMAL and LOW set text; any other status, or null, leaves the battery line as
            // it was last shown.
            if (info.getCharger_battery_status() == VDIType.CHARGER_BATTERY_STATUS.NORMAL){
                view.showChargerBattery(context.getString(R.string.device_info_charger_battery_nomal));
            }else if (info.getCharger_battery_status() == VDIType.CHARGER_BATTERY_STATUS.LOW){
                view.showChargerBattery(context.getString(R.string.device_info_charger_battery_low));
            }
        }
    }
}
