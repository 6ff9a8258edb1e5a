/*
 * Takes over type 1009 requests for this device family and, after they succeed, follows up with a
 * patch-status check. handleRequest re-sends the request through
 * DeviceCommandHelper.internalExecute and, on success, schedules checkPatchStatus 3000 ms later on
 * an RxTimer. checkPatchStatus sends a type 1017 query through VitalClient and maps the returned
 * status onto the caller's callback. Requests of any other type are left to the caller.
 */
package com.brirotro.sdk.device.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.RxTimer;

import java.util.Map;

class VitalHelper_VV310 {

    /**
     * Asks the patch for its status (type 1017, 3000 ms timeout). Charging reports 4104. Sampling
     * with lead on completes, and sampling with lead off reports 4103. A patch that is not
     * sampling reports 4018, and a reply without a PatchStatusInfo reports 4002. The callback may
     * be null.
     */
    public static void checkPatchStatus(Device device, Callback callback) {
        CommandRequest request = new CommandRequest.Builder().setTimeout(3000).setType(1017).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Map<String, Object> data) {
                if (data != null && data.get("data") != null) {
                    if (data.get("data") instanceof PatchStatusInfo) {
                        PatchStatusInfo patchStatusInfo = (PatchStatusInfo) data.get("data");
                        // Charging is tested first, so a charging patch reports 4104 even while it
                        // is sampling.
                        if (patchStatusInfo.batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING) {
                            if (callback != null) {
                                callback.onError(4104, "patch on charging");
                            }
                            return;
                        }
                        if (patchStatusInfo.isSampling()) {
                            if (patchStatusInfo.isLeadOn()) {
                                if (callback != null) {
                                    callback.onComplete(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(4103, "patch already start sampling, but lead off");
                                }
                            }
                        } else if (callback != null) {
                            callback.onError(4018, "patch is not sampling");
                        }
                        return;
                    }
                }
                // Reached when the reply map is null, lacks a "data" entry, or holds something
                // other than a PatchStatusInfo.
                if (callback != null) {
                    callback.onError(4002, "parse error, data = " + data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors from the status query pass through with their original code and message.
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Returns true when the request is taken over here (type 1009), and false so that the caller
     * runs any other request itself. The caller's callback sees onStart from the 1009 command, but
     * its final outcome comes from the later status check.
     */
    public static boolean handleRequest(Device device, CommandRequest request, Callback callback) {
        if (request.getType() == 1009) {
            // The forwarded request copies only the timeout, type and params of the original.
            CommandRequest commandRequest = new CommandRequest.Builder().setTimeout(request.getTimeout()).setType(request.getType()).addParams(request.getParams()).build();
            DeviceCommandHelper.getInstance().internalExecute(device, commandRequest, new Callback() {

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onComplete(Map<String, Object> data) {
                    // check the patch status once the command has had time to take effect
                    new RxTimer().timer(3000, new RxTimer.RxAction() {
                        @Override
                        public void action(long number) {
                            // checkPatchStatus ignores its own onStart, so the caller receives a
                            // single onStart in total.
                            VitalHelper_VV310.checkPatchStatus(device, callback);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // When the 1009 command fails, no status check is scheduled.
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
            return true;
        }

        return false;
    }

}
