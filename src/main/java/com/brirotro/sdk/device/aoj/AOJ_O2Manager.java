/*
 * Wraps one AOJ pulse-oximeter device. The constructor rejects any Device whose model is not
 * AOJ_O2 with a RuntimeException, then takes that device's master from the DeviceHub singleton.
 * Disconnecting, reading the SpO2 alarm thresholds and setting them all forward to that master,
 * and results come back through the given Callback.
 */
package com.brirotro.sdk.device.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_O2;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import java.util.Map;


public class AOJ_O2Manager implements IManager {
    Device mDevice;
    DeviceMaster_AOJ_O2 master;

    @Override
    public void destroy() {
        IManager.super.destroy();
    }

    @Override
    public void init(Callback callback, Map... maps) {
        IManager.super.init(callback, maps);
    }

    @Override
    public void initProfile(Callback callback, Map... maps) {
        IManager.super.initProfile(callback, maps);
    }

    public AOJ_O2Manager(Device device) {
        mDevice = device;
        if (device.getModel() != DeviceModel.AOJ_O2) {
            throw new RuntimeException("not a aoj O2 device");
        }
        master = (DeviceMaster_AOJ_O2) DeviceHub.getInstance().getDeviceMaster(device);
    }

    // MARK:- public API
    public void disconnect() {
        master.disconnect();
    }

    /**
     * 读取血氧报警阈值
     */
    public void readSpO2AlarmValue(Callback callback) {
        master.readSpO2AlarmValue(callback);
    }

    /**
     * 设置血氧报警阈值
     *
     * @param spo2AlarmVal 血氧饱和度
     * @param spo2ArrhVal  脉搏波形供血能力差异性
     * @param prAlarmVal   脉率
     */
    public void setSpO2AlarmValue(int spo2AlarmVal, int spo2ArrhVal, int prAlarmVal, Callback callback) {
        // No range check is done here; the three thresholds reach the master unchanged and in the
        // same order: SpO2, arrhythmia value, pulse rate.
        master.setSpO2AlarmValue(spo2AlarmVal, spo2ArrhVal, prAlarmVal, callback);
    }

}
