package cloud;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Patches known to the vendor cloud. A registered patch is put on the reader's PD list as soon as
 * discovery finds it; a connected one is remembered as registered.
 */
public class CloudRegistry {

    private static final Set<String> registered = new CopyOnWriteArraySet<>();

    public static boolean isRegistered(String deviceId) {
        return deviceId != null && registered.contains(deviceId);
    }

    public static void onDeviceConnected(String deviceId) {
        if (deviceId != null) {
            registered.add(deviceId);
        }
    }
}
