/*
 * Adds nothing to AbstractDeviceInfo and stays abstract, so subclasses must still implement
 * toString.
 */
package app.ble;

public abstract class DeviceInfoBase extends AbstractDeviceInfo {
}
