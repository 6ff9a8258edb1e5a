/*
 * Result codes reported in configuration replies.
 */
package device.protocol;

public enum ResultCode {
    Success(0),
    Undefined(238),
    Invalid(255),
    TaskBusy(65535);
    
    private int code;

    ResultCode(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Any code not listed maps to Success, the same result as code 0.
     */
    public static ResultCode fromCode(int i) {
        for (ResultCode resultCode : values()) {
            if (resultCode.getCode() == i) {
                return resultCode;
            }
        }
        return Success;
    }
}
