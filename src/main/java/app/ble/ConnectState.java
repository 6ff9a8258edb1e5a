/*
 * Connection lifecycle states, each carrying a fixed integer code from 0 to 6 so it can be stored
 * or sent as a number and mapped back by fromCode.
 */
package app.ble;

public enum ConnectState {
    Unknown(0),
    Connecting(1),
    GattConnected(2),
    ConnectSuccess(3),

    ConnectFailure(4),
    Disconnect(5),

    RequestDisconnect(6),
    ;

    private int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ConnectState fromCode(int code) {
        // Linear scan: fromCode(3) returns ConnectSuccess, while fromCode(9) or a negative code
        // falls through to Unknown.
        ConnectState[] connectStates = values();
        for (ConnectState state : connectStates) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return Unknown;
    }
}
