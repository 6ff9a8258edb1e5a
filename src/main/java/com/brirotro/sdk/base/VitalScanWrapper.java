/*
 * Adapts BLE scan callbacks for one caller. Each raw ScanResult is turned into a Device by
 * parseDeviceFromScanResult, which filters and renames it by advertised services and name rules.
 * The Device is then de-duplicated within the scan and passed to the caller's
 * BluetoothScanListener. The listener is held weakly, so once the caller is gone the callbacks are
 * only logged. A new device is also posted on the event bus as a WrapperResultEvent before the
 * listener hears of it. onStart clears the seen-device list, so each run reports devices afresh.
 */
package com.brirotro.sdk.base;

import android.text.TextUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.common.utils.log.LogHelper;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

import app.ble.DeviceType;
import app.ble.ProtocolType;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble.tool.ByteUtils2;
import app.ble.tool.ServiceUuidUtils;

public class VitalScanWrapper implements BleScanListener, IdentityLogger {

    public final static String TAG = "VitalScanWrapper";
    public final ScanOptions options;
    /**
     * Held weakly so that a running scan does not keep the caller reachable; every callback checks
     * for null before using it.
     */
    WeakReference<BluetoothScanListener> weakListener;
    /**
     * Devices seen in the current scan; cleared in onStart and grown in onScanResult.
     */
    CopyOnWriteArrayList<Device> deviceList = new CopyOnWriteArrayList<>();


    public VitalScanWrapper(ScanOptions options, BluetoothScanListener listener) {
        this.options = options;
        this.weakListener = new WeakReference<>(listener);
    }

    /**
     * 获取MightySat SN（广播数据第21~24字节，小端无符号）
     *
     * @param scanRecord 广播数据
     * @return SN
     */
    private static long getMightySatSN(byte[] scanRecord) {
        // Takes bytes 21 to 24 and reads them as a little-endian int, then masks it to unsigned:
        // bytes 01 00 00 80 give int 0x80000001, which is negative, and the mask turns it into
        // 2147483649. A record shorter than 21 bytes throws, and one of 21 to 24 bytes is
        // zero-padded by copyOfRange.
        byte[] subBytes = Arrays.copyOfRange(scanRecord, 21, 25);
        IntBuffer buff = ByteBuffer.wrap(subBytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int localInt = buff.get();
        long SN = 0x00000000ffffffffL & localInt;
        return SN;
    }

    /**
     * 根据蓝牙广播数据生成 Device对象
     *
     * @param result ScanResult
     */
    public static Device parseDeviceFromScanResult(ScanResult result) {
        String deviceName = result.getDevice().getName();
        String deviceAddress = result.getDevice().getAddress();
        // Unnamed devices are dropped before any other check.
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        // A result is kept if at least one of four checks passes: a glucose service, a blood
        // pressure service, a recognised device name, or a recognised OTA name.
        if (!DeviceChecker.isGlucoseServiceValid(result) && !DeviceChecker.isBPServiceValid(result)
                && !DeviceChecker.isDeviceNameValid(deviceName) && !DeviceChecker.isDeviceOTANameValid(deviceName)) {
            return null;
        }
        if (deviceName.startsWith("AOJ-")) {//AOJ设备特殊处理
            List<UUID> uuids = ServiceUuidUtils.parseServiceUuids(result.getScanRecord().getBytes());// 根据蓝牙广播的uuid，判断设备
            // The type code starts from the advertised service UUIDs. It is replaced by the type
            // from the model number in the name when the upper-cased name matches one, and
            // otherwise only by the protocol lookup below.
            int typeCode = ServiceUuidUtils.getTypeCode(uuids);
            if (getAOJType(deviceName.toUpperCase()) == DeviceType.Unknown) {
                String bleLocalName = result.getScanRecord().getDeviceName();
                String communicationProtocol = ServiceUuidUtils.findNameByUuid(bleLocalName, uuids);
                if (communicationProtocol != null && communicationProtocol.equalsIgnoreCase(ProtocolType.AOJ.toString())) {
                    //解析类型标识
                    byte[] total = ByteUtils2.hexToBytes(communicationProtocol);
                    // A type is read from the first byte, as an unsigned value, only when the
                    // protocol value decodes to at least seven bytes; a shorter or undecodable
                    // value sets Unknown.
                    if (total != null && total.length >= 7) {
                        int flag = ByteUtils2.unsigned(total[0]);
                        typeCode = flag;
                    } else {
                        typeCode = DeviceType.Unknown.getCode();
                    }
                }
            } else {
                typeCode = getAOJType(deviceName).getCode();
            }
            // 根据类型码修改设备名称
            if (typeCode == DeviceType.Oximeter.getCode()) {
                // For example, AOJ-70B at aa:bb:cc:dd:ee:ff becomes O2_AOJ-70B_AABBCCDDEEFF; AOJ
                // names of other types keep their advertised form.
                deviceName = "O2_" + deviceName + "_" + deviceAddress.toUpperCase().replace(":", "");
            } else if (typeCode == DeviceType.BloodPressureMeter.getCode()) {
                deviceName = "BP_" + deviceName + "_" + deviceAddress.toUpperCase().replace(":", "");
            } else if (typeCode == DeviceType.Thermometer.getCode()) {
                deviceName = "Temp_" + deviceName + "_" + deviceAddress.toUpperCase().replace(":", "");
            }
        }
        // The rules below run in order on the name as already changed, so each one sees the
        // prefixes added before it. The MightySat rule therefore matches a name that has gained
        // O2_ here or was advertised with it.
        if (DeviceChecker.isO2Device(deviceName)) {
            deviceName = "O2_" + deviceName;
        }
        if (deviceName.startsWith("A1") || deviceName.startsWith("B1")) {
            deviceName = "SP_" + deviceName;
        }
        if (deviceName.startsWith("O2_MightySat")) {
            deviceName = deviceName + "_" + deviceAddress.replace(":", "");
        }
        if (deviceName.startsWith("HS2S")) {
            // HS2S names are replaced entirely: HS2S at AA:BB:CC:DD:EE:FF becomes
            // WS_HS2S_AABBCCDDEEFF, with the address case unchanged.
            deviceName = "WS_HS2S_" + deviceAddress.replace(":", "");
        }
        // The model is looked up from the rewritten name, then overridden by the service checks.
        // The blood pressure check runs last, so a result advertising both services ends up as
        // BleSig_BP with a BP_ name.
        DeviceModel model = DeviceInfoUtils.getDeviceModel(deviceAddress, deviceName);
        String finalName = deviceName;
        if (DeviceChecker.isGlucoseServiceValid(result)) {
            //血糖设备
            model = DeviceModel.BleSig_Glucose;
            finalName = "GL_" + deviceName;
        }
        if (DeviceChecker.isBPServiceValid(result)) {
            //血压设备
            model = DeviceModel.BleSig_BP;
            finalName = "BP_" + deviceName.toUpperCase();
        }
        // Runs after the service checks, so it overrides any name set there. The trailing space in
        // each prefix separates BP5S from BP5C names.
        if (model == DeviceModel.BP5S) {
            if (deviceName.startsWith("BP5S ")) {
                finalName = "BP5S_" + deviceAddress.replace(":", "");
            } else if (deviceName.startsWith("BP5C ")) {
                finalName = "BP5C_" + deviceAddress.replace(":", "");
            }
        }
        // The rssi stored is the one from this single advertisement; later advertisements update
        // it through onScanResult.
        Device device = new Device(deviceAddress, finalName, result.getRssi());
        device.setModel(model);
        return device;
    }

    /**
     * Substring match on the model number; AOJ-30, AOJ-33 and AOJ-35 all map to blood pressure
     * meters, and a name with no match is Unknown.
     */
    private static DeviceType getAOJType(String deviceName) {
        if (deviceName.contains("AOJ-20")) {
            return DeviceType.Thermometer;
        }
        if (deviceName.contains("AOJ-70")) {
            return DeviceType.Oximeter;
        }
        if (deviceName.contains("AOJ-30")) {
            return DeviceType.BloodPressureMeter;
        }
        if (deviceName.contains("AOJ-33")) {
            return DeviceType.BloodPressureMeter;
        }
        if (deviceName.contains("AOJ-35")) {
            return DeviceType.BloodPressureMeter;
        }
        return DeviceType.Unknown;
    }

    private void log(String message) {
        // Every message is gated by the scan options' log switch.
        logI(message, options.getEnableLog());
    }

    @Override
    public void onError(int code, String msg) {
        // Errors reach the caller only while it is still reachable; otherwise they are just
        // logged.
        BluetoothScanListener listener = weakListener.get();
        if (listener != null) {
            listener.onError(code, msg);
            log(TAG + "#onError: code = " + code + ", msg = " + msg);
        } else {
            log(TAG + "#onError: weakListener.get() = null,  code = " + code + ", msg = " + msg);
        }
    }

    @Override
    public void onScanResult(ScanResult result) {
        Device device = parseDeviceFromScanResult(result);
        if (device == null) {
            return;
        }
        // Membership uses Device.equals, so a device that advertises again during the same scan is
        // reported once.
        if (!deviceList.contains(device)) {
            log("found a " + device.toString());
            // The device is added before the listener check, so if the caller is gone it is
            // recorded but never posted or reported in this scan.
            deviceList.add(device);
            BluetoothScanListener listener = weakListener.get();
            if (listener != null) {
                WrapperResultEvent wrapperResultEvent = new WrapperResultEvent();
                wrapperResultEvent.result = result;
                wrapperResultEvent.device = device;
                // Posted before onDeviceFound; ScanHub subscribes to this event to cache the
                // device by id.
                EventBusHelper.getDefault().post(wrapperResultEvent);
                listener.onDeviceFound(device);
            }
        } else {
            // 已发现的设备，每次都更新rssi和name
            for (Device deviceFromList : deviceList) {
                if (deviceFromList.equals(device)) {
                    deviceFromList.setRssi(device.getRssi());
                    deviceFromList.setName(device.getName());
                }
            }
        }
    }

    @Override
    public void onStart() {
        log("bluetooth scan onStart()");
        // Clearing here lets a restarted scan report devices found in earlier runs again.
        deviceList.clear();
        BluetoothScanListener listener = this.weakListener.get();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        String msg;
        // The stop is passed on only while the caller is still reachable; either way it is logged.
        BluetoothScanListener listener = this.weakListener.get();
        if (listener != null) {
            listener.onStop();
            msg = "bluetooth scan onStop()";
        } else {
            msg = "bluetooth scan onStop(), weakListener.get() = null";
        }
        log(msg);
    }

    @Override
    public void logD(String message) {
        // Each IdentityLogger overload forwards to the LogHelper level of the same name, passing
        // this wrapper as the identity together with the given tag, message and flags.
        LogHelper.debug(this, message);
    }

    @Override
    public void logE(String message) {
        LogHelper.error(this, message);
    }

    @Override
    public void logI(String message) {
        LogHelper.info(this, message);
    }

    @Override
    public void logV(String message) {
        LogHelper.verbose(this, message);
    }

    @Override
    public void logW(String message) {
        LogHelper.warn(this, message);
    }

    @Override
    public void logD(String tag, String message) {
        LogHelper.debug(this, tag, message);
    }

    @Override
    public void logE(String tag, String message) {
        LogHelper.error(this, tag, message);
    }

    @Override
    public void logI(String tag, String message) {
        LogHelper.info(this, tag, message);
    }

    @Override
    public void logV(String tag, String message) {
        LogHelper.verbose(this, tag, message);
    }

    @Override
    public void logW(String tag, String message) {
        LogHelper.warn(this, tag, message);
    }

    @Override
    public void logD(String tag, String message, boolean showLog) {
        LogHelper.debug(this, tag, message, showLog);
    }

    @Override
    public void logE(String tag, String message, boolean showLog) {
        LogHelper.error(this, tag, message, showLog);
    }

    @Override
    public void logI(String tag, String message, boolean showLog) {
        LogHelper.info(this, tag, message, showLog);
    }

    @Override
    public void logV(String tag, String message, boolean showLog) {
        LogHelper.verbose(this, tag, message, showLog);
    }

    @Override
    public void logW(String tag, String message, boolean showLog) {
        LogHelper.warn(this, tag, message, showLog);
    }

    @Override
    public void logD(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.debug(this, tag, message, enable, logToFile);
    }

    @Override
    public void logE(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.error(this, tag, message, enable, logToFile);
    }

    @Override
    public void logI(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.info(this, tag, message, enable, logToFile);
    }

    @Override
    public void logV(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.verbose(this, tag, message, enable, logToFile);
    }

    @Override
    public void logW(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.warn(this, tag, message, enable, logToFile);
    }

    @Override
    public void logD(String message, boolean showLog) {
        LogHelper.debug(this, message, showLog);
    }

    @Override
    public void logE(String message, boolean showLog) {
        LogHelper.error(this, message, showLog);
    }

    @Override
    public void logI(String message, boolean showLog) {
        LogHelper.info(this, message, showLog);
    }

    @Override
    public void logV(String message, boolean showLog) {
        LogHelper.verbose(this, message, showLog);
    }

    @Override
    public void logW(String message, boolean showLog) {
        LogHelper.warn(this, message, showLog);
    }

    @Override
    public void logD(String message, boolean enable, boolean logToFile) {
        LogHelper.debug(this, message, enable, logToFile);
    }

    @Override
    public void logE(String message, boolean enable, boolean logToFile) {
        LogHelper.error(this, message, enable, logToFile);
    }

    @Override
    public void logI(String message, boolean enable, boolean logToFile) {
        LogHelper.info(this, message, enable, logToFile);
    }

    @Override
    public void logV(String message, boolean enable, boolean logToFile) {
        LogHelper.verbose(this, message, enable, logToFile);
    }

    @Override
    public void logW(String message, boolean enable, boolean logToFile) {
        LogHelper.warn(this, message, enable, logToFile);
    }

    /**
     * Pairs the raw scan result with its parsed Device for event bus subscribers such as ScanHub.
     */
    public static class WrapperResultEvent {

        public ScanResult result;
        public Device device;
    }

}
