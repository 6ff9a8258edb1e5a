package app.ble;

/**
 * Common base of the BLE settings objects, such as {@link ConnectionConfig}.
 */
public abstract class ConfigBase {
}
