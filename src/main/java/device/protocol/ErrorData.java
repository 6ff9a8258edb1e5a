/*
 * Holds a numeric error code passed in by the caller; unlike the other record classes, it parses
 * no bytes.
 */
package device.protocol;

import app.ble.RecordParser;

public class ErrorData extends RecordParser {
    private int errorCode;

    public ErrorData(int i) {
        this.errorCode = i;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return "AHBpmErrorData{code=" + this.errorCode + '}';
    }
}
