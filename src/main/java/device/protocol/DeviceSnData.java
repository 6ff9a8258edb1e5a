/*
 * Decodes a serial-number record: a type byte, a length byte, then that many bytes converted to a
 * string.
 */
package device.protocol;

import app.ble.RecordParser;
import app.ble.tool.ByteUtils2;

import java.nio.ByteBuffer;

public class DeviceSnData extends RecordParser {
    private String deviceSn;

    public DeviceSnData(byte[] data) {
        this.data = data;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        this.type = toUnsigned(buffer.get());
        int unsigned = toUnsigned(buffer.get());
        // A zero length leaves deviceSn null; a length larger than the remaining bytes throws
        // BufferUnderflowException.
        if (unsigned > 0) {
            byte[] snBytes = new byte[unsigned];
            buffer.get(snBytes, 0, unsigned);
            this.deviceSn = ByteUtils2.bytesToString(snBytes);
        }
    }

    @Override
    public String toString() {
        return "AHBpmDeviceSn{deviceSn='" + this.deviceSn + "'}";
    }
}
