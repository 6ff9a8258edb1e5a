/*
 * Decides what to do with a patch-status result before sampling is started. It parses
 * PatchStatusInfo from the "data" entry. It stops with an error while the battery is in any state
 * other than not charging. If the patch is already sampling, it acks the device and reports the
 * lead or first-round state. Otherwise it sends the stored start request through
 * StartSamplingRetryCallback, which reads the package-private fields below to send that request a
 * second time.
 */
package com.brirotro.sdk.device.vv330.helper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;
import java.util.Objects;

class StartSamplingCallback implements Callback {
    final Callback callback;
    final Device device;
    final boolean isFirstIn;
    final CommandRequest request;

    StartSamplingCallback(Callback callback, Device device, boolean isFirstIn, CommandRequest request) {
        this.callback = callback;
        this.device = device;
        this.isFirstIn = isFirstIn;
        this.request = request;
    }

    @Override
    public void onComplete(Map<String, Object> result) {
        PatchStatusInfo info = MapUtils.parserMapValue(result, "data", PatchStatusInfo.class);
        // If "data" is missing or can't be parsed, this throws NullPointerException instead of
        // reporting through the callback.
        Objects.requireNonNull(info);
        // Any battery status other than NOT_INCHARGING, whether charging or anything else, ends
        // here and the start request is never sent.
        if (info.batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING) {
            if (callback != null) {
                callback.onError(4104, "patch on charging");
            }
            return;
        }
        // patch is already sampling: acknowledge and report the current state
        if (info.isSampling()) {
            // The ack goes out before the lead check, so it is sent even when the caller then gets
            // a lead-off error. sendAck only transmits for devices that DeviceInfoUtils.isVV310
            // accepts.
            VitalHelper.ackDevice(device);
            if (!info.isLeadOn()) {
                if (callback != null) {
                    callback.onError(4103, "patch already start sampling, but lead off");
                }
                return;
            }
            //如果不是首轮则直接返回
            if (!isFirstIn) {
                if (callback != null) {
                    callback.onComplete(null);
                }
                return;
            }
            // On the first round, isVV310 devices are sent the start request again and its result
            // is dropped by DefaultCallback. The caller still receives error 4017 on the next
            // lines.
            if (DeviceInfoUtils.isVV310(device)) {
                DeviceCommandHelper.getInstance().internalExecute(device, request, new DefaultCallback());
            }
            if (callback != null) {
                callback.onError(4017, "patch are sampling");
            }
            return;
        }
        // The patch is not sampling, so the caller's start request is sent now. Its result is not
        // passed straight back: the retry callback waits and sends the request again.
        DeviceCommandHelper.getInstance().internalExecute(device, request, new StartSamplingRetryCallback(this));
    }

    @Override
    public void onError(int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }
}
