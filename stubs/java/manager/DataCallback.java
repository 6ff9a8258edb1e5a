package manager;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
import app.ble.RecordParser;

/*
 * Stand-in for the AOJ device SDK's data callback (no registry serves that SDK): records, device
 * information and connection states of the devices the manager handles.
 */
public interface DataCallback {
    void onDeviceDataUpdate(String mac, RecordParser data);

    void onDeviceInfoUpdate(String mac, BleDeviceInfo info);

    void onStateChanged(String mac, ConnectState state);
}
