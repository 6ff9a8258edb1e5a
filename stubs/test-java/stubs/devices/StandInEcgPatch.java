package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for a VV310 or VV330 ECG patch: the data service (write and notify characteristics) and Device
 * Information holding its attribute table, serial number and versions. It answers the patch
 * commands (FF FE, command byte, parameters, 2-byte sum): switch mode (02), status (06) with packet 14 (a VV330
 * adds its stream switches, which close baseline (0B), channel (41, 42) and save-to-flash (45, 46) set), flash status
 * (11), channel number (16), hardware model (24), acc chip calibration (17), time zone (25), the VV330
 * clock (32) with their packets, every other command with the common ack (FF FE 0A, command + 1, 00); the data acknowledgement (10)
 * is taken unanswered. Once it
 * samples it streams ECG and acceleration in 20-byte work-mode-0 frames: a header (acceleration,
 * 4 ECG values), bodies of 7 ECG values and an end of 7 ECG values. A VV330 (its attribute table,
 * firmware and hardware versions given) sends its samples as frame-protocol packets instead: a
 * header byte (0x51 live, 0xEB from flash), the frame index and up to 18 bytes of the packet, which
 * holds its length, its units (ECG with acceleration, temperature and steps) and a CRC16 over the
 * frames before it. A VV310 in work modes 1 to 3 sends the groups of those modes (sample).
 */
public class StandInEcgPatch extends StandInBleDevice {

    public static final UUID DATA = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private final String sn;
    private final String attributes;
    private final String fwVersion;
    private final String hwVersion;
    private int mode = 0;
    /** VV330 stream switches: baseline filter open, RTS data sent, RTS channel, RTS saved to flash, flash channel. */
    private int switches = 0x01 | 0x10;
    public final List<Integer> commands = new ArrayList<>();
    /** The operate byte of each data acknowledgement taken: 0 received, 1 send again. */
    public final List<Integer> dataAcks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean damageNext;

    public StandInEcgPatch(String address, String name, String sn) {
        this(address, name, sn, "VV310,256*59,10Hz,128Hz,BRIROTRO,32,UNENC,HR", "2.1.0.0010", "1.0");
    }

    /** The AES key of the frames of an encrypting patch (VV330-1), or null. */
    private javax.crypto.Cipher frameCipher;

    public StandInEcgPatch(String address, String name, String sn, String attributes, String fwVersion, String hwVersion) {
        super(address, name);
        this.sn = sn;
        this.attributes = attributes;
        this.fwVersion = fwVersion;
        this.hwVersion = hwVersion;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, null));
        data.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        BluetoothGattService dis = new BluetoothGattService(uuid16(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] values = {{"2A24", attributes}, {"2A25", sn}, {"2A26", fwVersion}, {"2A27", hwVersion}};
        for (String[] v : values) {
            dis.addCharacteristic(characteristic(uuid16(Integer.parseInt(v[0], 16)), BluetoothGattCharacteristic.PROPERTY_READ,
                    v[1].getBytes(StandardCharsets.US_ASCII)));
        }
        return Arrays.asList(data, dis);
    }

    /** FF FE, packet, payload, then the sum of all bytes before it (big-endian). */
    static byte[] frame(int packet, byte... payload) {
        byte[] f = new byte[3 + payload.length + 2];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFE;
        f[2] = (byte) packet;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!WRITE.equals(characteristic.getUuid()) || value == null || value.length < 5
                || (value[0] & 0xFF) != 0xFF || (value[1] & 0xFF) != 0xFE) {
            return;
        }
        int cmd = value[2] & 0xFF;
        commands.add(cmd);
        if (cmd == 0x10) { // data acknowledgement: not answered
            dataAcks.add(value[3] & 0xFF);
            return;
        }
        byte[] answer;
        switch (cmd) {
            case 0x02: // switch work mode: acked with the mode + 3
                mode = value[3];
                answer = frame(0x0A, (byte) (mode + 3), (byte) 0);
                break;
            case 0x06: // status: work mode, not charging, 80 %, 3.90 V, lead on and sampling (a VV330: its switches)
                answer = attributes.startsWith("VV330")
                        ? frame(14, (byte) mode, (byte) 0, (byte) 80, (byte) 0x0F, (byte) 0x3C, (byte) 0x01, (byte) switches)
                        : frame(14, (byte) mode, (byte) 0, (byte) 80, (byte) 0x0F, (byte) 0x3C, (byte) 0x01);
                break;
            case 0x0B: // close the baseline filter
                switches &= ~0x01;
                answer = frame(0x0A, (byte) (cmd + 1), (byte) 0);
                break;
            case 0x41: // flash channel on/off
            case 0x42: // RTS channel (and sending) on/off
                int bits = cmd == 0x41 ? 0x10 : 0x06;
                switches = value[3] != 0 ? switches | bits : switches & ~bits;
                answer = frame(0x0A, (byte) (cmd + 1), (byte) 0);
                break;
            case 0x45: // RTS data saved to flash: on
            case 0x46: // off
                switches = cmd == 0x45 ? switches | 0x08 : switches & ~0x08;
                answer = frame(0x0A, (byte) (cmd + 1), (byte) 0);
                break;
            case 0x11: // flash: no blocks
                answer = frame(9, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            case 0x16:
                answer = frame(11, "CH01".getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x24:
                answer = frame(12, (byte) 1);
                break;
            case 0x17:
                answer = frame(8, (byte) 0);
                break;
            case 0x32: // VV330 clock: the time set, with 0 ms
                answer = frame(50, value[3], value[4], value[5], value[6], (byte) 0, (byte) 0);
                break;
            case 0x25: // time zone 0, offset 0
                answer = frame(53, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            default:
                answer = frame(0x0A, (byte) (cmd + 1), (byte) 0);
                break;
        }
        send(DATA, NOTIFY, answer);
    }

    /** One work-mode-0 sample: acceleration and 4 + 7 x bodies + 7 ECG values. */
    public void streamModeZero(int[] acc, int[] ecg) {
        byte[] header = new byte[20];
        header[2] = 0;
        header[3] = 0;
        for (int i = 0; i < 3; i++) {
            header[4 + i] = (byte) acc[i];
        }
        putEcg(header, 10, ecg, 0, 4);
        send(DATA, NOTIFY, header);
        int at = 4;
        while (ecg.length - at > 7) {
            byte[] body = new byte[20];
            body[3] = 1;
            putEcg(body, 4, ecg, at, 7);
            send(DATA, NOTIFY, body);
            at += 7;
        }
        byte[] end = new byte[20];
        end[3] = 3;
        putEcg(end, 4, ecg, at, 7);
        send(DATA, NOTIFY, end);
    }

    /**
     * One sample of the current work mode 1 to 3, in 20-byte frames: mode 1 (frame code 1) RRI and
     * acceleration in a header, two bodies and an end; mode 2 (code 3) a header, RRI, 35 bodies and
     * an end of ECG; mode 3 (code 5) RRI in a header, three bodies and an end. The header carries
     * the time (year - 2000, month, day, hour, minute, second) and the lead. rri: 5 (modes 1, 2) or
     * 25 values; acc: 10 x, y, z triples (mode 1); ecg: 250 values (mode 2).
     */
    public void sample(java.util.Calendar time, int[] rri, int[] acc, int[] ecg) {
        int code = mode == 1 ? 1 : mode == 2 ? 3 : 5;
        int last = mode == 1 ? 3 : mode == 2 ? 37 : 4;
        for (int n = 0; n <= last; n++) {
            byte[] f = new byte[20];
            f[2] = (byte) code;
            f[3] = (byte) n;
            if (n == 0) {
                f[4] = (byte) (time.get(java.util.Calendar.YEAR) - 2000);
                f[5] = (byte) (time.get(java.util.Calendar.MONTH) + 1);
                f[6] = (byte) time.get(java.util.Calendar.DAY_OF_MONTH);
                f[7] = (byte) time.get(java.util.Calendar.HOUR_OF_DAY);
                f[8] = (byte) time.get(java.util.Calendar.MINUTE);
                f[9] = (byte) time.get(java.util.Calendar.SECOND);
                f[10] = 1;
                if (mode == 1) {
                    putEcg(f, 11, rri, 0, 3);
                }
            } else if (mode == 1) {
                int triples = n < 3 ? 4 : 2;
                if (n < 3) {
                    putEcg(f, 4, rri, 2 + n, 1);
                }
                for (int i = 0; i < 3 * triples; i++) {
                    f[6 + i] = (byte) acc[12 * (n - 1) + i];
                }
            } else if (mode == 2) {
                if (n == 1) {
                    putEcg(f, 4, rri, 0, 5);
                } else {
                    putEcg(f, 4, ecg, 7 * (n - 2), n < last ? 7 : 5);
                }
            } else {
                putEcg(f, 4, rri, 7 * (n - 1), n < last ? 7 : 4);
            }
            int sum = 0;
            for (int i = 0; i < 18; i++) {
                sum += f[i] & 0xFF;
            }
            f[18] = (byte) (sum >> 8);
            f[19] = (byte) sum;
            send(DATA, NOTIFY, f);
        }
    }

    /**
     * One frame-protocol packet of a second: the ECG unit (type 0x6B: time, lead-on flag, the
     * status bytes (firmware error, battery mV), heart rate, acceleration x/y/z and the ECG, all
     * 16-bit high byte first) and the temperature unit (type 0x70: skin and chip temperature in
     * hundredths of a degree, step total and steps), sent in 20-byte frames under the header.
     */
    public void streamPacket(int header, long seconds, int millis, int hr, int[][] acc, int[] ecg, float temperature, int steps) {
        java.io.ByteArrayOutputStream unit = new java.io.ByteArrayOutputStream();
        unit.write(0x6B);
        put(unit, seconds, 4);
        put(unit, millis, 2);
        unit.write(0x01); // lead on, at rest
        unit.write(0); // no firmware error
        put(unit, 3900, 2); // battery (mV)
        put(unit, 0, 7);
        put(unit, hr, 2);
        put(unit, 0, 5); // R-wave levels: none
        unit.write(acc.length * 6);
        for (int[] xyz : acc) {
            for (int v : xyz) {
                put(unit, v, 2);
            }
        }
        for (int v : ecg) {
            put(unit, v, 2);
        }
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
        put(content, unit.size(), 2);
        content.write(unit.toByteArray(), 0, unit.size());
        put(content, 10, 2);
        content.write(0x70);
        put(content, Math.round(temperature * 100), 2);
        put(content, 3000, 2);
        put(content, steps, 4);
        content.write(steps);
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        put(data, content.size(), 2);
        data.write(content.toByteArray(), 0, content.size());
        put(data, 0, 2); // CRC, filled in below
        byte[] payload = data.toByteArray();
        int frames = (payload.length + 17) / 18;
        byte[] raw = new byte[payload.length + 2 * frames];
        for (int i = 0, at = 0; i < frames; i++) {
            int n = Math.min(18, payload.length - i * 18);
            raw[at++] = (byte) header;
            raw[at++] = (byte) i;
            System.arraycopy(payload, i * 18, raw, at, n);
            at += n;
        }
        int crc = crc16(raw, raw.length - 2);
        raw[raw.length - 2] = (byte) (crc >> 8);
        raw[raw.length - 1] = (byte) crc;
        if (damageNext) { // a bit flipped on the way, after the CRC was made
            raw[105] ^= 0x01;
            damageNext = false;
        }
        for (int at = 0; at < raw.length; at += 20) {
            sendFrame(Arrays.copyOfRange(raw, at, Math.min(raw.length, at + 20)));
        }
    }

    /**
     * One packet of a second read back from the patch's flash (header 0xEB, 18 frames): time, lead
     * flag, RR intervals, heart rate, acceleration (x, y, z as 14-bit values, low byte first), 128
     * ECG values, then the CRC16 of the payload before it.
     */
    public void streamFlashPacket(long seconds, int millis, int[] rri, int hr, int[][] acc, int[] ecg) {
        java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
        put(p, seconds, 4);
        put(p, millis, 2);
        p.write(0x01);
        for (int i = 0; i < 5; i++) {
            put(p, i < rri.length ? rri[i] : 0, 2);
        }
        put(p, hr, 2);
        put(p, 0, 5);
        for (int[] xyz : acc) {
            for (int v : xyz) {
                p.write(v);
                p.write((v >> 8) & 0x3F);
            }
        }
        for (int v : ecg) {
            put(p, v, 2);
        }
        byte[] payload = p.toByteArray(); // 17 x 18 + 4 bytes
        int crc = crc16(payload, payload.length);
        for (int i = 0; i < 18; i++) {
            int n = i < 17 ? 18 : 4;
            byte[] f = new byte[i < 17 ? 20 : 8];
            f[0] = (byte) 0xEB;
            f[1] = (byte) i;
            System.arraycopy(payload, i * 18, f, 2, n);
            if (i == 17) {
                f[6] = (byte) (crc >> 8);
                f[7] = (byte) crc;
            }
            sendFrame(f);
        }
    }

    /**
     * One packet of the first VV330 firmware (header 0x30, 30 frames): time, lead flag, RR
     * intervals, acceleration (x, y, z of one signed byte each), 246 ECG values, milliseconds,
     * heart rate and the CRC16 of the payload before it.
     */
    public void streamLegacyPacket(long seconds, int millis, int[] rri, int hr, int[][] acc, int[] ecg) {
        java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
        put(p, seconds, 4);
        p.write(0x01);
        for (int i = 0; i < 5; i++) {
            put(p, i < rri.length ? rri[i] : 0, 2);
        }
        byte[] accBytes = new byte[23];
        for (int i = 0; i < acc.length && i * 3 + 2 < accBytes.length; i++) {
            for (int k = 0; k < 3; k++) {
                accBytes[i * 3 + k] = (byte) acc[i][k];
            }
        }
        java.io.ByteArrayOutputStream ecgBytes = new java.io.ByteArrayOutputStream();
        for (int v : ecg) {
            put(ecgBytes, v, 2);
        }
        byte[] e = ecgBytes.toByteArray(); // 492 bytes
        byte[][] frames = new byte[30][20];
        byte[] head = p.toByteArray(); // 15 bytes
        System.arraycopy(head, 0, frames[0], 2, 15);
        System.arraycopy(accBytes, 0, frames[0], 17, 3);
        System.arraycopy(accBytes, 3, frames[1], 2, 12);
        System.arraycopy(e, 0, frames[1], 14, 6);
        for (int i = 2; i <= 28; i++) {
            System.arraycopy(e, 6 + (i - 2) * 18, frames[i], 2, 18);
        }
        System.arraycopy(accBytes, 15, frames[29], 2, 8);
        frames[29][10] = (byte) (millis >> 8);
        frames[29][11] = (byte) millis;
        frames[29][12] = (byte) (hr >> 8);
        frames[29][13] = (byte) hr;
        java.io.ByteArrayOutputStream crcInput = new java.io.ByteArrayOutputStream();
        for (int i = 0; i <= 29; i++) {
            crcInput.write(frames[i], 2, i < 29 ? 18 : 12);
        }
        int crc = crc16(crcInput.toByteArray(), crcInput.size());
        frames[29][14] = (byte) (crc >> 8);
        frames[29][15] = (byte) crc;
        for (int i = 0; i < 30; i++) {
            frames[i][0] = 0x30;
            frames[i][1] = (byte) i;
            send(DATA, NOTIFY, frames[i]);
        }
    }

    /** The patch status event (34): clock (s) and the count of packets in its flash. */
    public void statusEvent(long seconds, int flashCount) {
        send(DATA, NOTIFY, frame(0x34, (byte) 0, (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8),
                (byte) seconds, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) (flashCount >> 8), (byte) flashCount,
                (byte) 0, (byte) (flashCount >> 16)));
    }

    /** The next frame-protocol packet arrives with one bit flipped (its CRC no longer matches). */
    public void damageNextPacket() {
        damageNext = true;
    }

    /**
     * From now on the data frames are encrypted as a VV330-1 sends them: after the two header
     * bytes, each whole 16-byte block with AES-128 (ECB) under its serial number (zero-filled to 14
     * bytes) followed by its 2-character hardware version.
     */
    public void encryptFrames() throws Exception {
        byte[] key = new byte[16];
        byte[] snBytes = sn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(snBytes, 0, key, 0, Math.min(14, snBytes.length));
        System.arraycopy(hwVersion.getBytes(StandardCharsets.US_ASCII), 0, key, 14, 2);
        frameCipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        frameCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
    }

    private void sendFrame(byte[] frame) {
        if (frameCipher != null && frame.length >= 18) {
            try {
                int blocks = (frame.length - 2) / 16 * 16;
                byte[] encrypted = frameCipher.doFinal(frame, 2, blocks);
                System.arraycopy(encrypted, 0, frame, 2, blocks);
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        send(DATA, NOTIFY, frame);
    }

    private static void put(java.io.ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)));
        }
    }

    /** CRC-16/CCITT: polynomial 0x1021, start 0xFFFF, high bit first. */
    private static int crc16(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static void putEcg(byte[] f, int offset, int[] ecg, int from, int count) {
        for (int i = 0; i < count; i++) {
            f[offset + 2 * i] = (byte) (ecg[from + i] >> 8);
            f[offset + 2 * i + 1] = (byte) ecg[from + i];
        }
    }
}
