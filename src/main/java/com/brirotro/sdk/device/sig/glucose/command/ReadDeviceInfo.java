/*
 * Collects Device Information Service values by reading its characteristics one at a time. Each
 * read's completion or error callback starts the next read. The order is systemId, modelNumber,
 * serialNumber, firmwareVersion, hardwareVersion, softwareVersion, manufacture,
 * regulatoryCertificationDataList and PnPId. The PnPId callbacks deliver the shared result map to
 * the poster. A failed read only leaves its key out of the map, so the caller gets one completion
 * carrying whatever was read, and these callbacks never post an error.
 */
package com.brirotro.sdk.device.sig.glucose.command;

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
    Device device;
    protected RealCommand.CommandPoster poster;
    private Map<String, Object> ret;

    /**
     * Both arguments must be non-null; the callback is registered on a new poster owned by this
     * command.
     */
    public ReadDeviceInfo(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.poster = new RealCommand.CommandPoster();
        this.poster.registerCallback(callback);
    }

    /**
     * Every read in the chain uses the device id and the same trailing flag; only the service and
     * characteristic UUIDs change.
     */
    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID serviceUUID, UUID characteristic) {
        BleManager.getInstance().readCharacter(device.getId(), serviceUUID, characteristic, listener, true);
    }

    /**
     * Last link of the chain: both its outcomes post the accumulated map, so the command ends
     * here.
     */
    private void read_PnPId() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                // Only read_systemId posts poster.onStart(). This and the other later reads hand
                // their listener to DiscoverServiceHelper.onStart instead.
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // Like systemId and the certification list, the PnP ID is stored as
                // ByteUtils.byteToString output rather than decoded as text.
                ret.put(DeviceInfoService.Characteristics.PnPId.name(), ByteUtils.byteToString(data));
                poster.onComplete(ret);
            }

            @Override
            public void onError(int code, String reason) {
                // A failed PnP ID read still delivers the map, just without a PnPId entry. Earlier
                // values are not lost to one missing characteristic.
                poster.onComplete(ret);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.PnPId.getUUID());
    }

    private void read_firmwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // new String(data) decodes the whole payload with the platform default charset,
                // which is UTF-8 on Android.
                ret.put(DeviceInfoService.Characteristics.firmwareVersion.name(), new String(data));
                // The listener is an anonymous class, so it names the outer instance to reach the
                // static helper that starts the next read.
                advanceToHardwareVersion(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                // An error advances exactly like a success; the only difference is that
                // firmwareVersion has no entry in the map.
                advanceToHardwareVersion(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.firmwareVersion.getUUID());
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
                // Hardware version leads to software version whether this read succeeds or fails.
                advanceToSoftwareVersion(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToSoftwareVersion(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.hardwareVersion.getUUID());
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
                // Manufacturer text is followed by the regulatory certification list, the
                // second-to-last read.
                advanceToRegulatoryCertificationDataList(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToRegulatoryCertificationDataList(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.manufacture.getUUID());
    }

    private void read_modelNumber() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.modelNumber.name(), new String(data));
                advanceToSerialNumber(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToSerialNumber(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.modelNumber.getUUID());
    }

    private void read_regulatoryCertificationDataList() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // The certification list is kept as ByteUtils.byteToString output of the raw
                // bytes, not as decoded text.
                ret.put(DeviceInfoService.Characteristics.regulatoryCertificationDataList.name(), ByteUtils.byteToString(data));
                advanceToPnPId(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToPnPId(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.regulatoryCertificationDataList.getUUID());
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
                // Serial number leads on to the three version strings, read as firmware, hardware,
                // then software.
                advanceToFirmwareVersion(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToFirmwareVersion(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.serialNumber.getUUID());

    }

    private void read_softwareVersion() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                DiscoverServiceHelper.onStart(this);
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // Software version is followed by the manufacturer read, again regardless of
                // outcome.
                ret.put(DeviceInfoService.Characteristics.softwareVersion.name(), new String(data));
                advanceToManufacture(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToManufacture(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.softwareVersion.getUUID());

    }

    private void read_systemId() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                // First read of the chain, so this is where the caller's onStart is posted.
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                ret.put(DeviceInfoService.Characteristics.systemId.name(), ByteUtils.byteToString(data));
                // Both outcomes continue with modelNumber. With failures, the final map can hold
                // anywhere from zero to nine entries.
                advanceToModelNumber(ReadDeviceInfo.this);
            }

            @Override
            public void onError(int code, String reason) {
                advanceToModelNumber(ReadDeviceInfo.this);
            }
        }, DeviceInfoService.uuid, DeviceInfoService.Characteristics.systemId.getUUID());
    }

    public void execute() {
        // All nine reads write into this one map. The poster receives it only after the PnPId read
        // finishes.
        this.ret = new HashMap<>();
        read_systemId();
    }

    /**
     * Each advanceTo helper starts exactly one read on the given command. The listeners call them
     * to move the chain forward.
     */
    static void advanceToFirmwareVersion(ReadDeviceInfo command) {
        command.read_firmwareVersion();
    }

    static void advanceToHardwareVersion(ReadDeviceInfo command) {
        command.read_hardwareVersion();
    }

    static void advanceToManufacture(ReadDeviceInfo command) {
        command.read_manufacture();
    }

    static void advanceToModelNumber(ReadDeviceInfo command) {
        command.read_modelNumber();
    }

    static void advanceToRegulatoryCertificationDataList(ReadDeviceInfo command) {
        command.read_regulatoryCertificationDataList();

    }

    static void advanceToSerialNumber(ReadDeviceInfo command) {
        command.read_serialNumber();
    }

    static void advanceToSoftwareVersion(ReadDeviceInfo command) {
        command.read_softwareVersion();
    }

    static void advanceToPnPId(ReadDeviceInfo command) {
        command.read_PnPId();
    }

}
