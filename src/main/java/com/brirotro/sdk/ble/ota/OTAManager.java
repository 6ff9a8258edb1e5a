/*
 * Picks and launches a firmware-over-the-air task for a Device, using the file's name, the
 * device's model and state read from the device. startOTA hands off to doStart, which routes by
 * device name and then by model. For the VV3xx family, work continues through VitalClient
 * callbacks: battery status (1017), then version (1016), and for some VV350 units a step-count
 * clear (1026). The regex constants here choose an OTATask subclass and extract a version from the
 * file name. Rejections and device errors reach the caller through OTAListener.onError: 4039 for
 * an unsupported name, 4025 for an unusable file and 4040 for low battery.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;
import android.net.Uri;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTAManager {
    public static final String TAG = "OTAManager";
    private final Context mContext;
    /**
     * Static, so it is shared by every OTAManager. When true, doVV3xxOTA also accepts names
     * matching vv330_42_PatternStr, which lets 2.x and later images onto devices reporting
     * firmware below 2.0.0.
     */
    public static boolean allow_41_to_42 = false;
    /**
     * Group 2 is the model or BLACK_GOLD, group 4 the BL/FW/project kind and group 6 the version.
     * For example, "VV330_FW_v2.1.5.zip" gives group 6 "2.1.5", the group doVV3xxOTA reads.
     */
    public static final String brirotroFilePatternStr = "^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*(\\d+.\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * Used only with matches() for acceptance in doVV3xxOTA, never read for a version. For
     * example, "VV310FW1.2.3.zip" matches here but not brirotroFilePatternStr, which needs an
     * underscore after the model.
     */
    public static final String vv310PatternStr = "^(VV310|bootloader|vitalscout)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$";
    /**
     * The bracketed prefix is a character class: it accepts any run of the letters V, B, L and
     * underscores, so "VV_BL_ota_first_step_BLE4.1_to_4.2.zip" and
     * "ota_second_step_BLE4.1_to_4.2.zip" both fit.
     */
    public static final String stepsPatterStr = "^[VV_BL_]*(ota_first_step|ota_second_step)_BLE4.1_to_4.2\\.zip$";
    /**
     * Matches any name starting with one of these erase prefixes. doVV3xxOTA flashes such a file
     * with the 4.1-to-4.1 task and file checking off, while doVV330_1_OTA refuses it with 4025.
     */
    public static final String clearFlash_BLE41_FilePatternStr = "^(VV330_FW_FOR_ERASE|VV3XX_FW_FOR_ERASE_SN_HW|VV310_330_FW_FOR_ERASE_SN_HW|VV330_FW_ERASE_FLASH_INFO|VV330_FW_FOR_ERASE_SN_HW).*\\.zip$";
    /**
     * A model code, "_ER_" and a version starting 2-9, e.g. "VV330_ER_v2.0.1.zip". doVV330_1_OTA
     * flashes it with file checking off; on the doVV3xxOTA path it ends in an error.
     */
    public static final String clearFlash_BLE42_FilePatternStr = "^((vv|VV)[a-zA-Z0-9]{3})_ER_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    public static final String step1PatterStr = "^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$";
    public static final String step2PatterStr = "^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$";
    /**
     * Accepts only a major version of 1, e.g. "VV330_FW_v1.3.2.zip"; it is one of the patterns
     * doVV3xxOTA accepts without allow_41_to_42.
     */
    public static final String vv330_41_PatternStr = "^(VV330|VV3xx|VV_BL|BLACK_GOLD)_(BL|FW|project)_(v|V)*([1].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * Same group layout as brirotroFilePatternStr, with the version in group 6. The first digit
     * must be 2-9, while vv330_41_PatternStr requires 1.
     */
    public static final String vv330_42_PatternStr = "^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * The version sits in group 2, which doCheckmeO2OTA reads.
     */
    public static final String checkmeO2PatterStr = "^(CheckO2)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$";

    /**
     * Passes a null File, so only the Uri names the image.
     */
    @Deprecated
    public void startOTA(Device device, Uri file, OTAListener listener, boolean notify) {
        doStart(device, null, file, listener, notify);
    }

    /**
     * Passes a null Uri; the File's name is what the name patterns inspect.
     */
    public void startOTA(Device device, File file, OTAListener listener, boolean notify) {
        doStart(device, file, null, listener, notify);
    }

    /**
     * On Android O and later, registers the DFU library's notification channel using the
     * application context held by VitalClient, not the context argument. mContext is what the OTA
     * tasks receive.
     */
    public OTAManager(Context context) {
        this.mContext = context;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(VitalClient.getInstance().getAppContext());
        }
    }

    /**
     * Names are compared case-insensitively. A device advertising "DfuTarg_First_step" or
     * "DfuTarg_Second_step" goes straight to the matching step task, skipping model lookup and the
     * battery and version checks, and the Uri is not passed on.
     */
    private void doStart(Device device, File file, Uri uri, OTAListener listener, boolean notify) {
        if (!StringUtils.isEmpty(device.getName())) {
            if ("DfuTarg_First_step".equalsIgnoreCase(device.getName())) {
                doVV3xxOTA_startWithStepFirst(device, file, listener, notify);
                return;
            } else if ("DfuTarg_Second_step".equalsIgnoreCase(device.getName())) {
                doVV3xxOTA_startWithStepSecond(device, file, listener, notify);
                return;
            } else {
                // Only named devices get initModel. With an empty name, the model is whatever the
                // Device already holds, and a null model falls back to the standard task below.
                DeviceInfoUtils.initModel(device);
            }
        }
        if (device.getModel() == null) {
            doStandardOTA(device, file, uri, listener, notify);
            return;
        }
        switch (device.getModel()) {
            case Checkme_O2:
                doCheckmeO2OTA(device, file, uri, listener, notify);
                return;
            // These models need battery and version reads from the device before a task is chosen,
            // so the work continues asynchronously in checkPatchStatus.
            case VV330:
            case VV330_1:
            case VV330_2:
            case VV310:
            case VV310_1:
            case VVABPM:
            case VVBP:
                checkPatchStatus(device, file, uri, listener, notify);
                return;
            default:
                doStandardOTA(device, file, uri, listener, notify);
                return;
        }
    }

    /**
     * The whole name must match checkmeO2PatterStr (error 4039) and yield a version in group 2
     * (error 4025). The version is only checked for presence, not compared, before the standard
     * 4.2 task runs.
     */
    private void doCheckmeO2OTA(final Device device, File file, Uri uri, final OTAListener listener, boolean notify) {
        boolean matched = matchPatter(checkmeO2PatterStr, file.getName());
        if (!matched) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        String bvFWVersionStr = getVVFileFWVersion(file, checkmeO2PatterStr, 2);
        if (StringUtils.isEmpty(bvFWVersionStr)) {
            listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
            return;
        }
        LogUtils.i("OTATask", "doCheckmeO2OTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
        OTATask task = new OTATask_Standard_BLE42_to_BLE42(this.mContext, device);
        task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
    }

    private void checkPatchStatus(final Device device, final File file, final Uri uri, final OTAListener listener, final boolean notify) {
        // Command 1017 returns the patch status, read back below from the "data" entry as a
        // PatchStatusInfo.
        CommandRequest request = new CommandRequest.Builder().setType(1017).setTimeout(5000L).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onError(int errCode, String reason) {
                listener.onError(device, errCode, reason);
            }

            @Override
            public void onComplete(Map<String, Object> dataMap) {
                PatchStatusInfo patchStatusInfo = (PatchStatusInfo) dataMap.get("data");
                BatteryInfo batteryInfo = patchStatusInfo.getBatteryInfo();
                // A charging patch skips the voltage limit. Otherwise OTA is refused only when
                // canOTA() is false and the voltage is at or below the limit: 3600 for a VV350,
                // 3690 for others. For example, with canOTA() false at 3650, a VV350 passes but
                // any other model fails with 4040.
                if (batteryInfo.getStatus() == BatteryInfo.ChargeStatus.INCHARGING_COMPLETE || batteryInfo.getStatus() == BatteryInfo.ChargeStatus.INCHARGING_NOT_COMPLETE) {
                    OTAManager.this.readPatchVersion(device, file, uri, listener, notify);
                } else if (OTAManager.this.isVV350(device)
                        ? !batteryInfo.canOTA() && batteryInfo.getVoltage() <= 3600
                        : !batteryInfo.canOTA() && batteryInfo.getVoltage() <= 3690) {
                    listener.onError(device, 4040, "low battery, can not OTA");
                } else {
                    OTAManager.this.readPatchVersion(device, file, uri, listener, notify);
                }
            }
        });
    }

    /**
     * Reads the device held by DeviceHub's master for this device, not the argument itself. A
     * missing "productType" extra counts as not VV350, and only the value 1 counts as VV350.
     */
    private boolean isVV350(Device device) {
        Device _device = DeviceHub.getInstance().getDeviceMaster(device).getDevice();
        Object _productType = _device.getExtraInfo("productType");
        if (_productType == null) {
            return false;
        }
        int productType = ((Integer) _productType).intValue();
        if (productType == 1) {
            return true;
        }
        return false;
    }

    private void clearStepCount(final Device device, final File file, final Uri uri, final OTAListener listener, final boolean notify) {
        // Command 1026 is sent only for VV350 units whose firmware is not above 3.0.0.0016 (see
        // doVV330_1_OTA).
        CommandRequest request = new CommandRequest.Builder().setType(1026).setTimeout(5000L).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onError(int errCode, String reason) {
                // Errors 4024 and 4026 are tolerated and the OTA continues as on success; any
                // other error stops it.
                if (errCode == 4024 || errCode == 4026) {
                    OTAManager.this.real_doVV330_1_OTA(device, file, uri, listener, notify);
                } else {
                    listener.onError(device, errCode, reason);
                }
            }

            @Override
            public void onComplete(Map<String, Object> dataMap) {
                OTAManager.this.real_doVV330_1_OTA(device, file, uri, listener, notify);
            }
        });
    }

    /**
     * Compiles the pattern on every call. matches() needs the whole string to fit, unlike the
     * find() used in getVVFileFWVersion.
     */
    public static boolean matchPatter(String patterStr, String str) {
        Pattern pattern = Pattern.compile(patterStr);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Step tasks are chosen from the device name alone: they get no Uri, and the file name is not
     * matched here.
     */
    private void doVV3xxOTA_startWithStepSecond(Device device, File file, OTAListener listener, boolean notify) {
        OTATask task = new OTATask_VV310_330_startWithStepSeconds(this.mContext, device);
        task.setCheckFile(true).setFile(file).setListener(listener).setNotify(notify).startOTA();
    }

    private void doVV3xxOTA_startWithStepFirst(Device device, File file, OTAListener listener, boolean notify) {
        OTATask task = new OTATask_VV310_330_startWithStepFirst(this.mContext, device);
        task.setCheckFile(true).setFile(file).setListener(listener).setNotify(notify).startOTA();
    }

    /**
     * Reads no file name itself, leaving file checks to the task; the log prints the Uri when file
     * is null.
     */
    private void doStandardOTA(Device device, File file, Uri uri, OTAListener listener, boolean notify) {
        LogUtils.i("OTATask", "doStandardOTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + (file != null ? file.getName() : uri));
        OTATask task = new OTATask_Standard_BLE42_to_BLE42(this.mContext, device);
        task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
    }

    /**
     * Reached when the device reports firmware below 2.0.0. A name is accepted if it matches
     * vv310PatternStr, the 4.1-to-4.2 step pattern or vv330_41_PatternStr, plus
     * vv330_42_PatternStr when allow_41_to_42 is set; anything else gets 4039. For example,
     * "VV330_FW_v2.1.0.zip" fails all three and is accepted only with the flag set.
     */
    private void doVV3xxOTA(Device device, File file, Uri uri, OTAListener listener, boolean notify) {
        boolean vv3xx_step_failed = !matchPatter("^[VV_BL_]*(ota_first_step|ota_second_step)_BLE4.1_to_4.2\\.zip$", file.getName());
        boolean unSupported = true;
        boolean vv310_failed = !matchPatter(vv310PatternStr, file.getName());
        if (!vv310_failed || !vv3xx_step_failed || matchPatter(vv330_41_PatternStr, file.getName())) {
            unSupported = false;
        }
        if (allow_41_to_42) {
            if (unSupported && !matchPatter(vv330_42_PatternStr, file.getName())) {
                unSupported = true;
            } else {
                unSupported = false;
            }
        }
        if (unSupported) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        // Branches are tried in order: step images, 4.1 erase images, 4.2 erase images (refused),
        // then any other name, whose target task is chosen by version.
        if (matchPatter("^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$", file.getName())) {
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->step1: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            OTATask task = new OTATask_VV310_330_BLE41_to_BLE42(this.mContext, device);
            task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
        } else if (matchPatter("^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$", file.getName())) {
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->step2: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            OTATask task = new OTATask_VV310_330_BLE41_to_BLE42(this.mContext, device);
            task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
        } else if (matchPatter(clearFlash_BLE41_FilePatternStr, file.getName())) {
            OTATask task = new OTATask_VV310_330_BLE41_to_BLE41(this.mContext, device);
            task.setCheckFile(false).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
        } else if (matchPatter(clearFlash_BLE42_FilePatternStr, file.getName())) {
            listener.onError(device, 4025, "can not OTA to a BLE 4.2 flash clear file");
        } else {
            // The version comes from group 6 of brirotroFilePatternStr even for names accepted
            // through vv310PatternStr. So "VV310FW1.2.3.zip" passes the check above but ends here
            // with 4025.
            String bvFWVersionStr = getVVFileFWVersion(file, brirotroFilePatternStr, 6);
            if (StringUtils.isEmpty(bvFWVersionStr)) {
                listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
                return;
            }
            OTATask task = null;
            // Images that VersionUtils.compareVersion ranks at or above 2.0.1.0010 go to the
            // 4.1-to-4.2 task; older ones stay on the 4.1-to-4.1 task.
            if (VersionUtils.compareVersion(bvFWVersionStr, "2.0.1.0010") >= 0) {
                LogUtils.i("OTATask", "doVV3xxOTA:4.1->4.2: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
                task = new OTATask_VV310_330_BLE41_to_BLE42(this.mContext, device);
            } else {
                LogUtils.i("OTATask", "doVV3xxOTA:4.1->4.1: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
                task = new OTATask_VV310_330_BLE41_to_BLE41(this.mContext, device);
            }
            task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
        }
    }

    private void readPatchVersion(final Device device, final File file, final Uri uri, final OTAListener listener, final boolean notify) {
        // Command 1016 returns "fwVersion" and "hwVersion" strings; only the firmware version
        // decides the route.
        CommandRequest request = new CommandRequest.Builder().setType(1016).setTimeout(5000L).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onError(int errCode, String reason) {
                listener.onError(device, errCode, reason);
            }

            @Override
            public void onComplete(Map<String, Object> dataMap) {
                String fwVersion = (String) dataMap.get("fwVersion");
                String hwVersion = (String) dataMap.get("hwVersion");
                // Firmware 2.0.0 or later goes to doVV330_1_OTA together with that version. For
                // example, "1.5.3" goes to doVV3xxOTA instead.
                if (VersionUtils.compareVersion(fwVersion, "2.0.0") >= 0) {
                    OTAManager.this.doVV330_1_OTA(device, fwVersion, file, uri, listener, notify);
                } else {
                    OTAManager.this.doVV3xxOTA(device, file, uri, listener, notify);
                }
            }
        });
    }

    private void doVV330_1_OTA(Device device, String bleFWVersionStr, File file, Uri uri, OTAListener listener, boolean notify) {
        // 4.1 erase images are refused here, and 4.2 erase images are flashed with file checking
        // off, before any version rule applies.
        if (matchPatter(clearFlash_BLE41_FilePatternStr, file.getName())) {
            listener.onError(device, 4025, "can not OTA to a BLE 4.1 flash clear file");
            return;
        }
        if (matchPatter(clearFlash_BLE42_FilePatternStr, file.getName())) {
            OTATask task = new OTATask_VV330_1_BLE42_to_BLE42(this.mContext, device);
            task.setCheckFile(false).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
        } else if (VersionUtils.compareVersion(bleFWVersionStr, "3.0.0.0016") > 0 || !isVV350(device)) {
            real_doVV330_1_OTA(device, file, uri, listener, notify);
        } else {
            clearStepCount(device, file, uri, listener, notify);
        }
    }

    private void real_doVV330_1_OTA(Device device, File file, Uri uri, OTAListener listener, boolean notify) {
        // Requires a major version of 2-9 in the name (4039 otherwise) and a readable version in
        // group 6 (4025 otherwise).
        boolean matched = matchPatter(vv330_42_PatternStr, file.getName());
        if (!matched) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        String bvFWVersionStr = getVVFileFWVersion(file, vv330_42_PatternStr, 6);
        if (StringUtils.isEmpty(bvFWVersionStr)) {
            listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
            return;
        }
        // The product type comes from DeviceHub's master device via getProductType. Type 1, the
        // same value isVV350 tests, may not take images below 3.0.0; for example,
        // "VV330_FW_v2.5.0.zip" gets 4039.
        Device _device = DeviceHub.getInstance().getDeviceMaster(device).getDevice();
        int productType = _device.getProductType().intValue();
        if (productType == 1 && VersionUtils.compareVersion(bvFWVersionStr, "3.0.0") < 0) {
            listener.onError(device, 4039, "can not update firmware to a version before v3.0.0: current = " + bvFWVersionStr);
            return;
        }
        LogUtils.i("OTATask", "doVV330_1_OTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
        OTATask task = new OTATask_VV330_1_BLE42_to_BLE42(this.mContext, device);
        task.setCheckFile(true).setFile(file).setUri(uri).setListener(listener).setNotify(notify).startOTA();
    }

    /**
     * Uses find() and returns the given group of the first match, or null when the name does not
     * match; callers treat null or empty as error 4025.
     */
    protected String getVVFileFWVersion(File file, String patterStr, int group) {
        Pattern pattern = Pattern.compile(patterStr);
        String soureceStr = file.getName();
        Matcher matcher = pattern.matcher(soureceStr);
        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }
}
