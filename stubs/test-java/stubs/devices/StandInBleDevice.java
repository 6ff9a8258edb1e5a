package stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/*
 * Stand-in for a BLE peripheral, for tests and tries under Robolectric: it stands behind the
 * Bluetooth shadows. When the phone side opens a GATT connection to its address, it offers its
 * services, accepts the connection, keeps its characteristic values for reads, reacts to writes
 * (onWrite) and sends notifications and indications with the bytes of its protocol; it can drop
 * the link as a device out of range does.
 */
public abstract class StandInBleDevice {

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final BluetoothDevice device;
    protected BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<UUID> subscribed = new HashSet<>();
    /** The characteristics the phone has read, in order. */
    public final List<UUID> reads = new java.util.concurrent.CopyOnWriteArrayList<>();
    protected int battery = 87;
    private int rssi = -61;
    private Calendar clock;

    protected StandInBleDevice(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The services the device offers, built once per connection. */
    protected abstract List<BluetoothGattService> services();

    /** A value the phone wrote to one of the characteristics. */
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    /** The signal strength the phone reads over the link. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** The device's own clock (Current Time) from the next connection on; else the phone's time. */
    public void setClock(Calendar clock) {
        this.clock = clock;
    }

    /** Whether the phone has switched on notifications or indications of this characteristic. */
    public boolean isSubscribed(UUID characteristic) {
        return subscribed.contains(characteristic);
    }

    /** The radio for advertisers: every running scan whose filters match receives the advertisement. */
    public static void air(ScanResult result) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean match = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                match |= filter.matches(result);
            }
            if (match) {
                scan.scanCallback().onScanResult(1, result);
            }
        }
        ((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
    }

    public static UUID uuid16(int v) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", v));
    }

    /** Device Information (SIG 0x180A) with this model number. */
    protected static BluetoothGattService deviceInformation(String model) {
        BluetoothGattService dis = new BluetoothGattService(uuid16(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int[] disChars = {0x2A23, 0x2A24, 0x2A25, 0x2A26, 0x2A27, 0x2A28, 0x2A29, 0x2A2A, 0x2A50};
        String[] disValues = {"0102030405060708", model, "SN0001", "1.2.0", "B", "1.0.3", "StandIn Devices", "00", "0100"};
        for (int i = 0; i < disChars.length; i++) {
            dis.addCharacteristic(characteristic(uuid16(disChars[i]), BluetoothGattCharacteristic.PROPERTY_READ,
                    disValues[i].getBytes(StandardCharsets.US_ASCII)));
        }
        return dis;
    }

    /** Battery (SIG 0x180F) with the level of the field battery. */
    protected BluetoothGattService batteryService() {
        BluetoothGattService bas = new BluetoothGattService(uuid16(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bas.addCharacteristic(characteristic(uuid16(0x2A19), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{(byte) battery}));
        return bas;
    }

    /** Current Time (SIG 0x1805) holding the device's clock. */
    protected BluetoothGattService currentTimeService() {
        BluetoothGattService cts = new BluetoothGattService(uuid16(0x1805), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cts.addCharacteristic(characteristic(uuid16(0x2A2B), BluetoothGattCharacteristic.PROPERTY_READ,
                dateTime(clock != null ? clock : Calendar.getInstance(), 10)));
        return cts;
    }

    /** Date Time (7 bytes) or Current Time (10 bytes: + day of week, fractions, reason). */
    public static byte[] dateTime(Calendar c, int length) {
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

    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) {
            c.setValue(value);
        }
        return c;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        shadow.setRssi(rssi);
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        main.post(() -> {
            phone = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    phone.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    reads.add(c.getUuid());
                    phone.onCharacteristicRead(g, c, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // a copy: the phone may fill the same array with its next chunk
                    byte[] written = c.getValue() == null ? null : c.getValue().clone();
                    // The device holds the bytes before the phone hears they were written: the
                    // phone may write the next chunk from another thread as soon as it is told, so
                    // queued after that, the chunks could reach onWrite out of order. A real device
                    // answers a connection interval or more later.
                    main.postDelayed(() -> onWrite(c, written), 15);
                    phone.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    byte[] v = d.getValue();
                    if (CCCD.equals(d.getUuid()) && v != null && v.length > 0) {
                        if (v[0] != 0) {
                            subscribed.add(d.getCharacteristic().getUuid());
                        } else {
                            subscribed.remove(d.getCharacteristic().getUuid());
                        }
                    }
                    // the phone hears of it a moment later, as over the air, not within its call
                    main.postDelayed(() -> phone.onDescriptorWrite(g, d, status), 15);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                    phone.onReadRemoteRssi(g, rssi, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    phone.onMtuChanged(g, mtu, status);
                }
            });
            ShadowBluetoothDevice deviceShadow = Shadow.extract(device);
            deviceShadow.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    /** The link drops (the device went out of range): the phone hears a supervision timeout. */
    public void dropLink() {
        ShadowBluetoothDevice deviceShadow = Shadow.extract(device);
        deviceShadow.simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
    }

    protected BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        return gatt.getService(service).getCharacteristic(characteristic);
    }

    /** Sends a notification (or indication) of a characteristic with this value. */
    protected void send(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        c.setValue(value);
        phone.onCharacteristicChanged(gatt, c);
    }
}
