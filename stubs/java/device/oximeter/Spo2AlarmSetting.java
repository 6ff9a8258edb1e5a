package device.oximeter;

import app.ble.DeviceInfoBase;

import device.bpm.Packet;

/*
 * Stand-in for the AOJ oximeter SDK's alarm read request (no registry serves that SDK): asks the
 * oximeter for its alarm limits (op 0x82); it answers with a 0x82 frame.
 */
public class Spo2AlarmSetting extends DeviceInfoBase {

    @Override
    public int getOpCode() {
        return 0x82;
    }

    @Override
    public byte[] encode() {
        return Packet.encode(new byte[]{(byte) getOpCode()});
    }

    @Override
    public String toString() {
        return "Spo2AlarmSetting";
    }
}
