package stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothManager;

import app.device.control.Control;
import app.discovery.DeviceListener;
import app.discovery.DeviceRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/*
 * For tests that begin behind the iHealth SDK's licence. The devices-manager stand-in
 * (app.discovery.DeviceRegistry) accepts no licence key, so it never connects a device; this link
 * does for one stand-in device what the licensed SDK does once it has connected it: it keeps the
 * device's control and identity where the manager hands them out, holds the GATT connection the
 * system then reports, and tells the callbacks registered with the manager (those not narrowed to
 * other devices) of the connection and, a moment later like a device, of the device's
 * notifications: an action name and a JSON message.
 */
public class IHealthLink {

    private final String address;
    private final String mac;
    private final String type;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The SDK names iHealth devices by their address without colons. */
    public IHealthLink(String address, String type) {
        this.address = address;
        this.mac = address.replace(":", "");
        this.type = type;
    }

    public void connect(Control control, String identity) {
        holdGattConnection();
        this.<String, Control>field("controls").put(mac, control);
        this.<String, String>field("identities").put(mac, identity);
        for (DeviceListener l : listeners()) {
            l.onDeviceConnectionStateChange(mac, type, 1, 0, null);
        }
    }

    public void disconnected() {
        main.postDelayed(() -> {
            // Robolectric's Bluetooth manager cannot drop a listed connection, so the system
            // keeps reporting this one until the test ends.
            field("controls").remove(mac);
            for (DeviceListener l : listeners()) {
                l.onDeviceConnectionStateChange(mac, type, 2, 0, null);
            }
        }, 15);
    }

    public void notify(String action, String message) {
        main.postDelayed(() -> {
            for (DeviceListener l : listeners()) {
                l.onDeviceNotify(mac, type, action, message);
            }
        }, 15);
    }

    private void holdGattConnection() {
        BluetoothManager manager = (BluetoothManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        ShadowBluetoothManager shadow = Shadow.extract(manager);
        shadow.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    private List<DeviceListener> listeners() {
        Map<Integer, DeviceListener> callbacks = field("callbacks");
        Map<Integer, Set<String>> filters = field("filters");
        List<DeviceListener> heard = new ArrayList<>();
        for (Map.Entry<Integer, DeviceListener> e : new TreeMap<>(callbacks).entrySet()) {
            Set<String> only = filters.get(e.getKey());
            if (only == null || only.contains(mac)) {
                heard.add(e.getValue());
            }
        }
        return heard;
    }

    @SuppressWarnings("unchecked")
    private <K, V> Map<K, V> field(String name) {
        try {
            Field f = DeviceRegistry.class.getDeclaredField(name);
            f.setAccessible(true);
            return (Map<K, V>) f.get(DeviceRegistry.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
