package device.oximeter;

import app.ble.RecordParser;

/*
 * Stand-in for a record of the AOJ oximeter SDK (no registry serves that SDK): the 0x81 frame - battery level (%).
 */
public class BatteryData extends RecordParser {
    private final int batteryLevel;

    public BatteryData(byte[] data) {
        this.data = data;
        this.batteryLevel = data.length > 0 ? toUnsigned(data[0]) : 0;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        return "BatteryData{" + "batteryLevel=" + batteryLevel + '}';
    }
}
