package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for a blood glucose meter of the Bluetooth SIG Glucose profile. It stores readings
 * (sequence number, time, mg/dL) and answers the Record Access Control Point: report all / first
 * / last / records from a sequence number (sent as Glucose Measurement notifications, then the
 * RACP response), report the number of records, and delete all. Device Information, Battery and
 * Current Time are offered too.
 */
public class StandInGlucoseMeter extends StandInBleDevice {

    static final UUID GLS = uuid16(0x1808), GM = uuid16(0x2A18), GM_CONTEXT = uuid16(0x2A34), RACP = uuid16(0x2A52);
    static final UUID DIS = uuid16(0x180A), BATTERY = uuid16(0x180F), BATTERY_LEVEL = uuid16(0x2A19);
    static final UUID CTS = uuid16(0x1805), CURRENT_TIME = uuid16(0x2A2B);

    public static class Reading {
        final int sequence;
        final Calendar time;
        final float mgPerDl;

        public Reading(int sequence, Calendar time, float mgPerDl) {
            this.sequence = sequence;
            this.time = time;
            this.mgPerDl = mgPerDl;
        }
    }

    private final List<Reading> readings = new ArrayList<>();
    private int battery = 87;

    public StandInGlucoseMeter(String address, String name) {
        super(address, name);
    }

    public void store(Reading reading) {
        readings.add(reading);
    }

    static UUID uuid16(int v) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", v));
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService gls = new BluetoothGattService(GLS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gls.addCharacteristic(characteristic(GM, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        gls.addCharacteristic(characteristic(GM_CONTEXT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        gls.addCharacteristic(characteristic(RACP, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_INDICATE, null));
        BluetoothGattService dis = new BluetoothGattService(DIS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int[] disChars = {0x2A23, 0x2A24, 0x2A25, 0x2A26, 0x2A27, 0x2A28, 0x2A29, 0x2A2A, 0x2A50};
        String[] disValues = {"0102030405060708", "GM-100", "SN0001", "1.2.0", "B", "1.0.3", "StandIn Meters",
                "00", "0100"};
        for (int i = 0; i < disChars.length; i++) {
            dis.addCharacteristic(characteristic(uuid16(disChars[i]), BluetoothGattCharacteristic.PROPERTY_READ,
                    disValues[i].getBytes(StandardCharsets.US_ASCII)));
        }
        BluetoothGattService bas = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bas.addCharacteristic(characteristic(BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{(byte) battery}));
        BluetoothGattService cts = new BluetoothGattService(CTS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cts.addCharacteristic(characteristic(CURRENT_TIME, BluetoothGattCharacteristic.PROPERTY_READ,
                dateTime(Calendar.getInstance(), 10)));
        return Arrays.asList(gls, dis, bas, cts);
    }

    /** Date Time (7 bytes) or Current Time (10 bytes: + day of week, fractions, reason). */
    static byte[] dateTime(Calendar c, int length) {
        byte[] v = new byte[length];
        int year = c.get(Calendar.YEAR);
        v[0] = (byte) year;
        v[1] = (byte) (year >> 8);
        v[2] = (byte) (c.get(Calendar.MONTH) + 1);
        v[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        v[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        v[5] = (byte) c.get(Calendar.MINUTE);
        v[6] = (byte) c.get(Calendar.SECOND);
        return v;
    }

    /** SFLOAT: 4-bit exponent, 12-bit mantissa. mg/dL is sent as kg/L with exponent -5. */
    static byte[] sfloat(float mgPerDl) {
        int mantissa = Math.round(mgPerDl);
        int raw = ((-5 & 0xF) << 12) | (mantissa & 0x0FFF);
        return new byte[]{(byte) raw, (byte) (raw >> 8)};
    }

    private byte[] measurement(Reading r) {
        byte[] time = dateTime(r.time, 7);
        byte[] conc = sfloat(r.mgPerDl);
        // flags: concentration, type and location present (0x02), kg/L units
        byte[] v = new byte[1 + 2 + 7 + 2 + 1];
        v[0] = 0x02;
        v[1] = (byte) r.sequence;
        v[2] = (byte) (r.sequence >> 8);
        System.arraycopy(time, 0, v, 3, 7);
        v[10] = conc[0];
        v[11] = conc[1];
        v[12] = (byte) 0x11; // capillary whole blood, finger
        return v;
    }

    private void respond(int opCode, int status) {
        send(GLS, RACP, new byte[]{0x06, 0x00, (byte) opCode, (byte) status});
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!RACP.equals(characteristic.getUuid()) || value == null || value.length < 2) {
            return;
        }
        int op = value[0] & 0xFF, operator = value[1] & 0xFF;
        List<Reading> selected = new ArrayList<>();
        if (operator == 0x01) {
            selected.addAll(readings);
        } else if (operator == 0x05 && !readings.isEmpty()) {
            selected.add(readings.get(0));
        } else if (operator == 0x06 && !readings.isEmpty()) {
            selected.add(readings.get(readings.size() - 1));
        } else if (operator == 0x03 && value.length >= 5 && value[2] == 0x01) {
            int from = (value[3] & 0xFF) | (value[4] & 0xFF) << 8;
            for (Reading r : readings) {
                if (r.sequence >= from) {
                    selected.add(r);
                }
            }
        }
        if (op == 0x01) {
            for (Reading r : selected) {
                send(GLS, GM, measurement(r));
            }
            respond(op, selected.isEmpty() ? 0x06 : 0x01);
        } else if (op == 0x02) {
            readings.removeAll(selected);
            respond(op, 0x01);
        } else if (op == 0x04) {
            send(GLS, RACP, new byte[]{0x05, 0x00, (byte) selected.size(), (byte) (selected.size() >> 8)});
        } else {
            respond(op, 0x02);
        }
    }
}
