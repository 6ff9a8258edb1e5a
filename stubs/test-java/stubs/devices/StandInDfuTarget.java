package stubs.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/*
 * Stand-in for a device waiting in a Nordic Secure DFU bootloader (service FE59): the phone writes
 * requests to the control point and the objects' bytes to the packet characteristic, the device
 * answers each request by a notification 0x60, op code, result (1 = success) and the values asked:
 * select (6, type) gives the largest object, the offset reached and the CRC32 of what it holds of
 * that type; create (1, type, size) starts an object; set PRN (2) is accepted; calculate checksum (3)
 * gives offset and CRC32 of all it received of the current type; execute (4) keeps the object.
 * Type 1 is the init packet (here: the firmware's length, 4 bytes little endian, at its start),
 * type 2 the firmware. Once the whole firmware is executed, the device resets (drops the link).
 */
public class StandInDfuTarget extends StandInBleDevice {

    public static final UUID SERVICE = uuid16(0xFE59);
    public static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final int MAX_OBJECT = 4096;

    private final ByteArrayOutputStream[] kept = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private final ByteArrayOutputStream current = new ByteArrayOutputStream();
    private int type = 1;

    public StandInDfuTarget(String address, String name) {
        super(address, name);
    }

    /** The firmware the device received and executed. */
    public byte[] firmware() {
        return kept[1].toByteArray();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(characteristic(CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        s.addCharacteristic(characteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null));
        return Arrays.asList(s);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (PACKET.equals(characteristic.getUuid())) {
            current.write(value, 0, value.length);
            return;
        }
        ByteBuffer answer = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x60).put(value[0]).put((byte) 1);
        ByteArrayOutputStream held = kept[type - 1];
        switch (value[0]) {
            case 6: // select
                type = value[1];
                held = kept[type - 1];
                answer.putInt(MAX_OBJECT).putInt(held.size()).putInt(crc(held.toByteArray(), new byte[0]));
                break;
            case 1: // create
                type = value[1];
                current.reset();
                break;
            case 3: // calculate checksum
                answer.putInt(held.size() + current.size()).putInt(crc(held.toByteArray(), current.toByteArray()));
                break;
            case 4: // execute
                held.write(current.toByteArray(), 0, current.size());
                current.reset();
                break;
            case 2: // packet receipt notifications
                break;
            default:
                answer.put(2, (byte) 2); // op code not supported
        }
        send(SERVICE, CONTROL_POINT, Arrays.copyOf(answer.array(), answer.position()));
        byte[] init = kept[0].toByteArray();
        if (value[0] == 4 && type == 2 && init.length >= 4
                && kept[1].size() == ByteBuffer.wrap(init).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ShadowBluetoothDevice shadow = Shadow.extract(device);
                shadow.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }, 20);
        }
    }

    private static int crc(byte[] a, byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(a);
        crc.update(b);
        return (int) crc.getValue();
    }
}
