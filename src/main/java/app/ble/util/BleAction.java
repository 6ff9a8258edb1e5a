/*
 * Five data-free constants naming the Bluetooth LE actions the package distinguishes.
 */
package app.ble.util;

public enum BleAction {

    Sync,
    Pair,

    Upgrade,

    Connect,

    PairToSync,

}
