/*
 * Bridges Android Bluetooth LE callbacks and per-device data channels. Scan results become a UUID
 * string and a small advertisement map, which are handed to the listeners, while connection calls
 * and outgoing data are forwarded to a BleLink built in the constructor. Incoming characteristic
 * events are routed by colon-free device address: a fixed set of characteristic UUIDs goes to the
 * notify channel, other changed values go to the write channel, and other reads and notification
 * confirmations go to the listeners. Channels must be registered for an address, under the same
 * colon-free key, before events for it arrive.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.SparseArray;

import app.util.ByteUtils2;
import app.util.LogHelper;

import ble.transport.BleTransport;
import ble.channel.BleChannel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as control surface, device callback target and transport at once, so getTransport hands
 * back this same object.
 */
public class BleManager2 implements BleControl, BleDevice, BleTransport {
    /**
     * Created once in the constructor with this manager passed in; every connect, disconnect and
     * send goes through it.
     */
    private BleLink link;
    private Context context;
    /**
     * A set, so adding the same listener twice keeps a single entry and it is notified once per
     * event.
     */
    private HashSet<BleListener> listeners = new HashSet();
    /**
     * Keyed by address as given to registerWriteChannel; lookups use the device address with
     * colons removed, so keys must be in that form to match.
     */
    private Map<String, BleChannel> writeChannels;
    private Map<String, BleChannel> notifyChannels;

    public BleManager2(Context context, BleListener listener) {
        this.context = context;
        // The link is built before the maps and listener exist, so it must not call back into this
        // object during construction.
        this.link = new BleLink(context, this);
        this.writeChannels = new ConcurrentHashMap();
        this.notifyChannels = new ConcurrentHashMap();
        this.listeners.add(listener);
    }

    /**
     * Linear search for the first occurrence of key; when it is absent the array length is
     * returned, so a caller slicing from 0 to the result takes the whole array. For example, bytes
     * 41 42 00 43 with key 0 give 2.
     */
    private int indexOfByte(byte[] arry, byte key) {
        int k = 0;
        int n = arry.length;
        while (k < n) {
            if (arry[k] == key) {
                return k;
            }
            k++;
        }
        return arry.length;
    }

    // Addresses are used without colons; anything else is converted from hex into the colon form.
    private String normalizeAddress(String address) {
        // A 12-character address is passed through unchanged; any other length goes through the
        // hex round trip below.
        if (address.length() == 12) {
            return address;
        }
        return ByteUtils2.bytesToColonHex(ByteUtils2.hexStringToBytes(address));
    }

    /**
     * Called on API 21 and later with a parsed ScanRecord; onLegacyScanResult does the same work
     * from raw bytes.
     */
    @Override
    @TargetApi(21)
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        LogHelper.info("Runtime_AndroidBle", "onScanResult ---> name: " + device.getName() + " - mac: " + device.getAddress());
        ScanRecord scanRecord = result.getScanRecord();
        // Without a scan record there are no service UUIDs to report, so the device is not passed
        // to the listeners at all.
        if (scanRecord == null) {
            LogHelper.warn("Runtime_AndroidBle", "Invalid scanRecord");
            return;
        }
        List<ParcelUuid> parcelUuids = scanRecord.getServiceUuids();
        // Devices that advertise no service UUIDs are dropped silently; listeners only ever see
        // devices with at least one UUID.
        if (parcelUuids != null) {
            String uuidStr = "";
            Iterator it = parcelUuids.iterator();
            while (it.hasNext()) {
                // Each UUID is prefixed with a space, so the result starts with a space, for
                // example " 0000180a-0000-1000-8000-00805f9b34fb".
                uuidStr = uuidStr + " " + ((ParcelUuid) it.next()).toString();
            }
            Map advData = new HashMap();
            // Only when this service UUID is advertised is the manufacturer data searched;
            // otherwise advData stays empty but the device is still reported.
            if (uuidStr.contains("00001810-0000-1000-8000-00805f9b34fb")) {
                SparseArray<byte[]> msd = scanRecord.getManufacturerSpecificData();
                for (int i = 0; i < msd.size(); i++) {
                    byte[] dataArry = msd.valueAt(i);
                    // Entries shorter than 20 bytes are skipped; the first entry that is long
                    // enough fills advData, and the break ignores any later entries.
                    if (dataArry.length >= 20) {
                        byte[] modenumComp = ByteUtils2.copyOfRange(dataArry, dataArry.length - 20, 16);
                        String _modenumber = "";
                        try {
                            // The model number is cut at its first zero byte; if none is found,
                            // indexOfByte returns the full length and every byte of the slice is
                            // decoded.
                            _modenumber = new String(ByteUtils2.copyOfRange(modenumComp, 0, indexOfByte(modenumComp, (byte) 0)), "UTF-8");
                        } catch (UnsupportedEncodingException ex2) {
                            ex2.printStackTrace();
                        }
                        advData.put("modenumber", _modenumber);
                        // The serial number is the hex of the last four bytes; for a 24-byte entry
                        // that is bytes 20 to 23.
                        advData.put("serialnumber", ByteUtils2.bytesToHexRange(dataArry, dataArry.length - 4, dataArry.length));
                        break;
                    }
                }
            }
            // The try wraps the whole loop, so an exception from one listener stops delivery to
            // the listeners after it.
            try {
                for (BleListener listener : this.listeners) {
                    listener.onDeviceFound(result.getDevice(), result.getRssi(), uuidStr, advData);
                }
            } catch (Exception ex) {
                LogHelper.verbose("Runtime_AndroidBle", ex.getMessage());
            }
        }
    }

    @Override
    public void onLegacyScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Parses the raw advertisement bytes so the same UUID and manufacturer-data handling as
        // onScanResult can be applied.
        AdvertisementParser scanRecordObj = AdvertisementParser.parse(scanRecord);
        List<ParcelUuid> parcelUuids = scanRecordObj.getServiceUuids();
        if (parcelUuids != null) {
            String uuidStr = "";
            Iterator it = parcelUuids.iterator();
            while (it.hasNext()) {
                uuidStr = uuidStr + " " + ((ParcelUuid) it.next()).toString();
            }
            Map advData = new HashMap();
            if (uuidStr.contains("00001810-0000-1000-8000-00805f9b34fb")) {
                SparseArray<byte[]> msd = scanRecordObj.getManufacturerSpecificData();
                for (int i = 0; i < msd.size(); i++) {
                    byte[] dataArry = msd.valueAt(i);
                    if (dataArry.length >= 20) {
                        byte[] modenumComp = ByteUtils2.copyOfRange(dataArry, dataArry.length - 20, 16);
                        String _modenumber = "";
                        try {
                            _modenumber = new String(ByteUtils2.copyOfRange(modenumComp, 0, indexOfByte(modenumComp, (byte) 0)), "UTF-8");
                        } catch (UnsupportedEncodingException ex2) {
                            ex2.printStackTrace();
                        }
                        advData.put("modenumber", _modenumber);
                        advData.put("serialnumber", ByteUtils2.bytesToHexRange(dataArry, dataArry.length - 4, dataArry.length));
                        break;
                    }
                }
            }
            try {
                for (BleListener listener : this.listeners) {
                    listener.onDeviceFound(device, rssi, uuidStr, advData);
                }
            } catch (Exception ex) {
                LogHelper.verbose("Runtime_AndroidBle", ex.getMessage());
            }
        }
    }

    /**
     * A null listener is ignored; removing a listener that was never added leaves the set
     * unchanged.
     */
    public void removeListener(BleListener listener) {
        if (listener != null) {
            try {
                this.listeners.remove(listener);
            } catch (Exception e) {
                LogHelper.verbose("Runtime_AndroidBle", e.getMessage());
            }
        }
    }

    public void forgetDevice(String address) {
        this.link.forgetDevice(address);
    }

    @Override
    public void disconnect(String address) {
        BleLink bleLink = this.link;
        if (bleLink != null) {
            // The address goes through normalizeAddress before reaching the link, unlike
            // forgetDevice and cancelConnection, which pass it unchanged.
            bleLink.disconnect(normalizeAddress(address));
        }
    }

    @Override
    public void cancelConnection(String address) {
        this.link.cancelConnection(address);
    }

    @Override
    public void connectService(String address, String serviceUUID, String characterUUID, String writeUUID, String notifyUUID, boolean useGet) {
        LogHelper.error("Runtime_AndroidBle", "getService   " + serviceUUID);
        // Service, write and notify UUIDs are all required; if any is null the link is told to
        // disconnect instead of connecting.
        if (serviceUUID == null || writeUUID == null || notifyUUID == null) {
            this.link.disconnect(address);
            return;
        }
        // A null characteristic UUID is passed on as null, while the other strings are parsed;
        // UUID.fromString throws IllegalArgumentException for a malformed string.
        if (characterUUID == null) {
            this.link.connectService(address, UUID.fromString(serviceUUID), null, UUID.fromString(writeUUID), UUID.fromString(notifyUUID), useGet);
        } else {
            this.link.connectService(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), UUID.fromString(writeUUID), UUID.fromString(notifyUUID), useGet);
        }
    }

    @Override
    public boolean hasCharacteristic(String address, UUID serviceID, UUID charID) {
        return this.link.hasCharacteristic(address, serviceID, charID);
    }

    @Override
    public boolean isConnected(String address) {
        return this.link.isConnected(address);
    }

    @Override
    public BleTransport getTransport() {
        return this;
    }

    @Override
    public void registerWriteChannel(String address, BleChannel channel) {
        this.writeChannels.put(address, channel);
    }

    @Override
    public void registerNotifyChannel(String address, BleChannel channel) {
        this.notifyChannels.put(address, channel);
    }

    @Override
    public void unregisterChannel(BleChannel channel) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothDevice device, UUID characteristicId, int status) {
        // Colons are stripped so the key matches how channels are registered.
        String address = device.getAddress().replace(":", "");
        // With no write channel for this device the write completion is only logged.
        if (this.writeChannels.get(address) != null) {
            this.writeChannels.get(address).onWriteComplete();
        } else {
            LogHelper.verbose("Runtime_AndroidBle", "onCharacteristicWrite success");
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothDevice device, byte[] value, UUID charUUID) {
        String address = device.getAddress().replace(":", "");
        String uuid = charUUID.toString();
        LogHelper.printMethodInfo("Runtime_AndroidBle", LogHelper.LogLevel.VERBOSE, "onCharacteristicChanged", address, ByteUtils2.bytesToHex(value));
        // Values from these characteristic UUIDs go to the notify channel together with the UUID;
        // any other UUID is treated as response data for the write channel. Either way a channel
        // must already be registered for the address.
        if (uuid.equals("7365642e-6a69-7561-6e2e-424c45303100") || uuid.equals("00002a35-0000-1000-8000-00805f9b34fb") || uuid.equals("0000ff03-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a18-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a34-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a52-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a5e-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a5f-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a52-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9d-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9c-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a1c-0000-1000-8000-00805f9b34fb")) {
            this.notifyChannels.get(address).onCharacteristicValue(uuid, value);
            return;
        }
        this.writeChannels.get(address).onData(value);
    }

    @Override
    public void onCharacteristicRead(BluetoothDevice device, byte[] response, UUID charUUID, int status) {
        String address = device.getAddress().replace(":", "");
        String uuid = charUUID.toString();
        LogHelper.printMethodInfo("Runtime_AndroidBle", LogHelper.LogLevel.VERBOSE, "onCharacteristicRead", address, ByteUtils2.bytesToHex(response));
        // These UUIDs are reads handled by the notify channel; reads of any other characteristic
        // are passed to every listener with their status.
        if (uuid.equals("00002a49-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a51-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a60-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9e-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9b-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
            this.notifyChannels.get(address).onCharacteristicValue(uuid, response);
            return;
        }
        try {
            for (BleListener listener : this.listeners) {
                listener.onCharacteristicRead(response, charUUID, status);
            }
        } catch (Exception ex) {
            LogHelper.verbose("Runtime_AndroidBle", ex.getMessage());
        }
    }

    /**
     * Reports that notification was enabled on a characteristic, not a new value.
     */
    @Override
    public void onCharacteristicNotify(UUID charUUID, BluetoothDevice device, String value) {
        String uuid = charUUID.toString();
        // For these UUIDs the notify channel is called with a null value to mark the subscription;
        // for others the listeners are told notifications are on.
        if (uuid.equals("00002a35-0000-1000-8000-00805f9b34fb") || uuid.equals("0000ff03-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a18-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a34-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a52-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a5e-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a5f-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a52-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9d-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a9c-0000-1000-8000-00805f9b34fb") || uuid.equals("00002a1c-0000-1000-8000-00805f9b34fb")) {
            this.notifyChannels.get(device.getAddress().replace(":", "")).onCharacteristicValue(uuid, null);
            return;
        }
        try {
            for (BleListener listener : this.listeners) {
                listener.onNotificationEnabled();
            }
        } catch (Exception ex) {
            LogHelper.verbose("Runtime_AndroidBle", ex.getMessage());
        }
    }

    @Override
    public void sendData(String address, byte[] data) {
        // Logs the payload as hex before sending, and normalizes the address the same way
        // disconnect does.
        LogHelper.printMethodInfo("Runtime_AndroidBle", LogHelper.LogLevel.VERBOSE, "_______________sendData", address, ByteUtils2.bytesToHex(data));
        this.link.sendData(normalizeAddress(address), data);
    }

    @Override
    public void onDataReceived(String address, String uuid, byte[] data) {
    }

    /**
     * Forwards discovered service UUIDs and status to each listener, logging once per listener; an
     * exception ends the loop early.
     */
    @Override
    public void onServicesDiscovered(BluetoothDevice device, List<UUID> services, int status) {
        try {
            for (BleListener listener : this.listeners) {
                listener.onServicesDiscovered(device, services, status);
                LogHelper.printMethodInfo("Runtime_AndroidBle", LogHelper.LogLevel.VERBOSE, "onServicesDiscovered", services, status);
            }
        } catch (Exception ex) {
            LogHelper.verbose("Runtime_AndroidBle", ex.getMessage());
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Forwards the negotiated MTU and its status to every listener; as in the other fan-out loops,
     * one failing listener stops the rest.
     */
    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
        try {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((BleListener) it.next()).onMtuChanged(device, mtu, status);
            }
        } catch (Exception e) {
            LogHelper.verbose("Runtime_AndroidBle", e.getMessage());
        }
    }
}
