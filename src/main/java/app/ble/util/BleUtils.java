/*
 * Static helpers for Bluetooth LE code. They render GATT objects, UUID lists, device queues and
 * phone details as log strings, test characteristic property bits, check location and permission
 * state, look up characteristics, and pull the device name out of a raw advertising record. The
 * class keeps no state. describeGattStatus asks the BleManager2 singleton about the given address,
 * and describeLocationState combines isGpsEnabled with hasLocationPermission, which goes through
 * hasPermission. Most methods catch their own exceptions and return a fallback ("NULL",
 * "exception...", "000", false or null) instead of throwing.
 */
package app.ble.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import app.ble.config.BleUuids;
import app.ble.manager.BleManager2;
import app.ble.tool.AddressUtil;
import app.ble.tool.ByteUtils2;

@SuppressLint("NewApi")
public class BleUtils {

    /**
     * Builds "UUID =<characteristic>[<formatted service uuid>]; propertis=...". In "Enable" mode
     * (case-insensitive) indicate wins over notify: props 48 (NOTIFY 16 | INDICATE 32) gives
     * "Indicate[48]". Any exception gives "exception...".
     */
    public static String describeCharacteristic(BluetoothGattCharacteristic characteristic, String mode) {

        try {
            if (characteristic == null) return "null";

            if (characteristic.getService() == null) return "service=null";

            String suuid = AddressUtil.formatUuid(characteristic.getService().getUuid());
            String cuuid = characteristic.getUuid().toString();

            StringBuffer sb = new StringBuffer();
            sb.append("UUID =" + cuuid + "[" + suuid + "]; ");

            String propertis = "";
            int prop = characteristic.getProperties();

            if ("Enable".equalsIgnoreCase(mode)) {

                if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                    propertis = "Indicate[" + prop + "]";
                } else if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    propertis = "Notify[" + prop + "]";
                }

                // With neither bit set the text stays "propertis=" with nothing after it.
                propertis = "propertis" + "=" + propertis;

            } else {

                // Any other mode just echoes the mode and raw bits, e.g. "Write" with props 8
                // gives "propertis=Write[8]".
                propertis = "propertis" + "=" + mode + "[" + prop + "]";
            }
            sb.append(propertis);

            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "exception...";
    }

    /**
     * Queries the BleManager2 singleton three times for the same mac, e.g.
     * "gattStatus=0(2),bleStatus=...,isBond:false,isConnected:true; obj=gatt@260fddd". Unlike most
     * helpers here it has no try/catch.
     */
    public static String describeGattStatus(BluetoothGatt gatt, int status, int newState, String mac) {

        StringBuffer sb = new StringBuffer();

        sb.append("gattStatus" + "=" + status + "(" + newState + "),");
        sb.append("bleStatus" + "=" + BleManager2.getInstance().getBleStatus() + ",");

        boolean isBond = BleManager2.getInstance().getBondedDevice(mac) != null;
        sb.append("isBond" + ":" + isBond + ",");

        boolean isConnect = BleManager2.getInstance().getConnectedDevice(mac) != null;
        sb.append("isConnected" + ":" + isConnect + ";");

        sb.append(" ");

        sb.append("obj" + "=" + BleUtils.describeGatt(gatt));

        return sb.toString();
    }

    public static String toUpperOrNull(String mac) {
        // Null or empty gives null; otherwise upper-case, so "aa:bb" becomes "AA:BB".
        return !(mac == null || mac.length() <= 0) ? mac.toUpperCase() : null;
    }

    /**
     * Joins the short form of each UUID with a trailing comma and upper-cases the whole result. A
     * null or empty list therefore yields "[ NULL ]".
     */
    public static String describeUuids(List<UUID> uuids) {

        StringBuffer sb = new StringBuffer();

        sb.append("[" + " ");

        // 处理成短uuid, 只保留第一个a500
        if (uuids != null && uuids.size() > 0) {

            boolean hasA500 = false;

            for (UUID uuid : uuids) {

                // Only repeated A500 entries are dropped: uuids a500, a500, 180d give "[
                // A500,180D, ]", while other duplicates all stay.
                String short1 = shortUuid(uuid);

                // 已出现过a500, 去掉后面的a500
                if (true == hasA500 && true == "A500".equalsIgnoreCase(short1)) {

                } else {
                    sb.append(short1 + ",");
                }

                // The flag is set only after the append check, so the first A500 itself is still
                // written.
                if (true == "A500".equalsIgnoreCase(short1)) {
                    hasA500 = true;
                }
            } // end for

        } else {
            sb.append("null");
        }

        sb.append(" " + "]");
        return sb.toString().toUpperCase();
    }

    public static boolean isGpsEnabled(Context context) {

        // Any exception from the location service lookup also ends in false.
        if (context == null) return false;

        try {
            LocationManager gpsMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return gpsMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String describeLocationState(Context context) {

        // Only API 23 and above get a report such as "gpsStatus=true; locationPermission=false";
        // older versions get "null".
        if (Build.VERSION.SDK_INT >= 23) {

            String sb = "gpsStatus" + "=" + isGpsEnabled(context);
            sb += "; " + "locationPermission" + "=" + hasLocationPermission(context);

            return sb;

        }

        return "null";
    }

    public static String shortUuid(UUID uuid) {

        if (uuid != null) {
            String full = uuid.toString();
            // Characters 4 to 7 of the canonical form are the 16-bit part of a Bluetooth base
            // UUID: "0000180d-0000-1000-8000-00805f9b34fb" gives "180D". A null uuid gives
            // lower-case "null".
            String short1 = (!TextUtils.isEmpty(full) && full.length() > 8) ? full.substring(4, 8) : full;
            return short1.toUpperCase();
        } else {
            return "null";
        }
    }

    public static String describeDevice() {

        StringBuffer sb = new StringBuffer();

        // Produces "Brand:x,OsVersion:y,SdkVersion:n,Model:m,product:p", where only the last field
        // lacks a trailing comma.
        sb.append("Brand" + ":" + Build.BRAND + ",");
        sb.append("OsVersion" + ":" + Build.VERSION.RELEASE + ",");
        sb.append("SdkVersion" + ":" + Build.VERSION.SDK_INT + ",");

        sb.append("Model" + ":" + android.os.Build.MODEL + ",");
        sb.append("product" + ":" + Build.PRODUCT + "");

        return sb.toString();
    }

    /**
     * Entries are concatenated with no separators, and the success result is upper-cased. On an
     * exception the method instead returns "#" plus the exception text, not upper-cased.
     */
    public static String describeServices(List<BluetoothGattService> services) {

        StringBuffer sb = new StringBuffer();

        // 无Service时,异常
        try {

            sb.append("[" + " ");

            // services
            if (services != null && services.size() > 0) {

                for (BluetoothGattService service : services) {

                    sb.append("Service=" + service.getUuid().toString());

                    // cs
                    for (BluetoothGattCharacteristic cha : service.getCharacteristics()) {

                        // A characteristic can add both a Read and a Write entry, or neither.
                        if (true == isReadable(cha)) {
                            sb.append("Read" + "=" + cha.getUuid().toString());
                        }

                        if (true == isWritable(cha)) {
                            sb.append("Write" + "=" + cha.getUuid().toString());
                        }

                        // Descriptor
                        if (cha.getDescriptors() != null) {

                            // 0x2902
                            for (BluetoothGattDescriptor desc : cha.getDescriptors()) {

                                // One entry is written per descriptor. It is OK only when that
                                // descriptor is the client configuration descriptor and the
                                // characteristic can indicate or notify; every other descriptor is
                                // NG.
                                boolean pass0 = desc.getUuid().equals(BleUuids.CLIENT_CHARACTERISTIC_CONFIG);
                                boolean pass1 = isIndicateOrNotify(cha);
                                boolean isDescrOk = (pass0 && pass1);

                                String result = (isDescrOk) ? "Descriptor.OK" : "Descriptor.NG";

                                sb.append(result + "=" + cha.getUuid().toString());
                            }

                        } // end if

                    } // end for

                } // end for


            } else {
                // As in describeUuids, upper-casing turns this into "NULL".
                sb.append("null");
            }

            sb.append(" " + "]");

            return sb.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();

            return "#" + e.toString();

        }
    }

    /// ------------------------------

    public static boolean isIndicateOrNotify(BluetoothGattCharacteristic cha) {

        // Bit test on the property mask: props 18 (READ 2 | NOTIFY 16) returns true through the
        // notify check.
        if (cha == null) return false;

        int props = cha.getProperties();

        if (BluetoothGattCharacteristic.PROPERTY_INDICATE == (props & BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
            return true;
        }
        return BluetoothGattCharacteristic.PROPERTY_NOTIFY == (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    public static boolean isReadable(BluetoothGattCharacteristic cha) {

        if (cha == null) return false;

        int props = cha.getProperties();

        // Only the READ bit (2) counts.
        return BluetoothGattCharacteristic.PROPERTY_READ == (props & BluetoothGattCharacteristic.PROPERTY_READ);
    }

    public static boolean isWritable(BluetoothGattCharacteristic cha) {

        if (cha == null) return false;

        // Any of the three write kinds counts, so props 4 (WRITE_NO_RESPONSE) returns true at the
        // second check.
        int props = cha.getProperties();

        // 写
        if (BluetoothGattCharacteristic.PROPERTY_WRITE == (props & BluetoothGattCharacteristic.PROPERTY_WRITE)) {
            return true;
        }

        // 非响应写
        if (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE == (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            return true;
        }

        // 签名写
        if (BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE == (props & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only if the permission is both requested in the manifest and currently granted.
     * Any lookup failure, such as an unknown package, falls to false.
     */
    public static boolean hasPermission(Context context, String key) {

        try {
            if (context == null || context.getPackageManager() == null || context.getPackageName() == null) {
                return false;
            }
            if (key == null) return false;

            PackageManager pm = context.getPackageManager();
            String packName = context.getPackageName();

            // 权限检查
            PackageInfo pii = pm.getPackageInfo(packName, PackageManager.GET_PERMISSIONS);

            // 获取权限数组
            String[] perms = pii.requestedPermissions;
            // A package that requests nothing can never pass, and no grant check is made.
            if (perms == null || perms.length == 0) {
                return false;
            }

            // 获取值及对比
            for (String p : perms) {

                // The name match ignores case, but the grant is then checked using the manifest's
                // own spelling p.
                if (key.equalsIgnoreCase(p)) {

                    int res = pm.checkPermission(p, packName);
                    if (res == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            } // perms's for
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shortens the default object text, e.g. "android.bluetooth.BluetoothGatt@260fddd" becomes
     * "gatt@260fddd". Exceptions are swallowed and also give "NULL".
     */
    public static String describeGatt(BluetoothGatt gatt) {

        if (gatt == null) return "NULL";

        try {
            // android.bluetooth.BluetoothGatt@260fddd
            return gatt.toString().replace("android.bluetooth.BluetoothGatt", "gatt");
        } catch (Exception e) {
        }

        return "NULL";
    }

    public static String getDeviceAddress(BluetoothGatt gatt) {

        if (gatt == null) return null;

        String address = null;

        try {
            address = gatt.getDevice().getAddress();
            // An empty address is reported as null. If getDevice throws, address was never
            // assigned and null is returned too.
            if (TextUtils.isEmpty(address)) return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns the package versionCode as text, so 42 becomes "42". "000" means the context or
     * package manager was missing or the lookup failed.
     */
    public static String getVersionCode(Context context) {

        if (context == null) {
            return "000";
        }

        String versioncode = "000";

        try {
            if (context.getPackageManager() != null) {
                int vc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                versioncode = vc + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versioncode;
    }

    public static boolean hasLocationPermission(Context context) {

        try {
            // Only fine location is checked. hasPermission already catches its own exceptions, so
            // in practice this returns its result.
            boolean permission = BleUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            if (!permission) return false;

        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设备队列的描述
     **/
    public static String describeQueue(Queue<BleDevice> queue) {

        // Output looks like "size = 2{1 >>[ mac = AA],2 >>[ mac = BB]}", with numbering from 1.
        if (queue == null || queue.isEmpty()) return "null";

        StringBuffer sb = new StringBuffer();

        sb.append(("size" + " " + "=" + " " + queue.size()));

        sb.append("{");

        int index = 1;

        for (BleDevice item : queue) {

            sb.append(index);

            sb.append(" " + ">>");

            sb.append("[" + " " + "mac" + " " + "=" + " " + item.getMac() + "]");

            // The comma is left out after the last item because index then equals the size.
            if (index < queue.size()) {
                sb.append(",");
            }

            index++;
        }

        sb.append("}");


        return sb.toString();

    }

    /**
     * Returns the first match, searching services in list order and then each service's
     * characteristics in order. Services without a characteristic list are skipped.
     */
    public static BluetoothGattCharacteristic findCharacteristic(List<BluetoothGattService> services, UUID cUuid) {

        if (services == null || services.size() == 0 || cUuid == null)
            return null;

        for (BluetoothGattService service : services) {

            if (service.getCharacteristics() == null) continue;

            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

                if (characteristic.getUuid() != null && characteristic.getUuid().equals(cUuid)) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * The name may equal either the formatted UUID or the characteristic's toString, compared
     * case-insensitively. The first match in queue order wins.
     */
    public static BluetoothGattCharacteristic findCharacteristicByName(String name, Queue<BluetoothGattCharacteristic> list) {

        if (list == null || list.size() == 0 || name == null)
            return null;

        for (BluetoothGattCharacteristic cha : list) {

            if (cha.getUuid() == null) continue;

            String suuid = AddressUtil.formatUuid(cha.getUuid());

            if (suuid.equalsIgnoreCase(name) || cha.toString().equalsIgnoreCase(name)) {
                return cha;
            }
        }

        return null;
    }

    /**
     * 解析广播数据中的设备名称
     *
     * @param scanRecord
     * @return
     */
    @SuppressLint("NewApi")
    public static String parseLocalName(byte[] scanRecord) {

        // Walks the advertising data as [length][type][data] segments, where length covers the
        // type and data. Records shorter than 2 bytes and any parse exception give null.
        if (scanRecord == null || scanRecord.length < 2) return null;

        // parse
        String localName = null;

        try {
            byte[] scanRecord1 = Arrays.copyOf(scanRecord, scanRecord.length);

            ByteBuffer buffer = ByteBuffer.wrap(scanRecord1).order(ByteOrder.LITTLE_ENDIAN);

            int nParity = 0;

            // nParity mirrors the buffer position. A length byte
            // that overruns the record makes buffer.get throw, which ends in the catch and returns
            // null.
            while (nParity < scanRecord1.length) {

                // 数据段长度
                int index = ByteUtils2.toUnsigned(buffer.get());

                // A zero length byte reads nothing more; size becomes 1, so the scan steps over it
                // as padding.
                if (0 < index) {

                    byte[] arrimpl = new byte[index];
                    buffer.get(arrimpl, 0, index);

                    ByteBuffer buffer2 = ByteBuffer.wrap(arrimpl)
                            .order(ByteOrder.LITTLE_ENDIAN);

                    // 去掉类型字节后的长度
                    int name_len = index - 1;
                    // name_len excludes the type byte; a segment of length 1 contributes an empty
                    // name.
                    int type = ByteUtils2.toUnsigned(buffer2.get());

                    // 8: shortened local name, 9: complete local name
                    if (type == 8 || type == 9) {

                        // localName starts as null, so null means no name segment was found.
                        // Several name segments are concatenated in record order.
                        if (localName == null) localName = "";

                        byte[] arrValue = new byte[name_len];

                        buffer2.get(arrValue, 0, arrValue.length);

                        byte[] arrHex = ByteUtils2.convertBytes(arrValue);
                        localName += ByteUtils2.bytesToString(arrHex);
                    }
                }

                // 长度字节 + 数据段
                int size = index + 1;
                // For record 02 01 06 05 09 plus four bytes, the first segment ends at 3 and the
                // name segment at 9.
                nParity = nParity + size;

            }

            return localName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
