package app.ble;

/**
 * A setting sent to an AOJ device: its operation code and its encoded frame.
 */
public interface DeviceInfo {

    int getOpCode();

    byte[] encode();
}
