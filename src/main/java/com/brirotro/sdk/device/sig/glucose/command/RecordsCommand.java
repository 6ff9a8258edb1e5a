/*
 * Routes Bluetooth characteristic-change events for one glucose meter: notifications on the RACP
 * characteristic go to the inherited RACP handler, and notifications on the Glucose Measurement
 * characteristic are decoded by the Nordic parser into a record map. Subclasses only supply the
 * request bytes. Each decoded record raises the saved per-device sequence counter, and
 * GetNewRecords reads that same stored value to build its filter.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import android.bluetooth.BluetoothDevice;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.device.sig.racp.AbsBleSigCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;

import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * A RACP request of the Glucose profile. While it runs, the records the meter sends on the
 * Glucose Measurement characteristic are handed to the callback one by one (onComplete per
 * record); the RACP answer then ends the request. The highest sequence number seen per device is
 * kept, so "new records" asks only for later ones.
 */
public abstract class RecordsCommand extends AbsBleSigCommand {

    /**
     * Glucose Measurement characteristic (0x2A18), distinct from the RACP characteristic given to
     * the constructor, so both must be checked.
     */
    static final UUID GM_CHARACTERISTIC = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    /**
     * The operator and filter-type codes are compile-time int constants that fit in one byte,
     * which lets the subclasses place them in byte array initializers without casts.
     */
    static final int OPERATOR_ALL_RECORDS = 0x01;
    static final int OPERATOR_GREATER_OR_EQUAL = 0x03;
    static final int OPERATOR_FIRST_RECORD = 0x05;
    static final int OPERATOR_LAST_RECORD = 0x06;
    static final int FILTER_TYPE_SEQUENCE_NUMBER = 0x01;

    public RecordsCommand(Device device, UUID service, UUID characteristic, Callback callback) {
        super(device, service, characteristic, callback);
    }

    /**
     * Keyed by the device id so each meter keeps its own counter; GetNewRecords reads this same
     * key, so the two must stay in step.
     */
    static String lastSequenceKey(Device device) {
        return "key_glucose_last_sequence_" + device.getId();
    }

    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        // Ignores events from other devices, matched by Bluetooth address against the device id,
        // and events that name no characteristic.
        if (event.device == null || !event.device.getAddress().equals(device.getId()) || event.characteristic == null) {
            return;
        }
        if (event.characteristic.getUuid().equals(characteristic)) {
            // RACP answers arrive on the characteristic this command was built for.
            onRACPDataReceived(new Data(event.data));
        } else if (event.characteristic.getUuid().equals(GM_CHARACTERISTIC)) {
            onMeasurement(event.device, new Data(event.data));
        }
    }

    private void onMeasurement(BluetoothDevice bluetoothDevice, Data data) {
        // The anonymous Nordic callback decodes the bytes in onDataReceived, at the end of the
        // expression, and reports through one of the two methods below.
        new GlucoseMeasurementDataCallback() {
            @Override
            public void onGlucoseMeasurementReceived(BluetoothDevice d, int sequenceNumber, Calendar time,
                                                     Float glucoseConcentration, Integer unit, Integer type,
                                                     Integer sampleLocation, GlucoseStatus status,
                                                     boolean contextInformationFollows) {
                // LinkedHashMap keeps the keys in the order they are put, for anyone printing or
                // serializing the record.
                Map<String, Object> record = new LinkedHashMap<>();
                record.put(BleSigGlucoseConstants.DataKeys.sequenceNumber, sequenceNumber);
                record.put(DataType.DataKey.time, time.getTimeInMillis());
                record.put(BleSigGlucoseConstants.DataKeys.glucose, glucoseConcentration);
                record.put(BleSigGlucoseConstants.DataKeys.unit, unit);
                record.put(BleSigGlucoseConstants.DataKeys.bgmType, type);
                record.put(BleSigGlucoseConstants.DataKeys.bgmLocation, sampleLocation);
                // The status field is optional in a measurement, so a missing status is stored as
                // null rather than dereferenced.
                record.put(BleSigGlucoseConstants.DataKeys.status, status == null ? null : status.value);
                VivaLINKMMKV mmkv = VivaLINKMMKV.defaultMMKV();
                // Saves the number only when it is above the stored one, which defaults to -1, so
                // repeated or out-of-order records never move the counter back; e.g. with 12
                // stored, record 10 leaves 12 and record 13 stores 13.
                if (sequenceNumber > mmkv.getLong(lastSequenceKey(device), -1)) {
                    mmkv.putLong(lastSequenceKey(device), sequenceNumber);
                }
                // Runs once per record, so one request can produce many onComplete calls.
                poster.onComplete(record);
            }

            @Override
            public void onInvalidDataReceived(BluetoothDevice d, Data invalid) {
                // Code 3110 reports bytes the parser could not decode, with the raw data in the
                // message.
                onError(3110, "invalid glucose measurement, data = " + invalid);
            }
        }.onDataReceived(bluetoothDevice, data);
    }
}
