/*
 * Interceptor that smooths the temperature reading of each sample and, on firmware 2.2.0 or later,
 * records raw and calibrated values. On firmware below 2.3.0 it adds the master's compensation
 * offset before smoothing and stores both the offset and the compensated value. From 2.3.0 it
 * smooths the raw reading directly. The smoothed value replaces the temperature key. When the
 * master's skip-temperature calibration is not -1, calibratedTemp becomes the smoothed value plus
 * that offset, or -1 when the smoothed value is -1.
 */
package com.brirotro.sdk.data.stream.process;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.core.temperature.TemperatureDetector;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class TemperatureCompensationInterceptor extends DataInterceptor {

    /**
     * The same detector is reused for every sample of this interceptor and is given each sample's
     * recordTime.
     */
    private TemperatureDetector mTemperatureDetector;
    /**
     * Master supplied by the constructor and used by process, separate from the hub lookup in
     * getEcgDeviceMaster.
     */
    private DeviceMaster_ECG deviceMaster;


    public TemperatureCompensationInterceptor(Device mDevice, boolean flash, DeviceMaster_ECG deviceMaster) {
        super(mDevice, flash);
        this.deviceMaster = deviceMaster;
        mTemperatureDetector = new TemperatureDetector();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public DeviceMaster_ECG getEcgDeviceMaster() {
        DeviceMaster deviceMaster = DeviceHub.getInstance().getDeviceMaster(mDevice);
        if (deviceMaster != null) {
            if (deviceMaster instanceof DeviceMaster_ECG) {
                return (DeviceMaster_ECG) deviceMaster;
            }
        }
        // Null when the hub has no master for this device or the master is not an ECG master.
        return null;
    }

    public boolean isUnder_V2_2_0(Device device) {
        String version = DeviceInfoUtils.getFwVersion(device);
        // 是否小于2.2.0版本
        boolean isUnder_2_2_0 = VersionUtils.compareVersion(version, "2.2.0") < 0;
        return isUnder_2_2_0;
    }

    /**
     * 温度补偿与平滑处理
     *
     * @param data
     * @return
     */
    @Override
    public SampleData process(SampleData data) {
        Double temp;
        // Firmware below 2.3.0 takes the compensation path; 2.3.0 and later skip it.
        if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(mDevice), "2.3.0") < 0) {
            float temperature = (Float) data.getData(DataType.DataKey.temperature);
            if (!isUnder_V2_2_0(mDevice)) {
                // rawTemp is stored only under the same condition that later gates calibratedTemp,
                // so both keys appear together.
                if (deviceMaster.getSkipTempCalibration() != -1.0F) {
                    //保存跳温的温度数据
                    data.putData(DataType.DataKey.rawTemp, temperature + "");
                }
            }
            //温度补偿功能
            float tempCompensation = deviceMaster.getTemperatureCompensation();
            data.putData(DataType.DataKey.tempCompensation, tempCompensation);
            // For example, a reading of 36.2 with compensation 0.3 stores 36.5 here, and 36.5 is
            // what gets smoothed.
            data.putData(DataType.DataKey.tempInCompensation, tempCompensation + temperature);
            temp = new Double(mTemperatureDetector.calculateSmoothTemperature(data.recordTime, tempCompensation + temperature));
        } else {
            float temperature = (Float) data.getData(DataType.DataKey.temperature);
            if (!isUnder_V2_2_0(mDevice)) {
                if (deviceMaster.getSkipTempCalibration() != -1.0F) {
                    //保存跳温的温度数据
                    data.putData(DataType.DataKey.rawTemp, temperature + "");
                }
            }
            int source = (Integer) mDevice.getExtraInfo("accChipTempCalibration");
            temp = new Double(mTemperatureDetector.calculateSmoothTemperature(data.recordTime, temperature));
        }
        // Narrowed to float because later reads cast the temperature key to Float.
        float tmp = temp.floatValue();
        data.putData(DataType.DataKey.temperature, tmp);

        if (!isUnder_V2_2_0(mDevice)) {
            if (deviceMaster.getSkipTempCalibration() != -1.0F) {
                // The value read back is the smoothed temperature written just above; -1 is passed
                // through as -1 instead of being offset.
                if ((Float) data.getData(DataType.DataKey.temperature) == -1.0F) {
                    data.putData(DataType.DataKey.calibratedTemp, -1.0F);
                } else {
                    // For example, a smoothed 36.5 with a skip calibration of 0.2 gives a
                    // calibratedTemp of 36.7.
                    data.putData(DataType.DataKey.calibratedTemp, (Float) data.getData(DataType.DataKey.temperature) + deviceMaster.getSkipTempCalibration());
                }
            }
        }
        return data;
    }


    @Override
    public boolean shouldIntercept(SampleData data) {
        //时间戳必须有效
        Long time = (Long) data.getData(DataType.DataKey.time);
        if (time == null || time <= 0) {
            return false;
        }

        //温度数据必须不能是空的
        Float temperature = (Float) data.getData(DataType.DataKey.temperature);
        if (temperature == null) {
            return false;
        }

        // Devices not above 2.2.0 according to RealCommand are never processed.
        if (!RealCommand.isOver_V2_2_0(mDevice)) {
            return false;
        }

        return super.shouldIntercept(data);
    }
}
