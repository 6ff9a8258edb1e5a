package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for an AOJ-20 infrared thermometer: the AOJ service 0xA500 (notify, write). Frames are
 * AA, 01, code, data, then the XOR of the bytes after AA. It answers the status query (D5) with
 * C5 (mode, battery as BCD, version), sends its stored readings on a history request (D9) as C9
 * records (mode, number, year - 2000, month, day, hour, minute, second, temperature x100) and
 * forgets them on a clear (D4). A reading taken now is the C1 frame (number, temperature x100, mode).
 */
public class StandInAojThermometer extends StandInBleDevice {

    private final List<byte[]> stored = new ArrayList<>();
    private int count;

    public StandInAojThermometer(String address, String name) {
        super(address, name);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return StandInAojOximeter.aojServices();
    }

    static byte[] frame(int code, byte... data) {
        byte[] f = new byte[4 + data.length];
        f[0] = (byte) 0xAA;
        f[1] = 1;
        f[2] = (byte) code;
        System.arraycopy(data, 0, f, 3, data.length);
        for (int i = 1; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    /** A reading kept in the device's memory. mode: 1 adult, 2 child, 3 ear, 4 object. */
    public void store(Calendar time, int temp100, int mode) {
        byte[] r = new byte[16];
        r[0] = (byte) mode;
        r[1] = (byte) ++count;
        int[] t = {time.get(Calendar.YEAR) - 2000, time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND)};
        for (int i = 0; i < t.length; i++) {
            r[2 + i] = (byte) t[i];
        }
        r[8] = (byte) (temp100 >> 8);
        r[9] = (byte) temp100;
        stored.add(r);
    }

    /** A reading taken now. */
    public void measure(int temp100, int mode) {
        send(StandInAojOximeter.SERVICE, StandInAojOximeter.NOTIFY,
                frame(0xC1, (byte) ++count, (byte) (temp100 >> 8), (byte) temp100, (byte) mode));
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length < 4 || (value[0] & 0xFF) != 0xAA) {
            return;
        }
        switch (value[2] & 0xFF) {
            case 0xD5: // status: adult mode, battery 80 %, version 1.0.3
                send(StandInAojOximeter.SERVICE, StandInAojOximeter.NOTIFY, frame(0xC5, (byte) 3, (byte) 1, (byte) 0x80, (byte) 103));
                break;
            case 0xD9:
                for (byte[] r : stored) {
                    send(StandInAojOximeter.SERVICE, StandInAojOximeter.NOTIFY, frame(0xC9, r));
                }
                break;
            case 0xD4:
                stored.clear();
                break;
            default:
                break;
        }
    }

    public int storedCount() {
        return stored.size();
    }
}
