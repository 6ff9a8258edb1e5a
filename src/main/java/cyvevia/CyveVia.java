/*
 * Single entry point that initialises the BLE manager and then registers the device with the
 * session manager. It also routes callbacks by device type. Both dispatch methods act only for
 * type AM6: a packet adds a session for the device id, and a status sets up channels. Any other
 * type is ignored. Both methods are synchronized on the one instance, so dispatches run one at a
 * time.
 */
package cyvevia;

import android.app.Application;

import session.SessionManager;

import blesdk.BleConfig;
import blesdk.BleManager2;

public class CyveVia {

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * creation thread safe.
     */
    private static class InstanceHolder {
        private static final CyveVia instance = new CyveVia();
    }

    public static CyveVia getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Application app) {
        BleManager2.getInstance().init(app);
        SessionManager.getInstance().registerDevice();
    }

    /**
     * Hands the device to the session manager when its type is AM6.
     *
     * @param deviceId device id
     * @param deviceType device type
     */
    public synchronized void dispatchPacket(String deviceId, String deviceType, BleConfig bleConfig) {
        int i = -1;
        // 64906 is "AM6".hashCode() (65·961 + 77·31 + 54); equals confirms the match, since other
        // strings can share that hash. A null deviceType throws NullPointerException here.
        switch (deviceType.hashCode()) {
            case 64906:
                if (deviceType.equals("AM6")) {
                    i = 0;
                }
            default:
        }
        if (i == 0) {
            session.SessionManager.getInstance().addSession(deviceId, bleConfig);
        }
    }

    /**
     * @param deviceType device type
     */
    public synchronized void dispatchStatus(String deviceType, BleConfig bleConfig) {
        int i = -1;
        switch (deviceType.hashCode()) {
            case 64906:
                if (deviceType.equals("AM6")) {
                    i = 0;
                }
            default:
        }
        if (i == 0) {
            SessionManager.getInstance().setupChannels(bleConfig);
        }
    }
}
