/*
 * Keeps one Am6Protocol session and one MessageListener per device id, and sets up BLE
 * registration and channel UUIDs for AM6 devices. Every session reports through the shared
 * eventCallback, which forwards each event to the listener stored under the same id. removeSession
 * clears both maps and the BleManager2 entry for that id.
 */
package session;

import am6.ActionCallback;
import am6.Am6Protocol;

import cyvevia.BaseSessionManager;
import cyvevia.MessageListener;

import ble.BleClient;
import ble.BleConfig;
import ble.BleManager2;

import java.util.HashMap;
import java.util.Map;

public class SessionManager extends BaseSessionManager {
    /**
     * keys[0] serves as the first UUID in setupChannels and is also passed when the device type is
     * registered.
     */
    public static final String[] keys ={"636f6d2e-6a69-7561-6e2e-414d36563130"};
    private Map<String, Am6Protocol> sessions = new HashMap<>();
    private Map<String, MessageListener> listeners = new HashMap<>();

    /**
     * Events for an id with no registered listener are dropped.
     */
    private final ActionCallback eventCallback = (id, event, bundle) -> dispatchEvent(id, event, bundle);
    private void dispatchEvent(String id, String event, String value) {
        MessageListener ml = listeners.get(id);
        if(ml!=null){
            ml.onResult(id,event,value);
        }
    }

    public static SessionManager getInstance() {
        return SessionManager.SingletonHolder.instance;
    }

    public SessionManager() {

    }

    @Override
    public void process(String value) {
        super.process(value);
    }

    public void registerListener(String id, MessageListener listener) {
        listeners.put(id, listener);
    }

    /**
     * Creates an AM6 session for a device.
     * @param deviceId BLE device
     * @param bleSession the client device to communicate with AM6
     */

    public void addSession(String deviceId, BleConfig bleSession) {
        Am6Protocol session = new Am6Protocol(eventCallback);
        session.attach(bleSession);
        // A second session for the same deviceId replaces the first in the map.
        sessions.put(deviceId, session);
    }

    public void registerDevice() {
        BleClient.getInstance().register("AM6", "AM6", keys);
    }

    /**
     * Sets the AM6 UUIDs on the BLE config
     * @param config BLE connection
     */
    public void setupChannels(BleConfig config) {
        config.setUuids(keys[0], "7265632e-6a69-7561-6e2e-414d36563130", "7365642e-6a69-7561-6e2e-414d36563130");
    }

    public void removeSession(String id) {
        sessions.remove(id);
        listeners.remove(id);
        BleManager2.getInstance().remove(id);
    }

    /**
     * Holder class: the single instance is created when getInstance first loads this class.
     */
    private static class SingletonHolder {
        private static final SessionManager instance = new SessionManager();
    }
}
