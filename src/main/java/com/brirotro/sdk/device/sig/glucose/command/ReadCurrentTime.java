/*
 * Reads the Current Time characteristic of the Current Time Service and reports it as epoch
 * milliseconds to the caller's Callback through a CommandPoster. execute() creates the result map
 * and issues one read. The listener decodes the payload with the Nordic BLE library's date-time
 * parser. It then reports the value, a parse failure with code 4001, or the read error unchanged.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ReadCurrentTime {
    Device device;
    protected RealCommand.CommandPoster poster;
    private Map<String, Object> ret;

    /**
     * A null device or callback fails fast with NullPointerException, since both are used later
     * from asynchronous callbacks.
     */
    public ReadCurrentTime(Device device, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.poster = new RealCommand.CommandPoster();
        this.poster.registerCallback(callback);
    }

    private void readCharacteristic(CharacterRead.CharacterReadListener listener, UUID serviceUUID, UUID characteristic) {
        BleManager.getInstance().readCharacter(device.getId(), serviceUUID, characteristic, listener, true);
    }

    private void read_currentTime() {
        readCharacteristic(new CharacterRead.CharacterReadListener() {
            @Override
            public void onStart() {
                poster.onStart();
            }

            @Override
            public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data) {
                Data frame = new Data(data);
                // Parsing starts at offset 0, so the date-time fields must open the payload. A
                // null Calendar means the bytes could not be parsed.
                Calendar calendar = DateTimeDataCallback.readDateTime(frame, 0);
                if (calendar == null) {
                    // The raw payload goes into the message through ByteUtils.byteToString. The
                    // return stops a completion from also being posted after the error.
                    poster.onError(4001, "can not parser current time: " + ByteUtils.byteToString(data));
                    return;
                }
                // getTimeInMillis turns the parsed fields into milliseconds since the Unix epoch,
                // stored under the currentTime key.
                ret.put(CurrentTimeService.Characteristics.currentTime.name(), calendar.getTimeInMillis());
                poster.onComplete(ret);
            }

            @Override
            public void onError(int code, String reason) {
                poster.onError(code, reason);
            }
        }, CurrentTimeService.uuid, CurrentTimeService.Characteristics.currentTime.getUUID());
    }

    public void execute() {
        // The listener fills this map, so it is created before the read is issued. Each execute()
        // starts from an empty result.
        this.ret = new HashMap<>();
        read_currentTime();
    }

}
