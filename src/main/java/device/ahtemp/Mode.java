/*
 * Measuring modes by numeric value. fromValue searches linearly and returns Unknown for any
 * unlisted value.
 */
package device.ahtemp;

public enum Mode {
    Unknown(0),
    Adult(1),
    Children(2),
    Ear(3),
    Material(4),
    ;

    private int value;

    Mode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Mode fromValue(int value) {
        for (Mode item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return Unknown;
    }
}
