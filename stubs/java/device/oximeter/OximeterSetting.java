package device.oximeter;

import app.ble.DeviceInfoBase;

import device.bpm.Packet;

/*
 * Stand-in for the AOJ oximeter SDK's setting (no registry serves that SDK): without parameters
 * it asks for the alarm limits (op 0x82), with them it writes the limits and the sample rate
 * (op 0x83).
 */
public class OximeterSetting extends DeviceInfoBase {
    private final OximeterParams params;

    public OximeterSetting() {
        this(null);
    }

    public OximeterSetting(OximeterParams params) {
        this.params = params;
    }

    @Override
    public int getOpCode() {
        return params == null ? 0x82 : 0x83;
    }

    @Override
    public byte[] encode() {
        if (params == null) {
            return Packet.encode(new byte[]{(byte) getOpCode()});
        }
        return Packet.encode(new byte[]{(byte) getOpCode(), (byte) params.minSpo2, (byte) params.minPulseRate,
                (byte) params.maxPulseRate, (byte) params.sampleRate});
    }

    @Override
    public String toString() {
        return "OximeterSetting{op=" + getOpCode() + '}';
    }
}
