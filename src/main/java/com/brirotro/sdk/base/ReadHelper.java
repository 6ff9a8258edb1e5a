/*
 * Reads firmware, hardware and device-info strings from a connected BLE device through BleManager
 * and reports them to a RealCommand. readFWVersion starts a chain: once the firmware
 * characteristic returns a value, readHWVersion reads the hardware characteristic and hands
 * "firmware;hardware" bytes to command.parseResponse. readDeviceInfo is a single read that also
 * stores its text in mInfo. Reads that return a value store the strings as crash-handler extras,
 * while empty reads or BLE errors go to command.onError. isOldAck classifies a firmware version
 * string by regex and string comparison.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.exception.BrirotroCrashHandler;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.regex.Pattern;

public class ReadHelper {
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * constructed instance.
     */
    private static volatile ReadHelper INSTANCE;

    /**
     * Holds the text from the most recent successful readDeviceInfo. It is written from the BLE
     * callback.
     */
    private String mInfo;

    private ReadHelper() {
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static ReadHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ReadHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ReadHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns true when the device has no firmware version or when the string check below
     * classifies it as old.
     */
    public static boolean isOldAck(Device device) {
        if (StringUtils.isBlank(DeviceInfoUtils.getFwVersion(device))
                || isOldAck(DeviceInfoUtils.getFwVersion(device))) {
            return true;
        }
        return false;
    }

    /**
     * compare is old ack
     *
     * @param fwVersion version to compare
     * @return is old or not
     */
    private static boolean isOldAck(String fwVersion) {
        // For beta versions the comparison is lexicographic on the whole string. "v1.0.0_beta4"
        // compares below "v1.0.0_beta6" ('4' < '6') and gives true, "v1.0.0_beta6" equals it and
        // gives true, and "v1.0.0_beta7" gives false.
        if (Pattern.compile("^[v]([\\d.]+)(_beta)+[\\d.]*").matcher(fwVersion).matches())
            return fwVersion.compareTo("v1.0.0_beta6") > 0 ? false : true;
        // Plain releases with single-digit parts, such as "v1.0.0", count as old. The unescaped
        // dots match any character. "v1.0.10" matches neither pattern and falls through to false.
        if (Pattern.compile("^[v][\\d].[\\d].[\\d]$").matcher(fwVersion).matches())
            return true;
        return false;
    }

    /**
     * Prints true for all four samples. "v1.0.0_beta4.2" matches the beta pattern and sorts below
     * "v1.0.0_beta6".
     */
    public static void main(String[] args) {
        System.out.println(ReadHelper.isOldAck("v1.0.0"));
        System.out.println(ReadHelper.isOldAck("v1.0.0_beta4"));
        System.out.println(ReadHelper.isOldAck("v1.0.0_beta6"));
        System.out.println(ReadHelper.isOldAck("v1.0.0_beta4.2"));
    }

    /**
     * The caller gets a single parseResponse or onError only after both the firmware and hardware
     * reads finish.
     */
    public void readFWVersion(Device device, RealCommand command) {
        BleManager.getInstance().readCharacter(device.getId(),
                UuidInfo.UUID_SERVICE_DEVICE_INFO,
                UuidInfo.UUID_CHARACTER_READ_FIRMWARE_INFO,
                new CharacterRead.CharacterReadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(BluetoothGattCharacteristic readResult, int status, byte[] data) {
                        // If the read returns no value, the command gets onError with the read
                        // status.
                        if (readResult != null && readResult.getValue() != null) {
                            // Decodes the raw characteristic bytes with the platform default
                            // charset.
                            String FWVersion = new String(readResult.getValue());

                            // The hardware read is started only after a firmware value arrives,
                            // and the firmware string is carried along so both can be reported
                            // together.
                            readHWVersion(device, command, FWVersion);
                        } else if (command != null) {
                            command.onError(status, "readFWVersion: no value");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Logs the failure and forwards it. The hardware read is never started in
                        // this case.
                        LogUtils.w("readFWVersion onError: code = " + errorCode + ", msg = " + msg);
                        if (command != null)
                            command.onError(errorCode, msg);
                    }
                }, command.getRequest().isLoggable());
    }

    private void readHWVersion(Device device, final RealCommand command, final String FWVersion) {
        BleManager.getInstance().readCharacter(device.getId(),
                UuidInfo.UUID_SERVICE_DEVICE_INFO,
                UuidInfo.UUID_CHARACTER_READ_HARDWARE_INFO,
                new CharacterRead.CharacterReadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(BluetoothGattCharacteristic readResult, int status, byte[] data) {
                        if (readResult != null && readResult.getValue() != null) {
                            String HWVersion = new String(readResult.getValue());
                            if (command != null) {
                                // For example, firmware "v1.0.0" and hardware "H2" give
                                // "v1.0.0;H2", which the command must split on the semicolon.
                                String versionInfo = FWVersion + ";" + HWVersion;
								command.parseResponse(versionInfo.getBytes());
							}

                            // Both versions are recorded for crash reports even when no command is
                            // given.
                            BrirotroCrashHandler.getInstance().putExtra("fwVersion",
                                    FWVersion);
                            BrirotroCrashHandler.getInstance().putExtra("hwVersion",
                                    HWVersion);
                        } else if (command != null) {
                            command.onError(status, "readHWVersion: no value");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        LogUtils.w("readHWVersion onError: code = " + errorCode + ", msg = " + msg);
                        if (command != null)
                            command.onError(errorCode, msg);
                    }
                }, command.getRequest().isLoggable());
    }

    public void readDeviceInfo(Device device, RealCommand command) {
        BleManager.getInstance().readCharacter(device.getId(),
                UuidInfo.UUID_SERVICE_DEVICE_INFO,
                UuidInfo.UUID_CHARACTER_READ_DEVICE_INFO,
                new CharacterRead.CharacterReadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(BluetoothGattCharacteristic readResult, int status, byte[] data) {
                        if (readResult != null && readResult.getValue() != null) {
                            // Each successful read overwrites the previous value.
                            mInfo = new String(readResult.getValue());
                            if (command != null)
                                command.parseResponse(mInfo.getBytes());
                            BrirotroCrashHandler.getInstance().putExtra("deviceInfo",
                                    mInfo);
                        } else if (command != null) {
                            command.onError(status, "readDeviceInfo: no value");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        LogUtils.w("readDeviceInfo onError: code = " + errorCode + ", msg = " + msg);
                        if (command != null)
                            command.onError(errorCode, msg);
                    }
                }, command.getRequest().isLoggable());
    }
}
