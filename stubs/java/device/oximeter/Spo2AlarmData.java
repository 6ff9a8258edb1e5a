package device.oximeter;

import app.ble.RecordParser;

/*
 * Stand-in for a record of the AOJ oximeter SDK (no registry serves that SDK): the 0x82 frame - the alarm limits: lowest SpO2, lowest and highest pulse rate.
 */
public class Spo2AlarmData extends RecordParser {
    private final int minSpo2;
    private final int minPulseRate;
    private final int maxPulseRate;

    public Spo2AlarmData(byte[] data) {
        this.data = data;
        this.minSpo2 = data.length > 0 ? toUnsigned(data[0]) : 0;
        this.minPulseRate = data.length > 1 ? toUnsigned(data[1]) : 0;
        this.maxPulseRate = data.length > 2 ? toUnsigned(data[2]) : 0;
    }

    public int getMinSpo2() {
        return minSpo2;
    }

    public int getMinPulseRate() {
        return minPulseRate;
    }

    public int getMaxPulseRate() {
        return maxPulseRate;
    }

    @Override
    public String toString() {
        return "Spo2AlarmData{" + "minSpo2=" + minSpo2 + ", " + "minPulseRate=" + minPulseRate + ", " + "maxPulseRate=" + maxPulseRate + '}';
    }
}
