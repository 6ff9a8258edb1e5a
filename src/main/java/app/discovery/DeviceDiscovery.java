/*
 * Collects found devices from two sources into one map keyed by MAC, and tells a DiscoveryCallback
 * about each device the first time it is seen. BLE scan results arrive through scanCallback, are
 * classified by DeviceType.fromScanResult and pass through reportDevice. HS5 announcements arrive
 * from the WifiDiscovery singleton through udpCallback and are parsed by handleHs5Packet. init
 * must run before Wi-Fi packets are handled, because it stores the listener and registers
 * udpCallback. release stops the receiver, the scan, the connection and the scan thread that the
 * constructor started, and that thread is never created again.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import app.util.ByteUtils2;
import app.util.DeviceInfo;
import app.util.LogHelper;
import app.wifi.DeviceRecord;
import ble.BleDevice;
import ble.BleListener;
import ble.BleManager2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DeviceDiscovery {

    enum TransportType {
        BT,
        BLE,
        MIX,
        WIFI,
        USB,
        BLE_IF_SUPPORT,
        OTHER
    }

    /**
     * Pairs a classified type with the object found for it: a BluetoothDevice when reported from a
     * BLE scan, or a DeviceRecord when parsed from an HS5 Wi-Fi packet.
     */
    static class DeviceEntry<T> {
        private DeviceType deviceType;
        private T device;

        DeviceEntry(DeviceType deviceType, T device) {
            this.deviceType = deviceType;
            this.device = device;
        }

        DeviceType getDeviceType() {
            return deviceType;
        }

        T getDevice() {
            return device;
        }

    }


    /**
     * For BLE reports mac has its colons removed; for HS5 Wi-Fi reports rssi is 0 and scanRecord
     * is an empty map.
     */
    interface DiscoveryCallback {
        void onDeviceFound(String mac, DeviceType deviceType, int rssi, Map<String, Object> scanRecord);
    }

    /**
     * An entry is added once and never replaced, so later sightings of the same MAC are not
     * reported again. BLE keys have their colons stripped, while HS5 keys are the hex MAC string
     * from WifiDiscovery, used as given.
     */
    private Map<String, DeviceEntry> devices;
    /**
     * Gates udpCallback: Wi-Fi packets are dropped while this is false, and release sets it to
     * false.
     */
    private boolean scanning;
    private HandlerThread scanThread;
    private Handler scanHandler;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;

    private BroadcastReceiver receiver;

    private static final IntentFilter usbFilter =
            new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");

    private static final IntentFilter foundFilter =
            new IntentFilter(BluetoothDevice.ACTION_FOUND);

    /**
     * Every step array ends with STOP. The BT arrays alternate four discovery passes with IDLE
     * steps, the BLE arrays swap in BLE passes, and the wifi-prefixed arrays add a WIFI_DISCOVERY
     * step first.
     */
    private static final DiscoveryStep[] bleLongSequence = new DiscoveryStep[] {
            DiscoveryStep.BLE_DISCOVERY_LONG, DiscoveryStep.STOP
    };

    private WifiDiscovery udpWifi;

    /**
     * The data received here is the payload slice that WifiDiscovery cut from the UDP packet, not
     * the raw packet, so handleHs5Packet's offsets are relative to that slice.
     */
    private WifiDiscovery.PacketCallback udpCallback = new WifiDiscovery.PacketCallback() {
        @Override
        public void onPacket(String mac, byte[] data) {
            if (scanning) {
                handleHs5Packet(mac, data);
            }
        }
    };

    private static final DiscoveryStep[] btSequence = new DiscoveryStep[] {
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP,
    };

    private static final DiscoveryStep[] bleSequence = new DiscoveryStep[] {
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] idleLongSequence = new DiscoveryStep[] {
            DiscoveryStep.IDLE_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] bleShortSequence = new DiscoveryStep[] {
            DiscoveryStep.BLE_DISCOVERY_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] btAltSequence = new DiscoveryStep[] {
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] bleAltSequence = new DiscoveryStep[] {
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiIdleSequence = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY, DiscoveryStep.IDLE_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBleShortSequence = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY, DiscoveryStep.BLE_DISCOVERY_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBtSequence = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBleSequence = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiIdleLongSequence = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY, DiscoveryStep.IDLE_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBleShortSequenceAlt = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY, DiscoveryStep.BLE_DISCOVERY_LONG, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBtSequenceAlt = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    private static final DiscoveryStep[] wifiBleSequenceAlt = new DiscoveryStep[] {
            DiscoveryStep.WIFI_DISCOVERY,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BLE_DISCOVERY, DiscoveryStep.IDLE,
            DiscoveryStep.BT_DISCOVERY, DiscoveryStep.STOP
    };

    /**
     * Only onDeviceScanned does anything; the other BleListener methods are empty.
     */
    private BleListener scanCallback = new BleListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, List<UUID> uuids, int status) {
        }

        @Override
        public void onCharacteristicValue(byte[] value, UUID charUuid, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
        }

        @Override
        public void onDeviceScanned(BluetoothDevice device, int rssi, String serviceUuid, Map<String, Object> scanRecord) {
            LogHelper.info("DiscoveryUtil", "serviceUuid: " + serviceUuid + " - name: " + device.getName() + " - mac: " + device.getAddress());
            // Unknown types are logged and dropped, so only classified devices enter the map.
            DeviceType deviceType = DeviceType.fromScanResult(device.getName(), serviceUuid, scanRecord);
            if(deviceType != DeviceType.UNNKOWN){
                reportDevice(device.getAddress(), deviceType, device, rssi, scanRecord);
            }
            else{
                LogHelper.info("DiscoveryUtil", "onScanResult UNNKOWN");
            }
        }
    };

    /**
     * For example, "AA:BB:CC:DD:EE:FF" becomes the key "AABBCCDDEEFF". A second scan of the same
     * address, even with a new rssi, changes nothing and sends no callback. If listener is null,
     * the device is still recorded.
     */
    private void reportDevice(String mac, DeviceType deviceType, BluetoothDevice device, int rssi, Map<String, Object> scanRecord) {
        LogHelper.printMethodInfo("DiscoveryUtil", LogHelper.LogLevel.DEBUG, "discoveryDevice ---> ", mac, deviceType);
        String realMac = mac.replace(":", "");
        if (!devices.containsKey(realMac)) {
            DeviceEntry deviceEntry = new DeviceEntry<>(deviceType, device);
            devices.put(realMac, deviceEntry);
            if (listener != null) {
                listener.onDeviceFound(realMac, deviceType, rssi, scanRecord);
            }
        }
    }

    private final Object scanLock = new Object();
    private final Object receiverLock = new Object();
    private final Object devicesLock = new Object();

    private DiscoveryCallback listener = null;

    /**
     * Setting receiver to null after unregistering makes a repeated call, for example from
     * release, do nothing.
     */
    private void stopReceiver() {
        synchronized (receiverLock) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }


    /**
     * The lookup uses the map key, so a BLE MAC must be passed without colons. Returns null for an
     * unknown MAC.
     */
    DeviceEntry getDevice(String deviceMac) {
        synchronized (devicesLock) {
            return devices.get(deviceMac);
        }
    }

    /**
     * The listener may be null, because every use checks for it. A second call adds the same
     * udpCallback instance to WifiDiscovery's set, and the set keeps only one copy.
     */
    void init(Context context, DiscoveryCallback listener) {
        if (context == null) {
            throw new NullPointerException("DiscoveryUtil() but context is null.");
        }
        this.context = context;
        this.listener = listener;
        udpWifi = WifiDiscovery.getInstance();
        udpWifi.addCallback(udpCallback);
    }

    /**
     * Needs at least 122 bytes, because the last field read, the IPv4 address, uses indices 118 to
     * 121. A MAC already in the map is skipped, so only the first announcement from each device is
     * parsed and reported.
     */
    void handleHs5Packet(String mac, byte[] data) {
        if (data == null || data.length < 122) {
            LogHelper.info("DiscoveryUtil", "handleHs5Packet() packet too short, ignored");
            return;
        }
        if (!devices.containsKey(mac)) {
            DeviceRecord record = new DeviceRecord();
            record.setMac(mac);

            // Fields of the HS5 announcement are read from fixed offsets; the IPv4 address is at 118..121
            try {
                DeviceInfo info = new DeviceInfo();
                record.setDeviceInfo(info);

                // Text fields are cut with ByteUtils2.copyOfRange at the offsets shown and decoded
                // as UTF-8. Zero bytes inside a range are kept as characters, not trimmed.
                info.setProtocolName(new String(ByteUtils2.copyOfRange(data, 0, 16), "UTF-8"));
                info.setAccessoryName("HS5");
                // Each version byte is printed as a character, so the bytes 0x31 0x30 0x32 give
                // "1.0.2".
                info.setAccessoryFirmwareVersion(String.format("%c.%c.%c", data[32], data[33], data[34]));
                info.setAccessoryHardwareVersion(String.format("%c.%c.%c", data[35], data[36], data[37]));
                info.setAccessoryManufacturer(new String(ByteUtils2.copyOfRange(data, 38, 7), "UTF-8"));
                info.setAccessoryModelNumber(new String(ByteUtils2.copyOfRange(data, 54, 9), "UTF-8"));
                info.setAccessorySerialNumber(mac);
                info.setDeviceName(new String(ByteUtils2.copyOfRange(data, 86, 32), "UTF-8"));
                // Masking with 0xff turns a signed byte into 0..255; for example, byte -64 prints
                // as 192. Locale.US keeps the digits in ASCII.
                String ip = String.format(Locale.US, "%d.%d.%d.%d", data[118]&0xff, data[119]&0xff, data[120]&0xff, data[121]&0xff);
                info.setDeviceIp(ip);

                record.setIp(ip);
                info.setDeviceType("HS5");

            } catch (UnsupportedEncodingException e) {
                // On this path the record is still stored below, holding whatever fields were set
                // before the exception.
                e.printStackTrace();
            }

            DeviceEntry deviceEntry = new DeviceEntry<>(DeviceType.DHS5_WIFI, record);
            devices.put(mac, deviceEntry);
            if (listener != null) {
                listener.onDeviceFound(mac, DeviceType.DHS5_WIFI, 0, new HashMap<String, Object>());
            }
        }
    }

    /**
     * scanCallback is removed only from a BleManager2; a null device or any other BleDevice skips
     * that step. udpCallback stays registered with WifiDiscovery but ignores packets once scanning
     * is false. After scanThread quits, scanHandler no longer runs posted work, and only the
     * constructor creates that thread.
     */
    void release(BleDevice device) {
        if(device != null && device instanceof BleManager2) {
            device.removeListener(scanCallback);
        }
        stopReceiver();

        scanning = false;

        DeviceScanManager.getInstance().stopScan();
        DeviceFacade.getInstance().disconnect();
        scanThread.quit();
    }

    boolean isScanning() {
        return scanning;
    }

    /**
     * The thread must be started before getLooper is called, since getLooper waits for a started
     * thread's looper and returns null for a thread that was never started. getDefaultAdapter
     * returns null on hardware without Bluetooth.
     */
    DeviceDiscovery() {
        // A ConcurrentHashMap lets reportDevice, handleHs5Packet and getDevice use the map from
        // different threads.
        devices = new ConcurrentHashMap<>();
        scanning = false;
        // This thread is started here and runs until release.
        scanThread = new HandlerThread("Scan Thread");
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
}
