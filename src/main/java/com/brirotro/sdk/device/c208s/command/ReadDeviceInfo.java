/*
 * Reads six Device Information characteristics from a connected device one at a time and returns
 * them as a map through a registered callback. execute creates a fresh map and starts the chain.
 * Each read's completion listener stores its value under the characteristic's enum name and then
 * starts the next read, so only one read is outstanding at a time. The order is model number,
 * serial number, firmware, hardware, software version, then manufacturer, whose completion hands
 * the map to the poster. A failed serial-number or software-version read is skipped; any other
 * failure reports an error and ends the chain.
 */
package com.brirotro.sdk.device.c208s.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.base.DiscoverServiceHelper;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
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
     * Receives either the final map or the first fatal error, and passes it to the callback
     * registered in the constructor.
     */
    protected RealCommand.CommandPoster poster;
    /**
     * Null until execute runs. Each successful read adds one entry keyed by its characteristic's
     * enum name, so a skipped read leaves its key absent.
     */
    private Map<String, Object> ret;

    /**
     * Both arguments must be non-null, otherwise a NullPointerException is thrown before any field
     * is set. No read starts until execute is called.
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
                // whatever the status argument holds.
                ret.put(DeviceInfoService.Characteristics.firmwareVersion.name(), new String(data));
                proceedToHardwareVersion();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A firmware failure is fatal: the error goes to the poster, and the hardware,
                // software and manufacturer reads never start.
                poster.onError(code, errorMsg);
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
                poster.onError(code, errorMsg);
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
                // This is the last step. The map holds model number, firmware, hardware version
                // and manufacturer, plus serial number and software version when those reads
                // succeeded.
                poster.onComplete(ret);
            }

            @Override
            public void onError(int code, String errorMsg) {
                poster.onError(code, errorMsg);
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
                // Model number is the first read; its success starts the serial-number read.
                ret.put(DeviceInfoService.Characteristics.modelNumber.name(), new String(data));
                proceedToSerialNumber();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A failure on the first read ends the command with an error before any map is
                // reported.
                poster.onError(code, errorMsg);
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.modelNumber.getUUID());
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
                // A serial-number failure is tolerated: the chain moves on to firmware, and the
                // map gets no serial-number entry.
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
                // A software-version failure is skipped in the same way, so the manufacturer read
                // still runs.
                proceedToManufacture();
            }
        }, DeviceInfoService.uuid,
                DeviceInfoService.Characteristics.softwareVersion.getUUID());
    }

    /**
     * The proceedTo helpers are the links between steps, so reordering the chain means changing
     * which helper each listener calls.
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

    private void proceedToSerialNumber() {
        read_serialNumber();
    }

    private void proceedToSoftwareVersion() {
        read_softwareVersion();
    }

    // Reads the characteristics one after another; the last read reports the collected values.
    public void execute() {
        // Each run gets a new map so that entries from an earlier run are not carried over. It
        // must be assigned before the first read because every listener writes to it.
        ret = new HashMap<>();
        read_modelNumber();
    }
}
