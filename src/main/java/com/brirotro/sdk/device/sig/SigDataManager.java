/*
 * A single process-wide instance sends each blood-pressure or glucose reading map to every
 * registered listener, in the order they registered. Listeners override only the callbacks they
 * need, since both default to doing nothing.
 */
package com.brirotro.sdk.device.sig;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the readings of the standard-profile devices (blood pressure, glucose) to the listeners
 * that want all of them, whichever device they come from.
 */
public class SigDataManager {

    public interface SigDataListener {
        default void onSigBPData(Map<String, Object> data) {
        }

        default void onSigGlucoseData(Map<String, Object> data) {
        }
    }

    private static final SigDataManager INSTANCE = new SigDataManager();

    /**
     * Copy-on-write: each notify loop walks a snapshot, so a listener can add or remove listeners
     * during a callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<SigDataListener> listeners = new CopyOnWriteArrayList<>();

    public static SigDataManager getInstance() {
        return INSTANCE;
    }

    public void addListener(SigDataListener listener) {
        // Null and duplicate registrations are ignored, so each listener gets a given reading
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SigDataListener listener) {
        listeners.remove(listener);
    }

    public void notifySigBPData(Map<String, Object> data) {
        for (SigDataListener l : listeners) {
            l.onSigBPData(data);
        }
    }

    public void notifySigGlucoseData(Map<String, Object> data) {
        for (SigDataListener l : listeners) {
            l.onSigGlucoseData(data);
        }
    }
}
