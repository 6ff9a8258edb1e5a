/*
 * Read-only status code and message; a plain new instance reports 0 and null.
 */
package app.stats;

public class StatusInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
