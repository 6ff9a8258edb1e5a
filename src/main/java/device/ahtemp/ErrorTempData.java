/*
 * Parses an error response payload, reading byte 0 into num and byte 1 into code through
 * toUnsigned.
 */
package device.ahtemp;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ErrorTempData extends RecordParser {
    private int code;
    private int num;

    public ErrorTempData(byte[] data) {
        super.data = data;
        // Null or empty data leaves both fields at 0. A one-byte payload throws
        // BufferUnderflowException on the second get.
        if (data != null && data.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(data)
                    .order(ByteOrder.BIG_ENDIAN);
            num = toUnsigned(buffer.get());
            code = toUnsigned(buffer.get());
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AHTempErrorData{" +
                ", code=" + code +
                ", num=" + num +
                '}';
    }
}
