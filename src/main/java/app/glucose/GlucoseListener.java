package app.glucose;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import app.blemanager.BleManagerListener;

/**
 * Callbacks for GlucoseManager. Only onAllRecordsRead is posted through the main-looper handler;
 * the others are called directly from the Record Access Control Point callbacks on the thread that
 * delivers them.
 */
public interface GlucoseListener extends BleManagerListener {

    /**
     * Called with the value reported to the Record Access Control Point callback.
     * When it is positive, further records are requested.
     *
     * @param device    bluetooth device instance
     * @param errorCode value reported by the Record Access Control Point
     */
    void onRecordAccessError(final BluetoothDevice device, final int errorCode);

    /**
     * Called when a Record Access operation failed with error code 2.
     *
     * @param device bluetooth device instance
     */
    void onRecordAccessNotSupported(@NonNull final BluetoothDevice device);

    /**
     * Called when a Record Access operation with request code 3 completed.
     *
     * @param device bluetooth device instance
     */
    void onNoRecordsFound(@NonNull final BluetoothDevice device);

    /**
     * Called when a Record Access operation failed with any error code other than 2.
     *
     * @param device bluetooth device instance
     */
    void onRecordAccessAborted(@NonNull final BluetoothDevice device);

    /**
     * Called when reading the records has finished.
     *
     * @param device bluetooth device instance
     */
    void onRecordsRetrieved(@NonNull final BluetoothDevice device);

    /**
     * Called on the UI thread after a measurement without further records
     * or a measurement context has been received.
     * @param device bluetooth device instance
     */
    void onAllRecordsRead(BluetoothDevice device);
}
