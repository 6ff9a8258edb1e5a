package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for a VV310 ECG patch: the data service (write and notify characteristics) and Device
 * Information holding its attribute table, serial number and versions. It answers the patch
 * commands (FF FE, command byte, parameters, 2-byte sum): switch mode (02), status (06) with
 * packet 14, flash status (11), channel number (16), hardware model (24), acc chip calibration
 * (17), time zone (25) with their packets, the phone's data acks (10) with nothing, every other
 * command with the common ack (FF FE 0A, command + 1, 00). Once it samples it streams ECG and
 * acceleration in 20-byte work-mode-0 frames: a header (acceleration, 4 ECG values), bodies of 7
 * ECG values and an end of 7 ECG values; in work modes 1 to 3 it sends the groups of those modes
 * (sample).
 */
public class StandInEcgPatch extends StandInBleDevice {

    public static final UUID DATA = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private final String sn;
    private int mode = 0;
    public final List<Integer> commands = new ArrayList<>();

    public StandInEcgPatch(String address, String name, String sn) {
        super(address, name);
        this.sn = sn;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, null));
        data.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        BluetoothGattService dis = new BluetoothGattService(uuid16(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] values = {{"2A24", "VV310,256*59,10Hz,128Hz,BRIROTRO,32,UNENC,HR"}, {"2A25", sn},
                {"2A26", "2.1.0.0010"}, {"2A27", "1.0"}};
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
        if (cmd == 0x10) { // the phone's ack of a data group: no answer
            return;
        }
        byte[] answer;
        switch (cmd) {
            case 0x02: // switch work mode: acked with the mode + 3
                mode = value[3];
                answer = frame(0x0A, (byte) (mode + 3), (byte) 0);
                break;
            case 0x06: // status: work mode, not charging, 80 %, 3.90 V, lead on and sampling
                answer = frame(14, (byte) mode, (byte) 0, (byte) 80, (byte) 0x0F, (byte) 0x3C, (byte) 0x01);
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

    private static void putEcg(byte[] f, int offset, int[] ecg, int from, int count) {
        for (int i = 0; i < count; i++) {
            f[offset + 2 * i] = (byte) (ecg[from + i] >> 8);
            f[offset + 2 * i + 1] = (byte) ecg[from + i];
        }
    }
}
