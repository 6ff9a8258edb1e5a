/*
 * Runs one posture calibration at a time, sitting or lying, for one device and one flash-or-live
 * stream. A start call checks its preconditions, tells the ECG device master to begin, subscribes
 * to the event bus and arms a 45-second timeout on the main looper. Each matching CalibrationUnit
 * is tagged with the posture and added to a PostureDataCache until 30 samples are held. The cached
 * axes then go to PostureDetector, the resulting parameters are stored through PostureHandler, and
 * the detectors are reloaded. Success, timeout and cancel all end through internalStopCalibration,
 * and success and timeout are saved as cloud events.
 */
package com.brirotro.sdk.data.stream.posture;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.core.posture.ParamLying;
import com.brirotro.sdk.core.posture.ParamSitting;
import com.brirotro.sdk.core.posture.PostureDetector;
import com.brirotro.sdk.data.stream.CalibrationUnit;
import com.brirotro.sdk.data.stream.activity.ActivityCalibrationHelper;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostureCalibrationHelper {

    private CalibrationType currentCalibrationType = null;

    /**
     * Created once and reused: clear marks it uninitialised, so the first sample of the next run
     * sizes it again from that sample's frequencies.
     */
    private volatile PostureDataCache cache;
    private Device mDevice;
    private boolean isFlash;
    private VV330Manager.CalibrationCallback callback;

    // 缓存数据最大是30S
    private final static int sCacheSize = 30;
    // 给45秒的超时时间,
    private static final int sTimeout = 45 * 1000;

    private ActivityCalibrationHelper activityCalibrationHelper;
    private long instance;

    public PostureCalibrationHelper(Device device, boolean isFlash, VV330Manager.CalibrationCallback callback) {
        this.mDevice = device;
        this.isFlash = isFlash;
        this.callback = callback;
        timeoutHandler = new Handler(Looper.getMainLooper());

        // The detector handle for this device and stream, passed to every calibration update.
        instance = PostureDetector.getDetector(device.getId(), isFlash);

        cache = new PostureDataCache();
        // init activity calibrator.
        activityCalibrationHelper = new ActivityCalibrationHelper(mDevice, isFlash,
                new VV330Manager.CalibrationCallback() {
            // Activity calibration runs alongside sitting calibration, but every event from it is
            // ignored; only this class decides posture success or failure.
            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onProgress(int progress) {
                // do nothing
            }

            @Override
            public void onSuccess(Map<String, Object> results) {
                // do nothing
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
                // do nothing
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }


    /**
     * dev calibration method
     * 构建结束定位, 输入定位算法进行定位校准
     */

    public void calibration(List<SampleData> list) {
        // Feeds samples straight into onDataReceived instead of through the bus. They are still
        // dropped unless the device id and flash flag match and a calibration type is set.
        for (SampleData sampleData : list) {
            CalibrationUnit calibrationUnit = new CalibrationUnit();
            calibrationUnit.data = sampleData;
            onDataReceived(calibrationUnit);
        }
    }

    public void calibration(SampleData... datas) {
        for (SampleData sampleData : datas) {
            CalibrationUnit calibrationUnit = new CalibrationUnit();
            calibrationUnit.data = sampleData;
            onDataReceived(calibrationUnit);
        }
    }

    private void doCalibration() {
        // Reached only once the cache holds 30 samples, so x, y and z each hold 30 × accFrequency
        // readings, oldest first.
        Integer accAccuracy = cache.getAccAccuracy();
        if (currentCalibrationType == CalibrationType.lying) {
            ParamLying param = PostureDetector.update_lying_calibration(
                    instance,
                    cache.x,
                    cache.y,
                    cache.z,
                    cache.x.length,
                    accAccuracy
            );
            // Parameters are stored by device id, in the same store startPostureCalibration
            // checks: lying calibration is refused until a sitting result exists here.
            PostureHandler.putLyingParam(mDevice.getId(), param);
        } else if (currentCalibrationType == CalibrationType.sitting) {
            ParamSitting param = PostureDetector.update_sitting_calibration(
                    instance,
                    cache.x,
                    cache.y,
                    cache.z,
                    cache.x.length,
                    accAccuracy
            );
            PostureHandler.putSittingParam(mDevice.getId(), param);
        }

        // update detector params.
        PostureDetector.initDetectorParam(mDevice.getId(), true);
        // Both the flash and the live detectors of the device are reloaded, because the stored
        // parameters are keyed only by device id.
        PostureDetector.initDetectorParam(mDevice.getId(), false);

        // Stopping comes before the callback, so isCalibrating already reports false inside
        // onSuccess. The result map passed on is empty.
        internalStopCalibration();
        Map<String, Object> result = new HashMap<>();
        callback.onSuccess(result);

        // endTime is set at completion, so the success event spans from start to completion.
        endTime = System.currentTimeMillis();
        postCalibrationSuccess(result);
    }

    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private Handler timeoutHandler;

    private DeviceMaster_ECG getEcgDeviceMaster(Device device) {
        return (DeviceMaster_ECG) DeviceHub.getInstance().getDeviceMaster(mDevice);
    }

    /**
     * 是否正在校准
     */
    private volatile boolean started = false;

    private long startTime;
    /**
     * Written only at success or timeout, just before the matching cloud event, so each event
     * spans startTime to endTime.
     */
    private long endTime;

    /**
     * 结束校准,回复空闲状态
     */
    private void internalStopCalibration() {
        // This guard means only the first of success, timeout or cancel releases the subscription,
        // the timeout and the device state.
        if (!started) {
            return;
        }
        // Drops the pending timeout so it cannot fire after a success or a cancel.
        timeoutHandler.removeCallbacksAndMessages(null);
        cache.clear();
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this);
        }
        started = false;
        //停止校准
        getEcgDeviceMaster(mDevice).stopPostureCalibrating();
        // Checked before currentCalibrationType is cleared below, because activity calibration was
        // started only for sitting.
        if (currentCalibrationType == CalibrationType.sitting) {
            activityCalibrationHelper.stopActivityCalibration();
        }
        currentCalibrationType = null;
    }

    private void postCalibrationFailure(int code, String msg) {
        CloudEvent cloudEvent =
                CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: failure")
                        .setSubtype("PostureCalibration");
        cloudEvent.put("code", code);
        cloudEvent.put("msg", msg);
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void postCalibrationSuccess(Map<String, Object> result) {
        CloudEvent cloudEvent =
                CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: success")
                        .setSubtype("PostureCalibration");
        if (result != null) {
            cloudEvent.putAll(result);
        }
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void postCalibrationTimeout() {
        CloudEvent cloudEvent =
                CloudEvent.userEvent(mDevice.getSn(), startTime, endTime, "posture calibration: timeout")
                        .setSubtype("PostureCalibration");
        DatabaseManager.postCloudEventSave(cloudEvent);
    }

    private void startMonitorData() {
        // Registering routes bus-posted CalibrationUnit events to onDataReceived; the check avoids
        // a second registration.
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this);
        }
    }

    private void startPostureCalibration(final CalibrationType type) {
        // Failure codes used by this class: -3 while another run is active, -5 when lying is
        // requested without sitting parameters, and -2 on timeout.
        if (started) {
            callback.onFailure(-3, "previous calibration is in processing");
            return;
        }

        // Check before calibration lying,
        if (type == CalibrationType.lying) {
            ParamSitting param = PostureHandler.getSittingParam(mDevice.getId());
            if (param == null) {
                callback.onFailure(-5, "before do lying calibration, please finish sitting calibration.");
                return;
            }
        }

        // inform posture and activity to start calibrating.
        if (type == CalibrationType.sitting) {
            activityCalibrationHelper.startActivityCalibration();
        }

        // The type is set and the cache cleared before subscribing, so the first sample that
        // arrives from the bus is accepted and cached.
        this.currentCalibrationType = type;
        this.startTime = System.currentTimeMillis();
        callback.onStart();
        cache.clear();

        startMonitorData();

        started = true;

        getEcgDeviceMaster(mDevice).startPostureCalibrating(currentCalibrationType);

        timeoutHandler.removeCallbacksAndMessages(null);
        // If 30 samples have not arrived within 45 seconds, the run is stopped, a timeout event is
        // saved and the callback receives -2.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                internalStopCalibration();
                endTime = System.currentTimeMillis();
                postCalibrationTimeout();
                callback.onFailure(TIMEOUT_ERROR, "calibration can not receive 30s data during 45 seconds.");
            }
        }, sTimeout);
    }

    public boolean isCalibrating() {
        return started;
    }

    @Subscribe
    public void onDataReceived(CalibrationUnit calibrationUnit) {
        SampleData data = calibrationUnit.data;

        if (data == null) {
            return;
        }

        // Ignores samples from other devices, from the other stream (flash or live), and any that
        // arrive while no calibration type is set.
        if (!data.getDeviceID().equals(mDevice.getId())) {
            return;
        }

        if (data.isFlash() != isFlash) {
            return;
        }

        if (currentCalibrationType == null) {
            return;
        }

        // Tags the sample with the posture as the enum ordinal: sitting is 0 and lying is 1.
        data.putData(DataType.DataKey.posture, currentCalibrationType.ordinal());
        // Cache initialize.
        if (!cache.isInitialized()) {
            // The first sample after a clear fixes the frequencies and the accuracy for the whole
            // run; these keys must hold Integers, since the casts unbox them.
            int accFrequency = (int) data.getData(DataType.DataKey.accFrequency);
            int ecgFrequency = (int) data.getData(DataType.DataKey.ecgFrequency);
            int accAccuracy = (Integer) data.getData(DataType.DataKey.accAccuracy);
            cache.init(accFrequency, ecgFrequency, accAccuracy, sCacheSize);
        }

        cache.add(data);

        // Progress is the percentage of the 30-sample window: for example, 12 samples gives 12 /
        // 30 = 0.4, which is 40.
        int progress = (int) (((float) Math.min(cache.dataSize(), sCacheSize) / sCacheSize) * 100);

        // do callback progress.
        callback.onProgress(progress);

        // check cache is full.
        if (!cache.isFull()) {
            return;
        }
        // do calibration.
        doCalibration();
    }


    public void startCalibrateLying() {
        // lying down calibration.
        startPostureCalibration(CalibrationType.lying);
    }

    public void startCalibrateSitting() {
        // sitting down calibration.
        startPostureCalibration(CalibrationType.sitting);
    }

    public void stopPostureCalibration() {
        // Cancel is reported even when nothing was running, because internalStopCalibration simply
        // returns in that case.
        internalStopCalibration();
        callback.onCancel();
    }


    private static final int TIMEOUT_ERROR = -2;

    /**
     * Declaration order fixes the ordinal written into the posture key, so reordering these values
     * changes the tagged data.
     */
    public enum CalibrationType {
        sitting,
        lying,
    }
}
