/*
 * Builds the outgoing configuration commands for the device. The constructor fixes a ConfigType,
 * and for the two time commands it captures the current time bytes at that moment. encode then
 * writes opcode plus payload into a big-endian buffer, trims the buffer to the bytes written and
 * wraps them with Packet.encode. getOpCode supplies the opcode for each type, and the width
 * differs: some branches write one byte, others two.
 */
package device.protocol;

import app.ble.DeviceInfoBase;
import app.ble.TimeUtils2;
import device.bpm.Packet;
import app.ble.tool.ByteUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ConfigSetting extends DeviceInfoBase {
    private ConfigType config;
    private byte[] utcBytes;
    private int user;
    private boolean voiceState;

    /**
     * Time bytes are captured here, so a setting built earlier and encoded later sends its
     * construction time rather than its send time.
     */
    public ConfigSetting(ConfigType configType) {
        this.config = configType;
        if (configType == ConfigType.TimeSync) {
            this.utcBytes = TimeUtils2.encodeCurrentTimeBeShort();
        }
        if (this.config == ConfigType.SystemTime) {
            this.utcBytes = TimeUtils2.encodeCurrentTimeBe();
        }
    }

    @Override
    public byte[] encode() {
        ConfigType configType = this.config;
        if (configType == null) {
            return null;
        }
        if (configType == ConfigType.TimeSync) {
            // Falls back to the current time when utcBytes is absent, for example after the
            // two-argument constructor.
            if (this.utcBytes == null) {
                this.utcBytes = TimeUtils2.encodeCurrentTimeBeShort();
            }
            ByteBuffer buffer = ByteBuffer.allocate(this.utcBytes.length + 10).order(ByteOrder.BIG_ENDIAN);
            // Only the low byte of the opcode is written; 177 fits in one byte.
            buffer.put((byte) getOpCode());
            buffer.put(this.utcBytes);
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (this.config == ConfigType.VoiceControl) {
            ByteBuffer buffer = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN);
            // Two-byte opcode: 55555 goes out as 0xD9 0x03, followed by 1 or 0 for voice on or
            // off.
            buffer.putShort((short) getOpCode());
            buffer.put((byte) (this.voiceState ? 1 : 0));
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (this.config == ConfigType.StatusSync || this.config == ConfigType.StartMeasuring || this.config == ConfigType.StopMeasuring || this.config == ConfigType.CancelVoicePrompt || this.config == ConfigType.OnlineCheck || this.config == ConfigType.PowerOff) {
            ByteBuffer buffer = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) getOpCode());
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (this.config == ConfigType.GetSn) {
            ByteBuffer buffer = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) getOpCode());
            // GetSn sends opcode 214 followed by a single zero byte.
            buffer.put((byte) 0);
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (this.config == ConfigType.SystemTime) {
            if (this.utcBytes == null) {
                this.utcBytes = TimeUtils2.encodeCurrentTimeBe();
            }
            ByteBuffer buffer = ByteBuffer.allocate(this.utcBytes.length + 10).order(ByteOrder.BIG_ENDIAN);
            // SystemTime writes the two-byte opcode 55554 (0xD9 0x02) before the full time bytes.
            buffer.putShort((short) getOpCode());
            buffer.put(this.utcBytes);
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        } else if (this.config == ConfigType.Response) {
            // Response returns a fixed byte sequence without Packet.encode, so getOpCode's 48816
            // is not used by this method.
            return ByteUtils2.hexToBytes("BEB002000033");
        } else {
            // Remaining types, such as SwitchUser and Unknown, send the two-byte opcode 55553
            // (0xD9 0x01) and then the user number as one byte; a user above 255 keeps only its
            // low byte.
            ByteBuffer buffer = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN);
            buffer.putShort((short) getOpCode());
            buffer.put((byte) this.user);
            return Packet.encode(Arrays.copyOf(buffer.array(), buffer.position()));
        }
    }

    @Override
    public int getOpCode() {
        // Maps each ConfigType to its wire opcode; 55553 to 55555 need two bytes, so their
        // branches in encode use putShort.
        if (this.config == ConfigType.StatusSync) {
            return 216;
        }
        if (this.config == ConfigType.TimeSync) {
            return 177;
        }
        if (this.config == ConfigType.VoiceControl) {
            return 55555;
        }
        if (this.config == ConfigType.StartMeasuring) {
            return 192;
        }
        if (this.config == ConfigType.StopMeasuring) {
            return 193;
        }
        if (this.config == ConfigType.CancelVoicePrompt) {
            return 194;
        }
        if (this.config == ConfigType.OnlineCheck) {
            return 176;
        }
        if (this.config == ConfigType.Response) {
            return 48816;
        }
        if (this.config == ConfigType.GetSn) {
            return 214;
        }
        if (this.config == ConfigType.SystemTime) {
            return 55554;
        }
        if (this.config == ConfigType.PowerOff) {
            return 208;
        }
        return 55553;
    }

    @Override
    public String toString() {
        return "AHBpmConfigSetting{, config=" + this.config + ", utcBytes=" + ByteUtils2.toHexString(this.utcBytes) + ", user=" + this.user + ", voiceState=" + this.voiceState + '}';
    }

    /**
     * voiceState is true only for VoiceControl with a non-zero argument. For other types the
     * argument is the user number. No time bytes are captured here, so encode creates them when it
     * first needs them.
     */
    public ConfigSetting(ConfigType configType, int i) {
        this.config = configType;
        this.user = i;
        this.voiceState = configType == ConfigType.VoiceControl && i != 0;
    }
}
