/*
 * Builds the command that asks the device to delete stored data for one user or, after
 * setRemoveAll(true), for all users. encode writes the opcode, a user byte and a trailing 0, then
 * wraps them with Packet.encode.
 */
package device.protocol;

import app.ble.DeviceInfoBase;
import device.bpm.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class RemoveSetting extends DeviceInfoBase {
    private boolean removeAll;
    private int userNum;

    public RemoveSetting(int i) {
        this.userNum = i;
        // The opcode is stored in protocolVersion as DataProcess (215), the same value SyncSetting
        // uses; getOpCode returns it.
        this.protocolVersion = CommandCode.DataProcess.getCode();
    }

    @Override
    public byte[] encode() {
        int i;
        // 255 addresses every user
        if (this.removeAll) {
            i = 255;
        } else {
            i = this.userNum;
        }
        ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) getOpCode());
        buffer.put((byte) i);
        // The trailing 0 sets delete apart from SyncSetting's 1; for user 3 the body is 215, 3, 0.
        buffer.put((byte) 0);
        return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
    }

    @Override
    public int getOpCode() {
        return this.protocolVersion;
    }

    public void setRemoveAll(boolean removeAll) {
        this.removeAll = removeAll;
    }

    public void setUserNum(int i) {
        this.userNum = i;
    }

    @Override
    public String toString() {
        return "AHBpmRemoveSetting{, userNum=" + this.userNum + ", removeAll=" + this.removeAll + '}';
    }
}
