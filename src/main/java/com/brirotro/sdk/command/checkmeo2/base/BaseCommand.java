/*
 * Base for oximeter commands: requests go to the write-without-response characteristic, and
 * notification chunks arrive at parseResponse. parseResponse spots the start of a reply frame,
 * builds a PackageData from its 7-byte header and appends chunks until the declared total size is
 * reached. onResponse then cuts out the payload and routes the frame either to onError, for an
 * error ack, or to onRealParser, which subclasses override to decode their data. Static helpers
 * cover little-endian encoding, the waveform polling interval and whether a device's branch code
 * is recognised.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.ErrorCode;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.repository.cache.ViatomDeviceChannelUtils;

import no.nordicsemi.android.ble.data.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class BaseCommand extends RealCommand {

    /**
     * Frame being assembled; while it is null, only a chunk that starts a frame is accepted, and
     * once it is set, later chunks are appended to it.
     */
    PackageData response;

    public BaseCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    protected void doWriteCharacter() {
        super.doWriteCharacter(UUID.fromString(CheckmeO2Constants.UUID_SERVICE), UUID.fromString(CheckmeO2Constants.UUID_CHARACTERISTIC_WRITE_NO_RESPONSE));
    }

    @Override
    public int getType() {
        // Type 0 is the default; each concrete command overrides this with its own code.
        return 0;
    }

    @Override
    public String getTypeName() {
        return CommandType.getTypeName(getType());
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    /**
     * Default decoding completes the command with no data; subclasses replace it to read pkg.buf.
     */
    protected void onRealParser(PackageData pkg) {
        onComplete();
    }

    @Override
    public void onResponse(byte[] rawData) {
        // The payload begins after the 7 header bytes and leaves out the trailing CRC; for
        // example, bufSize 4 takes bytes 7 to 10.
        response.buf = Arrays.copyOfRange(response.data, 7, 7 + response.bufSize);
        // CMD 1 marks an error ack: the first four payload bytes are read as a little-endian int
        // error code and turned into a message by ErrorCode.
        if (response.CMD == 1) {
            response.buf = Arrays.copyOfRange(response.data, 7, 7+4);
            int errCode = ByteBuffer.wrap(response.buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
            String errMsg = ErrorCode.getMessage(errCode);
            onError(errCode, errMsg);
        } else {
            onRealParser(response);
        }
    }

    /**
     * A frame starts with 0x55 followed by the CMD/nCMD pair 00 FF or 01 FE, where nCMD is the
     * bitwise complement of CMD; chunks shorter than 3 bytes never count.
     */
    private boolean isAckStart(Data byteFrame) {
        if (byteFrame.size() < 3) {
            return false;
        }
        if ((byteFrame.getByte(0) & 0xFF) != 0x55) {
            return false;
        }
        if ((byteFrame.getByte(1) & 0xFF) == 0x00 && (byteFrame.getByte(2) & 0xFF) == 0xFF) {
            return true;
        }
        if ((byteFrame.getByte(1) & 0xFF) == 0x01 && (byteFrame.getByte(2) & 0xFF) == 0xFE) {
            return true;
        }
        return false;
    }


    @Override
    public void parseResponse(byte[] rawData) {
        Data byteFrame = new Data(rawData);
        // 包头 1Byte
        // CMD  1Byte
        // nCMD 1Byte
        // 包序号 2Byte INT16_t
        // 包数据长度 2Byte INT16_t
        // 包数据 nByte
        // CRC校验码 1Byte
        if (isAckStart(byteFrame) && response == null && byteFrame.size() >= 7) {
            // ACK的数据包开始
            short dataLen = ByteBuffer.wrap(new byte[]{byteFrame.getByte(5), byteFrame.getByte(6)}).order(ByteOrder.LITTLE_ENDIAN).getShort();
            // A length whose top bit is set reads as a negative short and is rejected, so no frame
            // is opened for that chunk.
            if (dataLen >= 0) {
                response = new PackageData();
                response.header = byteFrame.getByte(0);
                response.CMD = byteFrame.getByte(1);
                response.nCMD = byteFrame.getByte(2);
                response.packageNumber = ByteBuffer.wrap(new byte[]{byteFrame.getByte(3), byteFrame.getByte(4)}).order(ByteOrder.LITTLE_ENDIAN).getShort();
                response.bufSize = dataLen;
                // 7 header bytes plus the payload plus 1 CRC byte; for example, dataLen 13 gives a
                // totalSize of 21.
                response.totalSize = 1 + 1 + 1 + 2 + 2 + dataLen + 1;
            }
        }

        // The starting chunk is itself appended, so the header bytes stay at offsets 0 to 6 of the
        // assembled data that onResponse slices.
        if (response != null) {
            response.addBytes(byteFrame.getValue());
            if (response.isFull()) {
                onResponse(response.getData());
            }
        }
    }


    /**
     * Writes only the low 16 bits, low byte first; for example, 0x1234 becomes {0x34, 0x12}, and
     * bits above 16 are dropped.
     */
    public static byte[] getLittleEndian(int value) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) value);
        return buf.array();
    }

    public static byte[] getLittleEndian(byte value[]) {
        // The short argument widens to int, so this calls the int overload rather than recursing
        // into itself.
        return getLittleEndian((short) ByteUtils.twoByteToUnsignedInt(value[0], value[1]));
    }


    /**
     * Returns 1000 ms only for branch code 2B010101, compared case-insensitively; a null map, a
     * missing key or any other code gives 4000 ms.
     */
    public static long getRTSWaveFormDataIntervalTime(Map<String, Object> properties) {
        if (properties != null) {
            if (properties != null && properties.containsKey("BranchCode") && ((String) properties.get("BranchCode")).equalsIgnoreCase("2B010101")) {
                return 1000;
            }
        }
        return 4 * 1000;
    }

    /**
     * Uses a substring test, so a branch code that appears anywhere in the cached channel string
     * counts as present.
     */
    private static boolean isCheckChannelExists(String branchCode) {
        if (ViatomDeviceChannelUtils.getInstance().getChannelCacheString().contains(branchCode)) {
            return true;
        }
        return false;
    }
    /**
     * Three fixed branch codes pass directly, compared case-insensitively; any other code is
     * looked up in the channel cache, and a null map or a missing key gives false.
     */
    public static boolean isDeviceValid(Map<String, Object> properties) {
        if (properties != null && properties.containsKey("BranchCode")) {
            String branchCode = (String) properties.get("BranchCode");
            if (branchCode.equalsIgnoreCase("21070000")) {
                return true;
            } else if (branchCode.equalsIgnoreCase("2B010101")) {
                return true;
            } else if (branchCode.equalsIgnoreCase("27012001")) {
                return true;
            } else {
                return isCheckChannelExists(branchCode);
            }
        }
        return false;
    }


}
