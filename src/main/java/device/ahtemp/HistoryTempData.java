/*
 * Decodes one temperature record from a device payload into mode, num, a temperature and a
 * timestamp with a formatted name. The two-argument constructor reads only the NewSyncDataResp
 * layout, which has a full date with seconds. The one-argument constructor reads either a 4-byte
 * live reading stamped with the current time, or a layout of 8 or more bytes with mode packed into
 * the month byte. historyMarker is false only for the 4-byte live reading.
 */
package device.ahtemp;

import app.ble.RecordParser;
import app.ble.TimeUtils2;
import app.ble.tool.ByteUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HistoryTempData extends RecordParser {
    private boolean historyMarker;
    private Mode mode;
    private float temp;
    private int num;

    public Mode getMode() {
        return mode;
    }

    public float getTemp() {
        return temp;
    }

    public int getNum() {
        return num;
    }

    public boolean isHistoryMarker() {
        return historyMarker;
    }

    @Override
    public String toString() {
        return "AHTempData{" +
                ", temp=" + temp +
                ", mode=" + mode +
                ", measureTime='" + name + '\'' +
                ", utc=" + timestamp +
                ", num=" + num +
                ", historyMarker=" + historyMarker +
                '}';
    }

    public HistoryTempData(CommandCode code, byte[] data) {
        super.data = data;
        // For any other command every field keeps its default value, and only the raw data is
        // stored.
        if (code != CommandCode.NewSyncDataResp) {
            return;
        }

        historyMarker = true;

        ByteBuffer buffer = ByteBuffer.wrap(data)
                .order(ByteOrder.BIG_ENDIAN);
        // The bytes are mode, num, year minus 2000, month, day, hour, minute, second, then a
        // big-endian 16-bit value in hundredths. Fewer than 10 bytes throws
        // BufferUnderflowException.
        mode = Mode.fromValue(toUnsigned(buffer.get()));
        num = toUnsigned(buffer.get());
        int year = 2000 + toUnsigned(buffer.get());
        int month = toUnsigned(buffer.get());

        int day = toUnsigned(buffer.get());
        // A zero day is raised to 1 so the date conversion gets a valid day.
        if (day <= 0) {
            day = 1;
        }

        int hour = toUnsigned(buffer.get());
        int minute = toUnsigned(buffer.get());
        int sec = toUnsigned(buffer.get());

        int val = toUnsignedShort(buffer.getShort());

        System.err.println("his data=" + ByteUtils2.bytesToString(data)
                + "; year=" + year
                + "; month=" + month
                + "; day=" + day
                + "; minute=" + minute
        );

        // For example, a raw value of 3657 gives 36.57. Math.round(365.7) is 366, and times 0.1
        // that gives 36.6, possibly with a tiny float error.
        temp = (float) (val * 0.01);
        temp = (float) (Math.round(temp * 10) * 0.1); // keep only one float number

        // This layout passes seconds to toEpochSecondsFull. The 8-byte branch below calls
        // toEpochSeconds without seconds.
        timestamp = TimeUtils2.toEpochSecondsFull(year, month, day, hour, minute, sec);
        name = RecordParser.formatTimestamp(timestamp);
    }

    public HistoryTempData(byte[] data) {
        super.data = data;
        // Exactly 4 bytes are read as num, a 16-bit value in hundredths, then mode. There is no
        // time field, so the record is stamped with the current time.
        if (data != null && data.length == 4) {
            historyMarker = false;

            ByteBuffer buffer = ByteBuffer.wrap(data)
                    .order(ByteOrder.BIG_ENDIAN);
            num = toUnsigned(buffer.get());

            int val = toUnsignedShort(buffer.getShort());
            temp = (float) (val * 0.01);
            temp = (float) (Math.round(temp * 10) * 0.1); // keep only one float number

            mode = Mode.fromValue(toUnsigned(buffer.get()));
            // Current wall-clock time in whole seconds.
            timestamp = System.currentTimeMillis() / 1000;
        } else if (data != null && data.length >= 8) {
            historyMarker = true;

            System.err.println("his data=" + ByteUtils2.bytesToString(data));

            ByteBuffer buffer = ByteBuffer.wrap(data)
                    .order(ByteOrder.BIG_ENDIAN);
            // The bytes are num, year minus 2000, the packed month and mode byte, day, hour,
            // minute, then the 16-bit value. There is no seconds byte.
            num = toUnsigned(buffer.get());
            int year = 2000 + toUnsigned(buffer.get());

            // low nibble: month, high nibble: mode
            int val = toUnsigned(buffer.get());
            int month = val & 0x0F;
            // A zero month or day is clamped to 1 before the date conversion.
            if (month <= 0) {
                month = 1;
            }
            // For example, a byte of 0x2B gives month 11 and mode 2, which is Children.
            mode = Mode.fromValue((val & 0xF0) >> 4);

            int day = toUnsigned(buffer.get());
            if (day <= 0) {
                day = 1;
            }

            int hour = toUnsigned(buffer.get());
            int minute = toUnsigned(buffer.get());

            val = toUnsignedShort(buffer.getShort());

            System.err.println("his data=" + ByteUtils2.bytesToString(data)
                    + "; year=" + year
                    + "; month=" + month
                    + "; day=" + day
                    + "; minute=" + minute
            );

            temp = (float) (val * 0.01);
            temp = (float) (Math.round(temp * 10) * 0.1); // keep only one float number
            timestamp = TimeUtils2.toEpochSeconds(year, month, day, hour, minute);
        } else {
            // Null data, or a length other than 4 and under 8, returns here before name is set.
            return;
        }
        // Both the 4-byte branch and the history branch reach this line, so each gets a formatted
        // name.
        name = RecordParser.formatTimestamp(timestamp);
    }
}
