/*
 * Requests one real-time reading from the oximeter and turns the reply into a key/value map.
 * getRequestData builds an 8-byte request frame. BaseCommand then assembles the reply and hands
 * the payload to onRealParser, which decodes the fields, posts a VitalData record to
 * DatabaseManager and completes the command with the map. Which extra keys the map carries depends
 * on isDeviceValid and on whether the device name starts with O2M.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

//0x17
/**
 * 给 CheckMe O2 请求实时数据
 */
public class GetRealTimeData extends BaseCommand {

    public GetRealTimeData(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        // 23 is 0x17, the same value as the cmd byte in the request frame.
        return 23;
    }

    @Override
    public byte[] getRequestData() {
        // The frame is AA, 17, E8 (the complement of 0x17), packet number 0 and payload length 0,
        // each as two little-endian bytes, followed by a CRC8 byte: 8 bytes in all.
        PackageData pkg = new PackageData();
        pkg.addBytes((byte) 0xAA); //header
        pkg.addBytes((byte) 0x17); //cmd
        pkg.addBytes((byte) 0xe8); //ncmd
        pkg.addBytes(getLittleEndian(0)); // package number
        pkg.addBytes(getLittleEndian(0)); //payload length

        // The CRC is taken over a snapshot of the first 7 bytes, before the CRC byte itself is
        // appended.
        byte[] pkgBytes = pkg.getData();
        pkg.addBytes((byte) CRC8.crc8(pkgBytes)); //crc
        return pkg.getData();
    }

    /*
     *  [0]     SPO2
     *  [1-2]   PR, little endian
     *  [3-6]   Steps, little endian
     *  [7]     battery level
     *  [8]     charger status
     *  [9-12]  timestamp, read only for devices that are not valid
     *  [10]    PI (x10), valid devices only
     *  [11]    lead on, O2M devices only
     * */
    @Override
    protected void onRealParser(PackageData pkg) {
        byte[] payload = pkg.buf;
        // A missing or short payload is zero-padded to 13 bytes so the fixed offsets below cannot
        // throw; absent bytes then read as 0, for example spo2 0 and pr -1.
        if (payload == null) {
            payload = new byte[0];
        }
        if (payload.length < 13) {
            payload = Arrays.copyOf(payload, 13);
        }

        byte spo2 = ByteBuffer.wrap(Arrays.copyOfRange(payload, 0, 1)).order(ByteOrder.LITTLE_ENDIAN).get();  //format = "B"
        // Masking makes the value unsigned, so bytes 48 00 give 72; 0 and 0xFFFF mean no reading
        // and are reported as -1.
        int pr = ByteBuffer.wrap(Arrays.copyOfRange(payload, 1, 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF; //format = "H"
        if (pr == 0 || pr == 65535) {
            pr = -1;
        }
        // Read as a signed 32-bit int, so a count above 0x7FFFFFFF would show as negative.
        int steps = ByteBuffer.wrap(Arrays.copyOfRange(payload, 3, 7)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte battery = ByteBuffer.wrap(Arrays.copyOfRange(payload, 7, 8)).order(ByteOrder.LITTLE_ENDIAN).get();
        byte reserved = ByteBuffer.wrap(Arrays.copyOfRange(payload, 8, 9)).order(ByteOrder.LITTLE_ENDIAN).get();

        Map<String, Object> datas = new LinkedHashMap<>();
        // Devices that are not recognised only have bytes 9 to 12 read and discarded, so their map
        // carries neither pi nor leadOnCheckMe.
        if (!isDeviceValid(device.getExtras())) {
            // timestamp, read but not used
            ByteBuffer.wrap(Arrays.copyOfRange(payload, 9, 13)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } else{
            // Byte 10 is read unsigned and divided by ten; for example, 0x2D (45) gives 4.5.
            float pi = (float) (ByteBuffer.wrap(Arrays.copyOfRange(payload, 10, 11)).order(ByteOrder.LITTLE_ENDIAN).get() & 0xFF) / 10.0f;
            datas.put(CheckmeO2Constants.DataKeys.pi, pi);
            // Stays -1 for devices whose name does not start with O2M, so the key is always
            // present for recognised devices.
            int leadOnCheckMe = -1;
            if(device.getName().startsWith("O2M")) {
                leadOnCheckMe = ByteBuffer.wrap(Arrays.copyOfRange(payload, 11, 12)).order(ByteOrder.LITTLE_ENDIAN).get() & 0xFF;
            }
            datas.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, leadOnCheckMe);
        }

        //NOTE: 统一放入到Extras
        datas.put(DataType.DataKey.time, System.currentTimeMillis());

        // Unsigned conversion keeps a byte such as 0x62 as 98 rather than a negative number.
        datas.put(CheckmeO2Constants.DataKeys.spo2, 0xFF & spo2);
        datas.put(CheckmeO2Constants.DataKeys.pr, pr);
        datas.put(CheckmeO2Constants.DataKeys.steps, steps);
        datas.put(DataType.DataKey.flash, false);
        datas.put(DataType.DataKey.battery, 0xFF & battery);
        // Byte 8 is stored here and later copied to chargingStatus as well.
        datas.put(CheckmeO2Constants.DataKeys.chargerStatus, 0xFF & reserved);

        datas.put(DataType.DataKey.rssi, device.getRssi());

        VitalData vitalData = new VitalData();
        vitalData.deviceID = device.getId();
        vitalData.deviceId = device.getId();
        vitalData.deviceModel = DeviceModel.Checkme_O2;
        vitalData.putData(CheckmeO2Constants.DataKeys.deviceType, DeviceModel.Checkme_O2.name());
        vitalData.deviceName = device.getName();
        vitalData.deviceSN = device.getSn();
        vitalData.setTime((Long) datas.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.time, datas.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.receiveTime, datas.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.flash, false);
        // recordTime and chargingStatus are put into the map only after this record has been
        // posted.
        vitalData.addExtras(datas);
        DatabaseManager.postDataSaveEvent(vitalData);

        datas.put(DataType.DataKey.recordTime, datas.get(DataType.DataKey.time));
        datas.put(CheckmeO2Constants.DataKeys.chargingStatus, datas.get(CheckmeO2Constants.DataKeys.chargerStatus));
        // Completes through RealCommand with the full map, including the two keys added after the
        // save.
        onComplete(datas);

    }

}
