package app.discovery;

import android.app.Application;

import app.device.control.Control;

import com.ihealth.communication.control.Bp5sControl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the iHealth device SDK's devices manager, which no registry serves. The SDK only
 * works after its licence key is accepted; no key is made for it here and none is accepted, so
 * loadKey always answers false and no device connects (connectDevice answers false, no control
 * is handed out). It keeps what it would keep for connected devices: their controls and
 * identities, and the addresses each callback was narrowed to. Only the members the project calls.
 */
public class DeviceRegistry {

    private static final DeviceRegistry INSTANCE = new DeviceRegistry();

    private final Map<Integer, DeviceListener> callbacks = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    private final Map<Integer, Set<String>> filters = new ConcurrentHashMap<>();
    private boolean authorised;

    public static DeviceRegistry getInstance() {
        return INSTANCE;
    }

    public void initSdk(Application application, int logLevel, int fileLogLevel) {
    }

    /** Checks the licence key; none is accepted by this stand-in. */
    public boolean loadKey(byte[] key) {
        authorised = false;
        return authorised;
    }

    public int registerClientCallback(DeviceListener listener) {
        int id = nextId.getAndIncrement();
        callbacks.put(id, listener);
        return id;
    }

    public void unRegisterClientCallback(int id) {
        callbacks.remove(id);
        filters.remove(id);
    }

    /** From now on the callback hears only of these devices. */
    public void addCallbackFilterForAddress(int id, String... macs) {
        filters.computeIfAbsent(id, k -> new HashSet<>()).addAll(Arrays.asList(macs));
    }

    public void register(int id, String mac) {
        addCallbackFilterForAddress(id, mac);
    }

    /** Without an accepted licence no connection is started. */
    public boolean connectDevice(String userName, String mac, String type) {
        return authorised;
    }

    /** The identity (firmware/hardware versions) of a connected device, as JSON. */
    public String getDevicesIDPS(String mac) {
        return identities.getOrDefault(mac, "{}");
    }

    public Control getControl(String mac) {
        return controls.get(mac);
    }

    public Bp5sControl getBp5sControl(String mac) {
        Control control = controls.get(mac);
        return control instanceof Bp5sControl ? (Bp5sControl) control : null;
    }
}
