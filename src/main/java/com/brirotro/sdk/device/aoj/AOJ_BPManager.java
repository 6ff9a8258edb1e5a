/*
 * Wraps one AOJ blood-pressure device so callers can query its status, sync its time, switch its
 * user, start and stop a measurement, and sync or delete stored history. The constructor checks
 * that the Device's model is AOJ_BP, then takes that device's master from the DeviceHub singleton
 * and keeps it. Every public command then forwards to that master with the caller's Callback, so
 * results arrive through the callback and not as return values.
 */
package com.brirotro.sdk.device.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_BP;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import java.util.Map;


public class AOJ_BPManager implements IManager {

    /**
     * Numeric user slots sent to the device; All (0) is the value that the history sync and delete
     * calls pass.
     */
    public enum User {
        All(0),
        User1(1),
        User2(2);

        private int user;

        User(int user) {
            this.user = user;
        }

        /**
         * Static accessor used inside this class; it gives the same number as getUser(), e.g.
         * User2 gives 2.
         */
        static int getUserValue(User user){
            return user.user;
        }

        public int getUser() {
            return user;
        }
    }

    Device mDevice;
    DeviceMaster_AOJ_BP master;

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
     * A model other than AOJ_BP throws RuntimeException, so no manager is returned for another
     * device type; the cast on the hub result throws ClassCastException if the hub holds a
     * different master type.
     */
    public AOJ_BPManager(Device device) {
        mDevice = device;
        if (device.getModel() != DeviceModel.AOJ_BP) {
            throw new RuntimeException("not a aoj bp device");
        }
        master = (DeviceMaster_AOJ_BP) DeviceHub.getInstance().getDeviceMaster(device);
    }

    // MARK:- public API

    /**
     * 查询血压设备状态
     */
    public void queryBPDeviceStatus(Callback callback) {
        master.queryBPDeviceStatus(callback);
    }

    /**
     * 同步血压设备时间
     */
    public void syncBPDeviceTime(Callback callback) {
        master.syncBPDeviceTime(callback);
    }

    /**
     * 切换血压设备用户
     *
     * @param user 用户编号
     */
    public void switchBPDeviceUser(int user, Callback callback) {
        master.switchBPDeviceUser(user, callback);
    }

    /**
     * 开始血压设备测量
     */
    public void startBPMeasuring(Callback callback) {
        master.startBPMeasuring(callback);
    }

    /**
     * 停止血压设备测量
     */
    public void stopBPMeasuring(Callback callback) {
        master.stopBPMeasuring(callback);
    }

    /**
     * 获取血压测量历史数据
     */
    public void syncBPHistoryData(Callback callback) {
        // History is requested for User.All (0), not for a single user; switchBPDeviceUser takes a
        // raw int and not this enum.
        master.syncBPHistoryData(User.getUserValue(User.All), callback);
    }

    public void disconnect() {
        master.disconnect();
    }

    public void deleteBPHistoryData(Callback callback) {
        master.deleteBPHistoryData(User.getUserValue(User.All), callback);
    }

}
