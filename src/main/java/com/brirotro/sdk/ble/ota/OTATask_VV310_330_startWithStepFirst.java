/*
 * Starts the BLE 4.1 to 4.2 chain at step two, reusing the parent's step methods, counters and
 * listeners, and skips the device-model connection check. Only the second-step zip or formal
 * firmware names pass the file check.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.Device;

/**
 * 执行BLE41固件从第二步到到最终BLE42固件OTA升级
 */
public class OTATask_VV310_330_startWithStepFirst extends OTATask_VV310_330_BLE41_to_BLE42 {
    public OTATask_VV310_330_startWithStepFirst(Context context, Device device) {
        super(context, device);
        // Replaced in realStartOTA before any step runs.
        totalRemainStep = 3;
    }

    @Override
    protected boolean fileCheckSuccess() {
        return (OTAManager.matchPatter("^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$",file.getName()) ||
                OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$",file.getName())
        );
    }

    @Override
    protected String getTaskTag() {
        return "VV310_330_startWithStepFirst";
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
            // Step one is skipped, so one is subtracted. The second-step zip gives 1 and formal
            // firmware gives 3. The first-step zip gives 0 and an unknown name gives -1; both are
            // rejected below.
            totalRemainStep = getRmainStep(file.getName()) - 1;
            if(totalRemainStep > 0) {
                DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, mDevice.getId());
                subject.onNext(() -> {
                    // Passes the device id unchanged as the address. currentRemainStep starts at
                    // 0, so step2 takes the first slice of progress.
                    step2_otaTo_DfuTarg_Second_step(mDevice.getId(),"DfuTarg_First_step");
                });
            }else {
                onOTAError(4039, "can not match file step: " + file.getName());
            }
        }
    }
}
