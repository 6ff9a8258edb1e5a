/*
 * Wraps one AOJ thermometer. After checking that the Device model is AOJ_TEMP (otherwise it throws
 * RuntimeException), it takes the device master from the DeviceHub singleton. It then forwards
 * each command to that master: device info, time sync, measure mode, starting a measurement,
 * reading and deleting history, and disconnect. Results reach the caller only through the Callback
 * passed to each call.
 */
package com.brirotro.sdk.device.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_Temp;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import java.util.Map;


public class AOJ_TempManager implements IManager {

    /**
     * Measure modes and the integer sent to the device for each one, e.g. Ear is sent as 3.
     */
    public enum Mode {
        Unknown(0),
        Adult(1),
        Children(2),
        Ear(3),
        Material(4);

        private int mode;

        Mode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    Device mDevice;
    DeviceMaster_AOJ_Temp master;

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

    /**
     * mDevice is set before the model check, but a mismatch still throws, so the caller never
     * receives the instance.
     */
    public AOJ_TempManager(Device device) {
        mDevice = device;
        if (device.getModel() != DeviceModel.AOJ_TEMP) {
            throw new RuntimeException("not a aoj temp device");
        }
        master = (DeviceMaster_AOJ_Temp) DeviceHub.getInstance().getDeviceMaster(device);
    }

    // MARK:- public API
    public void disconnect() {
        master.disconnect();
    }

    /**
     * 查询体温设备信息
     */
    public void queryTempDeviceInfo(Callback callback) {
        master.queryTempDeviceInfo(callback);
    }

    /**
     * 同步体温设备时间
     */
    public void syncTempDeviceTime(Callback callback) {
        master.syncTempDeviceTime(callback);
    }

    /**
     * 设置体温设置模式
     */
    public void setTempMeasureMode(Mode mode, Callback callback) {
        // Converts the enum to its int before forwarding; a null mode throws NullPointerException
        // here, before the master is called.
        master.setTempMeasureMode(mode.getMode(), callback);
    }

    /**
     * 体温设备测量
     */
    public void startTempMeasuring(Callback callback) {
        master.startTempMeasuring(callback);
    }


    /**
     * 读取历史数据
     */
    public void readHistoryTempData(Callback callback) {
        master.readHistoryTempData(callback);
    }

    /**
     * 删除历史数据
     */
    public void deleteAllTempData(Callback callback) {
        master.deleteAllTempData(callback);
    }

}
