package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for a Checkme O2 / O2M wrist oximeter. Requests are AA, CMD, ~CMD, package number
 * (LE16), length (LE16), payload, CRC-8 (poly 0x07); answers are 55 00 FF with the same layout, sent
 * in notifications of at most 20 bytes. It answers device information (20, a JSON object with its
 * serial number, branch code, battery and file list), set parameters (22), real-time data (23:
 * SpO2, pulse rate LE16, steps LE32, battery, charger, 0, PI x10, lead on), factory reset (24) and
 * the file reads of its history files (3 open -> length LE32, 4 read part n, 5 close). A file is
 * named by its start time (yyyyMMddHHmmss) and holds 5-byte records: SpO2, pulse rate LE16,
 * motion, reserved.
 */
public class StandInCheckmeO2 extends StandInBleDevice {

    public static final UUID SERVICE = UUID.fromString("14839ac4-7d7e-415c-9a42-167340cf2339");
    public static final UUID NOTIFY = UUID.fromString("0734594A-A8E7-4B1A-A6B1-CD5243059A57");
    public static final UUID WRITE = UUID.fromString("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3");
    private static final int PART = 64;

    private final String sn;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private byte[] open;
    public final List<Integer> commands = new ArrayList<>();
    public int spo2 = 96, pulseRate = 72, pi10 = 45;

    public StandInCheckmeO2(String address, String name, String sn) {
        super(address, name);
        this.sn = sn;
    }

    /** Stores a history file of (SpO2, pulse rate) records taken every 4 s from this start time. */
    public void record(String startTime, int[][] records) {
        ByteBuffer b = ByteBuffer.allocate(records.length * 5).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] r : records) {
            b.put((byte) r[0]).putShort((short) r[1]).put((byte) 0).put((byte) 0);
        }
        files.put(startTime, b.array());
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null));
        s.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        return Arrays.asList(s);
    }

    static int crc8(byte[] bytes, int length) {
        int crc = 0;
        for (int j = 0; j < length; j++) {
            crc ^= bytes[j] & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private void answer(int packageNumber, byte[] payload) {
        byte[] p = new byte[7 + payload.length + 1];
        p[0] = 0x55;
        p[1] = 0x00;
        p[2] = (byte) 0xFF;
        p[3] = (byte) packageNumber;
        p[4] = (byte) (packageNumber >> 8);
        p[5] = (byte) payload.length;
        p[6] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, p, 7, payload.length);
        p[p.length - 1] = (byte) crc8(p, p.length - 1);
        for (int at = 0; at < p.length; at += 20) {
            send(SERVICE, NOTIFY, Arrays.copyOfRange(p, at, Math.min(p.length, at + 20)));
        }
    }

    private byte[] pending = new byte[0];

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] fragment) {
        if (!WRITE.equals(characteristic.getUuid()) || fragment == null) {
            return;
        }
        // a request longer than 20 bytes arrives in several writes
        byte[] v = Arrays.copyOf(pending, pending.length + fragment.length);
        System.arraycopy(fragment, 0, v, pending.length, fragment.length);
        if ((v[0] & 0xFF) != 0xAA) {
            pending = new byte[0];
            return;
        }
        if (v.length < 8 || v.length < 8 + ((v[5] & 0xFF) | (v[6] & 0xFF) << 8)) {
            pending = v;
            return;
        }
        pending = new byte[0];
        if (crc8(v, v.length - 1) != (v[v.length - 1] & 0xFF)) {
            return;
        }
        int cmd = v[1] & 0xFF;
        int number = (v[3] & 0xFF) | (v[4] & 0xFF) << 8;
        int length = (v[5] & 0xFF) | (v[6] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(v, 7, 7 + length);
        commands.add(cmd);
        switch (cmd) {
            case 20:
                String json = "{\"SN\":\"" + sn + "\",\"BranchCode\":\"21070000\",\"CurBAT\":\"" + battery
                        + "%\",\"FileList\":\"" + String.join(",", files.keySet()) + "\"}";
                answer(0, json.getBytes(StandardCharsets.UTF_8));
                break;
            case 23:
                answer(0, new byte[]{(byte) spo2, (byte) pulseRate, 0, 120, 0, 0, 0, (byte) battery, 0, 0,
                        (byte) pi10, 1, 0});
                break;
            case 3:
                String name = new String(payload, StandardCharsets.US_ASCII).trim();
                open = files.get(name);
                int size = open == null ? 0 : open.length;
                answer(0, new byte[]{(byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
                break;
            case 4:
                int from = Math.min(open.length, number * PART);
                answer(number, Arrays.copyOfRange(open, from, Math.min(open.length, from + PART)));
                break;
            default: // 5 close, 22 set parameters, 24 factory reset
                answer(0, new byte[0]);
                break;
        }
    }
}
