/*
 * Parses a status payload into mode, battery and a dotted version string. toString shows battery
 * as a coarse label.
 */
package device.ahtemp;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TempStatus extends RecordParser {
    private String version;
    private int battery;
    private Mode mode;

    public TempStatus(byte[] data) {
        this.data = data;

        // Null or empty data leaves mode and version null and battery at 0. A payload of one or
        // two bytes throws BufferUnderflowException.
        if (data != null && data.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(data)
                    .order(ByteOrder.BIG_ENDIAN);
            mode = Mode.fromValue(toUnsigned(buffer.get()));
            battery = toUnsigned(buffer.get());
            // decimal digits of the byte form the version, e.g. 103 -> 1.0.3
            int val = toUnsigned(buffer.get());
            int ver1 = val / 100;
            int ver2 = val / 10 % 10;
            int ver3 = val % 10;
            // The largest byte, 255, formats as 2.5.5.
            version = String.format("%d.%d.%d", ver1, ver2, ver3);
        }
    }

    public int getBattery() {
        return battery;
    }

    private String batteryLabel(int battery) {
        // Only the exact values 0xA0, 0x80 and 0x50 have their own labels. Every other value is
        // labelled <=10%, including values between those three such as 0x90.
        if (battery == 0xA0) {
            return "100%";
        } else if (battery == 0x80) {
            return ">=80%";
        } else if (battery == 0x50) {
            return ">=50%";
        }
        return "<=10%";
    }

    public Mode getMode() {
        return mode;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "AHTempStatus{" +
                ", mode=" + mode +
                ", battery=" + batteryLabel(battery) +
                ", version='" + version + '\'' +
                '}';
    }
}
