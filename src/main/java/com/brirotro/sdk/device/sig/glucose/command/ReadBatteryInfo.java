/*
 * Reads a device's battery level once over BLE and reports it to the caller's Callback through a
 * CommandPoster. The constructor registers the callback. execute() creates the result map and
 * starts the read, and the read listener passes on the start, the decoded level or the read
 * failure.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadBatteryInfo {
    Device device;
    protected RealCommand.CommandPoster poster;
    private Map<String,Object> ret;

    /**
     * Both arguments are required: a null device or callback throws NullPointerException before
     * any field is set.
     */
    public ReadBatteryInfo(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.poster = new RealCommand.CommandPoster();
        this.poster.registerCallback(callback);
    }

    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID serviceUUID,UUID characteristic){
        BleManager.getInstance().readCharacter(device.getId(),serviceUUID,characteristic,listener,true);
    }

    private void read_batteryLevel(){
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                // The result holds one entry, keyed by the enum constant's name, whose value is
                // the int that ByteUtils.byte2UnsignedInt returns for the payload.
                ret.put(BatteryService.Characteristics.batteryLevel.name(),ByteUtils.byte2UnsignedInt(data));
                poster.onComplete(ret);
            }

            @Override
            public void onError(int code, String reason) {
                poster.onError(code,reason);
            }
        }, BatteryService.uuid,BatteryService.Characteristics.batteryLevel.getUUID());
    }

    public void execute() {
        // The listener writes into this map, so it must exist before the read starts, and each run
        // begins with an empty result.
        this.ret = new HashMap<>();
        read_batteryLevel();
    }

}
