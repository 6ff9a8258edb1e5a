/*
 * Builds a RecordProtocol for one device, sharing a RecordStore with it, and registers an
 * ActionWaiter under the id with "error_hs". connect() starts the protocol. disconnect() does not
 * use the Connection; it reports state 2 through the DeviceCallback.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.RecordProtocol;
import app.bloodpressure.RecordStore;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import app.util.DeviceInfo;

public class RecordControl implements Control {
    private DeviceCallback gateway;
    private ActionSink listener;
    private RecordProtocol controller = null;
    /**
     * Starts as a new DeviceInfo and is replaced by setConfig; it is not handed to the protocol in
     * the constructor.
     */
    private DeviceInfo config = null;
    private ActionWaiter session = null;
    private String deviceId = null;
    private String deviceType = null;
    /**
     * Created here and passed to RecordProtocol, so both hold the same store.
     */
    private RecordStore sender = null;

    public RecordControl(String mode, Context context, String deviceId, String productKey, Connection connection, DeviceCallback DeviceCallback, ActionSink listener, String deviceType) {
        this.deviceId = deviceId;
        this.gateway = DeviceCallback;
        this.listener = listener;
        this.deviceType = deviceType;
        this.config = new DeviceInfo();
        this.sender = new RecordStore();
        this.controller = new RecordProtocol(mode, context, connection, deviceId, productKey, this.listener, DeviceCallback, deviceType, this.sender);
        this.session = new ActionWaiter(deviceId, deviceType, "error_hs");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override // app.device.control.Control
    public void connect() {
        this.controller.start();
    }

    public void setConfig(DeviceInfo config) {
        this.config = config;
    }

    @Override // app.device.control.Control
    public void disconnect() {
        // Passes deviceType, state 2, 0 and null; the Connection is not kept in a field.
        this.gateway.onConnectionStateChange(this.deviceId, this.deviceType, 2, 0, null);
    }
}
