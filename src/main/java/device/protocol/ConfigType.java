/*
 * Lists the configuration commands and the codes used to match them in replies.
 */
package device.protocol;

public enum ConfigType {
    Unknown(0),
    SwitchUser(1),
    TimeSync(2),
    VoiceControl(3),
    StatusSync(4),
    StartMeasuring(5),
    StopMeasuring(6),
    CancelVoicePrompt(7),
    OnlineCheck(8),
    Response(9),
    GetSn(10),
    SystemTime(11),
    PowerOff(208);
    
    private int code;

    ConfigType(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Linear search over values(); any code that is not listed, such as 12, returns Unknown rather
     * than null.
     */
    public static ConfigType fromCode(int i) {
        for (ConfigType configType : values()) {
            if (configType.getCode() == i) {
                return configType;
            }
        }
        return Unknown;
    }
}
