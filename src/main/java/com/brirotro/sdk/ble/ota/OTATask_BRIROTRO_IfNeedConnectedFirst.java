/*
 * Adds an optional connect step before the DFU update of OTATask. startOTA reports the start,
 * then, when the device is not a Checkme O2, its name fails DeviceChecker's OTA name check and it
 * is not already connected, connects first and continues in realStartOTA once the device reports
 * ready; otherwise it goes straight to realStartOTA. realStartOTA repeats the base file check and
 * listener registration and is the hook that subclasses override to add steps before DFU.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceChecker;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

/**
 * 只有VIVALNK的才处理，因为不是VIVALNK的都直接过
 */

public class OTATask_BRIROTRO_IfNeedConnectedFirst extends OTATask {

    /**
     * Advertised name used as the DFU target name by a subclass.
     */
    protected static final String VV_OTA = "VV_OTA";

    public OTATask_BRIROTRO_IfNeedConnectedFirst(Context context, Device device) {
        super(context, device);
    }

    /**
     * True means the device has to be connected before the update continues; a Checkme O2 never
     * does.
     */
    protected boolean needConnectedToDeviceToCheckModel() {
        if (DeviceInfoUtils.isCheckmeO2(mDevice)) {
            return false;
        }
        return !DeviceChecker.isDeviceOTANameValid(mDevice.getName());
    }

    /**
     * Same file check and DFU start as OTATask.startOTA, minus the start report, which startOTA
     * has already made.
     */
    protected void realStartOTA() {
        if (checkFile) {
            boolean isSuccess = fileCheckSuccess();
            if (!isSuccess) {
                onOTAError(4039, "not supported file: " + file.getName());
                return;
            }
        }

        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, mDevice.getId());
        startOTAService();
    }

    @Override
    public void startOTA() {
        onOTAStart();
        // The connect step runs only when both checks hold; a device that is already connected
        // goes straight on.
        if (needConnectedToDeviceToCheckModel() && !VitalClient.getInstance().isConnected(mDevice)) {
            // Only onDeviceReady and onError change the flow; the other callbacks keep the
            // interface defaults.
            connectToDevice(new BluetoothConnectListener() {
                @Override
                public void onStartScan(Device device) {
                    BluetoothConnectListener.super.onStartScan(device);
                }

                @Override
                public void onStopScan(Device device) {
                    BluetoothConnectListener.super.onStopScan(device);
                }

                @Override
                public void onStart(Device device) {

                }

                @Override
                public void onConnecting(Device device) {
                    BluetoothConnectListener.super.onConnecting(device);
                }

                @Override
                public void onRetryConnect(Device device, int curTime, int totalTime, long delay) {
                    BluetoothConnectListener.super.onRetryConnect(device, curTime, totalTime, delay);
                }

                @Override
                public boolean onResume(Device device) {
                    return BluetoothConnectListener.super.onResume(device);
                }

                @Override
                public void onConnected(Device device) {
                    BluetoothConnectListener.super.onConnected(device);
                }

                @Override
                public void onDisconnected(Device device, boolean force) {
                    BluetoothConnectListener.super.onDisconnected(device, force);
                }

                @Override
                public void onDisConnecting(Device device, boolean force) {
                    BluetoothConnectListener.super.onDisConnecting(device, force);
                }

                @Override
                public void onTryReconnect(Device device) {
                    BluetoothConnectListener.super.onTryReconnect(device);
                }

                @Override
                public void onTryRescanning(Device device) {
                    BluetoothConnectListener.super.onTryRescanning(device);
                }

                @Override
                public void onServiceReady(Device device) {
                    BluetoothConnectListener.super.onServiceReady(device);
                }

                @Override
                public void onEnableNotify(Device device) {
                    BluetoothConnectListener.super.onEnableNotify(device);
                }

                @Override
                public void onDeviceReady(Device device) {
                    // Device is connected and ready, so the update continues on the normal path.
                    realStartOTA();
                }

                @Override
                public void onError(Device device, int code, String msg) {
                    // A failed connect ends the update with the connection's own code and message.
                    onOTAError(code, msg);
                }
            });
            return;
        }
        realStartOTA();
    }

}
