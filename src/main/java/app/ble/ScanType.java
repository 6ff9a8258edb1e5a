/*
 * Two plain constants with no fields or behavior of their own.
 */
package app.ble;

public enum ScanType {

    BluetoothSearch,

    DeviceSync,
    ;

}
