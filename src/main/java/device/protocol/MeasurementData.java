/*
 * Decodes a stored measurement record from a big-endian byte array: systolic, diastolic and pulse
 * values, a flag byte and the date parts of a timestamp. The constructor reads the fields in fixed
 * order, then turns the date parts into epoch seconds and a formatted name. The record must hold
 * at least 12 bytes.
 */
package device.protocol;

import app.ble.RecordParser;
import app.ble.TimeUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MeasurementData extends RecordParser {
    private int diastolic;
    private boolean irregularPulse;
    private int pulse;
    private int systolic;
    private int userNumber;

    public MeasurementData(byte[] data) {
        this.data = data;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        this.type = toUnsigned(buffer.get());
        this.systolic = toUnsigned(buffer.get());
        this.diastolic = toUnsigned(buffer.get());
        this.pulse = toUnsigned(buffer.get());
        // Bit 0 of the flag byte marks an irregular pulse, and bits 4-7 hold the user number; 0x21
        // gives user 2 with an irregular pulse.
        int unsigned = toUnsigned(buffer.get());
        this.irregularPulse = (unsigned & 1) == 1;
        this.userNumber = (unsigned & 240) >> 4;
        // One two-byte value and five single bytes are passed, in that order, to
        // toEpochSecondsFull.
        int unsignedShort = toUnsignedShort(buffer.getShort());
        int unsigned2 = toUnsigned(buffer.get());
        int unsigned3 = toUnsigned(buffer.get());
        int unsigned4 = toUnsigned(buffer.get());
        int unsigned5 = toUnsigned(buffer.get());
        int unsigned6 = toUnsigned(buffer.get());
        this.timestamp = TimeUtils2.toEpochSecondsFull(unsignedShort, unsigned2, unsigned3, unsigned4, unsigned5, unsigned6);
        this.name = RecordParser.formatTimestamp(this.timestamp);
    }

    public int getDiastolic() {
        return this.diastolic;
    }

    public int getPulse() {
        return this.pulse;
    }

    public int getSystolic() {
        return this.systolic;
    }

    public int getUserNumber() {
        return this.userNumber;
    }

    /**
     * Systolic is not checked; a reading counts as zero only when diastolic and pulse are both
     * zero.
     */
    public boolean isZeroReading() {
        return this.diastolic == 0 && this.pulse == 0;
    }

    public boolean isIrregularPulse() {
        return this.irregularPulse;
    }

    public void setUserNumber(int i) {
        this.userNumber = i;
    }

    @Override
    public String toString() {
        return "AHBpmData{, systolic=" + this.systolic + ", diastolic=" + this.diastolic + ", pulse=" + this.pulse + ", userNumber=" + this.userNumber + ", irregularPulse=" + this.irregularPulse + ", measureTime='" + this.name + "', utc=" + this.timestamp + '}';
    }
}
