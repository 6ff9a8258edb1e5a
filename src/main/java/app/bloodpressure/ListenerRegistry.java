/*
 * Subscribes a fixed set of nine listeners to DeviceSdk as soon as a registry is constructed, and
 * unregisterListeners removes those same nine. Each listener is an anonymous instance with no
 * members of its own, created once per registry and kept in a field. That way the exact references
 * passed to the add calls are the ones passed to the remove calls.
 */
package app.bloodpressure;

import android.content.Context;

import app.callback2.AlarmListener;
import app.callback2.ConnectionListener;
import listener.DataListener2;
import app.callback2.ErrorListener;
import app.callback2.MeasureListener;
import app.callback2.ModeListener;
import app.callback2.StateListener;
import app.callback2.UnitListener;
import app.callback2.WarningListener;
import sdk.DeviceSdk;

public class ListenerRegistry {
    private Context context;
    private ActionSink callback;
    private String address;
    private String deviceId;
    private boolean connected = false;
    private boolean running = false;
    /**
     * Created with the registry and never replaced, so the reference given to
     * addConnectionListener is the one removeConnectionListener receives; the other eight fields
     * work the same way.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {
    };
    private StateListener stateListener = new StateListener() {
    };
    private MeasureListener measureListener = new MeasureListener() {
    };
    private ErrorListener errorListener = new ErrorListener() {
    };
    private DataListener2 dataListener = new DataListener2() {
    };
    private AlarmListener alarmListener = new AlarmListener() {
    };
    private UnitListener unitListener = new UnitListener() {
    };
    private ModeListener modeListener = new ModeListener() {
    };
    private WarningListener warningListener = new WarningListener() {
    };

    public ListenerRegistry(Context context, String address, String deviceId, ActionSink callback) {
        this.context = context;
        this.callback = callback;
        this.address = address;
        this.deviceId = deviceId;
        // Registration happens inside the constructor, so a registry is subscribed before the
        // caller gets it back; unregisterListeners is the only shown way to detach it.
        registerListeners();
    }

    private void registerListeners() {
        DeviceSdk.addConnectionListener(connectionListener);
        DeviceSdk.addStateListener(stateListener);
        DeviceSdk.addMeasureListener(measureListener);
        DeviceSdk.addErrorListener(errorListener);
        DeviceSdk.addDataListener(dataListener);
        DeviceSdk.addAlarmListener(alarmListener);
        DeviceSdk.addModeListener(modeListener);
        DeviceSdk.addWarningListener(warningListener);
        DeviceSdk.addUnitListener(unitListener);
    }

    /**
     * Mirrors registerListeners, listener for listener, using the same field instances.
     */
    public void unregisterListeners() {
        DeviceSdk.removeConnectionListener(connectionListener);
        DeviceSdk.removeStateListener(stateListener);
        DeviceSdk.removeMeasureListener(measureListener);
        DeviceSdk.removeErrorListener(errorListener);
        DeviceSdk.removeDataListener(dataListener);
        DeviceSdk.removeAlarmListener(alarmListener);
        DeviceSdk.removeModeListener(modeListener);
        DeviceSdk.removeWarningListener(warningListener);
        DeviceSdk.removeUnitListener(unitListener);
    }
}
