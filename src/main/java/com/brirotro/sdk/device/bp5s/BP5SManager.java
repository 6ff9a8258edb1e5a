/*
 * Sets up the BP5S SDK and forwards blood-pressure commands for any BP5S device passed in. The
 * constructor initializes the DeviceRegistry singleton with verbose logging in debug builds and
 * warning level otherwise. A key is loaded through the init overloads: the Map form reads the
 * "fileName" entry, and the String form opens that file. The InputStream form hands the bytes to
 * DeviceRegistry.loadKey and reports success or INIT_ERROR through the Callback. This manager
 * keeps no device; each command looks up the given Device's master from DeviceHub on every call.
 */
package com.brirotro.sdk.device.bp5s;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.discovery.DeviceRegistry;

import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_BP5S;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;


public class BP5SManager implements IManager {
    public static final String TAG = "BP5SManager";
    protected Context mContext;

    @Override
    public void destroy() {
        IManager.super.destroy();
    }

    @Override
    public void initProfile(Callback callback, Map... maps) {
        IManager.super.initProfile(callback, maps);
    }

    public enum UnitName {
        mmHg, kPa
    }

    public BP5SManager(Application application) {
        mContext = application.getApplicationContext();
        if (BuildConfig.DEBUG) {
            DeviceRegistry.getInstance().initSdk(application, Log.VERBOSE, Log.VERBOSE);
        } else {
            DeviceRegistry.getInstance().initSdk(application, Log.WARN, Log.WARN);
        }
    }

    /**
     * Failures here are caught and reported as onError with INIT_ERROR's code and the exception
     * message, without throwing. This covers a missing file and a null fileName, because new
     * File(null) throws NullPointerException.
     */
    public void init(Callback callback, String fileName) {
        try {
            init(callback, new FileInputStream(new File(fileName)));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "init key error: " + e);
            callback.onError(ResultEnum.INIT_ERROR.code, e.getMessage());
        }
    }

    @Override
    public void init(Callback callback, Map<String, Object>... args) {
        // A null array throws NullPointerException and an empty one throws
        // IllegalArgumentException. Both reach the caller, as does a ClassCastException if
        // "fileName" is not a String. Only the first map is read.
        Objects.requireNonNull(args);
        if (args.length <= 0) {
            throw new IllegalArgumentException("empty input argument");
        }
        Map<String, Object> startupParams = args[0];
        String fileName = (String) startupParams.get("fileName");
        init(callback, fileName);
    }

    public void init(Callback callback, InputStream inputStream) {
        try {
            // The buffer is sized from available() and filled with one read. The stream is closed
            // before the bytes go to loadKey, whose boolean result selects onComplete(null) or
            // onError with INIT_ERROR's own code and message.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();
            if (DeviceRegistry.getInstance().loadKey(b)) {
                callback.onComplete(null);
            } else {
                callback.onError(ResultEnum.INIT_ERROR.code, ResultEnum.INIT_ERROR.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "init key error: " + e);
            callback.onError(ResultEnum.INIT_ERROR.code, e.getMessage());
        }
    }

    /**
     * Looks the master up again on every call; the cast throws ClassCastException if the hub holds
     * another master type for that device.
     */
    private DeviceMaster_BP5S getBP5SMaster(Device device) {
        return (DeviceMaster_BP5S) DeviceHub.getInstance().getDeviceMaster(device);
    }

    /**************************************************************************
     *                              BP5设      备                              *
     **************************************************************************/
    /**
     * Battery
     */
    public void readDeviceBattery(Device device, Callback callback) {
        getBP5SMaster(device).readDeviceBattery(device, callback);
    }

    /**
     * Device Info
     */
    public void readDeviceInfo(Device device, Callback callback) {
        getBP5SMaster(device).readDeviceInfo(device, callback);
    }

    /**
     * 开始
     */
    public void startMeasure(Device device, Callback callback) {
        getBP5SMaster(device).startMeasure(device, callback);
    }

    /**
     * 停止
     */
    public void stopMeasure(Device device, Callback callback) {
        getBP5SMaster(device).stopMeasure(device, callback);
    }

    public void setOfflineDetector(Device device, boolean allow, Callback callback) {
        getBP5SMaster(device).setOfflineDetector(device, allow, callback);
    }


    /**
     * 读取历史记录
     */
    public void readHistory(Device device, Callback callback) {
        getBP5SMaster(device).readHistory(device, callback, true);
    }

    public void getHistoryDataNum(Device device, Callback callback) {
        // Asks the master for the count of stored offline records, not the records themselves;
        // readHistory fetches those.
        getBP5SMaster(device).getOfflineDataNum(device, callback);
    }

}
