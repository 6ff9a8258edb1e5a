package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for an AOJ-70 finger oximeter: the AOJ service 0xA500 with a notify and a write
 * characteristic. A measurement is the 0x80 frame: SpO2 (%), pulse rate (bpm), perfusion index x10,
 * then a check byte (sum of the bytes before it); the battery is the 0x81 frame (level %).
 */
public class StandInAojOximeter extends StandInBleDevice {

    public static final UUID SERVICE = uuid16(0xA500), NOTIFY = uuid16(0xA501), WRITE = uuid16(0xA502);

    public StandInAojOximeter(String address, String name) {
        super(address, name);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return aojServices();
    }

    /** The AOJ devices' one service: notify and write characteristics. */
    static List<BluetoothGattService> aojServices() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        s.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, null));
        return Arrays.asList(s);
    }

    public void measure(int spo2, int pulseRate, int pi10) {
        byte[] f = {(byte) 0x80, (byte) spo2, (byte) pulseRate, (byte) pi10, 0};
        f[4] = (byte) (0x80 + spo2 + pulseRate + pi10);
        send(SERVICE, NOTIFY, f);
    }
}
