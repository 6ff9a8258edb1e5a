/*
 * Reassembles one 0x35 sample frame from 20-byte packets, each tagged by a sequence number (subN)
 * in its second byte, and then acknowledges the frame. parseData hands each payload to a
 * DataFactory, which decodes it into a typed Package and buffers it until the END packet arrives.
 * The factory then sorts the buffer and gathers the accelerometer bytes, time offsets and ECG
 * values into a SampleDataRaw, checking a CRC16 over the collected content. A frame that passes
 * goes to the listener and gets ack type 0, while a failed one gets ack type 1. The static
 * resendMsg and the factory's Handler callback form a timed loop that repeats a negative ack for
 * one subN until a carried count reaches 3.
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
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Body_1;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Body_2;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Body_3;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Body_4;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Body_5;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.End;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Header;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.Package;
import com.brirotro.sdk.dataparser.entries.DataStructure_0x35.PackageType;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataParser_0x35 {

    /**
     * Message id shared by resendMsg and DataFactory.handleMessage to recognise the retry timer.
     */
    static   final  int MSG_RECEIVE_FRAME_TIMEOUT = 10024;
    /**
     * Overload that uses a 500 ms retry delay.
     */
    public static void resendMsg(Handler handlerSend, Device device, int subN, int count ){
        resendMsg(handlerSend, device, subN, count, 500);

    }

    /**
     * Packs the device, subN, attempt count and delay into the Message Bundle, which handleMessage
     * reads back by the same keys, so the keys must match on both sides.
     */
    public static void resendMsg(Handler handlerSend, Device device, int subN, int count, int timeoutMillis) {
        Message msg = Message.obtain();
        msg.what = MSG_RECEIVE_FRAME_TIMEOUT;
        Bundle data = new Bundle();
        data.putSerializable("device", device);
        data.putInt("subN", subN);
        data.putInt("count", count);
        data.putInt("timeoutMillis", timeoutMillis);
        msg.setData(data);
        // Removing any pending timeout first keeps at most one retry timer queued on this handler,
        // so a new call restarts the wait rather than adding a second one.
        handlerSend.removeMessages(MSG_RECEIVE_FRAME_TIMEOUT);
        handlerSend.sendMessageDelayed(msg, timeoutMillis);
    }


    private Device mDevice;

    public DataParser_0x35(Device device) {
        mDevice = device;
    }

    /**
     * Each DataParser_0x35 instance has its own package buffer and main-looper Handler.
     */
    private DataFactory sampleDataFactory = new DataFactory();

    /**
     * Nothing is reported until addPackage returns a completed frame, which only happens on the
     * END packet; for every other packet this method does nothing further.
     */
    public void parseData(Device deviceInfo, byte[] paylod, final DataReceiveListener dataReceiveListener) {
        SampleDataRaw sampleDataRaw = sampleDataFactory.addPackage(deviceInfo, paylod);
        if (sampleDataRaw != null) {
            // Defaults to a failure ack, and only a frame whose CRC and accelerometer length
            // checked out switches it to 0.
            int ackType = 1;
            if (sampleDataRaw.success) {
                ackType = 0;
                Map<String, Object> map = new HashMap<>();
                map.put("data", sampleDataRaw);
                dataReceiveListener.onReceiveData(deviceInfo, map);
            }
            // An ack is sent for every completed frame, pass or fail, with sub 255 and a 3000 ms
            // timeout; on failure the listener is not called.
            sendAck(deviceInfo, ackType, 255, 3000);
        }
    }

    // ackType 0 means success
    public static void sendAck(Device deviceInfo, int ackType, int sub, int timeoutMillis) {
        // A null device makes the ack a silent no-op, which also covers a Device that failed to
        // come back from a Bundle in handleMessage.
        if (deviceInfo == null) {
            return;
        }
        AckHandler.sendAck(deviceInfo, ackType, sub, timeoutMillis, true, new DefaultCallback());
    }

    /**
     * Holds the packets of the frame currently being received, plus a main-looper Handler that
     * runs the retry loop through handleMessage.
     */
    public static class DataFactory implements Handler.Callback {
        /**
         * Packets since the last header, in arrival order; collectData sorts them by subN before
         * use.
         */
        private ArrayList<Package> packages;
        private Handler mHandler;

        public DataFactory() {
            packages = new ArrayList<>();
            mHandler = new Handler(Looper.getMainLooper(), this);
        }

        /**
         * Walks the packets in subN order and fills sampleDataRaw. In a full frame the
         * accelerometer bytes come to 16 from subN 1, plus 165 × 18 from subN 2 to 166, plus 14
         * from subN 167, which is 3000 bytes. The time offsets come to 4 + 27 × 18 + 10 = 500, and
         * the ECG values to 27 × 9 + 7 = 250.
         */
        private void collectData(ArrayList<Package> arrayList, SampleDataRaw sampleDataRaw) {
            Collections.sort(arrayList, new Comparator<Package>() {
                @Override
                public int compare(Package o1, Package o2) {
                    // Subtraction cannot overflow here because subN is an unsigned byte in 0..255.
                    return o1.subN - o2.subN;
                }
            });

            int accLength = 0;
            byte[] accBytes = new byte[0];
            ArrayList<Integer> timeList = new ArrayList<>();
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Package package1 = arrayList.get(i);
                byte[] content = null;
                // The CRC slice length is chosen by position in the sorted list, which equals subN
                // when all 224 packets (0..223) are present. The header gives 17 bytes, the
                // 10-entry time packet at 195 gives 10, the END packet gives 14 so that its own
                // CRC bytes at 16..17 are left out, and every other packet gives 18.
                if (i == 0) {
                    content = new byte[17];
                } else if (i <= 194) {
                    content = new byte[18];
                } else if (i == 195) {
                    content = new byte[10];
                } else if (i < size - 1) {
                    content = new byte[18];
                } else {
                    content = new byte[14];
                }
                // Each slice starts after the command and subN bytes, so at most bytes 2..19 of
                // the 20-byte packet are read.
                System.arraycopy(package1.rawContent, 2, content, 0, content.length);
                sampleDataRaw.addCRCBytes(content);
                sampleDataRaw.addRawBytes(arrayList.get(i).rawContent);
                PackageType type = package1.type;
                if (type == PackageType.HEADER) {
                    Header header = (Header) package1;
                    sampleDataRaw.putData(DataKey.time, header.time);
                    sampleDataRaw.setTime(header.time);
                    sampleDataRaw.putData(DataKey.leadOn, header.leadOn);
                    sampleDataRaw.putData(DataKey.activity, header.activity);
                    sampleDataRaw.putData(DataKey.rri, header.rri);
                } else if (type == PackageType.BODY_1) {
                    Body_1 body_1 = (Body_1) package1;
                    accLength = body_1.accLength;
                    accBytes = ByteUtils.concat(accBytes, body_1.accBytes);
                } else if (type == PackageType.BODY_2) {
                    Body_2 body_2 = (Body_2) package1;
                    accBytes = ByteUtils.concat(accBytes, body_2.accBytes);
                } else if (type == PackageType.BODY_3) {
                    Body_3 body_3 = (Body_3) package1;
                    accBytes = ByteUtils.concat(accBytes, body_3.accBytes);
                    for (int t = 0; t < body_3.times.length; t++) {
                        timeList.add(body_3.times[t]);
                    }
                } else if (type == PackageType.BODY_4) {
                    Body_4 body_4 = (Body_4) package1;
                    for (int t = 0; t < body_4.times.length; t++) {
                        timeList.add(body_4.times[t]);
                    }
                } else if (type == PackageType.BODY_5) {
                    Body_5 body_5 = (Body_5) package1;
                    sampleDataRaw.addECG(body_5.ecg);
                } else if (type == PackageType.END) {
                    End end = (End) package1;
                    sampleDataRaw.addECG(end.ecg);
                    sampleDataRaw.crc16 = end.crc16;
                }
            }
            // An accelerometer total other than 3000 bytes marks the frame failed and returns
            // before any motion is built or the CRC is compared.
            if (accBytes.length != 3000) {
                LogUtils.e("0x35: error accBytes collecting, accBytes.length = " + accBytes.length);
                sampleDataRaw.success = false;
                return;
            }
            ArrayList<Motion> motionArrayList = new ArrayList<>();
            if (accLength > 0) {
                // Caps the sample count at 500, the number of time offsets a full frame carries;
                // each sample uses 6 bytes, so 500 × 6 = 3000.
                int len = Math.min(accLength, 500);
                for (int i = 0; i < len; i++) {
                    int k = i * 6;
                    if (k + 5 >= accBytes.length) {
                        break;
                    }
                    // Each axis is stored low byte first, so the byte at k+1 is passed as the high
                    // byte.
                    int x = getAccValue(accBytes[k + 1], accBytes[k]);
                    int y = getAccValue(accBytes[k + 3], accBytes[k + 2]);
                    int z = getAccValue(accBytes[k + 5], accBytes[k + 4]);
                    // Pairs sample i with the i-th time offset gathered from the BODY_3 and BODY_4
                    // packets.
                    int offset = getOffset(sampleDataRaw, timeList, i);
                    Motion motion = new Motion(x, y, z, offset);
                    motionArrayList.add(motion);
                }
            }
            Motion[] motions = new Motion[motionArrayList.size()];
            motionArrayList.toArray(motions);
            sampleDataRaw.addACC(motions);
            // The CRC covers only the slices added by addCRCBytes, and success is decided by
            // comparing it with the value carried in the END packet.
            int crc16 = CRC16.crc16(sampleDataRaw.crcBytes);
            sampleDataRaw.success = sampleDataRaw.crc16 == crc16;
            LogUtils.d("crc16_fw = " + crc16
                    + ", hexString = 0x" + java.lang.Integer.toHexString(crc16).toUpperCase()
                    + ", fwCRC = 0x" + java.lang.Integer.toHexString(sampleDataRaw.crc16).toUpperCase()
                    + ", success = " + sampleDataRaw.success);
        }

        /**
         * Decodes a 14-bit signed value. A high byte of 32 or more has its top bit (bit 13) set,
         * so the value is mirrored below zero against the maximum parsed from "3FFF". For example,
         * if that maximum is 16383, then 0x3FFF gives -1 and 0x2000 gives -8192.
         */
        private int getAccValue(byte high, byte low) {
            int offset = ByteUtils.byte2UnsignedInt(high, low);
            boolean negative = ByteUtils.toUnsignedInt(high) >= 32;
            if (negative) {
                int max = ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF"));
                offset = (max - offset + 1) * -1;
            }
            return offset;
        }

        /**
         * Big-endian 16-bit two's complement; for example, bytes 0xFF 0xFE give 65534, which
         * exceeds 32767, so it becomes 65534 - 65536 = -2.
         */
        private int getECG(byte high, byte low) {
            int value = (high & 0xff) << 8 | (low & 0xff);
            if (value > Short.MAX_VALUE) {
                value = value - 0xffff - 1;
            }
            return value;
        }


        /**
         * An index past the end of the list reuses the last offset and logs an error, so a short
         * time list still gives every sample an offset.
         */
        private int getOffset(SampleDataRaw sampleDataRaw, List<Integer> timeList, int i) {
            int off = 0;
            if (i >= timeList.size()) {
                LogUtils.e("Error time index: " + i + ", length = " + timeList.size() + ", dataTime = " + sampleDataRaw.getData(DataKey.time));
                off = timeList.get(timeList.size() - 1);
            } else {
                off = timeList.get(i);
            }
            return off;
        }

        /**
         * Maps the subN in byte 1 onto a package type. Any subN above 223, a null array or a
         * length other than 20 yields null, and addPackage then ignores the packet.
         */
        private Package parsePackage(Device device, byte[] rawContent) {
            Package _package = null;
            if(rawContent==null || rawContent.length!=20){
                return _package;
            }
            int command = ByteUtils.toUnsignedInt(rawContent[0]);
            int subN = ByteUtils.toUnsignedInt(rawContent[1]);
            if (subN == 0) {
                Header header = new Header();
                _package = header;
                header.rawContent = rawContent;
                header.command = command;
                header.subN = subN;
                // Whole seconds from bytes 2..5 and milliseconds from bytes 6..7 are merged into a
                // millisecond timestamp below.
                long l = TimeUtils.bytes2Time(rawContent[2], rawContent[3], rawContent[4], rawContent[5]);
                int ms = ByteUtils.byte2UnsignedInt(rawContent[6], rawContent[7]);
                byte activity = rawContent[8];
                // Bit 0 of byte 8 is leadOn and bit 1 is activity.
                header.leadOn = (activity & 0x01) == 1;
                header.activity = (activity & 0x02) == 2;
                header.time = l * 1000 + ms;
                header.rri = new int[5];
                // Five big-endian 16-bit rri values are read from byte pairs 9-10 through 17-18.
                header.rri[0] = (rawContent[9] & 0xFF) << 8 | (rawContent[10] & 0xFF);
                header.rri[1] = (rawContent[11] & 0xFF) << 8 | (rawContent[12] & 0xFF);
                header.rri[2] = (rawContent[13] & 0xFF) << 8 | (rawContent[14] & 0xFF);
                header.rri[3] = (rawContent[15] & 0xFF) << 8 | (rawContent[16] & 0xFF);
                header.rri[4] = (rawContent[17] & 0xFF) << 8 | (rawContent[18] & 0xFF);
            } else if (subN == 1) {
                Body_1 body_1 = new Body_1();
                _package = body_1;
                body_1.rawContent = rawContent;
                body_1.subN = subN;
                body_1.command = command;
                // The first accelerometer packet spends bytes 2..3 on the sample count, so only 16
                // acceleration bytes follow.
                byte[] acc = new byte[16];
                System.arraycopy(rawContent, 4, acc, 0, acc.length);
                body_1.accBytes = acc;
                body_1.accLength = ByteUtils.byte2UnsignedInt(rawContent[2], rawContent[3]);
            } else if (2 <= subN && subN <= 166) {

                Body_2 body_2 = new Body_2();
                _package = body_2;
                body_2.rawContent = rawContent;
                body_2.subN = subN;
                body_2.command = command;
                byte[] acc = new byte[18];
                System.arraycopy(rawContent, 2, acc, 0, acc.length);
                body_2.accBytes = acc;
            } else if (subN == 167) {
                // The last accelerometer packet carries 14 acceleration bytes and then the first
                // four time offsets in bytes 16..19.
                Body_3 body_3 = new Body_3();
                _package = body_3;
                body_3.rawContent = rawContent;
                body_3.subN = subN;
                body_3.command = command;
                byte[] acc = new byte[14];
                System.arraycopy(rawContent, 2, acc, 0, acc.length);
                body_3.accBytes = acc;
                body_3.times = new int[4];
                body_3.times[0] = ByteUtils.toUnsignedInt(rawContent[16]);
                body_3.times[1] = ByteUtils.toUnsignedInt(rawContent[17]);
                body_3.times[2] = ByteUtils.toUnsignedInt(rawContent[18]);
                body_3.times[3] = ByteUtils.toUnsignedInt(rawContent[19]);
            } else if (168 <= subN && subN <= 195) {
                Body_4 body_4 = new Body_4();
                _package = body_4;
                body_4.rawContent = rawContent;
                body_4.subN = subN;
                body_4.command = command;
                // Packets 168..194 carry 18 one-byte time offsets each, and 195 carries the final
                // 10, which brings the total to 500.
                int size = 18;
                if (subN == 195) {
                    size = 10;
                }
                body_4.times = new int[size];
                for (int i = 0; i < size; i++) {
                    body_4.times[i] = ByteUtils.toUnsignedInt(rawContent[i + 2]);
                }
            } else if (196 <= subN && subN <= 222) {
                // Nine signed ECG samples, two bytes each, from bytes 2..19.
                Body_5 body_5 = new Body_5();
                _package = body_5;
                body_5.rawContent = rawContent;
                body_5.subN = subN;
                body_5.command = command;
                int[] ecg = new int[9];
                for (int i = 0; i < 9; i++) {
                    ecg[i] = getECG(rawContent[i * 2 + 2], rawContent[i * 2 + 1 + 2]);
                }
                body_5.ecg = ecg;
            } else if (subN == 223) {
                // The END packet holds seven ECG samples in bytes 2..15 and the frame CRC in bytes
                // 16..17.
                End end = new End();
                _package = end;
                end.rawContent = rawContent;
                end.subN = subN;
                end.command = command;
                int[] ecg = new int[7];
                for (int i = 0; i < 7; i++) {
                    ecg[i] = getECG(rawContent[i * 2 + 2], rawContent[i * 2 + 1 + 2]);
                }
                end.ecg = ecg;
                end.crc16 = ByteUtils.byte2UnsignedInt(rawContent[16], rawContent[17]);
            }
            return _package;
        }

        /**
         * Buffers one decoded packet and returns a filled SampleDataRaw only when it is the END
         * packet; otherwise it returns null.
         */
        public SampleDataRaw addPackage(Device device, byte[] rawContent) {
            Package _package = parsePackage(device, rawContent);
            if (_package == null) {
                return null;
            }
            // A header arriving mid-frame discards the partial frame, so a lost END packet cannot
            // leak stale packets into the next frame.
            if (_package.type == PackageType.HEADER && !packages.isEmpty()) {
                // a new header starts a new frame
                packages.clear();
            }

            packages.add(_package);
            // Duplicate or missing packets are not filtered; collectData works on whatever was
            // buffered since the last header.
            if (_package.type == PackageType.END) {
                SampleDataRaw sampleDataRaw = new SampleDataRaw();
                sampleDataRaw.deviceID = device.getId();
                sampleDataRaw.deviceSN = device.getSn();
                sampleDataRaw.deviceName = device.getName();
                sampleDataRaw.deviceModel = device.getModel();
                sampleDataRaw.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                collectData(packages, sampleDataRaw);
                // Cleared after collecting, so the next frame starts empty even if no header
                // precedes it.
                packages.clear();
                return sampleDataRaw;
            }
            return null;
        }

        public Handler getHandler() {
            return mHandler;
        }

        /**
         * Runs on the main looper when the timer from resendMsg fires.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_RECEIVE_FRAME_TIMEOUT){
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");

                // Below 3 attempts it sends a failure ack for the stored subN and re-arms the
                // timer with the count raised by one, so a loop started at count 0 sends three
                // failure acks.
                if(count<3){
                    sendAck(device, 1, subN, timeoutMillis);
                    DataParser_0x35.resendMsg(mHandler,device,subN,count+1, timeoutMillis);
                }else{
                    // After the last attempt it stops retrying and sends a success ack with sub
                    // 255.
                    DataParser_0x35.sendAck(device, 0, 255, 3000);
                }
            }
            // Returning false leaves the message to the Handler's own handleMessage as well.
            return false;
        }
    }

}
