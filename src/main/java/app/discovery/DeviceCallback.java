/*
 * Abstract listener for scan and connection events on a BleDevice; subclasses must implement
 * onDeviceFound, and every other hook defaults to doing nothing, so callers override only the
 * events they need.
 */
package app.discovery;

import device.BleDevice;

/**
 * 扫描连接设备监听
 *   扫描
 *   连接
 *   断开连接
 */
public abstract class DeviceCallback {



    public abstract void onDeviceFound(BleDevice bleDevice);

    public void onScanStart(){}

    public void onScanFinished(){}



    public void onDeviceBound(BleDevice bleDevice){}

    public void onConnecting(){}

    public void onConnectSuccess(BleDevice bleDevice){}

    public void onConnectFailed(BleDevice bleDevice){}

    public void onConnectBreak(BleDevice bleDevice){}

    public void onDataReceived(BleDevice bleDevice) { }

}
