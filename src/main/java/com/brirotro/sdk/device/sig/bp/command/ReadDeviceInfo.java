/*
 * Reads up to eight Device Information characteristics from a connected device in a fixed order
 * and delivers whatever was read as a map through a registered callback. execute creates an empty
 * map and starts with the system id. Each listener stores its value under the characteristic's
 * enum name and then starts the next read, whether its own read succeeded or failed. The order is
 * system id, model number, serial number, firmware, hardware, software version, manufacturer, then
 * the regulatory certification data list, whose listener completes the command. No failure reaches
 * the poster as an error, so the result may lack keys or be empty.
 */
package com.brirotro.sdk.device.sig.bp.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.base.DiscoverServiceHelper;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.sig.uuid.DeviceInfoService;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadDeviceInfo {
    /**
     * Its id addresses every read; it is set once in the constructor and checked non-null there.
     */
    Device device;
    /**
     * Gets onStart from the first step and onComplete with the map from the last step; this code
     * never calls its onError.
     */
    protected RealCommand.CommandPoster poster;
    /**
     * The keys present are exactly the reads that succeeded. For example, if only the
     * serial-number read fails, the map has seven entries.
     */
    private Map<String, Object> ret;

    /**
     * Both arguments must be non-null, otherwise a NullPointerException is thrown before any field
     * is set. Reading begins only when execute is called.
     */
    public ReadDeviceInfo(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        poster = new RealCommand.CommandPoster();
        poster.registerCallback(callback);
    }

    /**
     * Shared by every step: asks the BleManager singleton to read one characteristic of the given
     * service on this device, and the listener receives the outcome.
     */
    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID service, UUID characteristic) {
        BleManager manager = BleManager.getInstance();
        manager.readCharacter(
                device.getId(),
                service,
                characteristic,
                listener, true);
    }

    private void read_firmwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // The bytes are decoded with the platform default charset, and the value is stored
                // without consulting the status argument.
                ret.put(DeviceInfoService.Characteristics.firmwareVersion.name(), new String(data));
                proceedToHardwareVersion();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Errors never stop this chain: a firmware failure omits its key and continues to
                // hardware version.
                proceedToHardwareVersion();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.firmwareVersion.getUUID());
    }

    private void read_hardwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.hardwareVersion.name(), new String(data));
                proceedToSoftwareVersion();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A hardware-version failure likewise just moves on to software version.
                proceedToSoftwareVersion();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.hardwareVersion.getUUID());
    }

    private void read_manufacture() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.manufacture.name(), new String(data));
                proceedToRegulatoryCertificationDataList();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A manufacturer failure still leads to the final regulatory read, so the command
                // always reaches completion.
                proceedToRegulatoryCertificationDataList();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.manufacture.getUUID());
    }

    private void read_modelNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // Text characteristics such as this one are decoded with new String, unlike the
                // system id and regulatory data.
                ret.put(DeviceInfoService.Characteristics.modelNumber.name(), new String(data));
                proceedToSerialNumber();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A model-number failure is skipped too, leaving serial number as the next read.
                proceedToSerialNumber();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.modelNumber.getUUID());
    }

    private void read_regulatoryCertificationDataList() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // Like the system id, this value is converted by ByteUtils.byteToString instead of
                // being decoded as text.
                ret.put(DeviceInfoService.Characteristics.regulatoryCertificationDataList.name(),
                        ByteUtils.byteToString(data));
                // This is the final step on success: the map now holds every entry collected
                // across all eight steps.
                poster.onComplete(ret);
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Even when the last read fails, the command completes normally with the map as
                // collected so far. If every read failed, that map is empty.
                poster.onComplete(ret);
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.regulatoryCertificationDataList.getUUID());
    }

    private void read_serialNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.serialNumber.name(), new String(data));
                proceedToFirmwareVersion();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A serial-number failure skips only that key; the firmware read follows.
                proceedToFirmwareVersion();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.serialNumber.getUUID());
    }

    private void read_softwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.softwareVersion.name(), new String(data));
                proceedToManufacture();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A software-version failure still proceeds to the manufacturer read.
                proceedToManufacture();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.softwareVersion.getUUID());
    }

    private void read_systemId() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                // poster.onStart is called only from this first step's listener; every later step
                // calls DiscoverServiceHelper.onStart instead.
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // The raw bytes go through ByteUtils.byteToString rather than a charset decode.
                ret.put(DeviceInfoService.Characteristics.systemId.name(),
                        ByteUtils.byteToString(data));
                proceedToModelNumber();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A failed system-id read still moves on to model number, with no systemId key in
                // the map.
                proceedToModelNumber();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.systemId.getUUID());
    }

    /**
     * Each proceedTo helper forwards to one read, so the chain order is set by which helper each
     * listener calls.
     */
    private void proceedToFirmwareVersion() {
        read_firmwareVersion();
    }

    private void proceedToHardwareVersion() {
        read_hardwareVersion();
    }

    private void proceedToManufacture() {
        read_manufacture();
    }

    private void proceedToModelNumber() {
        read_modelNumber();
    }

    private void proceedToRegulatoryCertificationDataList() {
        read_regulatoryCertificationDataList();
    }

    private void proceedToSerialNumber() {
        read_serialNumber();
    }

    private void proceedToSoftwareVersion() {
        read_softwareVersion();
    }

    // Reads the characteristics one after another, skipping failed reads; the last read reports the collected values.
    public void execute() {
        // A fresh map per run keeps earlier results out. It must exist before the first read,
        // because every listener writes to it.
        ret = new HashMap<>();
        read_systemId();
    }
}
