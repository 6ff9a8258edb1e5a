/*
 * Time helpers with two jobs. Three methods encode the current local time as byte arrays in
 * different layouts: an 8-byte form with a two-byte big-endian year, a 7-byte form without the
 * trailing zero, and a 5- or 6-byte form with a one-byte year offset from 2000. Two methods turn
 * calendar fields into epoch seconds by formatting a string and parsing it with one shared
 * SimpleDateFormat, locked per call because that class is not thread-safe.
 */
package app.ble;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The lint suppression covers SimpleDateFormat built without an explicit Locale, as the shared
 * formatter below is.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils2 {

    public static byte[] encodeCurrentTimeBe() {
        Calendar calendar = Calendar.getInstance();
        try {
            // The calendar is set to the current instant and read in the device's default time
            // zone.
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to send 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);
            int secs = calendar.get(Calendar.SECOND);
            // Twenty bytes are reserved but only eight are written; copyOf trims to position,
            // giving exactly the bytes put.
            ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
            // The year goes out as two bytes, high byte first; 14:07:09 later in the array becomes
            // 0x0E 0x07 0x09.
            buffer.putShort((short) year);
            buffer.put((byte) month);
            buffer.put((byte) day);
            buffer.put((byte) hours);
            buffer.put((byte) mins);
            buffer.put((byte) secs);
            // This trailing zero byte is the only difference from encodeCurrentTimeBeShort, which
            // returns seven bytes.
            buffer.put((byte) 0x00);
            return Arrays.copyOf(buffer.array(), buffer.position());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeCurrentTimeBeShort() {
        Calendar calendar = Calendar.getInstance();
        try {
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);
            int secs = calendar.get(Calendar.SECOND);


            // Same layout as encodeCurrentTimeBe without the final zero byte: year high byte, year
            // low byte, month, day, hour, minute, second.
            ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
            buffer.putShort((short) year);
            buffer.put((byte) month);
            buffer.put((byte) day);
            buffer.put((byte) hours);
            buffer.put((byte) mins);
            buffer.put((byte) secs);
            return Arrays.copyOf(buffer.array(), buffer.position());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * One shared instance whose pattern must match the "%d/%02d/%02d %02d:%02d:%02d" strings built
     * below. It uses the default time zone and locale, and every parse locks on it.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static byte[] encodeTimeBytes(boolean withSeconds) {
        Calendar calendar = Calendar.getInstance();
        try {
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            calendar.setTime(date);

            // The year is sent as an offset from 2000, so year 2000+n becomes the single byte n.
            // Offsets above 255 keep only their low 8 bits.
            int year = calendar.get(Calendar.YEAR) - 2000;
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);
            int secs = calendar.get(Calendar.SECOND);
            if (!withSeconds) {
                // Byte order has no effect here because only single bytes are put. Without seconds
                // the result is five bytes: year offset, month, day, hour, minute.
                ByteBuffer buffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte) year);
                buffer.put((byte) month);
                buffer.put((byte) day);
                buffer.put((byte) hours);
                buffer.put((byte) mins);
                return Arrays.copyOf(buffer.array(), buffer.position());
            } else {
                // With seconds the sixth byte is the second, so 14:07:09 ends in 0x0E 0x07 0x09.
                ByteBuffer buffer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte) year);
                buffer.put((byte) month);
                buffer.put((byte) day);
                buffer.put((byte) hours);
                buffer.put((byte) mins);
                buffer.put((byte) secs);
                return Arrays.copyOf(buffer.array(), buffer.position());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * 将日期时间转换为秒级时间戳（秒固定为0）
     */
    public static long toEpochSeconds(int year, int month, int day, int hour, int minute) {
        // Fields are zero-padded to match the formatter pattern; month 9 becomes "09".
        String time = String.format("%d/%02d/%02d %02d:%02d:%02d",
                year, month, day, hour, minute, 0);
        // Every call writes the built string to standard error.
        System.err.println("time >> " + time);
        long epoch = 0;
        try {
            // The lock serializes use of the shared formatter; without it, concurrent parses could
            // corrupt each other's results.
            synchronized (formatter) {
                // Parsing is lenient by default, so month 13 rolls into January of the next year
                // instead of failing. Dividing by 1000 turns milliseconds into seconds, read in
                // the default time zone.
                epoch = formatter.parse(time).getTime() / 1000;
            }
        } catch (ParseException e) {
            // A parse failure leaves epoch at 0, so a zero return can mean either the epoch or an
            // error.
            e.printStackTrace();
        }
        return epoch;
    }

    /**
     * 将日期时间转换为秒级时间戳
     */
    public static long toEpochSecondsFull(int year, int month, int day, int hour, int minute, int second) {
        // Same as toEpochSeconds but keeps the caller's second instead of fixing it to zero.
        String time = String.format("%d/%02d/%02d %02d:%02d:%02d",
                year, month, day, hour, minute, second);
        System.err.println("time >> " + time);
        long epoch = 0;
        try {
            synchronized (formatter) {
                // Shares the same lock as toEpochSeconds, so the two methods never parse at once.
                epoch = formatter.parse(time).getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return epoch;
    }


}
