/*
 * Gives app code start and stop calls for spirometry measuring on a SpiroLink device, forwarding
 * each callback to the device master that DeviceHub holds for that device.
 */
package com.brirotro.sdk.device.spirolink;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.spirolink.DeviceMaster_SpiroLink;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

public class SpiroLinkManager implements IManager {

    private Device mDevice;
    private DeviceMaster_SpiroLink mDeviceMaster;

    /**
     * Any model other than SpiroLink throws a RuntimeException. The master is looked up and cast
     * once here, so later calls use that same instance.
     */
    public SpiroLinkManager(Device device) {
        this.mDevice = device;
        if (device.getModel() != DeviceModel.SpiroLink) {
            throw new RuntimeException("not a SpiroLink device");
        }
        mDeviceMaster = (DeviceMaster_SpiroLink) DeviceHub.getInstance().getDeviceMaster(device);
    }

    public void startSPMeasuring(Callback callback) {
        mDeviceMaster.startSPMeasure(callback);
    }

    public void stopSPMeasuring(Callback callback) {
        mDeviceMaster.stopSPMeasure(callback);
    }

}
