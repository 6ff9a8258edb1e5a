/*
 * Decodes a device status record from a big-endian byte array: type, two history counters,
 * software and hardware versions, and a packed field holding current user, voice flag and battery
 * level. The constructor reads every field in fixed order and needs at least 12 bytes. A shorter
 * array throws BufferUnderflowException.
 */
package device.protocol;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeviceInfo extends RecordParser {
    private int battery;
    private int currentUser;
    private String hardwareVersion;
    private int historyData1;
    private int historyData2;
    private String softwareVersion;
    private boolean voiceControl;

    public DeviceInfo(byte[] data) {
        this.data = data;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        this.type = toUnsigned(buffer.get());
        // Four bytes after the type are skipped without being stored.
        buffer.getInt();
        this.historyData2 = toUnsigned(buffer.get());
        this.historyData1 = toUnsigned(buffer.get());
        int unsignedShort = toUnsignedShort(buffer.getShort());
        // Only the lowest three bits of the version short are used, one per digit; 5 (binary 101)
        // becomes "1.0.1".
        this.softwareVersion = String.format("%d.%d.%d", Integer.valueOf((unsignedShort & 4) >> 2), Integer.valueOf((unsignedShort & 2) >> 1), Integer.valueOf((unsignedShort & 1) >> 0));
        int unsigned = toUnsigned(buffer.get());
        System.err.println("ver =" + unsignedShort + "; ver=" + unsigned);
        // Same three-bit layout, read from one byte; 6 (binary 110) yields "1.1.0".
        this.hardwareVersion = String.format("%d.%d.%d", Integer.valueOf((unsigned & 4) >> 2), Integer.valueOf((unsigned & 2) >> 1), Integer.valueOf((unsigned & 1) >> 0));
        int unsignedShort2 = toUnsignedShort(buffer.getShort());
        // bits 0-4: user, bit 5: voice, bits 6-7: battery
        this.currentUser = unsignedShort2 & 31;
        this.voiceControl = (unsignedShort2 & 32) == 32;
        // Example: 0x67 gives user 7, voice on (bit 5 set) and battery 1. Bits above bit 7 of the
        // short are ignored.
        this.battery = (unsignedShort2 & 192) >> 6;
    }

    public int getBattery() {
        return this.battery;
    }

    public int getCurrentUser() {
        return this.currentUser;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public int getHistoryData1() {
        return this.historyData1;
    }

    public int getHistoryData2() {
        return this.historyData2;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    @Override
    public String toString() {
        return "AHBpmInfo{, historyData2=" + this.historyData2 + ", historyData1=" + this.historyData1 + ", softwareVersion='" + this.softwareVersion + "', hardwareVersion='" + this.hardwareVersion + "', currentUser=" + this.currentUser + ", voiceControl=" + this.voiceControl + ", battery=" + this.battery + '}';
    }
}
