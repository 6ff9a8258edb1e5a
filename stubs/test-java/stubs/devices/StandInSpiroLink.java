package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for a SpiroLink peak-flow meter. It talks in comma-separated ASCII lines ending in
 * CR LF over one characteristic (FFE1 of service FFE0): the phone writes, the meter notifies, both
 * in pieces of at most 20 bytes. When the phone starts a measurement (#db_sk_b1_cmd,...,1,...) the
 * meter asks to be matched to a person (#db_sk_b1_ip,<meter id>); once the phone has answered
 * (#db_sk_b1_ip_ack,...) it reports the blows of the measurement (#db_sk_report_info_b1,<type>,
 * <yyyy-MM-dd HH:mm:ss>,<PEF>,<FEV1>,<FVC>,<MEF25>,<MEF50>,<MEF75>,<MMEF>,<PEF of each blow>...),
 * which the phone acknowledges with #db_sk_report_ack,<date>.
 */
public class StandInSpiroLink extends StandInBleDevice {

    public static final UUID SERVICE = uuid16(0xFFE0);
    public static final UUID DATA = uuid16(0xFFE1);

    private final String meterId;
    private final StringBuilder received = new StringBuilder();
    /** The lines the phone wrote, without CR LF. */
    public final List<String> lines = new ArrayList<>();
    private String report;

    public StandInSpiroLink(String address, String name, String meterId) {
        super(address, name);
        this.meterId = meterId;
    }

    /** The blows the meter reports at the next measurement: date, PEF (L/min), FEV1, FVC (L), MEF25/50/75, MMEF (L/s), then each blow's PEF. */
    public void blow(String date, int pef, float fev1, float fvc, float mef25, float mef50, float mef75, float mmef, int... blows) {
        StringBuilder r = new StringBuilder("#db_sk_report_info_b1,PEF,").append(date).append(',').append(pef)
                .append(',').append(fev1).append(',').append(fvc).append(',').append(mef25).append(',').append(mef50)
                .append(',').append(mef75).append(',').append(mmef);
        for (int b : blows) {
            r.append(',').append(b);
        }
        report = r.toString();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        return Arrays.asList(s);
    }

    private void say(String line) {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
        for (int at = 0; at < bytes.length; at += 20) {
            send(SERVICE, DATA, Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 20)));
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!DATA.equals(characteristic.getUuid()) || value == null) {
            return;
        }
        received.append(new String(value, StandardCharsets.US_ASCII));
        int end;
        while ((end = received.indexOf("\r\n")) >= 0) {
            String line = received.substring(0, end);
            received.delete(0, end + 2);
            lines.add(line);
            String[] f = line.split(",");
            if (f[0].equals("#db_sk_b1_cmd") && f.length > 4 && f[4].equals("1")) {
                say("#db_sk_b1_ip," + meterId);
            } else if (f[0].equals("#db_sk_b1_ip_ack") && report != null) {
                say(report);
                report = null;
            }
        }
    }
}
