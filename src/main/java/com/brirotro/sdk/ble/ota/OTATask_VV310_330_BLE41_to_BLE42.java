/*
 * Runs a chain of up to four DFU sub-tasks that move a device from BLE 4.1 firmware to BLE 4.2
 * firmware. realStartOTA uses the chosen file's name to decide how many steps to run, registers a
 * DFU progress listener and queues step1 on subject. Each step's completion listener increments
 * currentRemainStep, then either queues the next step or finishes the whole task. Steps one to
 * three flash zips copied from bundled assets; only step four flashes the caller's file. Every
 * step rescales its sub-task's progress into one overall percentage.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.io.File;

/**
 * 执行BLE41固件到BLE42固件的OTA升级
 */
public class OTATask_VV310_330_BLE41_to_BLE42 extends OTATask_BRIROTRO_IfNeedConnectedFirst {

    /**
     * Number of steps this run performs. realStartOTA overwrites it from getRmainStep, and it is
     * the divisor for overall progress.
     */
    protected double totalRemainStep = 4;
    /**
     * Steps finished so far, shared by all four step listeners. Nothing here resets it, so the
     * thresholds in each onComplete assume it starts at zero.
     */
    protected double currentRemainStep = 0;

    public OTATask_VV310_330_BLE41_to_BLE42(Context context, Device device) {
        super(context, device);
    }

    @Override
    protected boolean fileCheckSuccess() {
        // Accepts formal firmware names such as vv330_project_v2.1.0.0015.zip (vv plus three
        // letters or digits, a BL, FW or project part, and a version starting with 2 to 9). It
        // also accepts the two intermediate zips, such as VV_BL_ota_first_step_BLE4.1_to_4.2.zip.
        return OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$",file.getName()) ||
                OTAManager.matchPatter("^[VV_BL_]*(ota_first_step|ota_second_step)_BLE4.1_to_4.2\\.zip$",file.getName());
    }

    /**
     * Counts the steps needed to reach a file, starting from step one: the first-step zip needs 1,
     * the second-step zip 2, and formal firmware 4. Any other name gives 0.
     */
    protected double getRmainStep(String fileName){
        double rmainStep = 0;
        if(OTAManager.matchPatter("^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$", fileName)) {
            rmainStep = 1;
        }else if(OTAManager.matchPatter("^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$", fileName)) {
            rmainStep = 2;
        }else if(OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", fileName)){
            rmainStep = 4;
        }
        return rmainStep;
    }

    @Override
    protected String getTaskTag() {
        return "VV310_330_BLE41_to_BLE42";
    }

    @Override
    protected void realStartOTA() {
        // With checkFile off, the name check is skipped, but getRmainStep must still recognise the
        // name. An unknown file therefore still fails below with code 4039.
        if(!checkFile || fileCheckSuccess()) {
            totalRemainStep = getRmainStep(file.getName());
            if(totalRemainStep > 0){
                // Registered once for the device id, with this task as the listener, before any
                // step starts.
                DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(),this, mDevice.getId());
                subject.onNext(() -> {
                    // Targets the address that getOTAAddressFromFormal derives from the device id.
                    step1_otaTo_DfuTarg_First_step(OTATask.getOTAAddressFromFormal(mDevice.getId()),"VV_OTA");
                });
            }else {
                onOTAError(4039, "can not match file step: " + file.getName());
            }
        }else {
            onOTAError(4039, "not supported file: " + file.getName());
        }
    }

    /**
     * Always flashes the bundled first-step zip with a BLE41-to-BLE41 sub-task, whatever file the
     * caller chose. Its file check is turned off, so the fixed asset name is not matched against
     * any pattern.
     */
    protected void step1_otaTo_DfuTarg_First_step(String targetMac, String targetName){
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", start OTA step1, targetMac = "+ targetMac);
        String firmwarePath_step1 = OTATask.copy("ota/VV_BL_ota_first_step_BLE4.1_to_4.2.zip");
        new OTATask_VV310_330_BLE41_to_BLE41(mContext, mDevice)
                .setCheckFile(false)
                .setNotify(notify)
                .setListener(new OTAListener(){
                    @Override
                    public void onCancel(Device device, final String msg) {
                        onOTACancel("step1: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName)+ ", " + getTaskTag() +", OTA onCancel step1: msg = "+ msg);
                    }

                    @Override
                    public void onComplete(Device device) {
                        // The counter is incremented before the comparison. With totalRemainStep 1
                        // (first-step zip chosen) it becomes 1, which is not less than 1, so the
                        // task completes without step2. With 4 it becomes 1 and step2 is queued.
                        if((currentRemainStep+=1) < totalRemainStep){
                            subject.onNext(() -> step2_otaTo_DfuTarg_Second_step(targetMac,"DfuTarg_First_step"));
                        }else {
                            onOTAComplete();
                        }
                    }
                    @Override
                    public void onError(Device device, final int error, final String msg) {
                        onOTAError(error, "step1: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", OTA onError step1: code = "+ error + ", msg = "+ msg);
                    }
                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        // Maps this sub-task's 0 to 100 onto its slice of the whole run. With
                        // totalRemainStep 4 and currentRemainStep 0, progress 50 gives (0 + 0.5) /
                        // 4 * 100 = 12.5, cast to 12. The same 50 during step2 gives 37.
                        int displayProgress = (int)((currentRemainStep+progress/100.0)/totalRemainStep*100);
                        poster.onProgressChanged(device, displayProgress);
                    }
                })
                .setFile(new File(firmwarePath_step1))
                .setOTAName(targetName)
                .setOTAMac(targetMac)
                .setPostEvent(false)
                .startOTA();
    }

    protected void step2_otaTo_DfuTarg_Second_step(String targetMac, String targetName){
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", start OTA step2, targetMac = "+ targetMac);
        String firmwarePath_step2 = OTATask.copy("ota/VV_BL_ota_second_step_BLE4.1_to_4.2.zip");
        new OTATask_Standard_BLE42_to_BLE42(mContext, mDevice)
                .setCheckFile(false)
                .setNotify(notify)
                .setListener(new OTAListener() {
                    @Override
                    public void onCancel(Device device, final String msg) {
                        onOTACancel("step2: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName)+ ", " + getTaskTag() +", OTA onCancel step2: msg = "+ msg);
                    }

                    @Override
                    public void onComplete(Device device) {
                        // With totalRemainStep 2 (second-step zip chosen) the counter reaches 2
                        // here and the run ends; otherwise step3 follows.
                        if((currentRemainStep+=1) < totalRemainStep){
                            subject.onNext(() -> step3_otaTo_without_AppSuffix(targetMac, "DfuTarg_Second_step"));
                        }else {
                            onOTAComplete();
                        }
                    }
                    @Override
                    public void onError(Device device, final int error, final String msg) {
                        onOTAError(error, "step2: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", OTA Error step2: code = "+ error + ", msg = "+ msg);
                    }
                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        int displayProgress = (int)((currentRemainStep+progress/100.0)/totalRemainStep*100);
                        poster.onProgressChanged(device, displayProgress);
                    }
                })
                .setFile(new File(firmwarePath_step2))
                .setOTAName(targetName)
                .setOTAMac(targetMac)
                .setPostEvent(false)
                .startOTA();
    }

    protected void step3_otaTo_without_AppSuffix(String targetMac,String targetName){
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", start OTA step3, targetMac = "+ targetMac);
        // Flashes a fixed bundled project firmware zip, still at targetMac.
        String firmwarePath_step3 = OTATask.copy("ota/vv330_project_v2.1.0.0015.zip");
        new OTATask_Standard_BLE42_to_BLE42(mContext, mDevice)
                .setCheckFile(false)
                .setNotify(notify)
                .setListener(new OTAListener() {
                    @Override
                    public void onCancel(Device device, final String msg) {
                        onOTACancel("step3: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName)+ ", " + getTaskTag() +", OTA onCancel step3: msg = "+ msg);
                    }

                    @Override
                    public void onComplete(Device device) {
                        if((currentRemainStep+=1) < totalRemainStep){
                            // Step four goes back to the formal address that
                            // getFormalAddressFromOTA derives from targetMac, under the name
                            // VV_OTA.
                            subject.onNext(() -> step4_otaTo_with_AppSuffix(OTATask.getFormalAddressFromOTA(targetMac), "VV_OTA"));
                        }else {
                            onOTAComplete();
                        }
                    }

                    @Override
                    public void onError(Device device, final int error, final String msg) {
                        onOTAError(error, "step3: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", OTA Error step3: code = "+ error + ", msg = "+ msg);
                    }
                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        int displayProgress = (int)((currentRemainStep+progress/100.0)/totalRemainStep*100);
                        poster.onProgressChanged(device, displayProgress);
                    }
                })
                .setFile(new File(firmwarePath_step3))
                .setOTAName(targetName)
                .setOTAMac(targetMac)
                .setPostEvent(false)
                .startOTA();
    }

    protected void step4_otaTo_with_AppSuffix(String targetMac, String targetName) {
        // The only step that flashes the caller's own file. Its completion always finishes the
        // task.
        String filePath_step4 = file.getAbsolutePath();
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", start OTA step4: targetMac = "+ targetMac + ", file_step4 = "+ filePath_step4);
        new OTATask_Standard_BLE42_to_BLE42(mContext, mDevice)
                .setCheckFile(false)
                .setNotify(notify)
                .setListener(new OTAListener() {
                    @Override
                    public void onCancel(Device device, final String msg) {
                        onOTACancel("step4: " + msg);
                        LogUtils.w("OTATask", LogCommon.getPrefix(targetMac, targetName)+ ", " + getTaskTag() +", OTA onCancel step4: msg = "+ msg);
                    }

                    @Override
                    public void onComplete(Device device) {
                        onOTAComplete();
                    }

                    @Override
                    public void onError(Device device, final int error, final String msg) {
                        onOTAError(error, "step4: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskTag() +", OTA Error step4: code = "+ error + ", msg = "+ msg);
                    }

                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        int displayProgress = (int)((currentRemainStep+progress/100.0)/totalRemainStep*100);
                        // Forces exactly 100 whenever the sub-task reports 100, so the final value
                        // does not depend on the step arithmetic or the int cast.
                        displayProgress = progress == 100 ? 100:displayProgress;
                        poster.onProgressChanged(device, displayProgress);
                    }
                })
                .setFile(new File(filePath_step4))
                .setOTAName(targetName)
                .setOTAMac(targetMac)
                .setPostEvent(false)
                .startOTA();
    }
}
