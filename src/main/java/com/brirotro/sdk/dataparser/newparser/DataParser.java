/*
 * Receives raw packets from one device, decrypts them when the device reports encryption, and
 * routes each packet by its first byte either to a legacy parser chosen from the ECG sampling
 * frequency or to a ProtocolMap that assembles frames. Frames completed by the protocol map come
 * back through the FrameCallback methods, and onHandle passes the resulting samples to a
 * DataHandler. That handler is created lazily by initDataChain, which must run before initProfile,
 * setUseAlgorithm or any completed frame, because those reach mDataHandler without a null check.
 * Ack handling and teardown are delegated to the protocol map, the legacy parser and the handler.
 */
package com.brirotro.sdk.dataparser.newparser;

import android.text.TextUtils;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.command.abpm.ABPMUtils;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.ProtocolMap;
import com.brirotro.sdk.dataparser.newparser.protocol.fw2.AESWrapper;
import com.brirotro.sdk.dataparser.vv330.DataParser_250HZ;
import com.brirotro.sdk.dataparser.vv330.DataParser_HR_250HZ;
import com.brirotro.sdk.dataparser.vv330.DataParser_HR_SGS_128HZ;
import com.brirotro.sdk.exception.NotSupportProtocolException;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Arrays;

public class DataParser implements FrameCollector.FrameCallback {

    private static final String TAG = "DataParser";
    IDataHandler mDataHandler;
    ProtocolMap mProtocolMap;
    Device device;
    DataReceiveListener listener;

    private DeviceMaster_ECG deviceMaster;

    /**
     * Derived once in the constructor from the SN and hardware version; only
     * parse_New_VV330_1_Data uses it, for packets whose first byte is 0x51, 0x52 or 0x53.
     */
    byte[] key;
    /**
     * Chosen once in the constructor and used for every packet whose first byte the protocol map
     * reports as old protocol.
     */
    DataParserInterface oldDataParser;

    public DataParser(Device _device, DeviceMaster_ECG _deviceMaster, DataReceiveListener _listener) {
        this.device = _device;
        this.listener = _listener;
        this.deviceMaster = _deviceMaster;

        // The map receives this instance as its frame callback, so completed frames return through
        // onHandle and onError.
        mProtocolMap = new ProtocolMap(device, this);
        // The SN is filled in before the frequency lookup and the key derivation below, since the
        // key is built from it.
        if (TextUtils.isEmpty(device.getSn())) {
            DeviceInfoUtils.initVVDeviceSN(device);
        }
        // For example, 250 with HR gives DataParser_HR_250HZ, 250 without HR gives
        // DataParser_250HZ, 128 gives DataParser_HR_SGS_128HZ, and any other value falls back to
        // DataParser_HR_250HZ.
        int freq = DeviceInfoUtils.getEcgSamplingFrequency(device);
        if (freq == 250) {
            if (DeviceInfoUtils.hasHR(device)) {
                oldDataParser = new DataParser_HR_250HZ();
            } else {
                oldDataParser = new DataParser_250HZ();
            }
        } else if (freq == 128) {
            oldDataParser = new DataParser_HR_SGS_128HZ();
        } else {
            oldDataParser = new DataParser_HR_250HZ();
        }

        key = AESWrapper.getKeyBytes(_device.getSn(), DeviceInfoUtils.getHwVersion(device));
    }

    /**
     * The first byte selects the protocol, which then collects the whole packet as a frame; an
     * unsupported first byte is logged and the packet is dropped, while an empty array throws
     * before the lookup.
     */
    private void parseData(byte[] data) {
        try {
            mProtocolMap.getProtocol(data[0]).addFrame(data);
        } catch (NotSupportProtocolException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Keeps the two leading bytes as a plaintext header and decrypts only the rest, then joins
     * them again, so later routing by first byte still sees the unencrypted opcode.
     */
    private byte[] parse_New_VV330_1_Data(byte[] oldData) {
        long start = System.currentTimeMillis();
        try {
            byte[] header = Arrays.copyOfRange(oldData, 0, 2);
            byte[] data = Arrays.copyOfRange(oldData, 2, oldData.length);
            byte operate = oldData[0];
            // Opcodes 0x51, 0x52 and 0x53 use the cached key; every other opcode derives its key
            // from the SN and hardware version on each call.
            if ((operate & 0xff) != 0x51 && (operate & 0xff) != 0x52 && (operate & 0xff) != 0x53) {
                byte[] decryptedData = AESWrapper.decrypt(data, device.getSn(), DeviceInfoUtils.getHwVersion(device));
                byte[] newData = ArrayUtils.contact(header, decryptedData);
                long end = System.currentTimeMillis();
                printTimeAndDecryptedData(start, end, newData);
                return newData;
            } else {
                byte[] decryptedData = AESWrapper.decrypt(data, key);
                byte[] newData = ArrayUtils.contact(header, decryptedData);
                long end = System.currentTimeMillis();
                printTimeAndDecryptedData(start, end, newData);
                return newData;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the newer format, the whole packet, first byte included, is decrypted as one block.
     */
    private byte[] parse_Old_VV330_1_Data(byte[] oldData) {
        long start = System.currentTimeMillis();
        byte[] packet_data = oldData;
        try {
            packet_data = AESWrapper.decrypt(packet_data, device.getSn(), DeviceInfoUtils.getHwVersion(device));
            long end = System.currentTimeMillis();
            printTimeAndDecryptedData(start, end, packet_data);
            return packet_data;
        } catch (Exception e) {
            LogUtils.e(e);
            throw new RuntimeException(e);
        }
    }

    private void printTimeAndDecryptedData(long start, long end, byte[] packet_data) {
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        LogUtils.d(TAG, sb.append(LogCommon.getPrefix(device, this)).append(", time = ").append(end - start)
                .append(", data▌decrypted: ").append(ByteUtils.getRawData(packet_data)).toString());
    }

    /**
     * Decryption, when enabled, always runs before classification, because isOldProtocol and
     * parseData read the first byte of the decrypted result.
     */
    public void dispatch(byte[] data) {
        if (DeviceInfoUtils.isEncryption(device)) {
            // The lock is on the class, so decryption is serialized across all DataParser
            // instances; this keeps one instance's aes128_init from running between another
            // instance's init and its aes128_Decrypt call.
            synchronized (DataParser.class) {
                if (ABPMUtils.isVV330_1(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
                    // Firmware ordered below 2.1.0.0007 by compareVersion sends fully encrypted
                    // packets; that version and later send the two-byte plaintext header.
                    if (VersionUtils.compareVersion(device.getFwVersion(), "2.1.0.0007") < 0) {
                        data = parse_Old_VV330_1_Data(data);
                    } else {
                        data = parse_New_VV330_1_Data(data);
                    }
                } else {
                    long start = System.currentTimeMillis();
                    BrirotroLibrary.aes128_init(device.getSn(), DeviceInfoUtils.getHwVersion(device));
                    data = BrirotroLibrary.aes128_Decrypt(data);
                    long end = System.currentTimeMillis();
                    printTimeAndDecryptedData(start, end, data);
                }
            }
        }
        if (isOldProtocol(data)) {
            oldDataParser.parseData(device, data, listener);
        } else {
            parseData(data);
        }
    }


    /**
     * The handler is created only on the first call and reused afterwards, but its chain is
     * reinitialised on every call.
     */
    public void initDataChain(Device device, boolean nonier) {
        if (mDataHandler == null) {
            mDataHandler = new DataHandler(deviceMaster, device, listener);
        }
        mDataHandler.initDataChain(device, nonier);
    }

    /**
     * Requires initDataChain to have run first, since mDataHandler is not checked for null here.
     */
    public void initProfile(Profile profile) {
        mDataHandler.initProfile(profile);
    }

    public boolean isAutoAck() {
        return mProtocolMap.isAutoAck();
    }

    /**
     * Classification uses only the first byte, so an empty array throws.
     */
    public boolean isDataFrame(byte[] data) {
        return mProtocolMap.isDataFrame(data[0]);
    }

    public boolean isOldProtocol(byte[] b) {
        return mProtocolMap.isOldProtocol(b[0]);
    }


    /**
     * Legacy parser and protocol map always exist after construction; the handler may not, hence
     * the null check.
     */
    public void onDestroy() {
        oldDataParser.destroy();
        mProtocolMap.destroy();
        if (mDataHandler != null) {
            mDataHandler.onDestroy();
        }
    }

    public void onDeviceReady() {
        if (mDataHandler != null) {
            mDataHandler.onDeviceReady();
        }
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", parse error: code = " + code + ", msg = " + msg);
    }

    @Override
    public boolean onHandle(SampleData... sampleData) {
        // Throws if a frame completes before initDataChain has created the handler.
        return this.mDataHandler.onComplete(sampleData);
    }

    @Override
    public void onStart() {

    }

    public void resetRuntimeParameters() {
        if (mDataHandler != null) {
            mDataHandler.resetRuntimeParameters();
        }
    }

    public void setAutoAck(boolean autoAck) {
        mProtocolMap.setAutoAck(autoAck);
    }

    public void setSamplingFrequencyMultiple(int samplingFrequencyMultiple) {
        if (mDataHandler != null) {
            mDataHandler.setSamplingFrequencyMultiple(samplingFrequencyMultiple);

        }
    }

    public void setUseAlgorithm(boolean useAlgorithm) {
        mDataHandler.setUseAlgorithm(useAlgorithm);
    }

    /**
     * 初始化ack定时管理器
     *
     * @param frequency         AckRunnable执行周期
     * @param initialDelay      AckRunnable首次延迟
     * @param waitAckMaxElapses 需要等待ack的包最长等待时间
     */
    public void startAckRunnable(long frequency, long initialDelay, long waitAckMaxElapses) {
        mProtocolMap.startAckRunnable(frequency, initialDelay, waitAckMaxElapses);
    }

}
