/*
 * Device categories with fixed integer codes 0 to 4, so a category can be stored as a number and
 * restored by fromCode.
 */
package app.ble;

public enum DeviceType {
    Unknown(0),
    Thermometer(1),

    Oximeter(2),

    BloodPressureMeter(3),

    DigitalThermometer(4),
    ;

    private int code;

    DeviceType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static DeviceType fromCode(int code) {
        // fromCode(3) gives BloodPressureMeter; any unmatched code such as 7 gives Unknown.
        DeviceType[] deviceTypes = values();
        for (DeviceType type : deviceTypes) {
            if (code == type.getCode()) {
                return type;
            }
        }
        return Unknown;
    }

}
