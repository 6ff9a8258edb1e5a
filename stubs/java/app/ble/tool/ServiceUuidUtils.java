package app.ble.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*
 * Stand-in for the scan helpers of the AOJ device SDK (no registry serves that SDK): service
 * UUIDs of an advertisement and what they tell about an AOJ device. Only the members the project
 * calls.
 */
public class ServiceUuidUtils {

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    /** The 16-bit service UUIDs (AD types 2 and 3) of a scan record. */
    public static List<UUID> parseServiceUuids(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int k = i + 2; k + 1 <= i + len; k += 2) {
                    int v = (scanRecord[k] & 0xFF) | (scanRecord[k + 1] & 0xFF) << 8;
                    uuids.add(UUID.fromString(String.format("%08x", v) + BASE));
                }
            }
            i += len + 1;
        }
        return uuids;
    }

    /**
     * The device type code of an AOJ advertisement: the low byte of its vendor service UUID
     * (0xA5xx), 0 without one.
     */
    public static int getTypeCode(List<UUID> uuids) {
        for (UUID uuid : uuids) {
            int v = (int) (uuid.getMostSignificantBits() >>> 32);
            if ((v & 0xFF00) == 0xA500) {
                return v & 0xFF;
            }
        }
        return 0;
    }

    /** The protocol named by a local name of the form "AOJ:<hex>" when a vendor service is advertised. */
    public static String findNameByUuid(String localName, List<UUID> uuids) {
        if (localName == null || getTypeCode(uuids) == 0 && uuids.isEmpty()) {
            return null;
        }
        int idx = localName.indexOf(':');
        return idx > 0 ? localName.substring(idx + 1).toUpperCase(Locale.US) : null;
    }
}
