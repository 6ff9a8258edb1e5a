package device.oximeter;

import app.ble.RecordParser;

/*
 * Stand-in for a record of the AOJ oximeter SDK (no registry serves that SDK): the 0x80 frame - SpO2 (%), pulse rate (bpm), perfusion index x10.
 */
public class Spo2Data extends RecordParser {
    private final int spo2;
    private final int pulseRate;
    private final int pi;

    public Spo2Data(byte[] data) {
        this.data = data;
        this.spo2 = data.length > 0 ? toUnsigned(data[0]) : 0;
        this.pulseRate = data.length > 1 ? toUnsigned(data[1]) : 0;
        this.pi = data.length > 2 ? toUnsigned(data[2]) : 0;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public float getPi() {
        return pi / 10f;
    }

    @Override
    public String toString() {
        return "Spo2Data{" + "spo2=" + spo2 + ", " + "pulseRate=" + pulseRate + ", " + "pi=" + pi + '}';
    }
}
