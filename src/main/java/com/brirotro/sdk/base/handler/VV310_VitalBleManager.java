/*
 * Sorts each VV310 notification by its header. Frames starting FF FE are battery reports or
 * command answers. Other 20-byte frames that isDataFrame accepts go to ReceiveDataParser_VV310.
 * Anything else is logged and dropped. The parser is built with the same master, whose ready state
 * decides whether battery frames are used.
 */
package com.brirotro.sdk.base.handler;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.vv310.ReceiveDataParser_VV310;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

/**
 * Routes the VV310 notifications: FF FE frames are patch events (0x07 battery) or command
 * answers; 20-byte frames of work modes 0-3 are sample data for ReceiveDataParser_VV310.
 */
public class VV310_VitalBleManager implements DataReceiveHandler {

    public static final String TAG = "VV310_VitalBleManager";

    private final Device mDevice;
    private final DeviceMaster_ECG deviceMaster;
    private final ReceiveDataParser_VV310 receiveDataParser;

    public VV310_VitalBleManager(DeviceMaster_ECG deviceMaster, Device device, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.mDevice = device;
        this.receiveDataParser = new ReceiveDataParser_VV310(deviceMaster, device, listener);
    }

    @Override
    public void handleDataReceived(DeviceMaster master, RealCommand command, byte[] values) {
        // A null packet or one shorter than 3 bytes cannot hold the header and type byte, so it is
        // dropped without a log.
        if (values == null || values.length < 3) {
            return;
        }
        if ((values[0] & 0xFF) == 0xFF && (values[1] & 0xFF) == 0xFE) {
            // Type byte 0x07 marks a battery frame. It is parsed only after the master reports
            // ready; earlier battery frames are dropped.
            if ((values[2] & 0xFF) == 0x07) {
                if (deviceMaster.isDeviceReady()) {
                    receiveDataParser.parseBatteryData(values);
                }
            } else if (command != null) {
                command.parseResponse(values);
            } else {
                // An answer that arrives with no command running is logged and dropped.
                LogUtils.w(TAG, LogCommon.getPrefix(mDevice, this) + ", command is null");
            }
            return;
        }
        // Data frames must be exactly 20 bytes and pass isDataFrame; a 19- or 21-byte frame falls
        // through to the log below.
        if (values.length == 20 && ReceiveDataParser_VV310.isDataFrame(values)) {
            receiveDataParser.dispatch(values);
            return;
        }
        // Logs the frame as a byte string so that unknown frames can be inspected.
        LogUtils.w(TAG, LogCommon.getPrefix(mDevice, this) + ", confuse data: " + ByteUtils.byteToString(values));
    }

    @Override
    public void resetState() {
        // Resetting clears only the parser's voltage state.
        receiveDataParser.resetVoltage();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void parseBatteryData(byte[] values) {
        receiveDataParser.parseBatteryData(values);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] values) {
        return receiveDataParser.parseBatteryInfo(b1, b2, values);
    }

    @Override
    public void setSamplingFrequencyMultiple(int multiple) {
        receiveDataParser.setSamplingFrequencyMultiple(multiple);
    }
}
