package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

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

    public StandInGlucoseMeter(String address, String name) {
        super(address, name);
    }

    public void store(Reading reading) {
        readings.add(reading);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService gls = new BluetoothGattService(GLS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gls.addCharacteristic(characteristic(GM, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        gls.addCharacteristic(characteristic(GM_CONTEXT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        gls.addCharacteristic(characteristic(RACP, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_INDICATE, null));
        return Arrays.asList(gls, deviceInformation("GM-100"), batteryService(), currentTimeService());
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
