package com.brirotro.sdk.command.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The plain patch commands of the ECG patches. A request is FF FE, the command byte, the
 * parameter bytes and a 2-byte sum. A command without data is answered by the common ack
 * (FF FE 0A, command byte + 1, error byte, sum); one with data by its own packet:
 * <ul>
 * <li>1001 flash status: packet 9, flash block count (uint32) - "number";</li>
 * <li>1021 channel number: packet 11, ASCII text - "channelNumber";</li>
 * <li>2030 hardware model: packet 12, one byte - "productType";</li>
 * <li>1023 acc chip temperature calibration: packet 8, one byte - "calibration";</li>
 * <li>2034 time zone: packet 53, zone (signed byte) and offset in seconds (int32) -
 * "timeZone", "timeZoneOffset".</li>
 * </ul>
 * Parameters: 1024/1025 "open" (Boolean), 2035 "timeZone" (Integer, seconds), 2023
 * "uploadDataMode" (Integer).
 */
public class VV330_PatchCommand extends RealCommand {

    private static final Map<Integer, Integer> COMMANDS = new HashMap<>();
    private static final Map<Integer, Integer> ANSWERS = new HashMap<>();

    static {
        COMMANDS.put(1005, 0x05); // self test
        COMMANDS.put(1009, 0x09); // start sampling
        COMMANDS.put(2003, 0x0B); // close baseline
        COMMANDS.put(1024, 0x41); // flash channel on/off
        COMMANDS.put(1025, 0x42); // RTS channel on/off
        COMMANDS.put(1026, 0x43); // clear step count
        COMMANDS.put(2002, 0x44); // heart beat
        COMMANDS.put(2009, 0x45); // RTS data saved to flash: on
        COMMANDS.put(2010, 0x46); // RTS data saved to flash: off
        COMMANDS.put(2035, 0x47); // write time zone
        COMMANDS.put(1007, 0x48); // enter OTA
        COMMANDS.put(2023, 0x49); // upload data mode
        COMMANDS.put(1001, 0x11);
        ANSWERS.put(1001, 9);
        COMMANDS.put(1021, 0x16);
        ANSWERS.put(1021, 11);
        COMMANDS.put(2030, 0x24);
        ANSWERS.put(2030, 12);
        COMMANDS.put(1023, 0x17);
        ANSWERS.put(1023, 8);
        COMMANDS.put(2034, 0x25);
        ANSWERS.put(2034, 53);
    }

    public static boolean supports(int type) {
        return COMMANDS.containsKey(type);
    }

    public VV330_PatchCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    private int command() {
        return COMMANDS.get(getType());
    }

    @Override
    public int getType() {
        return request.getType();
    }

    @Override
    public boolean isParameterOK() {
        if (getType() == 1024 || getType() == 1025) {
            return isTypeParameterOK(Boolean.class, params.get("open"), "open");
        }
        if (getType() == 2035) {
            return isTypeParameterOK(Integer.class, params.get("timeZone"), "timeZone");
        }
        if (getType() == 2023) {
            return isTypeParameterOK(Integer.class, params.get("uploadDataMode"), "uploadDataMode");
        }
        return true;
    }

    @Override
    public byte[] getRequestData() {
        byte[] payload = new byte[0];
        if (getType() == 1024 || getType() == 1025) {
            payload = new byte[]{(byte) (Boolean.TRUE.equals(params.get("open")) ? 1 : 0)};
        } else if (getType() == 2023) {
            payload = new byte[]{(byte) (int) (Integer) params.get("uploadDataMode")};
        } else if (getType() == 2035) {
            int offset = (Integer) params.get("timeZone");
            payload = new byte[]{(byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset};
        }
        int[] data = new int[3 + payload.length + 2];
        data[0] = 0xFF;
        data[1] = 0xFE;
        data[2] = command();
        for (int i = 0; i < payload.length; i++) {
            data[3 + i] = payload[i] & 0xFF;
        }
        initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public void onResponse(byte[] data) {
        int packet = data[2] & 0xFF;
        Integer answer = ANSWERS.get(getType());
        if (answer == null) {
            if (data.length == 7 && packet == 0x0A && (data[3] & 0xFF) == command() + 1) {
                onComplete();
            } else {
                onDataParseError(data);
            }
            return;
        }
        if (packet != answer) {
            onDataParseError(data);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        switch (getType()) {
            case 1001:
                map.put("number", (long) ByteUtils.byte2UnsignedInt(data[3], data[4], data[5], data[6]));
                break;
            case 1021:
                map.put("channelNumber", new String(data, 3, data.length - 5, StandardCharsets.US_ASCII));
                break;
            case 2030:
                map.put("productType", data[3] & 0xFF);
                break;
            case 1023:
                map.put("calibration", data[3] & 0xFF);
                break;
            case 2034:
                map.put("timeZone", (int) data[3]);
                map.put("timeZoneOffset", ((data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
                break;
            default:
                break;
        }
        onComplete(map);
    }
}
