/*
 * Decodes a configuration reply from the device into its fields. One constructor reads a type
 * byte, a config byte and one setting byte whose meaning depends on the config. The other reads
 * only a big-endian two-byte result code. Fields that the chosen constructor does not set keep
 * their Java defaults.
 */
package device.protocol;

import app.ble.RecordParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConfigResponse extends RecordParser {
    private ConfigType config;
    private int currentUser;
    private ResultCode resp;
    private int timeState;
    private boolean voiceState;

    /**
     * The int argument is never read; it only selects this layout. Example: bytes {t, 1, 3} give
     * config SwitchUser and currentUser 3, while a config without a setting byte leaves all three
     * setting fields untouched.
     */
    public ConfigResponse(int i, byte[] data) {
        this.data = data;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        this.type = toUnsigned(buffer.get());
        ConfigType fromCode = ConfigType.fromCode(toUnsigned(buffer.get()));
        this.config = fromCode;
        if (fromCode == ConfigType.SwitchUser) {
            this.currentUser = toUnsigned(buffer.get());
        } else if (this.config == ConfigType.TimeSync) {
            this.timeState = toUnsigned(buffer.get());
        } else if (this.config == ConfigType.VoiceControl) {
            this.voiceState = toUnsigned(buffer.get()) == 1;
        }
    }

    public ConfigResponse(byte[] data) {
        this.data = data;
        // Reads the first two bytes as an unsigned short; a code not listed in ResultCode maps to
        // Success.
        this.resp = ResultCode.fromCode(toUnsignedShort(ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getShort()));
    }

    public ConfigType getConfig() {
        return this.config;
    }

    public int getCurrentUser() {
        return this.currentUser;
    }

    public ResultCode getResp() {
        return this.resp;
    }

    public int getTimeState() {
        return this.timeState;
    }

    public boolean getVoiceState() {
        return this.voiceState;
    }

    @Override
    public String toString() {
        return "AHBpmConfigResp{, resp=" + this.resp + ", config=" + this.config + ", currentUser=" + this.currentUser + ", timeState=" + this.timeState + ", voiceState=" + this.voiceState + '}';
    }
}
