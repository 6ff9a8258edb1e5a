/*
 * Parses a mode response payload. Byte 0 becomes a Mode, with unlisted values mapped to Unknown,
 * and byte 1 is stored as unit.
 */
package device.ahtemp;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ModeResponse extends RecordParser {
    private Mode mode;
    private int unit;

    public Mode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "AHTempModeResp{" +
                ", mode=" + mode +
                ", unit=" + unit +
                '}';
    }

    public ModeResponse(byte[] data) {
        super.data = data;

        // Requires non-null data of at least two bytes, otherwise wrap or get throws.
        ByteBuffer buffer = ByteBuffer.wrap(data)
                .order(ByteOrder.BIG_ENDIAN);
        int mod = toUnsigned(buffer.get());
        unit = toUnsigned(buffer.get());
        mode = Mode.fromValue(mod);
    }
}
