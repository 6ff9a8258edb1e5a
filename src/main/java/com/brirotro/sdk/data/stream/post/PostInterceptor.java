/*
 * Hands each sample to the app. It reads the data stream config from the device's ECG master and
 * skips delivery when the mode is None, or when firmware below 2.0.0 in RTS mode sends flash data.
 * Otherwise it builds a trimmed copy of the sample, passes it to the DataReceiveListener inside a
 * map under the key "data", and also posts it on the event bus. The original sample is returned to
 * the chain.
 */
package com.brirotro.sdk.data.stream.post;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IVitalData;

import java.util.HashMap;
import java.util.Map;

/**
 * 直接post 到app
 */
public class PostInterceptor extends DataInterceptor {

    private DataReceiveListener mListener;

    public PostInterceptor(Device device, DataReceiveListener listener) {
        super(device);
        mListener = listener;
    }

    @Override
    public DeviceMaster_ECG getEcgDeviceMaster() {
        // Returns null when the device has no master or its master is not ECG; process then has no
        // config and delivers every sample.
        DeviceMaster deviceMaster = DeviceHub.getInstance().getDeviceMaster(mDevice);
        if (deviceMaster != null && deviceMaster instanceof DeviceMaster_ECG) {
            return (DeviceMaster_ECG) deviceMaster;
        }
        return null;
    }

    @Override
    public synchronized SampleData process(SampleData data) {

        DataStreamConfig config = null;
        DeviceMaster_ECG ecgDeviceMaster = getEcgDeviceMaster();
        if (ecgDeviceMaster != null) {
            config = ecgDeviceMaster.getDataStreamConfig();
        }

        if (config != null) {
            if (config.getDataStreamMode() == DataStreamMode.None) {
                return data;
            }
            if (config.isUnder_V2_0_0() && config.getDataStreamMode() == DataStreamMode.RTSMode) {
                if (data.isFlash()) {
                    // 支付不到2.0.0的版本在flash 整不能回调data.
                    return data;
                }
            }
        }

        // The trimmed view is built on the clone, and the untouched data is what gets returned.
        IVitalData iVitalData = data.clone();
        Map<String, Object> sampleDataMap = new HashMap<>();
        iVitalData.removeData(DataType.DataKey.snr);
        iVitalData.removeData(DataType.DataKey.noise);
        iVitalData.removeData(DataType.DataKey.protocol);
        // The ECG sampling frequency is repeated under the key "sf", and the model name is added
        // as deviceType.
        iVitalData.putData("sf", iVitalData.getData(DataType.DataKey.ecgFrequency));
        iVitalData.putData(DataType.DataKey.deviceType, mDevice.getModel().name());
        sampleDataMap.put("data", iVitalData);

        mListener.onReceiveData(mDevice, sampleDataMap);

        EventBusHelper.getDefault().post(iVitalData);
        return data;
    }
}
