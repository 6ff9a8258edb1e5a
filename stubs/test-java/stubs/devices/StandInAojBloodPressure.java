package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for an AOJ-30 upper-arm blood pressure monitor: the AOJ service 0xA500 (notify, write).
 * The phone writes BE B0, length, data, check; the monitor sends D0, 00, length, data, check. It
 * answers the status sync (D8) with its status (user, voice, battery 0-3), and on a start of
 * measurement (C0) sends the cuff pressure (CB, mmHg, pulse flag) as it inflates, then the result
 * (CC: systolic, diastolic, pulse, user << 4 | irregular, year, month, day, hour, minute, second).
 */
public class StandInAojBloodPressure extends StandInBleDevice {

    private final int user;
    private int[] result;
    private Calendar resultTime;
    /** The first data byte of each frame the phone wrote. */
    public final List<Integer> commands = new java.util.ArrayList<>();

    public StandInAojBloodPressure(String address, String name, int user) {
        super(address, name);
        this.user = user;
    }

    @Override
    protected List<BluetoothGattService> services() {
        return StandInAojOximeter.aojServices();
    }

    /** What the next measurement finds. */
    public void willMeasure(Calendar time, int systolic, int diastolic, int pulse, boolean irregular) {
        resultTime = time;
        result = new int[]{systolic, diastolic, pulse, user << 4 | (irregular ? 1 : 0)};
    }

    private void send(int... data) {
        byte[] f = new byte[4 + data.length];
        f[0] = (byte) 0xD0;
        f[2] = (byte) data.length;
        int sum = 0xD0 + data.length;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
            sum += data[i];
        }
        f[f.length - 1] = (byte) sum;
        send(StandInAojOximeter.SERVICE, StandInAojOximeter.NOTIFY, f);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length < 5 || (value[0] & 0xFF) != 0xBE) {
            return;
        }
        commands.add(value[3] & 0xFF);
        switch (value[3] & 0xFF) {
            case 0xD8: // status: history counts 0/4, versions, user, voice on, battery 3 of 3
                send(0xD8, 0, 0, 0, 0, 0, 4, 0, 5, 1, 0, 3 << 6 | 1 << 5 | user);
                break;
            case 0xC0:
                for (int p : new int[]{60, 120, 180}) {
                    send(0xCB, p >> 8, p & 0xFF, p > 100 ? 1 : 0);
                }
                if (result != null) {
                    int year = resultTime.get(Calendar.YEAR);
                    send(0xCC, result[0], result[1], result[2], result[3], year >> 8, year & 0xFF,
                            resultTime.get(Calendar.MONTH) + 1, resultTime.get(Calendar.DAY_OF_MONTH),
                            resultTime.get(Calendar.HOUR_OF_DAY), resultTime.get(Calendar.MINUTE), resultTime.get(Calendar.SECOND));
                }
                break;
            default:
                break;
        }
    }
}
