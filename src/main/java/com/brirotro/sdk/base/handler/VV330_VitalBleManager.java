/*
 * Routes raw byte frames from a VV330 patch either to its own patch-event handling or to a
 * ReceiveDataParser_VV330 that it builds and delegates to. handleDataReceived picks one of two
 * routing paths by device model and firmware version. Both paths treat a 0xFF 0xFE header as a
 * command/event frame and 0x37 followed by 0x00–0x03 as a signature frame. Patch status events
 * update the device master's clock and device info, then compare the flash count with the one kept
 * in preFlashNum to report changes, upload completion and an empty-flash EventBus event. Most of
 * the other interface methods forward straight to the parser.
 */
package com.brirotro.sdk.base.handler;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.dataparser.utils.DataParserUtils;
import com.brirotro.sdk.dataparser.vv330.ReceiveDataParser_VV330;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.TimeUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class VV330_VitalBleManager implements IdentityLogger, DataReceiveHandler {

    public static final String TAG = "VV330_VitalBleManager";

    private Device mDevice;
    private DataReceiveListener mListener;

    ReceiveDataParser_VV330 receiveDataParser;
    DeviceMaster_ECG deviceMaster;

    /**
     * Null means no status event has arrived since construction; resetState sets it to 0 rather
     * than null, so after a reset the next status event is compared at once.
     */
    private Integer preFlashNum = null;

    public VV330_VitalBleManager(DeviceMaster_ECG deviceMaster, Device device, DataReceiveListener listener) {
        mDevice = device;
        mListener = listener;
        this.deviceMaster = deviceMaster;
        // The parser gets the same master, device and listener, so its battery and data callbacks
        // reach the same listener as the events handled here.
        receiveDataParser = new ReceiveDataParser_VV330(deviceMaster, device, listener);
    }

    // 处理贴片事件。
    private void handlePatchEvent(byte[] values) {
        // Events are dropped until the master reports ready; byte 2 is the event code.
        if (!deviceMaster.isDeviceReady()) return;
        if ((values[2] & 0xFF) == 0x07) {
            // 解析贴片电池状态
            receiveDataParser.parseBatteryData(values);
        } else if ((values[2] & 0xFF) == 0x33) {
            // Lead status is true when byte 3 is any nonzero value.
            logI(TAG, LogCommon.getPrefix(mDevice, this) + ", handleDataReceived -- onLeadStatusChange:" + (values[3] != (byte) 00));
            if (mListener != null) mListener.onLeadStatusChange(mDevice, values[3] != (byte) 00); // 贴片状态变化
        } else if ((values[2] & 0xFF) == 0x34) {
            int cpuStatus = values[3] & 0xFF;
            // The patch clock arrives in seconds and is stored in milliseconds, hence the multiply
            // by 1000.
            long timeStamp = TimeUtils.bytes2Time(values[4], values[5], values[6], values[7]); // 单位为秒
            deviceMaster.setPatchClock(timeStamp * 1000); // 设置贴片时间
            int flashStart = ByteUtils.byte2UnsignedInt(values[8], values[9]);
            int flashEnd = ByteUtils.byte2UnsignedInt(values[10], values[11]);
            // The count is built from bytes 15, 12 and 13 in that argument order; byte 14 between
            // them is the ack status.
            int flashNum = ByteUtils.byte2UnsignedInt(values[15], values[12], values[13]); // 贴片中 flash 中存储的数据量
            int ackStatus = ByteUtils.byte2UnsignedInt(values[14]);
            logD(TAG, LogCommon.getPrefix(mDevice, this) +
                    ", PATCH STATUS: cpuStatus = " + cpuStatus +
                    ", timeStamp = " + timeStamp + "[" + DateFormatUtils.format(timeStamp * 1000, DateFormat.sPattern) + "]" + // 贴片时间
                    ", flashStart = " + flashStart +
                    ", flashEnd = " + flashEnd +
                    ", flashNum = " + flashNum +
                    ", ackStatus = " + ackStatus +
                    ", preFlashNum = " + preFlashNum
            );
            deviceMaster.updateDeviceInfo("cpuStatus", cpuStatus);
            deviceMaster.updateDeviceInfo("timeStamp", timeStamp);
            deviceMaster.updateDeviceInfo("flashNum", flashNum);
            deviceMaster.updateDeviceInfo("ackStatus", ackStatus);

            // The first status event only records a baseline, so none of the flash callbacks below
            // fire for it.
            if (preFlashNum == null) { // 第一次收到 patch status 信息
                preFlashNum = flashNum;
                return;
            }

            // Only reported when the count differs from the previous status event.
            if (mListener != null && preFlashNum.intValue() != flashNum) {
                // 固件版本不高于 2.1.0.0007 时，上报的 flashNum 需乘以 16
                int start_score_1 = VersionUtils.compareVersion(
                        DeviceInfoUtils.getFwVersion(mDevice), "2.1.0.0007");
                int flashNumTemp = flashNum;

                // compareVersion at or below zero means the firmware is not newer than 2.1.0.0007;
                // for example flashNum 5 is reported as 80.
                if (start_score_1 <= 0)
                    flashNumTemp = flashNum * 16;
                mListener.onFlashStatusChange(mDevice, flashNumTemp);
            }

            // 不存在缓存情况，才算是存储完成
            if (preFlashNum.intValue() != 0 && flashNum == 0) {
                logI(TAG, LogCommon.getPrefix(mDevice, this) + ", handleDataReceived -- onFlashUploadFinish");
                if (mListener != null) mListener.onFlashUploadFinish(mDevice); // flash存储完毕
            }

            // Unlike upload completion, this can post on every status event with a zero count, as
            // long as the lead is off or sampling has stopped.
            if (flashNum == 0 && shouldPostEmptyFlashEvent()) {
                // flash 中没有存储数据时，发送 flash 空状态消息
                EventBusHelper.getDefault().post(new FlashEmptyEvent(mDevice));
            }

            // Updated after all comparisons so the next event compares against this one.
            preFlashNum = flashNum;
        }
    }

    private void handlePatchFrame(RealCommand command, byte[] values) {
        // Frames with event codes 0x07, 0x0D, 0x33 or 0x34 are consumed here whatever their
        // checksum; a failed checksum drops the frame silently.
        if (((values[0] & 0xFF) == 0xFF) && ((values[1] & 0xFF) == 0xFE)) { // 贴片命令/事件
            if (((values[2] & 0xFF) == 0x07) || ((values[2] & 0xFF) == 0x0D)
                    || ((values[2] & 0xFF) == 0x33) || ((values[2] & 0xFF) == 0x34)) {
                if (DataParserUtils.checkSumOK(values)) {
                    handlePatchEvent(values);
                }
                return;
            }
        }

        // Any other frame, signature frames included, is treated as the response to the pending
        // command.
        if (command != null) {
            command.parseResponse(values);
        } else {
            logW(TAG, LogCommon.getPrefix(mDevice, this) + ", command is null");
        }
    }

    /**
     * 处理 VV330 数据：命令/事件帧、签名帧和数据帧。
     */
    private void handle_VV330(DeviceMaster master, RealCommand command, byte[] values) {
        // Order matters: header checks run before the parser's data-frame test, so a frame
        // matching a header never reaches dispatch.
        if (isCommandHeader(values)) {
            handlePatchFrame(command, values);
            return;
        }

        if (isSignatureHeader(values)) {
            handlePatchFrame(command, values);
            return;
        }

        if (receiveDataParser.isDataFrame(values)) {
            receiveDataParser.dispatch(values);
            return;
        }

        logW(TAG, LogCommon.getPrefix(mDevice, this) + ", confuse data: " + ByteUtils.byteToString(values));
    }

    /**
     * 处理 VV330-1 在固件版本 2.1.0.0007 之前的数据。
     */
    private void handle_VV330_1(DeviceMaster master, RealCommand command, byte[] values) {
        // Frames longer than 20 bytes go to the parser with no header or checksum check.
        if (values.length > 20) {
            receiveDataParser.dispatch(values);
            return;
        }

        int checkSum = DataParserUtils.readFirmwareCheckSum(values);
        int checkSum2 = DataParserUtils.calculateCheckSum(values);
        // A command frame with a bad checksum cannot pass the signature test, because its byte 0
        // is 0xFF, so it ends up logged as confused data.
        if (isCommandHeader(values) && checkSum == checkSum2) { // 如果是命令头且校验通过
            handlePatchFrame(command, values);
            return;
        }

        if (isSignatureHeader(values)) {
            handlePatchFrame(command, values);
            return;
        }

        logW(TAG, LogCommon.getPrefix(mDevice, this) + ", confuse data: " + ByteUtils.byteToString(values));
    }

    /**
     * 是否是命令/事件头:0xFF 0xFE
     */
    private boolean isCommandHeader(byte[] values) {
        return ((values[0] & 0xFF) == 0xFF) && ((values[1] & 0xFF) == 0xFE);
    }

    /**
     * 是否是签名头：0x37
     */
    private boolean isSignatureHeader(byte[] values) {
        return ((values[0] &  0xFF) == 0x37) && (((values[1] & 0xFF) == 0x00) || ((values[1] & 0xFF) == 0x01)
                || ((values[1] & 0xFF) == 0x02) || ((values[1] & 0xFF) == 0x03));
    }

    // 是否需要发送 “flash空闲” 消息：仅当导联脱落或采样停止时发送
    private boolean shouldPostEmptyFlashEvent() {
        // Looks the master up through DeviceHub by device rather than using the field; the event
        // is suppressed until that master is ready.
        DeviceMaster deviceMaster = DeviceHub.getInstance().getDeviceMaster(mDevice);
        if (!deviceMaster.isDeviceReady()) return false;
        Device device = deviceMaster.getDevice();
        Boolean leadStatus = (Boolean) device.getExtraInfo("patchLeadStatus");
        Boolean samplingStatus = (Boolean) device.getExtraInfo("patchSamplingStatus");
        // If either flag was never recorded, no empty-flash event is sent.
        if (leadStatus == null || samplingStatus == null) return false;
        // For example lead attached (true) but sampling stopped (false) gives true.
        return !leadStatus || !samplingStatus;
    }

    @Override
    public void handleDataReceived(DeviceMaster master, RealCommand command, byte[] values) {
        if (values == null || values.length <= 0) {
            logW(TAG, LogCommon.getPrefix(mDevice, this) + ", empty btValues ...");
            return;
        }
        // 根据版本处理不同的逻辑
        if (DeviceInfoUtils.isVV330_1(mDevice)
                && VersionUtils.compareVersion(mDevice.getFwVersion(), "2.1.0.0007") < 0) {
            handle_VV330_1(master, command, values);
        } else {
            handle_VV330(master, command, values);
        }
    }

    // ---------------------------- 以下代码是 ReceiveDataParser_VV330 接口代理 -----------------------

    @Override
    public void initDataChain(Device device, boolean useAlgorithm) {
        receiveDataParser.initDataChain(device, useAlgorithm);
    }

    @Override
    public void initProfile(Profile profile) {
        receiveDataParser.initProfile(profile);
    }

    @Override
    public boolean isAutoAck() {
        return receiveDataParser.isAutoAck();
    }

    @Override
    public void setAutoAck(boolean autoAck) {
        receiveDataParser.setAutoAck(autoAck);
    }

    @Override
    public void setSamplingFrequencyMultiple(int multiple) {
        receiveDataParser.setSamplingFrequencyMultiple(multiple);
    }

    @Override
    public void setUseAlgorithm(boolean useAlgorithm) {
        receiveDataParser.setUseAlgorithm(useAlgorithm);
    }

    @Override
    public void startAckRunnable(long intervalMs, long firstDelay, long interval) {
        receiveDataParser.startAckRunnable(intervalMs, firstDelay, interval);
    }

    @Override
    public void resetState() {
        // Zero, not null, so the first status after a reset is compared rather than used as a
        // baseline; a zero count then does not trigger upload completion.
        preFlashNum = 0;
        receiveDataParser.resetVoltage();
        receiveDataParser.resetRuntimeParameters();
    }

    @Override
    public void onDeviceReady() {
        receiveDataParser.onDeviceReady();
    }

    @Override
    public void onDestroy() {
        receiveDataParser.onDestroy();
    }


    /**
     * Lets the caller seed the baseline, for example 0 so the first status event reports any
     * nonzero count.
     */
    public void setPreFlashNum(int preFlashNum) {
        this.preFlashNum = preFlashNum;
    }

    @Override
    public void parseBatteryData(byte[] values) {
        receiveDataParser.parseBatteryData(values);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte slot, byte status, byte[] values) {
        return receiveDataParser.parseBatteryInfo(slot, status, values);
    }

    /**
     * Posted through EventBusHelper with the device whose flash reported a zero count while the
     * lead was off or sampling had stopped.
     */
    public static class FlashEmptyEvent {
        public Device device;

        public FlashEmptyEvent(Device device) {
            this.device = device;
        }
    }
}
