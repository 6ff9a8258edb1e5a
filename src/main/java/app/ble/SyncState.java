/*
 * Three plain constants, Free, Scanning and Syncing, with no attached codes.
 */
package app.ble;

public enum SyncState {
    Free,

    Scanning,

    Syncing,
    ;

}
