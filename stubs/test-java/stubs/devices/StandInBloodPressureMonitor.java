package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for an upper-arm blood pressure monitor of the Bluetooth SIG Blood Pressure profile:
 * Blood Pressure Measurement indications (mmHg, time stamp, pulse, user, status), its Date Time,
 * Device Information, Battery and Current Time.
 */
public class StandInBloodPressureMonitor extends StandInBleDevice {

    public static final UUID BLS = uuid16(0x1810), BPM = uuid16(0x2A35), DATE_TIME = uuid16(0x2A08);
    private final String model;

    public StandInBloodPressureMonitor(String address, String name, String model) {
        super(address, name);
        this.model = model;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService bls = new BluetoothGattService(BLS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bls.addCharacteristic(characteristic(BPM, BluetoothGattCharacteristic.PROPERTY_INDICATE, null));
        bls.addCharacteristic(characteristic(DATE_TIME, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, dateTime(Calendar.getInstance(), 7)));
        return Arrays.asList(bls, deviceInformation(model), batteryService(), currentTimeService());
    }

    /** One measurement in mmHg (SFLOATs with exponent 0) taken at this time by this user. */
    public void measure(Calendar time, int systolic, int diastolic, int mean, int pulse, int user) {
        byte[] t = dateTime(time, 7);
        byte[] v = new byte[19];
        v[0] = 0x1E; // time stamp, pulse rate, user id and measurement status present; mmHg
        int[] pressures = {systolic, diastolic, mean};
        for (int i = 0; i < 3; i++) {
            v[1 + 2 * i] = (byte) pressures[i];
            v[2 + 2 * i] = (byte) (pressures[i] >> 8 & 0x0F);
        }
        System.arraycopy(t, 0, v, 7, 7);
        v[14] = (byte) pulse;
        v[16] = (byte) user;
        send(BLS, BPM, v);
    }

    /** Indicates this Blood Pressure Measurement packet as it is. */
    public void indicate(byte[] measurement) {
        send(BLS, BPM, measurement);
    }
}
