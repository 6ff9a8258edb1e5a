/*
 * Base class for receiving device events: every method has an empty body, so a subclass overrides
 * only the events it needs. Connection-state and scan events each come in two overloads, the
 * second adding a map of extra data or the scan record.
 */
package app.discovery;

import java.util.Map;

public abstract class DeviceListener {
    public void onDeviceConnectionStateChange(String deviceMac, String deviceMode, int connectionState, int reason) {
    }
    public void onDeviceConnectionStateChange(String deviceMac, String deviceMode, int connectionState, int reason, Map extraData) {
    }
    public void onDeviceNotify(String deviceMac, String deviceMode, String deviceFullMac, String userName) {
    }
    public void onSDKStatus(int userId, String deviceMac) {
    }
    public void onScanDevice(String deviceMac, String deviceMode, int rssi) {
    }
    public void onScanDevice(String deviceMac, String deviceMode, int rssi, Map<String, Object> scanRecord) {
    }
    public void onScanFinish() {
    }
    public void onScanError(String s, long l) {
    }
    public void onUserStatus(String user, int status) {
    }
}
