/*
 * Rebuilds one 0x42 sample transfer from 20-byte notifications and reports it to a listener.
 * parseData passes each notification to the instance's DataFactory. parsePackage classifies the
 * frame by its second byte into header, body or end packages, and addPackage buffers them. When
 * the end frame arrives, collectData sorts the buffer, checks a CRC16 and decodes accelerometer,
 * timing and ECG values. parseData then acks with status 0 on success and 1 otherwise, while
 * resendMsg and handleMessage run delayed retry acks through the factory's main-looper Handler.
 */
package com.brirotro.sdk.dataparser.vv330;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x42;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataParser_0x42 {

    /**
     * Message code for the retry timeout; resendMsg queues it, and both resendMsg and parsePackage
     * remove pending copies of it.
     */
    static final int MSG_RECEIVE_FRAME_TIMEOUT = 10024;

    /**
     * Each DataParser_0x42 instance has its own buffer, so packages of one device stay in their
     * own list.
     */
    private DataFactory sampleDataFactory = new DataFactory();

    /**
     * Stored by the constructor, but parseData works on the device passed with each call.
     */
    private Device mDevice;

    /**
     * Same as the five-argument overload with a 500 ms delay.
     */
    public static void resendMsg(Handler handler, Device device, int subN, int count) {
        resendMsg(handler, device, subN, count, 500);
    }

    /**
     * Packs device, subN, attempt count and delay into the message, so handleMessage can rebuild
     * the retry without outside state.
     */
    public static void resendMsg(Handler handler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = MSG_RECEIVE_FRAME_TIMEOUT;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        message.setData(bundle);

        // Cancels any earlier timeout first, so at most one retry message is queued on this
        // handler at a time.
        handler.removeMessages(MSG_RECEIVE_FRAME_TIMEOUT);
        handler.sendMessageDelayed(message, timeoutMillis);
    }

    public DataParser_0x42(Device device) {
        this.mDevice = device;
    }

    /**
     * A null device is ignored; otherwise the ack goes through AckHandler with the flag set to
     * true and a DefaultCallback.
     */
    public static void sendAck(Device device, int status, int subN, int timeoutMillis) {
        if (device == null) {
            return;
        }
        AckHandler.sendAck(device, status, subN, timeoutMillis, true, new DefaultCallback());
    }

    /**
     * Returns without output for every frame except the end frame. On that frame the listener gets
     * the sample under key "data" only when it decoded successfully, and the ack uses subN 0xFF
     * and 3000 ms in both cases.
     */
    public void parseData(Device device, byte[] rawData, DataReceiveListener listener) {

        SampleDataRaw sampleData = sampleDataFactory.addPackage(device, rawData);
        if (sampleData != null) {
            int status = 1;
            if (sampleData.success) {
                Map<String, Object> result = new HashMap<>();
                result.put("data", sampleData);
                listener.onReceiveData(device, result);

                status = 0;
            }
            sendAck(device, status, 0xFF, 3000);
        }
    }

    /**
     * Buffers the frames of one transfer; mHandler and packages are per factory, so separate
     * parsers do not share state.
     */
    public static class DataFactory implements Handler.Callback {

        private ArrayList<DataStructure_0x42.Package> packages = new ArrayList<>();

        private Handler mHandler;

        public DataFactory() {
            // Bound to the main looper, so handleMessage and its acks run on the main thread.
            mHandler = new Handler(Looper.getMainLooper(), this);
        }

        private void collectData(ArrayList<DataStructure_0x42.Package> result, SampleDataRaw sampleData) {
            // Sorts by ascending subN so frames that arrived out of order are joined in protocol
            // order; subN is 0 to 255, so the subtraction cannot overflow.
            Collections.sort(result, new Comparator<DataStructure_0x42.Package>() {
                @Override
                public int compare(DataStructure_0x42.Package p1, DataStructure_0x42.Package p2) {
                    return p1.subN - p2.subN;
                }
            });

            // collect crc bytes
            int length = result.size();
            byte[] accBytes = new byte[0];
            ArrayList<Integer> times = new ArrayList<>();
            int accLength = 0;

            for (int index = 0; index < length; index++) {
                DataStructure_0x42.Package i = result.get(index);

                // The CRC slice length depends on position in the sorted list. Index 0 (header)
                // gives 17 bytes, 1 to 105 give 18, 106 gives 2, the last gives 14 (the seven ECG
                // words before the CRC), and any other gives 18. These match the subN layout only
                // when each subN from 0 to 134 arrives exactly once.
                int offset = 18;
                byte[] rawBytes;
                if (index == 0) {
                    offset = 17;
                    rawBytes = new byte[offset];
                } else if (index <= 105) {
                    rawBytes = new byte[offset];
                } else if (index == 106){
                    offset = 2;
                    rawBytes = new byte[offset];
                } else if (index >= length - 1) {
                    offset = 14;
                    rawBytes = new byte[offset];
                } else {
                    rawBytes = new byte[offset];
                }

                // Skips bytes 0 and 1 (command and subN), so only payload enters the CRC.
                System.arraycopy(i.rawContent, 2, rawBytes, 0, rawBytes.length);
                sampleData.addCRCBytes(rawBytes);
                // The full 20-byte frame is also kept, separately from the CRC slice.
                sampleData.addRawBytes(result.get(index).rawContent);

                if (i.type == DataStructure_0x42.PackageType.HEADER) {
                    DataStructure_0x42.Header header = (DataStructure_0x42.Header) i;
                    sampleData.putData(DataType.DataKey.time, header.time);
                    sampleData.setTime(header.time);
                    sampleData.putData(DataType.DataKey.leadOn, header.leadOn);
                    sampleData.putData(DataType.DataKey.activity, header.activity);
                    sampleData.putData(DataType.DataKey.rri, header.rri);
                } else if (i.type == DataStructure_0x42.PackageType.BODY_1) {
                    DataStructure_0x42.Body_1 body1 = (DataStructure_0x42.Body_1) i;
                    // The sample count comes only from the Body_1 frame; acc bytes accumulate in
                    // sorted order.
                    accLength = body1.accLength;
                    accBytes = ByteUtils.concat(accBytes, body1.accBytes);
                } else if (i.type == DataStructure_0x42.PackageType.BODY_2) {
                    DataStructure_0x42.Body_2 body2 = (DataStructure_0x42.Body_2) i;
                    accBytes = ByteUtils.concat(accBytes, body2.accBytes);
                } else if (i.type == DataStructure_0x42.PackageType.BODY_3) {
                    DataStructure_0x42.Body_3 body3 = (DataStructure_0x42.Body_3) i;
                    accBytes = ByteUtils.concat(accBytes, body3.accBytes);
                    for (int j = 0; j < body3.times.length; j++) {
                        times.add(body3.times[j]);
                    }
                } else if (i.type == DataStructure_0x42.PackageType.BODY_4) {
                    DataStructure_0x42.Body_4 body4 = (DataStructure_0x42.Body_4) i;
                    for (int j = 0; j < body4.times.length; j++) {
                        times.add(body4.times[j]);
                    }
                } else if (i.type == DataStructure_0x42.PackageType.BODY_5) {
                    DataStructure_0x42.Body_5 body5 = (DataStructure_0x42.Body_5) i;
                    sampleData.addECG(body5.ecg);
                } else if (i.type == DataStructure_0x42.PackageType.END) {
                    DataStructure_0x42.End end = (DataStructure_0x42.End) i;
                    sampleData.addECG(end.ecg);
                    sampleData.crc16 = end.crc16;
                }
            }
            // The CRC over the joined slices must equal the value carried by the end frame. On
            // mismatch, success stays false and no motion is decoded.
            int crc16 = CRC16.crc16(sampleData.crcBytes);
            sampleData.success = sampleData.crc16 == crc16;
            LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase()
                    + ", fwCRC = 0x" + Integer.toHexString(sampleData.crc16).toUpperCase()
                    + ", success = " + sampleData.success);
            if (!sampleData.success) {
                return;
            }

            // parse motion
            ArrayList<Motion> motions = new ArrayList<>();
            // A full transfer gives 16 (Body_1) + 89×18 (subN 2–90) + 2 (Body_3) = 1620 bytes,
            // which is 270 samples of 6 bytes.
            if (accBytes.length != 1620) {
                LogUtils.e("0x42: error accBytes collecting, accBytes.length = " + accBytes.length);
                sampleData.success = false;
                return;
            }

            if (accLength > 0) {
                // Capped at 500, but the break below stops the loop at 270: for i = 270 the offset
                // is 1620 and 1625 ≥ 1620.
                int motionCount = Math.min(accLength, 500);
                for (int i = 0; i < motionCount; i++) {
                    // Each sample is x, y, z, and each axis is a low byte followed by a high byte.
                    int offset = i * 6;
                    if (offset + 5 >= accBytes.length) {
                        break;
                    }
                    int x = getAccValue(accBytes[offset + 1], accBytes[offset + 0]);
                    int y = getAccValue(accBytes[offset + 3], accBytes[offset + 2]);
                    int z = getAccValue(accBytes[offset + 5], accBytes[offset + 4]);
                    // Times also total 270: 16 from Body_3, 14×18 from subN 92–105 and 2 from subN
                    // 106. This gives one time per sample.
                    int time = getOffset(sampleData, times, i);
                    motions.add(new Motion(x, y, z, time));
                }
            }
            Motion[] acc = new Motion[motions.size()];
            motions.toArray(acc);
            sampleData.addACC(acc);
        }

        /**
         * Reads the pair as a 14-bit signed value. When the high byte is 0x20 or more, -((max -
         * value) + 1) equals value - (max + 1). With max read from "3FFF" as 16383, 0x3FFF becomes
         * -1 and 0x2000 becomes -8192.
         */
        private int getAccValue(byte hi, byte lo) {
            int value = ByteUtils.byte2UnsignedInt(hi, lo);
            if (ByteUtils.toUnsignedInt(hi) >= 0x20) {
                // negative
                int max = ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF"));
                value = -((max - value) + 1);
            }
            return value;
        }

        /**
         * Big-endian 16-bit two's complement, so 0xFFFE becomes -2 and 0x7FFF stays 32767.
         */
        private int getECG(byte hi, byte lo) {
            int value = ((hi & 0xFF) << 8) | ((lo & 0xFF) << 0);
            if (value > 32767) {
                value = value - 0x10000;
            }
            return value;
        }

        /**
         * Returns the time at the sample's index. A missing index repeats the last time and is
         * logged. An empty list makes that fallback index -1, and get then throws
         * IndexOutOfBoundsException.
         */
        private int getOffset(SampleDataRaw sampleData, List<Integer> times, int index) {
            int time;
            if (index < times.size() && times.size() > 0) {
                time = times.get(index);
            } else {
                LogUtils.e("Error time index: " + index
                        + ", length = " + times.size()
                        + ", dataTime = " + sampleData.getData(DataType.DataKey.time));
                time = times.get(times.size() - 1);
            }
            return time;
        }

        /**
         * Returns null for a null input, a length other than 20, or a subN above 134. The command
         * byte is stored but not checked.
         */
        private DataStructure_0x42.Package parsePackage(Device device, byte[] rawBytes) {

            DataStructure_0x42.End end = null;
            if (rawBytes == null || rawBytes.length != 20) {
                return end;
            }

            int command = ByteUtils.toUnsignedInt(rawBytes[0]);
            int subN = ByteUtils.toUnsignedInt(rawBytes[1]);

            // Any 20-byte frame, even one with an unknown subN, cancels the pending retry timeout.
            mHandler.removeMessages(MSG_RECEIVE_FRAME_TIMEOUT);

            if (subN == 0x00) {
                DataStructure_0x42.Header header = new DataStructure_0x42.Header();
                header.rawContent = rawBytes;
                header.command = command;
                header.subN = subN;

                long dateTime = TimeUtils.bytes2Time(rawBytes[2],
                        rawBytes[3],
                        rawBytes[4],
                        rawBytes[5]);
                // Bytes 2–5 give seconds, turned into milliseconds, and bytes 6–7 add a 16-bit
                // millisecond part.
                header.time = dateTime * 1000L + ByteUtils.byte2UnsignedInt(rawBytes[6], rawBytes[7]);

                // The byte is sign-extended, but only bits 0 (lead on) and 1 (activity) are
                // tested.
                int flag = rawBytes[8];
                header.leadOn = ((flag & 1) == 1);
                header.activity = ((flag & 2) == 2);
                header.rri = new int[5];
                // Five unsigned big-endian 16-bit values from bytes 9–18.
                header.rri[0] = ((rawBytes[9] & 0xFF) << 8) | ((rawBytes[10] & 0xFF) << 0);
                header.rri[1] = ((rawBytes[11] & 0xFF) << 8) | ((rawBytes[12] & 0xFF) << 0);
                header.rri[2] = ((rawBytes[13] & 0xFF) << 8) | ((rawBytes[14] & 0xFF) << 0);
                header.rri[3] = ((rawBytes[15] & 0xFF) << 8) | ((rawBytes[16] & 0xFF) << 0);
                header.rri[4] = ((rawBytes[17] & 0xFF) << 8) | ((rawBytes[18] & 0xFF) << 0);

                return header;
            } else if (subN == 0x01) {
                DataStructure_0x42.Body_1 body = new DataStructure_0x42.Body_1();
                body.rawContent = rawBytes;
                body.subN = subN;
                body.command = command;

                // Bytes 2–3 hold the sample count, and the remaining 16 bytes start the acc
                // stream.
                body.accLength = ByteUtils.byte2UnsignedInt(rawBytes[2], rawBytes[3]);
                byte[] bytes = new byte[16];
                System.arraycopy(rawBytes, 4, bytes, 0, bytes.length);
                body.accBytes = bytes;

                return body;
            } else if (2 <= subN && subN <= 90) {
                DataStructure_0x42.Body_2 body = new DataStructure_0x42.Body_2();
                body.rawContent = rawBytes;
                body.subN = subN;
                body.command = command;

                byte[] bytes = new byte[18];
                System.arraycopy(rawBytes, 2, bytes, 0, bytes.length);
                body.accBytes = bytes;

                return body;
            } else if (subN == 91) {
                DataStructure_0x42.Body_3 body = new DataStructure_0x42.Body_3();
                body.rawContent = rawBytes;
                body.subN = subN;
                body.command = command;

                byte[] bytes = new byte[2];
                System.arraycopy(rawBytes, 2, bytes, 0, bytes.length);
                body.accBytes = bytes;

                // Bytes 4–19 hold 16 one-byte times after the 2 acc bytes.
                body.times = new int[16];
                for (int i = 0; i < body.times.length; i++) {
                    body.times[i] = ByteUtils.toUnsignedInt(rawBytes[i + 4]);
                }
                return body;
            } else if (92 <= subN && subN <= 106) {
                DataStructure_0x42.Body_4 body = new DataStructure_0x42.Body_4();
                body.rawContent = rawBytes;
                body.subN = subN;
                body.command = command;

                int length = 18;
                // subN 106 carries only 2 times, which ends the list at 270.
                if (subN == 106) {
                    length = 2;
                }

                body.times = new int[length];
                for (int i = 0; i < body.times.length; i++) {
                    body.times[i] = ByteUtils.toUnsignedInt(rawBytes[i + 2]);
                }
                return body;
            } else if (107 <= subN && subN <= 133) {
                DataStructure_0x42.Body_5 body = new DataStructure_0x42.Body_5();
                body.rawContent = rawBytes;
                body.subN = subN;
                body.command = command;

                // Nine ECG words fill bytes 2–19.
                body.ecg = new int[9];
                for (int i = 0; i < body.ecg.length; i++) {
                    body.ecg[i] = getECG(rawBytes[i * 2 + 2], rawBytes[i * 2 + 2 + 1]);
                }
                return body;
            } else if (subN == 134) {
                end = new DataStructure_0x42.End();
                end.rawContent = rawBytes;
                end.subN = subN;
                end.command = command;

                // Seven ECG words fill bytes 2–15, and bytes 16–17 carry the CRC, so byte 18 and
                // byte 19 are unread.
                end.ecg = new int[7];
                for (int i = 0; i < end.ecg.length; i++) {
                    end.ecg[i] = getECG(rawBytes[i * 2 + 2], rawBytes[i * 2 + 2 + 1]);
                }

                end.crc16 = ByteUtils.byte2UnsignedInt(rawBytes[16], rawBytes[17]);
                return end;
            }
            return end;
        }

        /**
         * Returns a sample only when the frame is the end frame; any other valid frame is buffered
         * and null is returned.
         */
        public SampleDataRaw addPackage(Device device, byte[] rawBytes) {
            DataStructure_0x42.Package rawData = parsePackage(device, rawBytes);
            if (rawData == null) {
                return null;
            }
            // A header starts a new transfer, so frames left from an unfinished one are dropped.
            if (rawData.type == DataStructure_0x42.PackageType.HEADER && !packages.isEmpty()) {
                packages.clear();
            }
            packages.add(rawData);
            SampleDataRaw sampleData = null;
            if (rawData.type == DataStructure_0x42.PackageType.END) {
                // Device identity and magnification are filled in before collection, so they are
                // present even when the CRC fails.
                sampleData = new SampleDataRaw();
                sampleData.deviceID = device.getId();
                sampleData.deviceSN = device.getSn();
                sampleData.deviceName = device.getName();
                sampleData.deviceModel = device.getModel();
                sampleData.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));

                collectData(packages, sampleData);

                // Cleared after every end frame, whatever the outcome, so the next transfer starts
                // empty.
                packages.clear();
            }
            return sampleData;
        }

        /**
         * Lets callers pass this handler to resendMsg, so the timeout reaches handleMessage below.
         */
        public Handler getHandler() {
            return mHandler;
        }

        @Override
        public boolean handleMessage(Message msg_what) {
            if (msg_what.what == MSG_RECEIVE_FRAME_TIMEOUT) {
                Bundle data = msg_what.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");

                if (count < 3) {
                    DataParser_0x42.sendAck(device, 1, subN, timeoutMillis);
                    DataParser_0x42.resendMsg(mHandler, device, subN, count + 1, timeoutMillis);
                } else {
                    DataParser_0x42.sendAck(device, 0, 0xFF, 3000);
                }
            }
            return false;
        }
    }
}
