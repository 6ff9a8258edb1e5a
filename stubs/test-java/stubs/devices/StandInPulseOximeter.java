package stubs.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for a finger pulse oximeter of the Bluetooth SIG Pulse Oximeter profile (ChoiceMMed
 * C208S, Masimo MightySat): PLX Continuous Measurement notifications of SpO2, pulse rate and
 * perfusion index, with Device Information and Battery.
 */
public class StandInPulseOximeter extends StandInBleDevice {

    public static final UUID PLX = uuid16(0x1822), PLX_CONTINUOUS = uuid16(0x2A5F);
    private final String model;

    public StandInPulseOximeter(String address, String name, String model) {
        super(address, name);
        this.model = model;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService plx = new BluetoothGattService(PLX, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        plx.addCharacteristic(characteristic(PLX_CONTINUOUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        return Arrays.asList(plx, deviceInformation(model), batteryService());
    }

    /**
     * One continuous measurement: flags 0x1C (measurement status, device and sensor status and
     * perfusion index present), SpO2 and pulse rate as SFLOATs with exponent 0, then the perfusion
     * index as an SFLOAT of piMantissa x 10^piExponent.
     */
    public void measure(int spo2, int pulseRate, int piMantissa, int piExponent) {
        int pi = ((piExponent & 0xF) << 12) | (piMantissa & 0x0FFF);
        send(PLX, PLX_CONTINUOUS, new byte[]{0x1C, (byte) spo2, 0, (byte) pulseRate, 0, 0, 0, 0, 0, 0,
                (byte) pi, (byte) (pi >> 8)});
    }
}
