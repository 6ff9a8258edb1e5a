/*
 * Fans each configuration and lifecycle call out to two sub-handlers, one for flash samples and
 * one for real-time samples. Both share a single DataPoster whose work runs on a dedicated
 * HandlerThread. onComplete drops records that lack a time or flash flag or are marked as firmware
 * errors. It fills the remaining records with ACC frequency, battery, stream mode and sensor
 * blocks taken from deviceMaster, then splits them by isFlash. The object registers on the event
 * bus when built. onDestroy unregisters it, stops the thread and blocks onComplete until
 * initDataChain sets connected again.
 */
package com.brirotro.sdk.dataparser.newparser;

import android.os.Handler;
import android.os.HandlerThread;

import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.dataparser.DataPoster;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.RawData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHandler extends IDataHandler {

    private static final String TAG = "DataHandler";
    /**
     * Each sub-handler gets only one kind of sample; the overridden setup and lifecycle methods
     * forward to both of them.
     */
    private              IDataHandler      rtsHandler;
    private              IDataHandler      flashHandler;
    private              DataPoster        poster;

    private Device            device;
    private DeviceMaster_ECG  deviceMaster;
    /**
     * Read by onComplete, cleared by onDestroy and set again by initDataChain; volatile lets a
     * write from one thread be seen by the others.
     */
    private volatile boolean  connected = true;
    private HandlerThread     dataPosterThread;
    private Handler           mHandler;

    public DataHandler(DeviceMaster_ECG master, Device device, DataReceiveListener dataReceiveListener) {

        this.device = device;
        this.deviceMaster = master;
        dataPosterThread = new HandlerThread("DataPostHandler");
        // The thread must be started before getLooper, since a HandlerThread that is not running
        // yields no looper for the Handler.
        dataPosterThread.start();
        mHandler = new Handler(dataPosterThread.getLooper());

        poster = new DataPoster();
        poster.registerCallback(dataReceiveListener);
        poster.setHandler(mHandler);
        poster.setSync(true);

        flashHandler = new DataHandlerFlash(master, device, poster);
        rtsHandler = new DataHandlerRTS(master, device, poster);

        // Registration is what lets onSampleDataList receive events; onDestroy undoes it.
        EventBusHelper.register(this);

    }

    @Override
    long getPreInputTime() {
        return -1;
    }

    @Override
    public void setUseAlgorithm(boolean use) {
        rtsHandler.setUseAlgorithm(use);
        flashHandler.setUseAlgorithm(use);
    }

    @Override
    public void setSamplingFrequencyMultiple(int multiple) {
        rtsHandler.setSamplingFrequencyMultiple(multiple);
        flashHandler.setSamplingFrequencyMultiple(multiple);
    }

    @Override
    public void initDataChain(Device input, boolean flashInit) {
        rtsHandler.initDataChain(input, flashInit);
        flashHandler.initDataChain(input, flashInit);
        // Reopens onComplete after an earlier onDestroy cleared the flag.
        connected = true;
    }

    @Override
    public void initProfile(Profile profile) {
        rtsHandler.initProfile(profile);
        flashHandler.initProfile(profile);
    }

    @Override
    public synchronized void onDestroy() {

        // Both this method and onComplete are synchronized, so once the flag is cleared, later
        // onComplete calls return false instead of reaching the torn-down sub-handlers.
        connected = false;
        rtsHandler.onDestroy();
        flashHandler.onDestroy();
        dataPosterThread.quitSafely();
        EventBusHelper.unregister(this);

    }

    @Override
    public void onDeviceReady() {
        rtsHandler.onDeviceReady();
        flashHandler.onDeviceReady();
    }

    @Override
    public void resetRuntimeParameters() {
        rtsHandler.resetRuntimeParameters();
        flashHandler.resetRuntimeParameters();
    }

    public static class SampleDataEvent {

        public List<SampleData> dataList;
    }

    public static void postSampleDataEvent(SampleData... data) {
        SampleDataEvent event = new SampleDataEvent();
        // Every DataHandler registered on the default bus receives the event, not just the one
        // tied to the sending device.
        event.dataList = Arrays.asList(data);
        EventBusHelper.getDefault().post(event);
    }

    @Subscribe
    public void onSampleDataList(SampleDataEvent event) {
        // Routes each record straight to the matching sub-handler, bypassing the connected check,
        // the filtering and refineSampleData that onComplete applies.
        for (int i = 0; i < event.dataList.size(); i++) {
            SampleData sampleData = event.dataList.get(i);
            if (sampleData.isFlash()) {
                flashHandler.onComplete(sampleData);
            }
            else {
                rtsHandler.onComplete(sampleData);
            }
        }
    }

    /**
     * Normalizes ACC frequency, sets battery by source and age, and stamps stream mode and sensor
     * blocks, all written back into the record in place.
     */
    private void refineSampleData(SampleData data) {
        if (data.getACC() != null) {
            int accSampleSize = data.getACC().length;
            Object objFrequency = data.getData(DataType.DataKey.accFrequency);
            Integer accSampleFrequency = (objFrequency == null ? null : (Integer)objFrequency);
            // 运动检测参数为空
            if (accSampleFrequency == null) {
                accSampleFrequency = DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice());
                data.putData(DataType.DataKey.accFrequency,
                             DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice()));
            }
            // 运动检测参数错误修复
            else if (accSampleFrequency != accSampleSize) {
                if (accSampleFrequency == 250) {
                    accSampleFrequency = 250;
                }
                else {
                    accSampleFrequency = accSampleSize;
                }
            }
            data.putData(DataType.DataKey.accFrequency, accSampleFrequency);
        }

        if (data.isFlash()) {
            // A nonzero raw battery value on a flash record becomes a percentage, computed as not
            // charging for this product type.
            if (null != data.getData(DataType.DataKey.battery)
                    && (Integer) data.getData(DataType.DataKey.battery) != 0) {
                data.putData(DataType.DataKey.battery,
                             BrirotroLibrary.calculatePercentage(
                                     (Integer) data.getData(DataType.DataKey.battery),
                                     BatteryInfo.ChargeStatus.NOT_INCHARGING,
                                     deviceMaster.getDevice().getProductType()));
            }
            else {
                // 1000 * 1800 ms is 30 minutes: flash records older than that get battery -1;
                // newer ones take the device's current percentage if it is known.
                if (System.currentTimeMillis() > (Long)data.getData(DataType.DataKey.time) + 1000 * 1800) {
                    data.putData(DataType.DataKey.battery, -1);
                }
                else if (null != deviceMaster.getCurrentBatteryInfo()
                        && null != deviceMaster.getCurrentBatteryInfo().get("batteryInfo")) {
                    data.putData(DataType.DataKey.battery,
                                 ((BatteryInfo) deviceMaster.getCurrentBatteryInfo().get("batteryInfo")).getPercent());
                }
            }
        }
        else {
            if (null != deviceMaster.getCurrentBatteryInfo() && null != deviceMaster.getCurrentBatteryInfo()
                    .get("batteryInfo")) {
                data.putData(DataType.DataKey.battery,
                             ((BatteryInfo) deviceMaster.getCurrentBatteryInfo().get("batteryInfo")).getPercent());
            }
        }

        if (deviceMaster.getDataStreamConfig() != null) {
            // Both keys receive the same stream mode value.
            data.putData(DataType.DataKey.dataStreamMode, deviceMaster.getDataStreamMode());
            data.putData(DataType.DataKey.dataMode, deviceMaster.getDataStreamMode());
        }

        data.putData(DataType.DataKey.sensorBlocks, deviceMaster.getSensorBlocks());
    }

    private void updatePatchClock(SampleData data) {
        long dataTime = data.getTime();
        // The patch clock only moves forward: with a clock of 5000 and a sample at 4000, it stays
        // 5000.
        if (dataTime > deviceMaster.getPatchClock()) {
            deviceMaster.setPatchClock(dataTime);
        }
    }

    @Override
    public synchronized boolean onComplete(SampleData... list) {

        if (!connected) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", device disconnected");
            // Returns false when disconnected, but true for a null or empty array, so callers can
            // tell rejection from no work.
            return false;
        }
        if (list == null || list.length == 0) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", empty data array");
            return true;
        }

        List<SampleData> flashData = new ArrayList<>();
        List<SampleData> rtsData = new ArrayList<>();
        for (SampleData data : list) {
            // Records with no time or no flash flag are skipped silently, because both are needed
            // below.
            if (data.getTime() == null || data.isFlash() == null) {
                continue;
            }

            Boolean fwError = (Boolean) data.getData(DataType.DataKey.fwError);
            // Records flagged as firmware errors are logged in full and left out of both batches.
            if (fwError != null && fwError) {
                LogUtils.w(LogCommon.getPrefix(device) + ", error fw data: " + GSON.toJson(data));
                continue;
            }

            refineSampleData(data);
            if (data.isFlash()) {
                flashData.add(data);
            }
            else {
                rtsData.add(data);
                // Only real-time records advance the patch clock; flash records can carry older
                // times.
                updatePatchClock(data);
            }
            LogUtils.i(false,
                       LogCommon.getPrefix(device, this) + ", onComplete: " + data.getTime() + ", " + data.isFlash()
                               + ", dataMode = " + data.getData(
                               DataType.DataKey.dataStreamMode) + ", leadOn = " + data.isLeadOn());

            // Debug builds also publish each accepted record as RawData on the bus.
            if (BuildConfig.DEBUG) {
                RawData rawData = new RawData(data, device);
                EventBusHelper.getDefault().post(rawData);
            }
        }

        boolean result = true;
        if (!flashData.isEmpty()) {
            SampleData[] flush = flashData.toArray(new SampleData[flashData.size()]);
            result = flashHandler.onComplete(flush);
        }
        if (!rtsData.isEmpty()) {
            SampleData[] rts = rtsData.toArray(new SampleData[rtsData.size()]);
            // The real-time handler is called first in the expression, so it always runs. The
            // result is true only if every batch that was sent succeeded.
            result = rtsHandler.onComplete(rts) && result;
        }
        return result;
    }

}
