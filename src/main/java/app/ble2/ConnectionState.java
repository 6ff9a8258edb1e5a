/*
 * Connection lifecycle values; BleDeviceManager2 posts each change over EventBus, starting
 * UnConnected.
 */
package app.ble2;

public enum ConnectionState {
    UnConnected,
    Connecting,
    Connected
}
