/*
 * Keeps one lazily created shared instance and checks device response frames: isValidResponse
 * accepts a byte array whose first two bytes match any of the three header pairs tested in
 * PacketMatcher.
 */
package app.device;

import log.Logger;
import util.ByteUtils;

public class DeviceRebootLogger {

    private static final String lineSeparator = System.getProperty("line.separator");

    private static DeviceRebootLogger instance;

    private boolean rebootPending;
    private boolean logEnabled;
    private DeviceRebootLogger() {
        rebootPending = false;
        logEnabled = false;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DeviceRebootLogger getInstance() {
        if (instance == null) {
            instance = new DeviceRebootLogger();
        }
        return instance;
    }

    public void handleRespond(byte[] value) {

        Logger.log("DEVICE_REBOOT_LOG", "[handleDeviceRespond] value is " + ByteUtils.bytesToString(value));

        throw new NullPointerException();
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException; a one-byte array throws only when that
     * byte equals a header's first byte, since only then is index 1 read.
     */
    public boolean isValidResponse(byte[] value) {
        if (PacketMatcher.isType6Frame(value) || PacketMatcher.isType7Frame(value) || PacketMatcher.isAltFrame(value)) {
            return true;
        }
        return false;
    }
}
