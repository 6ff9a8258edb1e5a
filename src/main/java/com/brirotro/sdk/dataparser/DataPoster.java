/*
 * Relays each DataReceiveListener event to every non-null listener in callbackList, which it
 * inherits from AbsPoster. Every event method follows the same pattern. If isSync() is true, the
 * listener is called directly on the caller's thread and the event is logged. Otherwise a Runnable
 * posted to handler makes the call and writes the log later, on that handler's thread. All
 * listeners receive the same device and map instances, and logged maps are turned into JSON by
 * GSON, except that onReceiveData formats SampleData through getPrintString.
 */
package com.brirotro.sdk.dataparser;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Map;

public class DataPoster extends AbsPoster<DataReceiveListener> implements DataReceiveListener {

    public static final String TAG = "DataPoster";

    @Override
    public void onDeviceInfoUpdate(final Device device, final Map<String, Object> data) {
        // isSync() is read once per listener, so a mode change part way through the loop splits
        // one event between direct and posted delivery.
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                // In sync mode every non-null callback is notified in turn on the caller's thread.
                if (isSync()) {
                    callback.onDeviceInfoUpdate(device, data);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onDeviceInfoUpdate: data = " + GSON.toJson(data));
                    continue;
                } else {
                    // Each listener gets its own posted Runnable, so posted calls run as separate
                    // messages in list order, and each log line is written after its listener
                    // returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDeviceInfoUpdate(device, data);
                                // DataPoster.this is required because inside the anonymous
                                // Runnable, this refers to the Runnable.
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onDeviceInfoUpdate: data = " + GSON.toJson(data));
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBatteryChange(final Device device, final Map<String, Object> data) {
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                if (isSync()) {
                    callback.onBatteryChange(device, data);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onBatteryChange: data = " + GSON.toJson(data));
                    continue;
                } else {
                    // The posted Runnable holds the same map reference, so it sees any changes
                    // made to the map before it runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onBatteryChange(device, data);
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onBatteryChange: data = " + GSON.toJson(data));
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLeadStatusChange(final Device device, final boolean isLeadOn) {
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                if (isSync()) {
                    callback.onLeadStatusChange(device, isLeadOn);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onLeadStatusChange: isLeadOn = " + isLeadOn);
                    continue;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLeadStatusChange(device, isLeadOn);
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onLeadStatusChange: isLeadOn = " + isLeadOn);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFlashStatusChange(final Device device, final int remainderFlashBlock) {
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                if (isSync()) {
                    callback.onFlashStatusChange(device, remainderFlashBlock);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onFlashStatusChange: remainderFlashBlock = " + remainderFlashBlock);
                    continue;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFlashStatusChange(device, remainderFlashBlock);
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onFlashStatusChange: remainderFlashBlock = " + remainderFlashBlock);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFlashUploadFinish(final Device device) {
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                if (isSync()) {
                    callback.onFlashUploadFinish(device);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onFlashUploadFinish");
                    continue;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFlashUploadFinish(device);
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onFlashUploadFinish");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReceiveData(final Device device, final Map<String, Object> data) {

        // The same data map goes to every listener, so any change one listener makes to it is
        // visible to the ones after it.
        for (final DataReceiveListener callback : callbackList) {
            if (callback != null) {
                // In sync mode every non-null callback is notified in turn on the caller's thread.
                if (isSync()) {
                    callback.onReceiveData(device, data);
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onReceiveData: " + getPrintString(data));
                    continue;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onReceiveData(device, data);
                                LogUtils.d(TAG, LogCommon.getPrefix(device, DataPoster.this) + ", onReceiveData: " + getPrintString(data));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * If the "data" entry is a SampleData, logs its time, flash flag and file string; otherwise,
     * including when the key is absent, the whole map is logged as JSON.
     */
    private String getPrintString(Map<String, Object> data) {
        Object sampleData = data.get("data");
        if (sampleData instanceof SampleData) {
            SampleData me = (SampleData) sampleData;
            return "data.time = " + ((SampleData) sampleData).getTime() + ", flash = " + me.isFlash() + ", data = " + me.toFileString();
        } else {
            return GSON.toJson(data);
        }
    }
}
