/*
 * Starts the chain at step three, so only the bundled project zip and then the caller's formal
 * firmware are flashed. No device-model connection check is done, and only formal firmware names
 * pass the file check.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.Device;

/**
 * 执行BLE41固件从第三步到到最终BLE42固件OTA升级
 */
public class OTATask_VV310_330_startWithStepSeconds extends OTATask_VV310_330_BLE41_to_BLE42 {

    public OTATask_VV310_330_startWithStepSeconds(Context context, Device device) {
        super(context, device);
        // Replaced in realStartOTA by the count derived from the file name.
        totalRemainStep = 2;
    }

    @Override
    protected boolean fileCheckSuccess() {
        return OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$",file.getName());
    }

    @Override
    protected String getTaskTag() {
        return "VV310_330_startWithStepSeconds";
    }

    @Override
    protected boolean needConnectedToDeviceToCheckModel() {
        return false;
    }

    @Override
    protected void realStartOTA() {
        if(checkFile && !fileCheckSuccess()) {
            onOTAError(4039, "not supported file: " + file.getName());
        }else {
            // Two steps are skipped: formal firmware gives 4 - 2 = 2. The step zips give 0 or -1
            // and end in error 4039.
            totalRemainStep = getRmainStep(file.getName()) - 2;
            if(totalRemainStep > 0) {
                DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, mDevice.getId());
                subject.onNext(() -> {
                    // currentRemainStep is still 0, so step3's progress fills the first half of
                    // the bar and step4 the second half.
                    step3_otaTo_without_AppSuffix(mDevice.getId(), "DfuTarg_Second_step");
                });
            }else {
                onOTAError(4039, "can not match file step: " + file.getName());
            }
        }
    }
}
