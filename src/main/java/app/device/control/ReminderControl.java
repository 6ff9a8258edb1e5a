/*
 * Builds a ScaleDevice for one device, with a new BaseProtocolHandler and a false flag, and
 * registers an ActionWaiter typed by productKey with a null third argument. connect() starts the
 * device, and disconnect() closes the link for this id. ReminderSettings holds a reminder time and
 * its alert options.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseProtocolHandler;
import app.bloodpressure.ScaleDevice;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class ReminderControl implements Control {
    private Connection connection;
    private Context context;
    private ScaleDevice controller;
    private ActionSink listener;
    private ActionWaiter session;
    private String deviceId = null;
    private String productKey = null;
    private long lastSyncTime = 0;

    /**
     * Takes its values only through the constructor; toString is the only member that reads them.
     */
    public static class ReminderSettings {
        private boolean aheadFiveSound;
        private boolean aheadFiveVibration;
        private boolean aheadThirtySound;
        private boolean aheadThirtyVibration;
        private int hour;
        private int minute;
        private int measureInterval;
        private boolean ninetySecondRemeasure;
        private boolean tenMinuteRemeasure;

        /**
         * Parameter order differs from field order: dayInterval is stored in measureInterval, and
         * for each lead time the vibration flag comes before the sound flag.
         */
        public ReminderSettings(int hour, int min, int dayInterval, boolean aheadFiveVibration, boolean aheadFiveSound, boolean aheadThirtyVibration, boolean aheadThirtySound, boolean ninetySecondRemeasure, boolean tenMinuteRemeasure) {
            this.hour = hour;
            this.minute = min;
            this.measureInterval = dayInterval;
            this.aheadFiveVibration = aheadFiveVibration;
            this.aheadFiveSound = aheadFiveSound;
            this.aheadThirtyVibration = aheadThirtyVibration;
            this.aheadThirtySound = aheadThirtySound;
            this.ninetySecondRemeasure = ninetySecondRemeasure;
            this.tenMinuteRemeasure = tenMinuteRemeasure;
        }

        /**
         * For example, (8, 30, 1, true, false, ...) prints "hour = 8, minute = 30, measureInterval
         * = 1, aheadFiveVibration = true, aheadFiveSound = false, ...".
         */
        public String toString() {
            return "hour = " + this.hour + ", minute = " + this.minute + ", measureInterval = " + this.measureInterval + ", aheadFiveVibration = " + this.aheadFiveVibration + ", aheadFiveSound = " + this.aheadFiveSound + ", aheadThirtyVibration = " + this.aheadThirtyVibration + ", aheadThirtySound = " + this.aheadThirtySound + ", ninetySecondRemeasure = " + this.ninetySecondRemeasure + ", tenMinuteRemeasure = " + this.tenMinuteRemeasure;
        }
    }

    public ReminderControl(Context context, Connection connection, String mode, String deviceId, String productKey, ActionSink listener, DeviceCallback DeviceCallback) {
        this.connection = connection;
        this.context = context;
        this.deviceId = deviceId;
        this.productKey = productKey;
        this.listener = listener;
        BaseProtocolHandler protocolEngine = new BaseProtocolHandler();
        // ScaleDevice takes connection before mode, the reverse of this constructor's argument
        // order.
        this.controller = new ScaleDevice(context, connection, mode, deviceId, productKey, listener, DeviceCallback, false, protocolEngine);
        this.session = new ActionWaiter(deviceId, productKey, null);
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override // app.device.control.Control
    public void connect() {
        this.controller.start();
    }

    @Override // app.device.control.Control
    public void disconnect() {
        this.connection.disconnect(this.deviceId);
    }
}
