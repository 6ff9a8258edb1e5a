/*
 * Reads the serial number characteristic directly through BleManager rather than ReadHelper. The
 * listener hands the raw value to the inherited parse and sends read errors to the command's own
 * onError; onResponse then decodes the bytes into the "sn" entry.
 */
package com.brirotro.sdk.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.base.UuidInfo;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.model.Device;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the serial number (type 1015) from the Device Information service; the answer holds
 * "sn".
 */
public class ReadSnFromPatch extends RealCommand {

    public ReadSnFromPatch(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void realExecute() {
        startTimer();
        // The device id selects the connection, and the request's loggable flag is passed along
        // with the read.
        BleManager.getInstance().readCharacter(device.getId(), UuidInfo.UUID_SERVICE_DEVICE_INFO,
                UuidInfo.UUID_CHARACTER_READ_SN, new CharacterRead.CharacterReadListener() {
                    @Override
                    public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                        parse(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // This call is qualified with the outer class because a bare onError here
                        // would resolve to this listener's own onError and call itself.
                        ReadSnFromPatch.this.onError(code, message);
                    }
                }, request.isLoggable());
    }

    @Override
    public void onResponse(byte[] data) {
        Map<String, Object> map = new HashMap<>();
        // trim drops leading and trailing characters up to U+0020, including NUL padding, so a
        // fixed-length field comes back as just its text.
        map.put("sn", new String(data, StandardCharsets.UTF_8).trim());
        onComplete(map);
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    @Override
    public int getType() {
        return 1015;
    }
}
