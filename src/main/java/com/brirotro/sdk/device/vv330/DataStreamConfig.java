/*
 * Keeps one ECG device's data-stream settings behind a single object and forwards every getter,
 * setter and mode switch to a delegate chosen once from the device's firmware version. Settings
 * also change through the event bus: postSwitchEvent sends a CommandSwitchEvent, the instance for
 * that device applies the flags, and when the resulting mode differs it posts a
 * DataModeChangeEvent. Each registered instance handles that event by saving the new mode into the
 * device's stored connect options. setDataStreamMode reaches the same event through
 * DataModeCallback once the switch completes. The constructor registers with the bus, and destroy
 * must be called to unregister.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.device.vv330.v1_4_0.DataStreamConfig_v1_4_0;
import com.brirotro.sdk.device.vv330.v2_1_0.DataStreamConfig_v2_1_0;
import com.brirotro.sdk.device.vv330.v2_2_0.DataStreamConfig_v2_2_0;
import com.brirotro.sdk.device.vv330.v2_2_2.DataStreamConfig_v2_3_0;
import com.brirotro.sdk.device.vv330.vv310.DataStreamConfig_vv310;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.IDeviceDAO;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 数据流配置，兼容不同版本的config
 */
public class DataStreamConfig implements IDataStreamConfig, Serializable {

    /**
     * Device this instance serves; command-switch events for any other device are ignored by
     * comparing against it.
     */
    protected Device mDevice;
    protected DeviceMaster_ECG ecgDeviceMaster;
    /**
     * Version-specific delegate set once in the constructor and never replaced; every flag and
     * mode call is forwarded to it.
     */
    protected IDataStreamConfig dataStreamConfig;
    /**
     * Read once at construction, so all version checks use the firmware version the device had
     * when this object was built.
     */
    protected String fwVersion;

    public DataStreamConfig(DeviceMaster_ECG deviceMaster, Device device) {
        // Registration happens first, so this instance receives bus events from construction until
        // destroy is called.
        EventBusHelper.getDefault().register(this);
        mDevice = device;
        ecgDeviceMaster = deviceMaster;
        fwVersion = DeviceInfoUtils.getFwVersion(device);
        // Example: fwVersion "2.1.5" compares at or above "2.0.0" and below "2.2.0", so the second
        // branch picks the v2.1.0 delegate; "1.4.0" takes this first branch.
        if (isUnder_V2_0_0()) {
            // Below 2.0.0 a device gets the VV310 delegate if either check marks it as VV310 or as
            // model VV310_1; only devices failing both get the v1.4.0 delegate.
            if (!DeviceInfoUtils.isVV310(mDevice) && DeviceInfoUtils.getModel(mDevice) != DeviceModel.VV310_1) {
                //1.4.0, VV330
                dataStreamConfig = new DataStreamConfig_v1_4_0(ecgDeviceMaster, device);
            } else {
                //VV310 Old
                dataStreamConfig = new DataStreamConfig_vv310(ecgDeviceMaster, device);
            }
        } else if (isBetween_V2_0_0_And_Under_V2_2_0()) {
            dataStreamConfig = new DataStreamConfig_v2_1_0(ecgDeviceMaster, device);
        } else if (isBetween_V2_2_0_And_Under_V2_2_3()) {
            dataStreamConfig = new DataStreamConfig_v2_2_0(ecgDeviceMaster, device);
        }else {
            // Every version that fails the three checks above lands here, which for an ordered
            // comparison means 2.2.3 and above.
            dataStreamConfig = new DataStreamConfig_v2_3_0(ecgDeviceMaster, device);
        }
    }

    /**
     * The animal heart-rate flag is handled by IDataStreamConfig's defaults, not by the version-specific
     * config.
     */
    @Override
    public Boolean isAnimalHrAlgoEnable() {
        return IDataStreamConfig.super.isAnimalHrAlgoEnable();
    }

    @Override
    public void setAnimalHrAlgoEnable(Boolean animalHrAlgoEnable) {
        IDataStreamConfig.super.setAnimalHrAlgoEnable(animalHrAlgoEnable);
    }

    /**
     * Unregisters from the bus so this instance stops handling mode-change and command-switch
     * events.
     */
    public void destroy() {
        EventBusHelper.getDefault().unregister(this);
    }

    /**
     * 数据流模式
     */
    @Override
    public DataStreamMode getDataStreamMode() {
        return dataStreamConfig.getDataStreamMode();
    }

    public boolean is_moreThan_or_equalTo_V2_2_3() {
        // Uses the same "2.2.3" boundary as the constructor's final branch, but the constructor
        // does not call it.
        return VersionUtils.compareVersion(fwVersion, "2.2.3") >= 0;
    }

    public boolean isUnder_V2_0_0() {
        return VersionUtils.compareVersion(fwVersion, "2.0.0") < 0;
    }

    /**
     * The ranges are half-open: "2.0.0" falls here and "2.2.0" falls in the next range, so no
     * version matches two of these checks.
     */
    public boolean isBetween_V2_0_0_And_Under_V2_2_0() {
        return VersionUtils.compareVersion(fwVersion, "2.0.0") >= 0 &&
                VersionUtils.compareVersion(fwVersion, "2.2.0") < 0;
    }

    public boolean isBetween_V2_2_0_And_Under_V2_2_3() {
        return VersionUtils.compareVersion(fwVersion, "2.2.0") >= 0 &&
                VersionUtils.compareVersion(fwVersion, "2.2.3") < 0;
    }

    /**
     * 缓存存储开关
     */
    @Override
    public Boolean isFlashChannelEnable() {
        return dataStreamConfig.isFlashChannelEnable();
    }

    @Override
    public Boolean isRTSChannelEnable() {
        return dataStreamConfig.isRTSChannelEnable();
    }

    @Override
    public Boolean isRTSDataSaveToFlash() {
        return dataStreamConfig.isRTSDataSaveToFlash();
    }

    @Override
    public Boolean isRTSDataSend() {
        return dataStreamConfig.isRTSDataSend();
    }


    @Subscribe
    public void onDataModeChange(DataModeChangeEvent ev) {
        Device device = ev.device;
        DataStreamMode target = ev.target;
        IDeviceDAO deviceDAO = DatabaseManager.getInstance().getDeviceDAO();
        List<VitalDevice> vitalDevices = deviceDAO.query(device.getId());
        // An empty or null query result means the device is not stored, and nothing is written.
        if (vitalDevices != null && !vitalDevices.isEmpty()) {
            // Only the first stored record for the id is updated.
            VitalDevice deviceInDB = vitalDevices.get(0);
            BleConnectOptions options = (BleConnectOptions) deviceInDB.getExtra("options");
            // The target mode is saved under "dataMode" inside the "options" extra, then the
            // record is written back with insert.
            options.putExtra("dataMode", target);
            deviceInDB.putExtra("options", options);
            deviceDAO.insert(deviceInDB);
        }
    }

    @Subscribe
    public void onDataStreamModeCommandSwitchEvent(DataStreamConfig.CommandSwitchEvent ev) {
        if (ev.device.equals(mDevice) && ev.values != null) {
            // Reads the mode before any flag is applied so the comparison covers the whole batch,
            // not each single flag.
            DataStreamMode before = getDataStreamMode();
            Map<String, Boolean> values = ev.values;
            for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                String key = entry.getKey();
                Boolean value = entry.getValue();
                // Keys are the CommandSwitchEvent tags; any other key is skipped, and flags are
                // applied in the map's iteration order.
                switch (key) {
                    case DataStreamConfig.CommandSwitchEvent.TAG_flashChannelEnable: {
                        dataStreamConfig.setFlashChannelEnable(value);
                        break;
                    }
                    case DataStreamConfig.CommandSwitchEvent.TAG_RTSChannelEnable: {
                        dataStreamConfig.setRTSChannelEnable(value);
                        break;
                    }
                    case DataStreamConfig.CommandSwitchEvent.TAG_RTSDataSaveToFlash: {
                        dataStreamConfig.setRTSDataSaveToFlash(value);
                        break;
                    }
                    case DataStreamConfig.CommandSwitchEvent.TAG_RTSDataSend: {
                        dataStreamConfig.setRTSDataSend(value);
                        break;
                    }
                }
            }
            DataStreamMode after = getDataStreamMode();
            // Compares enum constants, so setting a flag that leaves the derived mode unchanged
            // posts nothing.
            if (before != after) {
                postModeSwitchEvent(mDevice, before, after);
            }
        }
    }

    public static void postModeSwitchEvent(Device device, DataStreamMode before, DataStreamMode target) {
        // Equal modes return early, so subscribers see only actual transitions, including the
        // before-equals-after case from onComplete.
        if (before == target) {
            return;
        }
        DataStreamConfig.DataModeChangeEvent modeCE = new DataStreamConfig.DataModeChangeEvent();
        modeCE.device = device;
        modeCE.preMode = before;
        modeCE.target = target;
        EventBusHelper.getDefault().post(modeCE);
    }


    /**
     * Posts without checking the device; each receiving instance ignores events whose device does
     * not equal its own.
     */
    public static void postSwitchEvent(Device device, Map<String, Boolean> values) {
        DataStreamConfig.CommandSwitchEvent ce = new DataStreamConfig.CommandSwitchEvent();
        ce.device = device;
        ce.values = values;
        EventBusHelper.getDefault().post(ce);
    }

    /**
     * 缓存存储开关
     */
    @Override
    public void setFlashChannelEnable(Boolean enable) {
        dataStreamConfig.setFlashChannelEnable(enable);
    }

    @Override
    public void setRTSChannelEnable(Boolean enable) {
        dataStreamConfig.setRTSChannelEnable(enable);
    }

    @Override
    public void setRTSDataSaveToFlash(Boolean enable) {
        dataStreamConfig.setRTSDataSaveToFlash(enable);
    }

    @Override
    public void setRTSDataSend(Boolean enable) {
        dataStreamConfig.setRTSDataSend(enable);
    }

    /**
     * 支持Rts和数据同时处理
     */
    @Override
    public void switchToDualMode(final Callback callback) {
        dataStreamConfig.switchToDualMode(callback);
    }

    @Override
    public void switchToFullDualMode(final Callback callback) {
        dataStreamConfig.switchToFullDualMode(callback);
    }

    /**
     * 支持实时心率和数据同时处理
     */
    @Override
    public void switchToLiveMode(final Callback callback) {
        dataStreamConfig.switchToLiveMode(callback);
    }

    @Override
    public void setDataStreamMode(DataStreamMode mode, Callback callback) {
        // The delegate gets a wrapping callback, so the caller's callback is still called and a
        // mode-change event follows completion.
        dataStreamConfig.setDataStreamMode(mode, new DataModeCallback(mode, callback));
    }

    /**
     * 无实时心率
     */
    @Override
    public void switchToNone(final Callback callback) {
        dataStreamConfig.switchToNone(callback);
    }

    /**
     * 支持Rts数据发送
     */
    @Override
    public void switchToRTSMode(final Callback callback) {
        dataStreamConfig.switchToRTSMode(callback);
    }


    /**
     * Decorates the caller's callback and turns a completed mode switch into a DataModeChangeEvent
     * from the mode seen at start to the requested target.
     */
    public class DataModeCallback implements Callback {
        private DataStreamMode targetMode;
        private Callback callback;
        private DataStreamMode preMode;

        public DataModeCallback(DataStreamMode targetMode, Callback callback) {
            // A null callback throws here, before the delegate is asked to switch.
            Objects.requireNonNull(callback);
            this.callback = callback;
            this.targetMode = targetMode;
        }

        @Override
        public void onDataPost(Map data) {
            // Calls the interface's default rather than the wrapped callback, so posted data does
            // not reach the caller's callback through this wrapper.
            Callback.super.onDataPost(data);
        }

        @Override
        public void onStart() {
            // preMode is set only here; if the delegate completes without calling onStart, preMode
            // stays null and the event is posted with a null previous mode.
            preMode = getDataStreamMode();
            callback.onStart();
        }

        @Override
        public void onComplete(Map<String, Object> result) {
            callback.onComplete(result);
            // The caller hears of completion first; the change event, and the database write it
            // triggers, follow.
            postModeSwitchEvent(mDevice, preMode, targetMode);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onError(int code, String error) {
            callback.onError(code, error);
        }
    }

    /**
     * Payload of the mode-change event; target is what onDataModeChange saves.
     */
    public static class DataModeChangeEvent {
        public Device device;
        public DataStreamMode preMode;
        public DataStreamMode target;
    }

    /**
     * Payload of the command-switch event; values maps the tag strings below to the new flag
     * state.
     */
    public static class CommandSwitchEvent {
        public static final String TAG_flashChannelEnable = "flashEnable";
        public static final String TAG_RTSChannelEnable = "rtsEnable";
        public static final String TAG_RTSDataSaveToFlash = "rtsFlashSave";
        public static final String TAG_RTSDataSend = "rtsSendOpen";
        public Device device;
        public Map<String, Boolean> values;
    }

}
