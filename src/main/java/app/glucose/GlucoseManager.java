/*
 * Reads glucose records from a Bluetooth GATT glucose service and reports them to a
 * GlucoseListener. On connection, GlucoseCallbacks looks up the measurement, optional context and
 * Record Access Control Point characteristics and registers a parsing callback on each.
 * Measurements are stored in contexts keyed by sequence number, and context data arriving later is
 * attached to the stored record with the same number. Record Access responses become listener
 * calls. When a count above zero arrives, the next request starts after the highest sequence
 * number held, so contexts is state shared between the measurement and Record Access paths.
 */
package app.glucose;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.UUID;

import app.bledata.ByteFrame;
import app.blemanager.BleManagerBase;
import app.glucosecallback.GlucoseMeasurementContextDataCallback;
import app.glucosecallback.GlucoseMeasurementDataCallback;
import app.glucoseprofile.GlucoseMeasurementCallback;
import app.glucoseprofile.GlucoseMeasurementContextCallback;
import app.logging.DebugLogger;
import app.parser.GlucoseMeasurementContextParser;
import app.parser.GlucoseMeasurementParser;
import app.parser.RecordAccessControlPointParser;
import app.racpcallback.RecordAccessControlPointDataCallback;
import app.racpdata.RecordAccessControlPointData;
import no.nordicsemi.android.ble.c7_2;

public class GlucoseManager extends BleManagerBase<GlucoseListener> {
    /**
     * Glucose Service UUID.
     */
    public static final UUID glucoseService = new UUID(0x00001808_0000_1000L, 0x8000_00805f9b34fbL);
    /**
     * Glucose Measurement UUID.
     */
    private static final UUID measurementUuid = new UUID(0x00002A18_0000_1000L, 0x8000_00805f9b34fbL);
    /**
     * Glucose Measurement Context UUID.
     */
    private static final UUID contextUuid = new UUID(0x00002A34_0000_1000L, 0x8000_00805f9b34fbL);
    /**
     * Glucose Feature UUID.
     */
    private static final UUID featureUuid = new UUID(0x00002A51_0000_1000L, 0x8000_00805f9b34fbL);
    /**
     * Record Access Control Point UUID.
     */
    private static final UUID racpUuid = new UUID(0x00002A52_0000_1000L, 0x8000_00805f9b34fbL);
    /**
     * Main-looper handler that delivers onAllRecordsRead on the UI thread.
     */
    private final Handler handler;
    /**
     * These three are set by findCharacteristics and set back to null on disconnection.
     */
    private BluetoothGattCharacteristic measurementChar;
    private BluetoothGattCharacteristic contextChar;
    private BluetoothGattCharacteristic racpChar;
    /**
     * Records keyed by sequence number. SparseArray keeps its keys in ascending order, so the last
     * key is the highest number received. It is not cleared on disconnection.
     */
    private final SparseArray<GlucoseRecord> contexts;

    protected GlucoseManager() {
        super(null);
        handler = new Handler(Looper.getMainLooper());
        contexts = new SparseArray<>();
    }

    @NonNull
    @Override
    protected ManagerCallbacks createManagerCallbacks() {
        return new GlucoseCallbacks();
    }

    public class GlucoseCallbacks extends ManagerCallbacks {
        /**
         * Succeeds only when both the measurement and the Record Access Control Point
         * characteristics are present; the context characteristic may be missing and then stays
         * null.
         */
        @Override
        public boolean findCharacteristics(@NonNull final BluetoothGatt gatt) {
            // Save the references to the glucose characteristics
            final BluetoothGattService service = gatt.getService(glucoseService);
            if (service != null) {
                measurementChar = service.getCharacteristic(measurementUuid);
                contextChar = service.getCharacteristic(contextUuid);
                racpChar = service.getCharacteristic(racpUuid);
            }
            return measurementChar != null && racpChar != null;
        }

        @Override
        protected boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // findCharacteristics runs only when the superclass check passes, because && stops at
            // the first false.
            final boolean supported = super.isRequiredServiceSupported(gatt);

            // Context Characteristic is optional
            return supported && findCharacteristics(gatt);
        }

        @Override
        protected void initialize() {
            super.initialize();

            // Every measurement is stored, whether or not more records follow; only one with
            // moreRecords false ends the read.
            s(measurementChar).g(new GlucoseMeasurementDataCallback() {
                private void handleEnd(final boolean more, final BluetoothDevice device) {
                    // No more records follow this measurement
                    if (!more) {
                        callbacks.onAllRecordsRead(device);
                    }
                }

                @Override
                public void onGlucoseMeasurementReceived(@NonNull final BluetoothDevice device, final int sequenceNumber,
                              @NonNull final Calendar timestamp, @Nullable final Float glucoseConcentration,
                              @Nullable final Integer unit, @Nullable final Integer type,
                              @Nullable final Integer sampleLocation,
                              @Nullable final GlucoseMeasurementCallback.GlucoseStatus status,
                              final boolean moreRecords) {
                    final GlucoseRecord record = new GlucoseRecord();
                    record.sequenceNumber = sequenceNumber;
                    record.timestamp = timestamp;
                    // Absent optional values become 0 rather than null, because the record's
                    // fields are primitives.
                    record.concentration = glucoseConcentration != null ? glucoseConcentration : 0;
                    record.mealType = unit != null ? unit : 0;
                    record.tester = type != null ? type : 0;
                    record.health = sampleLocation != null ? sampleLocation : 0;
                    record.sensorStatus = status != null ? status.value : 0;
                    // A record with a sequence number that is already held replaces the earlier
                    // record.
                    contexts.put(record.sequenceNumber, record);
                    // Process this event on UI thread
                    handler.post(() -> handleEnd(moreRecords, device));
                }

                @Override
                public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final ByteFrame data) {
                    n(3, "\"" + GlucoseMeasurementParser.parse(data) + "\" received");
                    super.onDataReceived(device, data);
                }
            });
            // Context data can only complete a record that the measurement callback has already
            // stored.
            s(contextChar).g(new GlucoseMeasurementContextDataCallback() {
                private void finishContext(BluetoothDevice device) {
                    // Called after every context, so onAllRecordsRead can fire once per context as
                    // well as after the last measurement.
                    callbacks.onAllRecordsRead(device);
                }
                @Override
                public void onGlucoseMeasurementContextReceived(@NonNull final BluetoothDevice device, final int sequenceNumber,
                              @Nullable final GlucoseMeasurementContextCallback.Carbohydrate carbohydrateId,
                              @Nullable final Float carbohydrateAmount,
                              @Nullable final GlucoseMeasurementContextCallback.Meal meal,
                              @Nullable final GlucoseMeasurementContextCallback.Tester tester,
                              @Nullable final GlucoseMeasurementContextCallback.Health health,
                              @Nullable final Integer exerciseDuration,
                              @Nullable final Integer exerciseIntensity,
                              @Nullable final GlucoseMeasurementContextCallback.Medication medication,
                              @Nullable final Float medicationAmount,
                              @Nullable final Integer medicationUnit,
                              @Nullable final Float hbA1c) {
                    final GlucoseRecord record = contexts.get(sequenceNumber);
                    // A context whose measurement has not been stored is logged and dropped.
                    if (record == null) {
                        DebugLogger.log("GlucoseManager", "Context information with unknown sequence number: " + sequenceNumber);
                        return;
                    }
                    record.context = new GlucoseRecord.GlucoseContext();
                    // Masking with 0xFF keeps the low 8 bits as an unsigned number, so a byte
                    // value of -1 is stored as 255; absent values stay null.
                    record.context.carbohydrateId = carbohydrateId != null ? carbohydrateId.value & 0xFF : null;
                    record.context.carbohydrateKg = carbohydrateAmount != null ? carbohydrateAmount : null;
                    record.context.meal = meal != null ? meal.value & 0xFF : null;
                    record.context.contextTester = tester != null ? tester.value & 0xFF : null;
                    record.context.contextHealth = health != null ? health.value & 0xFF : null;
                    record.context.exerciseDuration = exerciseDuration != null ? exerciseDuration : null;
                    record.context.exerciseIntensity = exerciseIntensity != null ? exerciseIntensity : null;
                    record.context.medication = medication != null ? medication.value & 0xFF : null;
                    record.context.medicationQuantity = medicationAmount != null ? medicationAmount : null;
                    // Unlike the fields above, an absent medication unit or HbA1c is stored as 0
                    // instead of null.
                    record.context.medicationUnit = medicationUnit != null ? medicationUnit : 0;
                    record.context.hba1c = hbA1c != null ? hbA1c : 0.0f;
                    // Process this event on UI thread
                    handler.post(() -> finishContext(device));
                }

                @Override
                public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final ByteFrame data) {
                    n(3, "\"" + GlucoseMeasurementContextParser.parse(data) + "\" received");
                    super.onDataReceived(device, data);
                }
            });
            r(racpChar).g(new RecordAccessControlPointDataCallback() {
                @Override
                public void onRecordAccessOperationError(@NonNull final BluetoothDevice device, final int requestCode, final int errorCode) {
                    n(5, "Record Access operation failed (error " + errorCode + ")");
                    // Error code 2 is the only one reported as not supported; every other code
                    // aborts.
                    if (errorCode == 2) {
                        callbacks.onRecordAccessNotSupported(device);
                    } else {
                        callbacks.onRecordAccessAborted(device);
                    }
                }

                @Override
                public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final ByteFrame data) {
                    n(3, "\"" + RecordAccessControlPointParser.parse(data) + "\" received");
                    super.onDataReceived(device, data);
                }

                @Override
                @SuppressLint("SwitchIntDef")
                public void onRecordAccessOperationCompleted(@NonNull final BluetoothDevice device, final int requestCode) {
                    // Only request code 3 means no records were found; any other completed request
                    // ends as retrieved.
                    switch (requestCode) {
                        case 3:
                            callbacks.onNoRecordsFound(device);
                            break;
                        default:
                            callbacks.onRecordsRetrieved(device);
                            break;
                    }
                }

                @Override
                public void onNumberOfRecordsReceived(@NonNull final BluetoothDevice device, final int errorCode) {
                    // The listener gets the reported value before any follow-up request is made.
                    callbacks.onRecordAccessError(device, errorCode);

                    // If there are some records, try to read next ones starting from the last one
                    // retrieved.
                    if (errorCode > 0) {
                        c7_2 request;
                        if (contexts.size() > 0) {
                            // keyAt of the last index gives the highest stored sequence number:
                            // with records 5, 6 and 9 held, the request starts from 10.
                            final int nextIndex = contexts.keyAt(contexts.size() - 1) + 1;
                            request = u(racpChar, RecordAccessControlPointData.reportStoredRecordsFrom(nextIndex));
                        } else {
                            // With nothing stored yet, every record is requested.
                            request = u(racpChar, RecordAccessControlPointData.reportAllStoredRecords());
                        }
                        request.h();
                        // Returning here skips onRecordsRetrieved, because more records are still
                        // expected.
                        return;
                    }

                    // A value of 0 or less ends the read at once.
                    callbacks.onRecordsRetrieved(device);
                }

                @Override
                public void onRecordAccessOperationCompletedWithNoRecordsFound(@NonNull final BluetoothDevice device, final int requestCode) {
                    // A request that finds no records also counts as retrieval finished.
                    callbacks.onRecordsRetrieved(device);
                }
            });

            // Enable all notifications at start
            e(measurementChar).h();
            e(contextChar).h();
            // A failure here is only logged through onRacpIndicationFailed; the listener is not
            // told.
            d(racpChar)
                    .F((device, error) -> onRacpIndicationFailed(device, error))
                    .h();
        }

        private void onRacpIndicationFailed(@NonNull final BluetoothDevice device, int reason) {
               n(5, "Failed to enabled Record Access Control Point indications " +
                        "(error " + reason + ")");
        }

        @Override
        protected void onDeviceDisconnected() {
            // Dropping the references means findCharacteristics must run again on the next
            // connection, while contexts keeps its records.
            measurementChar = null;
            contextChar = null;
            racpChar = null;
        }
    }
}
