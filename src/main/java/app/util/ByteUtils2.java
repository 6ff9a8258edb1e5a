/*
 * Static helpers for byte-level protocol work: converting between byte arrays, hex strings and
 * big-endian integers, slicing arrays, and turning "yyyy-MM-dd HH:mm:ss" or compact
 * "yyyyMMddHHmmss" timestamps into epoch seconds and back in the default time zone. A further
 * group builds key and signature strings from a MAC address, a time and a value, with colons
 * stripped from the MAC in most of them. The parse methods each build their own SimpleDateFormat
 * per call. On a parse failure they print the stack trace and return 0 or -1 instead of throwing.
 */
package app.util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ByteUtils2 {

    /**
     * Lookup for intToHexString8: index n holds the uppercase digit for value n.
     */
    static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));
    }

    /**
     * Offset must not exceed bytes.length, or the array size goes negative and throws; e.g. 5
     * bytes with offset 2 give the last 3.
     */
    public static byte[] dropFirstBytes(int offset, byte[] bytes) {
        byte[] end = new byte[bytes.length - offset];
        for (int n = 0; n < end.length; n++) {
            end[n] = bytes[n + offset];
        }
        return end;
    }

    /***
     * Copies the bytes from start to end, both included.
     */
    public static byte[] subArrayInclusive(int start, int end, byte[] bytes) {
        // Both ends count, so start 1 and end 3 copy 3 bytes.
        byte[] out = new byte[end - start + 1];
        for (int n = 0; n < out.length; n++) {
            out[n] = bytes[start + n];
        }
        return out;
    }

    /**
     * High byte first; bits above 16 are dropped, e.g. 0x12345 gives {0x23, 0x45}.
     */
    public static byte[] toBigEndianShort(int value)
    {
        int high = (value >> 8) & 255;
        int low = value & 255;
        return new byte[]{(byte) high, (byte) low};
    }

    /**
     * Produces the same high-then-low order as toBigEndianShort.
     */
    public static byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) (value & 0xff);
        bytes[0] = (byte) ((value >> 8) & 0xff);
        return bytes;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        // A null first array returns second itself, not a copy; a null second array throws on
        // second.length.
        if (first == null) {
            return second;
        }
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    public static String bytesToHex(byte[] bytes) {
        String out = "";

        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xff keeps negative bytes from printing as ffffffxx; the padding below
            // makes each byte exactly two digits, so {0x0A, 0xFF} gives "0AFF".
            String temp = Integer.toHexString(bytes[n] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            out = out + temp.toUpperCase(Locale.US) ;
        }
        return out;
    }

    public static String bytesToHexPrefix(byte[] bytes, int length) {
        String out = "";

        // Converts only the first length bytes; length beyond the array throws
        // ArrayIndexOutOfBoundsException.
        for (int n = 0; n < length; n++) {
            String temp = Integer.toHexString(bytes[n] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            out = out + temp.toUpperCase(Locale.US) ;
        }
        return out;
    }

    /***
     *
     * @param beginIndex, included
     * @param endIndex, excluded
     */
    public static String bytesToHexRange(byte[] bytes, int beginIndex, int endIndex) {
        String out = "";

        for (int n = beginIndex; n < endIndex; n++) {
            String temp = Integer.toHexString(bytes[n] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            out = out + temp.toUpperCase(Locale.US) ;
        }
        return out;
    }

    public static String bytesToColonHex(byte[] bytes) {
        String out = "";

        for (int n = 0; n < bytes.length; n++) {
            String temp = Integer.toHexString(bytes[n] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            out = out + temp.toUpperCase(Locale.US);

            // Skipping the last index avoids a trailing colon, so {0x0A, 0xFF} gives "0A:FF".
            if (n != (bytes.length - 1)) {
                out = out + ":";
            }
        }
        return out;
    }

    public static int bytesToShort(byte[] bytes) {
        int value = 0;
        // Big-endian and unsigned: the 0xFF00 mask removes sign extension of bytes[0], so {0x80,
        // 0x01} gives 32769.
        value += (bytes[1] & 0xFF);
        value += (bytes[0] << 8) & 0xFF00;
        return value;
    }

    /***
     * Convert a string of byte to integer. The bytes are interpreted as number in big-endian representation.
     * For example, A byte array {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x50} is converted to 80.
     * @return the integer value
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // A first byte of 0x80 or more overflows into a negative int, e.g. {0xFF, 0, 0, 0} gives
        // -16777216.
        value += (bytes[0] & 0xFF)   * 256* 256 * 256;
        value += (bytes[1] & 0xFF) * 256 * 256;
        value += (bytes[2] & 0xFF) * 256;
        value += (bytes[3] & 0xFF) ;
        return value;
    }

    /**
     * Parses a compact timestamp in the default zone into epoch seconds; malformed input is
     * printed and yields 0.
     */
    public static long parseCompactTimestamp(String dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.US );
        formatter.setTimeZone(TimeZone.getDefault());
        long constant = 0;
        try {
            Date parsedDate = formatter.parse( dateTime );
            constant = parsedDate.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constant;
    }

    public static long parseTimestamp(String dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
        formatter.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        long constant = 0;
        try {
            Date parsedDate = formatter.parse( dateTime );
            constant = parsedDate.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constant;
    }

    /***
     * Parses a "yyyy-MM-dd" date as the start of that day, in seconds.
     */
    public static long parseDateAtMidnight(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
        formatter.setTimeZone(TimeZone.getDefault());
        long constant;
        try {
            // Appending midnight lets the full date-time pattern parse a bare date; a failure is
            // logged and gives 0.
            Date parsedDate = formatter.parse( date + " 00:00:00" );
            constant = parsedDate.getTime() / 1000;
        } catch (Exception e) {
            LogHelper.warn("LitePalBase", "getDefaultTimerStr Exception ");
            e.printStackTrace();
            constant = 0;
        }
        return constant;
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String formatSeconds(long seconds) {
        Date tempDate =  new Date();
        // Seconds are scaled to milliseconds for Date; the format uses the default time zone.
        tempDate.setTime(seconds * 1000);
        DateFormat df =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return df.format(tempDate);
    }

    public static String formatLocalSeconds(Long seconds) {
        // A null argument throws here, before the try; only a formatting failure falls back to the
        // fixed string.
        Date tempDate = new Date(seconds.longValue() * 1000);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        String out;
        try {
            out = df.format(tempDate);
        } catch (Exception e) {
            e.printStackTrace();
            out = "1987-01-01 00:00:00";
        }
        return out;
    }

    public static byte[] hexStringToBytes(String hexStr) {
        // An odd-length string ignores its last character; e.g. "0aff" is uppercased and gives
        // {0x0A, 0xFF}.
        byte[] bytes = new byte[hexStr.length() / 2];
        char[] chars = hexStr.toUpperCase(Locale.US).toCharArray();

        for (int n = 0; n < bytes.length; n++) {
            bytes[n] = (byte) ((hexCharToNibble(chars[2 * n]) << 4) | hexCharToNibble(chars[2 * n + 1]));
        }
        return bytes;
    }

    /**
     * Unlike Arrays.copyOfRange the third argument is a count, not an end index; a range past the
     * input makes System.arraycopy throw.
     */
    public static byte[] copyOfRange(byte[] input, int start, int length)
    {
        byte[] sub = new byte[length];
        System.arraycopy(input, start, sub, 0, length);
        return sub;
    }

    /***
     * The function may remove some of the data!
     */
    public static byte[] dropLastFourBytes(byte[] data)
    {
        // Input shorter than four bytes makes the new length negative and throws
        // NegativeArraySizeException.
        final int newLength = data.length - 4;
        byte[] out = new byte[newLength];
        for (int n = 0; n < out.length; n++)
        {
            out[n] = data[n];
        }

        return out;
    }

    /**
     * Position in the string equals the nibble value, so callers must uppercase first; a character
     * not in the string gives -1.
     */
    private static byte hexCharToNibble(char c) {
        String chars = "0123456789ABCDEF";
        return (byte) chars.indexOf(c);
    }

    public static long parseTimestampOrZero(String dateTime)
    {
        // Missing input gives 0, while a string that fails to parse leaves -1, so callers can tell
        // the two apart.
        if(dateTime == null || dateTime.isEmpty())
        {
            return 0;
        }

        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
        long timestamp = -1;
        try {
            Date parsedDate = formatter.parse( dateTime );
            timestamp = parsedDate.getTime();
            timestamp = timestamp / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    public static byte[] intToBytes(long value)
    {
        byte[] out = new byte[4];

        // Keeps the low 32 bits, most significant first: 0x12345678 gives {0x12, 0x34, 0x56,
        // 0x78}.
        out[3] = (byte) (value & 0xFF);
        out[2] = (byte) ((value >> 8) & 0xFF);
        out[1] = (byte) ((value >> 16) & 0xFF);
        out[0] = (byte) (value >>> 24);

        return out;
    }

    public static String intToHexString8(int value) {
        char out[] = {'0', '0', '0', '0', '0', '0', '0', '0'};
        int pos = 8;

        // Fill from the right, one hex digit (4 bits) at a time
        do {
            // The unsigned shift empties a 32-bit value after at most eight digits, so pos never
            // drops below 0; 255 gives "000000FF" and -1 gives "FFFFFFFF".
            out[--pos] = HEX_DIGITS[value & 0xf];
            value = value >>> 4;
        } while (value != 0);

        String outString = "";

        for (int n = 0; n < out.length; n++) {
            outString += out[n];
        }
        return outString;
    }

    public static int[] toUnsignedIntArray(byte[] data, int length) {
        int[] out = new int[length];

        // Only the first length entries are converted; a negative byte gains 256, so -1 becomes
        // 255.
        for (int n = 0; n < length; n++) {
            int item = data[n];
            out[n] = item;
            if (item < 0) {
                out[n] = 256 +item;
            }
        }
        return out;
    }

    public static String formatDouble(double value, int decimals) {
        // Builds a pattern such as "%.2f", so 3.14159 gives "3.14"; Locale.US keeps the decimal
        // point a dot.
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static float timezoneOffsetHours() {
        // Both offsets come from TimeZone in milliseconds and are divided by 3,600,000; the DST
        // part is added only if now is in daylight time, so 3,600,000 raw plus 3,600,000 DST gives
        // 2.0.
        float dstSecondds = TimeZone.getDefault().getDSTSavings();
        dstSecondds = dstSecondds / (1000 * 60 * 60);
        float timeZoneOffsetSeconds = TimeZone.getDefault().getRawOffset();
        float offsetHours =  timeZoneOffsetSeconds / ( 1000 * 60 * 60 );
        Date now = new Date();
        boolean isDst = TimeZone.getDefault().inDaylightTime(now);
        if (!isDst) {
            dstSecondds = 0;
        }
        offsetHours += dstSecondds;
        return offsetHours;
    }

    public static String twoDigitString(int number) {

        // Pads single digits only: 7 gives "07", 123 stays "123".
        if (number < 10) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    public static String roundToTwoDigits(float number) {
        // Rounds half up and keeps at most the last two digits: 7.5 gives "08", 123.4 gives "23".
        int roundedNumber = new BigDecimal(number).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        String outString = "";
        if (roundedNumber < 10) {
            outString = "0" + roundedNumber;
        }
        else {
            outString = "" + roundedNumber;
            if (outString.length() != 2) {
                outString = outString.substring(outString.length() - 2, outString.length());
            }
        }
        return outString;
    }
    public static String buildKeyPrefixed(String macAddress, String type, long time) {
        // Strips colons so "AA:BB" with type "t" and time 5 gives "AABB5t"; a null MAC gives "5t".
        macAddress = macAddress == null ? null : macAddress.replaceAll(":", "");
        String key = macAddress + time + type;
        if (macAddress == null) {
            key = time + type;
        }
        return key;
    }

    public static String buildKeySuffixed(String macAddress, String type, long time) {
        macAddress = macAddress == null ? null : macAddress.replaceAll(":", "");
        // Same as buildKeyPrefixed but the type comes before the time: "AABBt5".
        String key = macAddress + type + time;
        if (macAddress == null) {
            key = type + time;
        }
        return key;
    }

    public static String computeSignature(String macAddress, long time, int value) {
        // Colons in the MAC are kept here; a null MAC is replaced by a fixed prefix, and the
        // string is hashed by Crypto.hash and returned as hex.
        String signature = macAddress + time + value + "00000000";
        if (macAddress == null) {
            signature = "BG5" + time  + value +  "00000000";
        }

        byte[] data = Crypto.hash(signature);
        return bytesToHex(data);
    }

    public static String computeSignatureFloat(String macAddress, String value, long time) {

        // Fallback used if value is not a number, built from the raw MAC and value.
        String signature = macAddress + time  +  value +  "00000000";

        try {
            macAddress = macAddress == null ? null : macAddress.replaceAll(":", "");
            value = roundToTwoDigits(Float.valueOf(value));
            // Returns the plain string without hashing; "AA:BB", "36.6" and 10 give
            // "AABB103700000000".
            signature = macAddress + time + value + "00000000";
            if (macAddress == null) {
                signature = time  +  value +  "00000000";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return signature;
    }

    public static int remainingMinutesScaled(String description, float scalingFactor) {
        // Reads the minute and second characters of a compact "yyyyMMddHHmmss" string; too short a
        // string or non-digits throw.
        int minutes = Integer.parseInt(description.substring(10, 12));
        int seconds = Integer.parseInt(description.substring(12, 14));
        // Seconds left to the next hour, then scaled: minute 30, second 15 give 29 × 60 + 45 =
        // 1785.
        return (int) (((60 - minutes - 1) * 60 + (60 - seconds)) * scalingFactor);
    }

    public static float progressRatio(String estimatedDate, long currentDate, String currentDescription) {
        long estimatedSeconds = parseCompactTimestamp(estimatedDate);
        long currentSeconds = parseCompactTimestamp(currentDescription);
        // Multiplying by 1.0 makes this floating-point division, so equal timestamps give Infinity
        // or NaN rather than an exception; 100 s apart with currentDate 51 gives 0.5.
        return (float) ((currentDate - 1) * 1.0 / (currentSeconds - estimatedSeconds));
    }
}
