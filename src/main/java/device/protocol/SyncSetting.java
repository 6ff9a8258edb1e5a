/*
 * Builds the command that requests stored data for one user or, after setSyncAll(true), for all
 * users, using the same layout as RemoveSetting.
 */
package device.protocol;

import app.ble.DeviceInfoBase;
import device.bpm.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SyncSetting extends DeviceInfoBase {
    private boolean syncAll;
    private int userNum;

    public SyncSetting(int i) {
        this.userNum = i;
        // The opcode DataProcess (215) is held in protocolVersion and returned by getOpCode.
        this.protocolVersion = CommandCode.DataProcess.getCode();
    }

    @Override
    public byte[] encode() {
        int i;
        // 255 addresses every user
        if (this.syncAll) {
            i = 255;
        } else {
            i = this.userNum;
        }
        ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) getOpCode());
        buffer.put((byte) i);
        // A trailing 1 marks a sync; with syncAll set, the body is 215, 255, 1 before
        // Packet.encode.
        buffer.put((byte) 1);
        return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
    }

    @Override
    public int getOpCode() {
        return this.protocolVersion;
    }

    public void setSyncAll(boolean syncAll) {
        this.syncAll = syncAll;
    }

    public void setUserNum(int i) {
        this.userNum = i;
    }

    @Override
    public String toString() {
        return "AHBpmSyncSetting{, userNum=" + this.userNum + ", syncAll=" + this.syncAll + '}';
    }
}
