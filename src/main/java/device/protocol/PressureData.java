/*
 * Decodes a live reading made of a type byte, a two-byte big-endian pressure and a pulse-state
 * byte.
 */
package device.protocol;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PressureData extends RecordParser {
    private int pressure;
    private int pulseState;

    public PressureData(byte[] data) {
        this.data = data;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        this.type = toUnsigned(buffer.get());
        // Read as unsigned so values above 32767 stay positive; bytes 0x01 0x2C give 300.
        this.pressure = toUnsignedShort(buffer.getShort());
        this.pulseState = toUnsigned(buffer.get());
    }

    public int getPressure() {
        return this.pressure;
    }

    public int getPulseState() {
        return this.pulseState;
    }

    @Override
    public String toString() {
        return "AHBpmPressureData{, pressure=" + this.pressure + ", pulseState=" + this.pulseState + '}';
    }
}
