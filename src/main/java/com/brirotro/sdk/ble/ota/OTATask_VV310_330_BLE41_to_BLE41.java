/*
 * Updates a device in two stages: it sends command 1007 to the connected device, waits for that
 * device to disconnect, then scans for it under the next-higher address and starts DFU there under
 * the name VV_OTA. The order is realStartOTA, then the command, a 30 second timeout on mHandler, a
 * ConnectEvent disconnect, startScan, and finally startOTAService from the scan listener. Stopping
 * the scan without a match, or the timeout firing first, ends the update with error 4025. The
 * ConnectEvent subscription works only while startMonitor has this object registered on EventBus.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;
import android.os.Message;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.eventbus.ConnectEvent;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanManager;
import com.brirotro.sdk.common.ble.scan.ScanEventPoster;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Map;

public class OTATask_VV310_330_BLE41_to_BLE41 extends OTATask_BRIROTRO_IfNeedConnectedFirst {

    /**
     * Matches scan results by otaMac only, ignoring case; the first match stops both the timeout
     * and the scan before DFU starts.
     */
    private BleScanListener scanListener = new ScanEventPoster() {

        // Reset at each scan start so onStop can tell a timed-out scan from one stopped after a
        // match.
        boolean found = false;

        @Override
        public void onScanResult(ScanResult result) {
            if (result.getDevice().getAddress().equalsIgnoreCase(otaMac)) {
                LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", " + getTaskTag() + ", found device " + otaMac + ", start OTA service");
                found = true;
                // Removes the pending MSG_SCAN_TIME_OUT so the 30 second timeout cannot report an
                // error after the device is found.
                mHandler.removeCallbacksAndMessages(null);
                BleScanManager.getInstance(mContext).stopScanning(this);
                startOTAService();
            }
        }

        @Override
        public void onStart() {
            found = false;
        }

        // Also runs after a successful match, when found is already true, so only an unmatched
        // stop reports 4025.
        @Override
        public void onStop() {
            if(!found){
                onOTAError(4025, "can not found OTA device: "+VV_OTA+"("+otaMac+")");
            }
        }
    };

    public OTATask_VV310_330_BLE41_to_BLE41(Context context, Device device) {
        super(context, device);
        // DFU target is the original address plus one, e.g. "C0:11:22:33:44:55" becomes
        // "C0:11:22:33:44:56".
        otaMac = getOTAAddressFromFormal(device.getId());
        otaName = VV_OTA;
    }

    private void startScan() {
        try {
            // Scan stops by itself after 15 seconds, which triggers the listener's onStop.
            ScanOptions scanOptions = new ScanOptions.Builder()
                    .setTimeout(15000L)
                    .build();
            BleScanManager.getInstance(mContext).startScan(scanOptions, scanListener);
            LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", " + getTaskTag() + ", ota start scan device: " + otaMac);
        } catch (Exception e) {
            LogUtils.e(LogCommon.getPrefix(mDevice) + ", " + getTaskTag() + e);
            // A scan that cannot start ends the update with code 3001 and the exception message.
            onOTAError(3001, "Scan on Error: " + e.getMessage());
        }
    }

    @Override
    protected boolean fileCheckSuccess() {
        // Accepts names such as "VV310_fw_1.2.3.zip", "VV330_FW_v1.0.5.zip" (the second pattern
        // needs major version 1) or "ota_first_step_BLE4.1_to_4.2.zip"; anything else fails with
        // 4039.
        return OTAManager.matchPatter("^(VV310|bootloader|vitalscout)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$", file.getName())
                || OTAManager.matchPatter("^(VV330|VV3xx|VV_BL|BLACK_GOLD)_(BL|FW|project)_(v|V)*([1].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())
                || OTAManager.matchPatter("^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$", file.getName());
    }

    @Override
    protected String getTaskTag() {
        return "VV310_330_BLE41_to_BLE41";
    }

    /**
     * Runs on the main thread when the 30 second timer set after command 1007 expires before the
     * device is found.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCAN_TIME_OUT:
                onOTAError(4025, "can not access the OTA device");
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Only a disconnect of this task's original device id starts the scan; other devices and other
     * events are ignored.
     */
    @Subscribe
    public void onConnectStateChange(ConnectEvent event) {
        if (event != null
                && event.device.getAddress().equalsIgnoreCase(mDevice.getId())
                && "ON_DISCONNECTED".equalsIgnoreCase(event.event)) {
            startScan();
        }
    }

    @Override
    protected void realStartOTA() {
        if (checkFile) {
            boolean isSuccess = fileCheckSuccess();
            if (!isSuccess) {
                onOTAError(4039, "not supported file: " + file.getName());
                return;
            }
        }

        // Registered before the command so DFU callbacks are caught once the scan later starts the
        // service.
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, mDevice.getId());

        CommandRequest request = new CommandRequest.Builder()
                .setType(1007)
                .setTimeout(5000L)
                .build();

        // The command is sent with a 5 second timeout; its errors end the update with the
        // command's own code.
        VitalClient.getInstance().execute(mDevice, request, new Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDataPost(Map data) {
                Callback.super.onDataPost(data);
            }

            @Override
            public void onCancel() {
                Callback.super.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                onOTAError(errorCode, errorMessage);
            }

            @Override
            public void onComplete(Map<String, Object> data) {
                LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", " + getTaskTag() + ", ota request complete, start timeout");
                // Starts the 30 second window for the device to disconnect and be found;
                // onScanResult cancels it.
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIME_OUT, 30 * 1000L);
            }
        });
    }

}
