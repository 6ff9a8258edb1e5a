/*
 * One class serves every O2 code that supports accepts, and the request type is the command code.
 * payload builds the body for that code, getRequestData frames it, and onRealParser reads the
 * answered packet's buf into a result map handed to onComplete. Codes 23 and 127 are not accepted
 * here and go to other classes.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The O2 commands other than the real-time read: the command code is the type; the request is
 * AA, CMD, ~CMD, package number, payload length, payload, CRC8.
 * <ul>
 * <li>3 start reading a file (payload: file name, NUL ended) - "fileLength";</li>
 * <li>4 read the next part of the open file (package number = part) - "payload";</li>
 * <li>5 end reading the file;</li>
 * <li>20 device information: the payload is a JSON object (SN, FileList, CurBAT ...);</li>
 * <li>22 set parameters: a JSON object of the request's parameters (SetTIME as
 * "yyyy-MM-dd,HH:mm:ss");</li>
 * <li>24 factory reset;</li>
 * <li>27 real-time waveform: spo2, pr (LE16), steps (LE32), battery, charger, then the
 * waveform bytes.</li>
 * </ul>
 */
public class O2Commands extends BaseCommand {

    public static final int START_READ = 3;
    public static final int READ = 4;
    public static final int END_READ = 5;

    public O2Commands(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    public static boolean supports(int type) {
        return type == START_READ || type == READ || type == END_READ
                || type == 20 || type == 22 || type == 24 || type == 27;
    }

    @Override
    public int getType() {
        return request.getType();
    }

    private byte[] payload() {
        if (getType() == START_READ) {
            // The file name is sent as US-ASCII followed by one zero byte, which is the extra,
            // never-written slot of the new array; a 14-character name gives 15 bytes.
            byte[] name = String.valueOf(params.get(CheckmeO2Constants.ParamsKeys.fileName)).getBytes(StandardCharsets.US_ASCII);
            byte[] p = new byte[name.length + 1];
            System.arraycopy(name, 0, p, 0, name.length);
            return p;
        }
        if (getType() == 22) {
            Map<String, Object> json = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A SetTIME given as a Long of milliseconds is formatted in the JVM's default time
                // zone. Every other key starting with "Set" is sent as its string value, and keys
                // without that prefix are left out.
                if (CheckmeO2Constants.ParamsKeys.SetTIME.equals(e.getKey()) && e.getValue() instanceof Long) {
                    json.put(e.getKey(), new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", Locale.US).format(new Date((Long) e.getValue())));
                } else if (e.getKey().startsWith("Set")) {
                    json.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }

    @Override
    public byte[] getRequestData() {
        // Only READ carries a package number, the part index. Every other code, and a missing or
        // non-Integer value, sends 0.
        int packageNumber = 0;
        if (getType() == READ && params.get(CheckmeO2Constants.ParamsKeys.packageNumber) instanceof Integer) {
            packageNumber = (Integer) params.get(CheckmeO2Constants.ParamsKeys.packageNumber);
        }
        byte[] payload = payload();
        PackageData pkg = new PackageData();
        pkg.addBytes((byte) 0xAA);
        pkg.addBytes((byte) getType());
        // The third byte is the bitwise complement of the code, e.g. code 4 gives 0xFB.
        pkg.addBytes((byte) ~getType());
        pkg.addBytes(getLittleEndian(packageNumber));
        pkg.addBytes(getLittleEndian(payload.length));
        pkg.addBytes(payload);
        // The CRC8 covers every byte from 0xAA to the end of the payload and is appended last.
        // END_READ with no payload frames as AA 05 FA 00 00 00 00 plus the CRC, eight bytes in
        // all.
        pkg.addBytes((byte) CRC8.crc8(pkg.getData()));
        return pkg.getData();
    }

    @Override
    protected void onRealParser(PackageData pkg) {
        // A packet without buf is treated as an empty payload, so each case below sees a non-null
        // array.
        byte[] payload = pkg.buf == null ? new byte[0] : pkg.buf;
        Map<String, Object> result = new LinkedHashMap<>();
        switch (getType()) {
            case START_READ:
                // The first four payload bytes are the file length, little-endian, e.g. 00 10 00
                // 00 gives 4096. A payload under four bytes gives 0.
                result.put(CheckmeO2Constants.DataKeys.fileLength,
                        payload.length >= 4 ? ByteBuffer.wrap(payload, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0);
                break;
            case READ:
                result.put(CheckmeO2Constants.DataKeys.payload, payload);
                break;
            case 20:
                // Gson reads the JSON into a map whose numbers come back as Double. An empty
                // payload makes fromJson return null, which the check below skips.
                Map<String, Object> info = new Gson().fromJson(new String(payload, StandardCharsets.UTF_8).trim(),
                        new TypeToken<LinkedHashMap<String, Object>>() {
                        }.getType());
                if (info != null) {
                    result.putAll(info);
                }
                break;
            case 27:
                // A payload under nine bytes yields only the time entry. Otherwise bytes 9 onward
                // are the waveform, e.g. a 12-byte payload gives three samples.
                if (payload.length >= 9) {
                    ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                    result.put(CheckmeO2Constants.DataKeys.spo2, b.get(0) & 0xFF);
                    result.put(CheckmeO2Constants.DataKeys.pr, b.getShort(1) & 0xFFFF);
                    result.put(CheckmeO2Constants.DataKeys.steps, b.getInt(3));
                    result.put(DataType.DataKey.battery, b.get(7) & 0xFF);
                    result.put(CheckmeO2Constants.DataKeys.chargerStatus, b.get(8) & 0xFF);
                    int[] wave = new int[payload.length - 9];
                    for (int i = 0; i < wave.length; i++) {
                        wave[i] = payload[9 + i] & 0xFF;
                    }
                    result.put(CheckmeO2Constants.DataKeys.waveform, wave);
                }
                // The time is taken on the phone when the answer is parsed, not read from the
                // packet.
                result.put(DataType.DataKey.time, System.currentTimeMillis());
                break;
            default:
                break;
        }
        // Codes 5, 22 and 24 complete with an empty map, because no case fills it.
        onComplete(result);
    }
}
