package device.bpm;

import app.ble.DeviceType;

/**
 * Frame checksums and the device type from advertising data of the AOJ devices.
 */
public class DeviceHasher {

    /** Sum of the first len bytes; the frame keeps its low byte. */
    public static int checksum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len && i < data.length; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    /**
     * The type code carried in the first byte of the manufacturer data (hex); Unknown without
     * one.
     */
    public static int hash(String deviceName, String manufactureData) {
        if (manufactureData != null && manufactureData.length() >= 2) {
            try {
                return Integer.parseInt(manufactureData.substring(0, 2), 16);
            } catch (NumberFormatException ignored) {
            }
        }
        return DeviceType.Unknown.getCode();
    }
}
