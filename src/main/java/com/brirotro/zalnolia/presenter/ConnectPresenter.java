package com.brirotro.zalnolia.presenter;

import com.brirotro.zalnolia.model.Device;

import java.util.HashSet;
import java.util.Set;

import app.ble2.DeviceChangeListener;
import app.device3.DeviceManager;
import app.mvp.DeviceView;
import app.mvp.LayoutView;
import app.ui.list.ScanItem;
import ui.base.BaseFragment;

/**
 * The BLE scan list of the pairing screen. startScan toggles a scan: each thermometer the service
 * discovers is listed once; tapping one saves it as the device to connect and ends the pairing.
 */
public class ConnectPresenter extends DevicePresenter<LayoutView> implements DeviceView, DeviceChangeListener {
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
        if (!isActive()) {
            return;
        }
        scanning = true;
        listedIds.clear();
        view.showLayout();
        view.hideEmpty();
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
            view.showLayout();
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        if (!scanning || device == null || !listedIds.add(device.getDeviceId())) {
            return;
        }
        view.attachView(new ScanItem(device));
    }

    @Override
    public void addDevice(Device device) {
        cancel();
        DeviceManager.getInstance(context).saveDevice(device, null);
        view.showEmpty();
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
