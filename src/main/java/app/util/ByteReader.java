/*
 * Decodes fields from a byte buffer by keeping a cursor that each read method moves forward by the
 * width of the field it consumed, so successive calls walk a record in order. Each read first
 * checks that the whole field lies before the caller-given length. If it doesn't, the read returns
 * a default (0 or an empty string) and leaves the cursor where it was. Bytes are taken out with
 * ByteUtils2.copyOfRange, and any exception is handed to LogHelper.error and also yields the
 * default.
 */
package app.util;

import java.util.Locale;

public class ByteReader {

    private byte[] data;
    /**
     * Index of the next unread byte; it moves only after a field has been read in full, so a
     * failed read can be retried or skipped by the caller.
     */
    private int position = 0;
    /**
     * Logical end of the data, which may be smaller than data.length; reads stop here and not at
     * the array end, and a value above data.length makes arraycopy throw inside the try.
     */
    private int length;
    /**
     * Tag passed to LogHelper.error when a read catches an exception.
     */
    private final String className = this.getClass().getName();

    public ByteReader(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    /**
     * Reinterprets a byte as unsigned by masking with 0xFF when it is negative, e.g. (byte) 0xFF
     * gives 255 instead of -1.
     */
    public short unsignedByteToShort(final byte x) {
        short value = (short) x;
        if (x < 0) {
            int temp = x &0xFF;
            value = (short) temp;
        }
        return value;
    }

    public int unsignedByteToInt(final byte x) {
        int value = (int) x;
        if (x < 0) {
            value = x &0xFF;
        }
        return value;
    }

    public short readUnsignedShort() {
        short out = 0;
        try {
            // The field covers position and position + 1, so the last of them must be below
            // length; the same pattern with n bytes guards every reader below.
            if (position + 2 - 1< length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 2);
                // Low byte taken unsigned, high byte signed, sum cast to short; e.g. 0x34, 0x12
                // gives 0x1234 = 4660, and 0x00, 0x80 gives -32768.
                out = (short) (unsignedByteToInt(readData[0]) + 256 * readData[1]);
                position += 2;
            }
        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    public int readInt24() {
        int out = 0;
        try {
            if (position + 3 - 1< length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 3);
                // Three bytes, low first; the top byte keeps its sign, so 0x01, 0x00, 0xFF gives 1
                // - 65536 = -65535.
                out = unsignedByteToInt(readData[0]) + 256 * unsignedByteToInt(readData[1])
                        + 256 * 256 * readData[2];
                position += 3;
            }
        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    public byte readByte() {
        byte out = 0;
        try {
            if (position + 1 - 1< length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 1);
                out = readData[0];
                position +=1;
            }

        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    /**
     * Consumes seven bytes: a two-byte little-endian year, then one unsigned byte each for month,
     * day, hour, minute and second.
     */
    public String readDateTime() {
        String dateString = "";
        try {
            if (position + 7 - 1 < length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 7);
                int year = unsignedByteToInt(readData[0]) + 256 * unsignedByteToInt(readData[1]);
                short month = unsignedByteToShort(readData[2]);
                short day = unsignedByteToShort(readData[3]);
                short hour = unsignedByteToShort(readData[4]);
                short minute = unsignedByteToShort(readData[5]);
                short second = unsignedByteToShort(readData[6]);
                // Zero-pads every part but the year, so month 3 prints as "03"; Locale.US keeps
                // the digits ASCII.
                dateString = String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
                position += 7;
            }
        }
        catch (Exception e) {
            LogHelper.error(className, e.toString());
        }
        return dateString;
    }

    /***
     * Reads a 4-byte float: a 24-bit little-endian mantissa followed by a signed base-10 exponent byte.
     *
     * @return value represented as float
     */
    public float readFloat()
    {
        float value = 0;

        try {
            if (position + 4 - 1 < length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 4);
                byte exponent = readData[3];
                int significand = unsignedByteToInt(readData[0]) + 256 * unsignedByteToInt(readData[1])
                        + 256 * 256 * readData[2];
                // Example: bytes 0x10, 0x27, 0x00, 0xFE give significand 10000 and exponent -2, so
                // the value is 10000 × 10^-2 = 100.0.
                value = (float) (significand * Math.pow(10, exponent));
                position += 4;
            }
        }
        catch (Exception e) {
            LogHelper.error(className, e.toString());
        }
        return value;
    }
    /**
     * Behaves the same as readByte: the byte comes back as stored, negative for values above 0x7F.
     */
    public byte readRawByte() {
        byte out = 0;
        try {
            if (position + 1 - 1< length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 1);
                out = readData[0];
                position +=1;
            }

        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    /***
     * Reads a 2-byte float: a 12-bit mantissa and a signed 4-bit base-10 exponent in the high nibble.
     */
    public float readBcdFloat()
    {
        float value = 0;

        try {
            if (position + 2 - 1 < length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 2);
                // Arithmetic shift keeps the sign of the high nibble, so 0xF1 (byte -15) yields
                // exponent -1.
                int exponent = readData[1] >> 4;
                // Low byte plus the low four bits of the high byte; with 0x2C, 0xF1 this is 44 +
                // 256 = 300, giving 300 × 10^-1 = 30.0.
                int significand = unsignedByteToShort(readData[0]) + 256 * (readData[1] & 15);
                value = (float) (significand * Math.pow(10, exponent));

                position += 2;
            }
        }
        catch (Exception e) {
            LogHelper.error(className, e.toString());
        }
        return value;
    }
    /**
     * Same decoding as readUnsignedShort: two bytes, low first, with the result as a signed short.
     */
    public short readShortLittleEndian() {
        short out = 0;

        try {
            if (position + 2 - 1 < length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 2);

                out = (short) (unsignedByteToInt(readData[0]) + 256 * readData[1]);
                position += 2;
            }
        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    public int readInt16() {
        int out = 0;
        try {
            if (position + 2 - 1 < length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 2);

                // Both bytes are unsigned, so the result stays in 0..65535 without sign extension,
                // e.g. 0xFF, 0xFF gives 65535.
                out = unsignedByteToInt(readData[0]) + 256 * unsignedByteToInt(readData[1]);
                position += 2;
            }

        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }

    /**
     * Returns the byte widened as unsigned, 0..255; e.g. 0x80 gives 128, not -128.
     */
    public short readSignedByte() {
        short out = 0;
        try {
            if (position + 1 - 1< length) {
                byte[] readData = ByteUtils2.copyOfRange(data, position, 1);
                out = unsignedByteToShort(readData[0]);
                position +=1;
            }
        }
        catch(Exception e) {
            LogHelper.error(className, e.toString());
        }
        return out;
    }
}
