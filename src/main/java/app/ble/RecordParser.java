/*
 * Base for parsed measurement records. It holds type, name, raw bytes, timestamp and description
 * for subclasses, plus helpers that read bytes as unsigned and format second-based timestamps.
 */
package app.ble;

import java.text.SimpleDateFormat;

public abstract class RecordParser {

    /**
     * Masks away sign extension: byte -1 (0xFF) becomes 255.
     */
    protected int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Short -32768 (0x8000) becomes 32768.
     */
    protected int toUnsignedShort(short data) {
        return data & 0xffff;
    }

    protected int type;
    protected String name;
    protected byte[] data;
    protected long timestamp;
    protected String description;

    public static String formatTimestamp(long timestamp) {
        // Input is in seconds and is scaled to milliseconds, then shown in the default time zone;
        // 0 renders as 1970-01-01 00:00:00 only under UTC. Any formatting exception yields null.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
