/*
 * Builds the outgoing frame for one command code, which is fixed at construction. encode writes a
 * body of 0x01, the command byte, a payload length and the payload. frame then wraps that body
 * between 0xAA and an XOR checksum. SyncTime and NewSyncTime carry time bytes from TimeUtils2 with
 * a false or true flag, ConfigMode carries mode and unit, and every other code sends an empty
 * payload.
 */
package device.ahtemp;

import app.ble.DeviceInfoBase;
import app.ble.TimeUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SettingCommand extends DeviceInfoBase {
    private int command;
    private Mode mode;
    private int unit;

    public SettingCommand(CommandCode code) {
        command = code.getCode();
    }

    /**
     * The bytes are sign-extended before XOR, but only the low byte is kept when frame casts the
     * result. The 0xAA header is never included.
     */
    private int checksum(byte[] data) {
        int checksum = 0;
        for (byte b : data) {
            checksum ^= b;
        }
        return checksum;
    }

    // 0XAA + DATA[] + CS   CS 指校验位，等于 DATA[] 所有字节异或的结果
    private byte[] frame(byte[] data) {
        int checksum = checksum(data);
        // The byte order has no effect here because only single bytes and a byte array are put.
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 2)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xAA);
        buffer.put(data);
        buffer.put((byte) checksum);
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    @Override
    public byte[] encode() {
        if (command == CommandCode.SyncTime.getCode()) {
            byte[] time = TimeUtils2.encodeTimeBytes(false);
            // The 20-byte buffer leaves room for at most 17 time bytes after the three header
            // bytes, otherwise put throws BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(20)
                    .order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 0x01);
            buffer.put((byte) command); // cmd
            buffer.put((byte) (time.length));
            buffer.put(time);
            return frame(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (command == CommandCode.NewSyncTime.getCode()) {
            byte[] time = TimeUtils2.encodeTimeBytes(true);
            ByteBuffer buffer = ByteBuffer.allocate(20)
                    .order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 0x01);
            buffer.put((byte) command); // cmd
            buffer.put((byte) (time.length));
            buffer.put(time);
            return frame(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (command == CommandCode.ConfigMode.getCode()) {
            ByteBuffer buffer = ByteBuffer.allocate(20)
                    .order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 0x01);
            buffer.put((byte) command); // cmd
            buffer.put((byte) 0x02);
            // setMode must be called before encoding ConfigMode, otherwise mode.getValue throws
            // NullPointerException. unit is written as the current value of its field.
            buffer.put((byte) mode.getValue());
            buffer.put((byte) unit);
            return frame(Arrays.copyOf(buffer.array(), buffer.position()));
        }

        // For example, QueryStatus gives the body 01 D5 00, whose XOR is 0xD4, so the frame is AA
        // 01 D5 00 D4.
        return frame(new byte[]{0x01, (byte) command, 0x00});
    }

    @Override
    public int getOpCode() {
        return command;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "AHTempSetting{" +
                "mode=" + mode +
                ", unit=" + unit +
                '}';
    }
}
