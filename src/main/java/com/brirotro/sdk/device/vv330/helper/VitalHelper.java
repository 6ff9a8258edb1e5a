/*
 * Routes command requests for patch devices by type code. For several types, it replaces the
 * single command with a chain of internal commands sent through
 * DeviceCommandHelper.internalExecute, each starting from the previous step's onComplete. Any
 * error ends the chain and goes to the caller's callback, except the codes 4024 and 4026 on some
 * reads, which become success with a default value. Each wrapper first posts onStart to the main
 * thread. Results are then adjusted: patch status and acc frequency are scaled by the sampling
 * multiple, a written acc frequency is divided by it, and device info gains extra keys.
 */
package com.brirotro.sdk.device.vv330.helper;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.base.BaseCheckPatchStatus;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Helper;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class VitalHelper {

    /**
     * Tag for the info logs written when the patch-status and device-info chains complete.
     */
    public static final String TAG = "VitalHelper";

    /**
     * These package-level entry points only delegate to the private implementations.
     * StartSamplingCallback calls ackDevice from this set.
     */
    static void checkPatchStatus(final Device device, final Callback callback) {
        checkPatchStatusInternal(device, callback);
    }

    static boolean verifyAccFrequency(final Device device, final Callback callback, int multiple, int accFrequency) {
        return isAccFrequencyValid(device, callback, multiple, accFrequency);
    }

    static void readAccFrequency(final Device device, final Callback callback) {
        readAccFrequencyInternal(device, callback);
    }

    static void readChannelNumber(final Device device, final Callback callback) {
        readChannelNumberInternal(device, callback);
    }

    static void readDeviceInfo(final Device device, final Callback callback) {
        readDeviceInfoInternal(device, callback);
    }

    static void ackDevice(Device device) {
        sendAck(device);
    }

    static void startSampling(boolean isFirstIn, Device device, CommandRequest request, Callback callback) {
        startSamplingWrapper(isFirstIn, device, request, callback);
    }

    /**
     * Unpacks the RealCommand's device, request and callback and applies the same routing as the
     * overload below.
     */
    public static boolean handleRequest(RealCommand realCommand) {
        return handleRequest(realCommand.getDevice(), realCommand.getRequest(), realCommand.getCallback());
    }

    /**
     * Returns true when this class takes over the request, so the caller must not run it itself,
     * and false when the type is not handled here. Only the six type codes tested below are taken
     * over. Type 1009 enters the start-sampling flow with isFirstIn true.
     */
    public static boolean handleRequest(Device device, CommandRequest request, Callback callback) {
        if (request.getType() == 1009) {
            LogUtils.d("handleRequest type = startSampling");
            startSamplingWrapper(true, device, request, callback);
            return true;
        }
        if (request.getType() == 127) {
            LogUtils.d("handleRequest type = getHistoryData");
            // Type 127 is passed whole to CheckmeO2Helper.syncHistoryData, with no onStart posted
            // here.
            CheckmeO2Helper.syncHistoryData(device, request, callback);
            return true;
        }
        //读取patch状态
        if (request.getType() == 1017) {
            LogUtils.d("handleRequest type = checkPatchStatus");
            checkPatchStatusWrapper(device, request, callback);
            return true;
        }
        //读取accFrequency
        if (request.getType() == 3011) {
            LogUtils.d("handleRequest type = readAccSamplingFrequency");
            readAccSamplingFrequencyWrapper(device, request, callback);
            return true;
        }
        if (request.getType() == 3012) {
            LogUtils.d("handleRequest type = writeAccSamplingFrequency");
            writeAccSamplingFrequencyWrapper(device, request, callback);
            return true;
        }
        //读取设备信息
        if (request.getType() == 1018) {
            LogUtils.d("handleRequest type = readDeviceInfo");
            readDeviceInfoWrapper(device, request, callback);
            return true;
        }
        // Any other type: nothing is sent and no callback is called.
        return false;
    }

    /**
     * Sends a fresh type-1017 request with a 3 s timeout and forwards its result map unchanged.
     * Both the patch-status chain and the start-sampling flow use it.
     */
    private static void checkPatchStatusInternal(Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(1017).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Runs three reads in order on one device: sampling multiple (2024), then acc frequency
     * (3011), then patch status (1017). The first two values are folded into the PatchStatusInfo
     * before it is returned. The first error at any step goes to the caller and ends the chain.
     */
    private static void checkPatchStatusWrapper(final Device device, final CommandRequest request, final Callback callback) {
        postOnStart(callback);
        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                // A missing "multiple" falls back to 1, the same value
                // readSamplingFrequencyMultiple substitutes for errors 4024 and 4026.
                Integer multiple = MapUtils.parserMapValue(result, "multiple", Integer.class, 1);
                readAccFrequency(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        // A missing "accFrequency" falls back to 5, matching the fallback in
                        // readAccFrequencyInternal.
                        Integer accFrequency = MapUtils.parserMapValue(result, "accFrequency", Integer.class, 5);
                        checkPatchStatus(device, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> result) {
                                // The parsed object is used without a null check, so a result
                                // without "data" throws here.
                                PatchStatusInfo patchStatusInfo = MapUtils.parserMapValue(result, "data", PatchStatusInfo.class);
                                patchStatusInfo.samplingMultiple = multiple;
                                //实时采样频率
                                patchStatusInfo.accSampleFrequency = accFrequency * multiple;
                                patchStatusInfo.ecgSampleFrequency = 128 * multiple;
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("data", patchStatusInfo);

                                // Each successful status check through this chain is also
                                // broadcast on the event bus, before the caller's callback runs.
                                BaseCheckPatchStatus.PatchStatusEvent event = new BaseCheckPatchStatus.PatchStatusEvent();
                                event.info = patchStatusInfo;
                                event.device = device;
                                EventBusHelper.getDefault().post(event);

                                LogUtils.i(TAG, "VitalHelper.checkPatchStatus.onComplete" + GSON.toJson(resultMap));
                                if (callback != null) {
                                    callback.onComplete(resultMap);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (callback != null) {
                                    callback.onError(code, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Checks a target real-time acc frequency against the set allowed for the current multiple. On
     * failure, it reports error 5000 through the callback itself and returns false, so the caller
     * only needs to stop. A multiple other than 1, 2 or 4 passes unchecked. For example, multiple
     * 2 with target 30 fails, while multiple 4 with target 40 passes.
     */
    private static boolean isAccFrequencyValid(Device device, Callback callback, int multiple, int targetAccFrequency) {
        if (multiple == 1) {
            if (targetAccFrequency != 5 && targetAccFrequency != 10 && targetAccFrequency != 25 && targetAccFrequency != 50 && targetAccFrequency != 125 && targetAccFrequency != 250) {
                String msg = "accFrequency must be one of [5, 10, 25, 50, 125, 250], input accFrequency = " + targetAccFrequency + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device) + ", #onError: type = writeAccSamplingFrequency, code = 5000, msg = " + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        } else if (multiple == 2) {
            if (targetAccFrequency != 10 && targetAccFrequency != 20 && targetAccFrequency != 50 && targetAccFrequency != 100 && targetAccFrequency != 250) {
                String msg = "accFrequency must be one of [10, 20, 50, 100, 250], input accFrequency = " + targetAccFrequency + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device) + ", #onError: type = writeAccSamplingFrequency, code = 5000, msg = " + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        } else if (multiple == 4) {
            if (targetAccFrequency != 20 && targetAccFrequency != 40 && targetAccFrequency != 100 && targetAccFrequency != 200) {
                String msg = "accFrequency must be one of [20, 40, 100, 200], input accFrequency = " + targetAccFrequency + ", multiple = " + multiple;
                LogUtils.e("RealCommand", LogCommon.getPrefix(device) + ", #onError: type = writeAccSamplingFrequency, code = 5000, msg = " + msg);
                if (callback != null) {
                    callback.onError(5000, msg);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * onStart is queued on the main Looper, not called directly. It therefore runs on the main
     * thread after this method returns, whatever thread the wrapper was called from.
     */
    private static void postOnStart(Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Sends a type-3011 read with a 3 s timeout. Errors 4024 or 4026 are turned into a success map
     * with accFrequency 5, so devices that reject this read still give a usable value. Other
     * errors are forwarded.
     */
    private static void readAccFrequencyInternal(final Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(3011).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onError(int error, String errorMsg) {
                //处理兼容性
                if (error == 4024 || error == 4026) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("accFrequency", 5);
                    callback.onComplete(map);
                } else {
                    if (callback != null) {
                        callback.onError(error, errorMsg);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, Object> result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Reads the multiple, then the device's base acc frequency, and returns a copy of the read
     * result with accFrequency multiplied. For example, 25 with multiple 2 is reported as 50. If
     * the key is absent, the copy is returned unscaled.
     */
    private static void readAccSamplingFrequencyWrapper(Device device, CommandRequest request, Callback callback) {
        postOnStart(callback);
        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                Integer multiple = MapUtils.parserMapValue(result, "multiple", Integer.class, 1);
                readAccFrequency(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        //重新组装返回结果
                        Map<String, Object> retMap = new HashMap<>(result);
                        Integer accFrequency = MapUtils.parserMapValue(retMap, "accFrequency", Integer.class);
                        if (accFrequency != null) {
                            retMap.put("accFrequency", accFrequency * multiple);
                        }
                        if (callback != null) {
                            callback.onComplete(retMap);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Sends a type-1021 read with a 3 s timeout. Errors 4024 or 4026 become a success whose
     * "channelNumber" is null, which readDeviceInfoWrapper then carries through as null.
     */
    private static void readChannelNumberInternal(Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(1021).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onError(int error, String errorMsg) {
                //处理兼容性
                if (error == 4024 || error == 4026) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("channelNumber", null);
                    callback.onComplete(map);
                } else {
                    if (callback != null) {
                        callback.onError(error, errorMsg);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, Object> result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Sends a type-1018 read with a 3 s timeout and forwards the outcome as it is. The device-info
     * chain builds on this map.
     */
    private static void readDeviceInfoInternal(Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(1018).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onError(int error, String errorMsg) {
                if (callback != null) {
                    callback.onError(error, errorMsg);
                }
            }

            @Override
            public void onComplete(Map<String, Object> result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Reads product type (2030), then channel number (1021), then device info (1018), and merges
     * the first two into the device-info map with an ECG sampling rate. A read falling back on
     * 4024 or 4026 still lets the chain finish with default values. Any other error stops it.
     */
    private static void readDeviceInfoWrapper(Device device, CommandRequest request, Callback callback) {
        postOnStart(callback);
        readProductTypeInternal(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                // Defaults to 0 when the key is absent, the same value used for the 4024/4026
                // fallback.
                Integer productType = MapUtils.parserMapValue(result, "productType", Integer.class, 0);
                readChannelNumber(device, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        String channelNumber = MapUtils.parserMapValue(result, "channelNumber", String.class, null);
                        readDeviceInfo(device, new Callback() {
                            @Override
                            public void onComplete(Map<String, Object> result) {
                                // These puts change the map received from the 1018 read, which is
                                // then handed to the caller as the result.
                                result.put("productType", productType);
                                result.put("channelNumber", channelNumber);
                                // The rate comes from the device held by DeviceHub's master for
                                // this device and is stored as text with a "Hz" suffix. For
                                // example, 256 becomes "256Hz".
                                result.put("ecgSamplingFrequency", DeviceInfoUtils.getEcgSamplingFrequency(DeviceHub.getInstance().getDeviceMaster(device).getDevice()).intValue() + "Hz");
                                LogUtils.i(TAG, "VitalHelper.readDeviceInfoWrapper.onComplete" + GSON.toJson(result));
                                if (callback != null) {
                                    callback.onComplete(result);
                                }
                            }

                            @Override
                            public void onError(int error, String errorMsg) {
                                if (callback != null) {
                                    callback.onError(error, errorMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Sends a type-2030 read with a 3 s timeout. Errors 4024 or 4026 become a success with
     * productType 0, and other errors are forwarded.
     */
    private static void readProductTypeInternal(Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(2030).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onError(int error, String errorMsg) {
                //处理兼容性
                if (error == 4024 || error == 4026) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("productType", 0);
                    callback.onComplete(map);
                } else {
                    if (callback != null) {
                        callback.onError(error, errorMsg);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, Object> result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Sends a type-2024 read with a 3 s timeout. Errors 4024 or 4026 become a success with
     * multiple 1, so a device that rejects this read is treated as unscaled by every chain that
     * uses the multiple.
     */
    private static void readSamplingFrequencyMultiple(Device device, Callback callback) {
        CommandRequest req = new CommandRequest.Builder().setTimeout(3000L).setType(2024).build();
        DeviceCommandHelper.getInstance().internalExecute(device, req, new Callback() {
            @Override
            public void onError(int error, String errorMsg) {
                //处理兼容性
                if (error == 4024 || error == 4026) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("multiple", 1);
                    callback.onComplete(map);
                } else {
                    if (callback != null) {
                        callback.onError(error, errorMsg);
                    }
                }
            }

            @Override
            public void onComplete(Map<String, Object> result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * A null device is ignored, and a device that isVV310 rejects gets no ack at all.
     */
    private static void sendAck(Device device) {
        if (device == null) {
            return;
        }
        if (DeviceInfoUtils.isVV310(device)) {
            AckHandler.send310Ack(device, 0, 0xff, 3000, false, 2, true, new DefaultCallback());
        }
    }

    /**
     * Starts with a patch-status read instead of the start command. StartSamplingCallback decides
     * from that status whether the caller's request is sent.
     */
    private static void startSamplingWrapper(boolean isFirstIn, Device device, CommandRequest request, Callback callback) {
        postOnStart(callback);
        checkPatchStatusInternal(device, new StartSamplingCallback(callback, device, isFirstIn, request));
    }

    /**
     * Converts a caller's real-time acc frequency into the device's base value. It validates the
     * target against the current multiple, writes the divided value back into the request's
     * params, and then sends the caller's own request.
     */
    private static void writeAccSamplingFrequencyWrapper(Device device, CommandRequest request, Callback callback) {
        postOnStart(callback);
        Integer targetAccFrequency = MapUtils.parserMapValue(request.getParams(), "accFrequency", Integer.class);
        // Without a target, error 3200 is reported before any device command is sent. onStart has
        // already been posted, so the caller sees onStart followed by this error.
        if (targetAccFrequency == null) {
            if (callback != null) {
                callback.onError(3200, "empty target acc frequency!");
            }
            return;
        }

        readSamplingFrequencyMultiple(device, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                Integer multiple = MapUtils.parserMapValue(result, "multiple", Integer.class, 1);

                // A rejected target has already been reported through callback by
                // verifyAccFrequency, so this only stops.
                if (!verifyAccFrequency(device, callback, multiple, targetAccFrequency)) {
                    return;
                }

                //重新更新accFrequency参数
                int accFrequency = targetAccFrequency / multiple;
                // The caller's params map is changed in place, so after this call it holds the
                // device-side value, not the value the caller passed.
                request.getParams().put("accFrequency", accFrequency);
                DeviceCommandHelper.getInstance().internalExecute(device, request, new Callback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> result) {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

}
