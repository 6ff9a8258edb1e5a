/*
 * Callbacks for a device's received packet data and for a completed connection.
 */
package app.callback3;

public interface DeviceDataListener {

    void onPacketReceived(String deviceAddress, String deviceName, int rssi, byte[] rawData);

    void onConnected();
}
