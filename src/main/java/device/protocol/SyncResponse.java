/*
 * Decodes the reply to a sync request: a type byte, the user number and a count of data.
 */
package device.protocol;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SyncResponse extends RecordParser {
    private int countOfData;
    private int userNumber;

    public SyncResponse(byte[] data) {
        this.data = data;
        // Parsing errors, such as an array shorter than three bytes, are printed and swallowed,
        // which leaves unread fields of this class at zero.
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
            this.type = toUnsigned(buffer.get());
            this.userNumber = toUnsigned(buffer.get());
            this.countOfData = toUnsigned(buffer.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCountOfData() {
        return this.countOfData;
    }

    @Override
    public String toString() {
        return "AHBpmSyncResp{, userNumber=" + this.userNumber + ", countOfData=" + this.countOfData + '}';
    }
}
