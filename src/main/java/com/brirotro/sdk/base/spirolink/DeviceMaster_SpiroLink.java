/*
 * Drives a spirometer over one BLE service and characteristic. When the service is ready, it
 * records the MAC and enables notifications; incoming bytes are converted through SPBleUtils into
 * text and buffered until a line ending arrives. Each completed chunk is dispatched by its first
 * comma-separated field. A pairing request is answered with commands built from a fixed profile. A
 * measurement report is answered, then turned into a VitalData record that is saved and passed to
 * the delegate. startSPMeasure and stopSPMeasure write start and stop commands. Every write goes
 * to the MAC recorded in onServiceReady.
 */
package com.brirotro.sdk.base.spirolink;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.LogCommon;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceMaster_SpiroLink extends DeviceMaster {
    private static final String TAG = "DeviceMaster_SpiroLink";

    public static final UUID SPIROLINK_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
    private static final UUID SPIROLINK_CHARACTERISTIC_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805f9b34fb");

    /**
     * Profile filled once in initHolderData and handed to SPBleUtils when answering pairing
     * requests and reports.
     */
    private BleDetectedBean mDetectedBean = new BleDetectedBean();
    /**
     * Collects received text across notifications until a "\r\n" shows that at least one line is
     * complete.
     */
    private StringBuffer mStrBuffer = new StringBuffer();

    /**
     * Empty until onServiceReady stores the connected device's MAC.
     */
    private String mCurrentMac = "";


    /**
     * Only forwards to onWriteBytesComplete, which logs one success message whatever status and
     * value it gets.
     */
    public static void logWriteResult(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        onWriteBytesComplete(characteristic, status, value);
    }

    public DeviceMaster_SpiroLink(Context context, DeviceHub hub, Device ble) {
        super(context, hub, ble);
        // The profile is filled here, so it is set before any pairing request can arrive.
        initHolderData();
    }

    private void handleVitalData(PefDataFromBleBean dataBean) {
        // Reports with zero PEF or an empty date are dropped and produce no record.
        if (dataBean == null || dataBean.getPefValue() == 0 || dataBean.getDate().isEmpty()) {
            LogUtils.e("Illegal PEF data");
            return;
        }
        long receiveTime = System.currentTimeMillis();

        VitalData data = new VitalData();
        data.deviceID = mDevice.getId();
        data.deviceModel = DeviceModel.SpiroLink;
        data.deviceId = this.mDevice.getId();
        data.putData(DataType.DataKey.deviceType, data.deviceModel);
        data.deviceName = this.mDevice.getName();

        // Defaults to the receive time and is replaced by the measured time when the date parses.
        data.recordTime = receiveTime;

        // An empty serial number is stored as "N/A".
        data.deviceSN = TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn();
        data.putData(DataType.DataKey.deviceType, dataBean.getType());
        data.putData(DataType.DataKey.receiveTime, receiveTime);
        try {
            data.time = DateFormat.parse(dataBean.getDate(), "yyyy-MM-dd HH:mm:ss");
            data.recordTime = data.time;
            data.putData(DataType.DataKey.time, data.time);
            // flash is true when the measurement is at least a minute older than its receipt, or
            // when its date fails to parse. Measured at 10:00:00 and received at 10:00:45, the
            // interval is 45000 ms, so flash is false. Received at 10:02:00, the interval is
            // 120000 ms, so flash is true. A measured time later than the receive time gives a
            // negative interval and false.
            long interval = receiveTime - data.time;
            if (interval < 60 * 1000) {
                data.putData(DataType.DataKey.flash, false);
            } else {
                data.putData(DataType.DataKey.flash, true);
            }
        } catch (Exception e) {
            data.putData(DataType.DataKey.flash, true);
        }
        data.putData(DataType.DataKey.battery, -1);


        data.putData(DataType.DataKey.pef, dataBean.getPefValue());
        data.putData(DataType.DataKey.fev1, dataBean.getFev1Value());
        data.putData(DataType.DataKey.fvc, dataBean.getFvcValue());
        data.putData(DataType.DataKey.mef25, dataBean.getMef25Value());
        data.putData(DataType.DataKey.mef50, dataBean.getMef50Value());
        data.putData(DataType.DataKey.mef75, dataBean.getMef75Value());
        data.putData(DataType.DataKey.mmef, dataBean.getMmefValue());

        // The save event is posted whether or not a delegate is set. pefGroups is added only when
        // a delegate exists, after the save event has been posted.
        DatabaseManager.postDataSaveEvent(data);
        if (delegate != null) {
            data.putData(DataType.DataKey.pefGroups, dataBean.getPefGroups());
            Map<String, Object> data1 = new HashMap<>();
            // The delegate receives a map whose single key, "data", holds the record.
            data1.put("data", data);
            delegate.onReceiveData(mDevice, data1);
        }

    }


    /**
     * Fills the profile with fixed values; this class never changes them afterwards.
     */
    private void initHolderData() {
        mDetectedBean.setId(0x0021);
        mDetectedBean.setAge(23);
        mDetectedBean.setPEF(659);
        mDetectedBean.setFVC(4.56f);
        mDetectedBean.setFEV1(3.56f);
        mDetectedBean.setGender(1);
        mDetectedBean.setHeight(183);
        mDetectedBean.setWeight(78);
    }

    /**
     * 发送数据callback
     */
    private static void onWriteBytesComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {

        LogUtils.i("write bytes to device OK.");
    }

    /**
     * 匹配指令
     */
    private boolean matchCommandCode(StringBuffer strBuffer) {

        // Returns false for an unknown first field or a failed pairing and true otherwise;
        // handleDataReceived ignores the result.
        String[] strCmd = strBuffer.toString().split(",");
        switch (strCmd[0]) {
            // 设备匹配
            case "#db_sk_b1_ip":
                String[] resp;
                try {
                    LogUtils.i("Start match device: ", mDetectedBean.toString());
                    // If building the reply throws, the method returns false and nothing is
                    // written.
                    resp = SPBleUtils.firstMatch(strCmd, mDetectedBean);
                } catch (Exception e) {
                    LogUtils.d("Error code 40001");
                    return false;
                }
                // Each part is its own write, and every part but the last gets back its comma. For
                // example, ["A","B","C"] is written as "A,", "B,", "C". The 30 ms sleeps block the
                // calling thread. A NullPointerException from one write is logged, and the loop
                // moves on to the next part.
                for (int i = 0; i < resp.length; i++) {
                    String cmdStr = i != resp.length - 1 ? resp[i] + "," : resp[i];
                    try {
                        writeBytes(cmdStr.getBytes());
                        Thread.sleep(30);
                    } catch (NullPointerException e) {
                        LogUtils.d(TAG, "Error code 40002");
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "#db_sk_report_info_b1":
                PefDataFromBleBean dataBean = SPBleUtils.translate(strBuffer);
                String callback = SPBleUtils.receiveDataCallback(strCmd, dataBean, mDetectedBean);
                String[] callbackStr = callback.split(",");
                for (int i = 0; i < callbackStr.length; i++) {
                    String cmdStr = i != callbackStr.length - 1 ? callbackStr[i] + "," : callbackStr[i];
                    // A part over 20 bytes goes out in two writes, split at half its byte count. A
                    // 30-byte part becomes substring(0, 15) and substring(15). The split index
                    // comes from the byte count but is applied to characters; the two agree for
                    // single-byte text.
                    if (cmdStr.getBytes().length > 20) {
                        writeBytes(cmdStr.substring(0, cmdStr.getBytes().length / 2).getBytes());
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        writeBytes(cmdStr.substring(cmdStr.getBytes().length / 2).getBytes());
                    } else {
                        writeBytes(cmdStr.getBytes());
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The record is built after the reply has been written; a null bean is rejected
                // inside handleVitalData.
                handleVitalData(dataBean);

                break;

            // An update line is treated as handled without any action, so true is returned.
            case "#db_sk_update":
                break;

            default:
                LogUtils.d("Unknown command: " + strBuffer.toString());
                return false;
        }
        return true;
    }

    private void writeBytes(byte[] bytes) {
        // Every write targets the stored MAC and the fixed characteristic, with
        // onWriteBytesComplete as its listener.
        CharacterWrite.CharacterWriteListener listener = DeviceMaster_SpiroLink::onWriteBytesComplete;
        BleDeviceManager.getInstance().writeCharacter(mCurrentMac, SPIROLINK_SERVICE_UUID,
                SPIROLINK_CHARACTERISTIC_UUID, bytes, listener, true);
    }


    @Override
    public void destroy() {
        // Notifications are disabled after the base destroy. Of the callbacks, only onComplete
        // adds anything: a log line. The rest use Callback's defaults.
        super.destroy();
        disableNotification(new Callback() {
            @Override
            public void onCancel() {
                Callback.super.onCancel();
            }

            @Override
            public void onComplete(Map result) {
                Callback.super.onComplete(result);
                LogUtils.i("Disable spirolink push notification OK.");
            }

            @Override
            public void onDataPost(Map data) {
                Callback.super.onDataPost(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Callback.super.onError(errCode, errMsg);
            }

            @Override
            public void onStart() {
                Callback.super.onStart();
            }
        }, SPIROLINK_SERVICE_UUID, SPIROLINK_CHARACTERISTIC_UUID, true);
    }

    @Override
    protected void handleDataReceived(Device device, BluetoothGattCharacteristic characteristic, byte[] value) {
        super.handleDataReceived(device, characteristic, value);

        String strHex = SPBleUtils.byteToHexString(value);
        mStrBuffer.append(SPBleUtils.toStringHex(strHex));

        // 收到完整一行（以\r\n结尾）后再处理
        if (-1 != mStrBuffer.lastIndexOf("\r\n")) {
            LogUtils.i("Receive Msg: " + mStrBuffer.toString());
            // Works on a snapshot up to the last line end, which is removed from the buffer whether
            // or not matching succeeds; any following partial message is kept.
            int end = mStrBuffer.lastIndexOf("\r\n") + 2;
            StringBuffer strBuffer = new StringBuffer(mStrBuffer.substring(0, end));
            // When the chunk holds several lines, they are matched as one buffer. Only the text
            // before its first comma selects the command: for "X,1\r\nY,2\r\n", the selector is
            // "X".
            matchCommandCode(strBuffer);
            mStrBuffer.delete(0, end);
        }
    }

    @Override
    public void onServiceReady(String mac) {
        super.onServiceReady(mac);
        // Stored before notifications are enabled, so replies to the first received lines already
        // go to this device.
        mCurrentMac = mac;
        // The listener only logs; a failed enable is not retried.
        enableNotification(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onStart() {
                LogUtils.d("onStart Device: " + mac);
            }

            @Override
            public void onComplete(boolean result) {
                LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", enableNotification onComplete: " + result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.w(LogCommon.getPrefix(mDevice, this) + ", enableNotification onError(code = " + errorCode + ", msg = " + errorMsg + ")");
            }

        }, SPIROLINK_SERVICE_UUID, SPIROLINK_CHARACTERISTIC_UUID, true);

    }


    public void startSPMeasure(Callback callback) {
        // onComplete follows the write and a 20 ms pause and carries only the current time. It
        // does not wait for any reply from the device.
        callback.onStart();
        // Uses the device name from its fourth character on. A name "ABC123" gives "123" and the
        // command "#db_sk_b1_cmd,0b1,123,B8.01,1,7,0\r\n". A name shorter than three characters
        // throws StringIndexOutOfBoundsException.
        String portID = getDevice().getName().substring(3);
        String start = "#db_sk_b1_cmd,0b1," + portID + ",B8.01,1,7,0\r\n";
        writeBytes(start.getBytes());
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currentTime", System.currentTimeMillis());
        callback.onComplete(data);
    }


    public void stopSPMeasure(Callback callback) {
        callback.onStart();
        String portID = getDevice().getName().substring(3);
        // Matches the start command except for the fifth field, which is 2 instead of 1.
        String stop = "#db_sk_b1_cmd,0b1," + portID + ",B8.01,2,7,0\r\n";
        writeBytes(stop.getBytes());
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currentTime", System.currentTimeMillis());
        callback.onComplete(data);
    }

}
