package app.callback2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder for every listener list, shared through getInstance. Only the session,
 * device and GATT lists have copy getters for dispatch. The other typed lists are only added to
 * and removed from in this class.
 */
public final class ListenerRegistry {
    /**
     * The listener registry instance.
     */
    private static ListenerRegistry instance;

    /**
     * All listeners who are listening for session events should be
     * registered here.
     */
    private List<SessionEventDispatcher.SessionListener> sessionListeners = new ArrayList<SessionEventDispatcher.SessionListener>();

    /**
     * All listeners who are listening for device events should be registered
     * here.
     */
    private List<DeviceEventDispatcher.DeviceListener> deviceListeners = new ArrayList<DeviceEventDispatcher.DeviceListener>();

    /**
     * All listeners who are listening for error events should be registered
     * here.
     */
    private List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();

    /**
     * All listeners who are listening for connection events should be
     * registered here.
     */
    private List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

    /**
     * All listeners who are listening for state events should be registered
     * here.
     */
    private List<StateListener> stateListeners = new ArrayList<StateListener>();

    private List<Object> objectList1 = new ArrayList<Object>();

    private List<Object> objectList2 = new ArrayList<Object>();

    private List<Object> objectList3 = new ArrayList<Object>();

    private List<Object> objectList4 = new ArrayList<Object>();

    /**
     * All listeners who are listening for alarm events should be registered
     * here.
     */
    private List<AlarmListener> alarmListeners = new ArrayList<AlarmListener>();

    private List<Object> objectList5 = new ArrayList<Object>();

    /**
     * All listeners who are listening for measure events should be registered
     * here.
     */
    private List<MeasureListener> measureListeners = new ArrayList<MeasureListener>();

    /**
     * All listeners who are listening for data events should be registered
     * here.
     */
    private List<DataListener2> dataListeners = new ArrayList<DataListener2>();

    /**
     * All listeners who are listening for warning events should be registered
     * here.
     */
    private List<WarningListener> warningListeners = new ArrayList<WarningListener>();

    /**
     * All listeners who are listening for Unit events should be registered here.
     */
    private List<UnitListener> unitListeners = new ArrayList<UnitListener>();

    /**
     * All listeners who are listening for Mode events should be registered here.
     */
    private List<ModeListener> modeListeners = new ArrayList<ModeListener>();

    private List<Object> objectList6 = new ArrayList<Object>();

    private List<Object> objectList7 = new ArrayList<Object>();

    private List<Object> objectList8 = new ArrayList<Object>();

    /**
     * All listeners who are listening for GATT events should be registered here.
     */
    private List<GattEventDispatcher.GattListener> gattListeners = new CopyOnWriteArrayList<GattEventDispatcher.GattListener>();

    private List<Object> objectList9 = new ArrayList<Object>();

    private List<Object> objectList10 = new ArrayList<Object>();

    private List<Object> objectList11 = new ArrayList<Object>();

    private List<Object> objectList12 = new ArrayList<Object>();

    private List<Object> objectList13 = new ArrayList<Object>();

    /**
     * Handler bound to the main looper.
     */
    private Handler mainHandler;

    /**
     * Private constructor for singleton pattern.
     */
    private ListenerRegistry() {
        // The Handler is bound to the main looper, so runOnMainThread can post work from any
        // thread to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get the instance of ListenerRegistry.
     *
     * @return See {@link ListenerRegistry}.
     */
    public static ListenerRegistry getInstance() {
        // The first call creates the instance and its main-looper Handler. Later calls return that
        // same object.
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Get all listeners that are listening for session events.
     *
     * @return See {@link SessionEventDispatcher.SessionListener}.
     */
    List<SessionEventDispatcher.SessionListener> getSessionListeners() {
        // Returns a copy so that dispatch loops walk a snapshot. Registering or unregistering
        // during a callback changes only the registry list, not the loop in progress.
        List<SessionEventDispatcher.SessionListener> result = new ArrayList<SessionEventDispatcher.SessionListener>();
        result.addAll(sessionListeners);
        return result;
    }

    /**
     * Register a listener for alarm events.
     * @param listener See {@link AlarmListener}.
     */
    public void addAlarmListener(AlarmListener listener) {
        // Duplicates are not checked. A listener added twice is called twice for each event.
        alarmListeners.add(listener);
    }

    /**
     * Register a listener for connection events.
     *
     * @param listener See {@link ConnectionListener}.
     */
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * Register a listener for device events.
     *
     * @param listener See {@link DeviceEventDispatcher.DeviceListener}.
     */
    public void addDeviceListener(DeviceEventDispatcher.DeviceListener listener) {
        deviceListeners.add(listener);
    }

    /**
     * Register a listener for measure events.
     * @param listener See {@link MeasureListener}.
     */
    public void addMeasureListener(MeasureListener listener) {
        measureListeners.add(listener);
    }
    public void addDataListener(DataListener2 listener) {
        dataListeners.add(listener);
    }

    /**
     * Register a listener for session events.
     *
     * @param listener See {@link SessionEventDispatcher.SessionListener}.
     */
    public void addSessionListener(SessionEventDispatcher.SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }
    
    public void addUnitListener(UnitListener listener) {
        unitListeners.add(listener);
    }
    
    public void addModeListener(ModeListener listener) {
        modeListeners.add(listener);
    }

    public void addWarningListener(WarningListener listener){warningListeners.add(listener);}

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void addGattListener(GattEventDispatcher.GattListener listener) {
        gattListeners.add(listener);
    }

    /**
     * Run task in UI thread.
     *
     * @param runnable See {@link Runnable}.
     */
    void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this method returns. Elsewhere it is queued, so
        // when this returns the listeners may not have been notified yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Un-register the listener with alarm events.
     *
     * @param listener See {@link AlarmListener}.
     */
    public void removeAlarmListener(AlarmListener listener){
        // List.remove(Object) drops only the first equal entry, so a listener added twice must be
        // removed twice. Removing a listener that is not registered changes nothing.
        alarmListeners.remove(listener);
    }

    /**
     * Un-register the listener with connection events.
     *
     * @param listener See {@link ConnectionListener}.
     */
    public void removeConnectionListener(ConnectionListener listener){
        connectionListeners.remove(listener);
    }

    /**
     * Un-register the listener with measure events.
     * @param listener See {@link MeasureListener}.
     */
    public void removeMeasureListener(MeasureListener listener){
        measureListeners.remove(listener);
    }
    public void removeDataListener(DataListener2 listener){
        dataListeners.remove(listener);
    }
    /**
     * Un-register the listener with session events.
     *
     * @param listener See {@link SessionEventDispatcher.SessionListener}.
     */
    public void removeSessionListener(SessionEventDispatcher.SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * Un-register the listener with Unit events.
     *
     * @param listener See {@link UnitListener}.
     */
    public void removeUnitListener(UnitListener listener) {
        unitListeners.remove(listener);
    }

    /**
     * Un-register the listener with Mode events.
     *
     * @param listener See {@link ModeListener}.
     */
    public void removeModeListener(ModeListener listener) {
        modeListeners.remove(listener);
    }

    public void removeWarningListener(WarningListener listener){
        warningListeners.remove(listener);
    }

    public void removeStateListener(StateListener listener){
        stateListeners.remove(listener);
    }

    public void removeDeviceListener(DeviceEventDispatcher.DeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public void removeGattListener(GattEventDispatcher.GattListener listener) {
        gattListeners.remove(listener);
    }

    /**
     * Get all listeners that are listening for device events.
     *
     * @return See {@link DeviceEventDispatcher.DeviceListener}.
     */
    List<DeviceEventDispatcher.DeviceListener> getDeviceListeners() {
        List<DeviceEventDispatcher.DeviceListener> result = new ArrayList<DeviceEventDispatcher.DeviceListener>();
        result.addAll(deviceListeners);
        return result;
    }

    /**
     * Get all listeners that are listening for GATT events.
     *
     * @return See {@link GattEventDispatcher.GattListener}.
     */
    List<GattEventDispatcher.GattListener> getGattListeners() {
        // A snapshot like the other getters. GATT dispatch uses it on the caller's thread rather
        // than the main thread.
        List<GattEventDispatcher.GattListener> result = new ArrayList<GattEventDispatcher.GattListener>();
        result.addAll(gattListeners);
        return result;
    }
}
