package com.brirotro.zalnolia.presenter;

import com.brirotro.zalnolia.model.Device;

import java.util.HashSet;
import java.util.Set;

import app.ble2.DeviceChangeListener;
import app.device3.DeviceManager;
import app.mvp.ConnectPresenting;
import app.mvp.ConnectView;
import app.ui.list.ScanItem;
import ui.base.BaseFragment;

/**
 * The BLE scan list of the pairing screen. startScan toggles a scan: each thermometer the service
 * discovers is listed once; tapping one saves it as the device to connect and ends the pairing.
 */
public class ConnectPresenter extends DevicePresenter<ConnectView> implements ConnectPresenting, DeviceChangeListener {
    private final Set<String> listedIds = new HashSet<>();
    private boolean scanning;

    public ConnectPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void startScan() {
        if (scanning) {
            cancel();
            return;
        }
        // Bluetooth, permissions and location are checked first; each missing one shows its prompt.
        if (!checkBleReady()) {
            return;
        }
        scanning = true;
        listedIds.clear();
        view.showIdleView();
        view.showScanningView();
        DeviceManager.getInstance(context).bindListener(this);
    }

    @Override
    public void cancel() {
        if (!scanning) {
            return;
        }
        scanning = false;
        DeviceManager.getInstance(context).unbindListener();
        if (view.isViewAlive()) {
            view.showIdleView();
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        if (!scanning || device == null || !listedIds.add(device.getDeviceId())) {
            return;
        }
        view.onDeviceFound(new ScanItem(device));
    }

    @Override
    public void connectDevice(Device device) {
        cancel();
        DeviceManager.getInstance(context).saveDevice(device, null);
        view.onConnected();
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
