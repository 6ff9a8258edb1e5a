/*
 * Assembles mode-one samples of RRI values, acceleration triples and rwl values from 20-byte
 * frames sent as a header, two bodies and an end. parseData routes each frame by byte 2 to a flash
 * (2) or realtime (1) DataFactory, and parseFrame decodes it by the sub-number in byte 3. On an
 * end frame the factory merges its group through collectData, acknowledges it or asks for a resend
 * through AckHandler, and returns the record even when the group was incomplete. parseData drops
 * records whose time is not newer than the last one of the same stream and posts the rest to the
 * listener on the main thread.
 */
package com.brirotro.sdk.dataparser.vv310;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne.Body;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne.End;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne.Header;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne.Package;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeOne.PackageType;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.dataparser.utils.DataParserUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.utils.BleParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataParserModeOne implements DataParserInterface {

    private static final String KEY_device = "device";
    private static final String KEY_count = "count";
    private static final String KEY_isFlash = "isFlash";
    private static final String KEY_subN = "subN";
    private static final String KEY_timeoutMillis = "timeoutMillis";
    static final int MSG_RECEIVE_FRAME_TIMEOUT = 10024;
    /**
     * Two factories keep flash and realtime groups apart when frames of both streams interleave.
     */
    private DataFactory flashFactory = new DataFactory();
    private DataFactory realtimeFactory = new DataFactory();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Time of the last delivered realtime and flash record; a record must be strictly newer to
     * pass, and resetTag sets both back to 0.
     */
    private long timeRealtime;
    private long timeFlash;

    @Override
    public void destroy() {
        DataParserInterface.super.destroy();
    }

    /**
     * Sorting by sub-number first lets frames that arrived out of order merge as header, bodies,
     * end. Success needs exactly four packages with consecutive sub-numbers: 0,1,2,3 passes,
     * 0,1,1,3 fails on the zero step, and a three-frame group fails on size.
     */
    private static SampleDataRaw collectData(ArrayList<Package> packages, SampleDataRaw sampleDataRaw) {
        Collections.sort(packages, new Comparator<Package>() {
            @Override
            public int compare(Package o1, Package o2) {
                return o1.subN - o2.subN;

            }
        });
        boolean checkSum = true;
        boolean isSubNOK;
        for (Package aPackage : packages) {
            sampleDataRaw.addRawBytes(aPackage.rawContent);
            checkSum = checkSum && DataParserUtils.checkSumOK(aPackage.rawContent);
            if (aPackage.type == PackageType.HEADER) {
                Header header = (Header) aPackage;
                sampleDataRaw.putData(DataType.DataKey.time, header.time);
                sampleDataRaw.setTime(header.time);
                sampleDataRaw.putData(DataType.DataKey.leadOn, header.isLeadOn);
                sampleDataRaw.addRRI(header.rri);
            } else if (aPackage.type == PackageType.BODY) {
                Body body = (Body) aPackage;
                sampleDataRaw.addRRI(body.rri);
                sampleDataRaw.addACC(body.acc);
            } else if (aPackage.type == PackageType.END) {
                End end = (End) aPackage;
                sampleDataRaw.addACC(end.acc);
                sampleDataRaw.addRWL(end.rwl);
                sampleDataRaw.putData(DataType.DataKey.flash, end.isFlash());
            }
        }

        if (packages.size() == 4) {
            Package pkg1 = packages.get(0);
            Package pkg2 = packages.get(1);
            Package pkg3 = packages.get(2);
            Package pkg4 = packages.get(3);
            isSubNOK = pkg2.getSubN() - pkg1.getSubN() == 1 && pkg3.getSubN() - pkg2.getSubN() == 1 && pkg4.getSubN() - pkg3.getSubN() == 1;
        } else {
            isSubNOK = false;
            LogUtils.w("package size error, size = " + packages.size());
        }
        // only the sub-package sequence decides success, the checksum result is not used
        sampleDataRaw.success = isSubNOK;
        return sampleDataRaw;
    }

    @Override
    public void parseData(Device device, byte[] decrypted, DataReceiveListener listener) {
        SampleData sampleData;
        // Any other length, or a command byte other than 1 or 2, yields no record.
        if (decrypted != null && decrypted.length == 20) {
            //2 解析
            if (decrypted[2] == 2) {
                sampleData = flashFactory.addFrame(device, decrypted);
            } else if (decrypted[2] == 1) {
                sampleData = realtimeFactory.addFrame(device, decrypted);
            } else {
                sampleData = null;
            }
            // Only an end frame produces a record, and its flash flag comes from that frame. With
            // a last stream time of 1000, a record timed 1000 or earlier is discarded.
            if (sampleData != null && sampleData.getData(DataKey.time) != null) {
                long time = (long) sampleData.getData(DataKey.time);
                boolean isFlash = (boolean) sampleData.getData(DataKey.flash);
                if (isFlash) {
                    if (timeFlash < time) {
                        timeFlash = time;
                    } else {
                        return;
                    }
                } else {
                    if (timeRealtime < time) {
                        timeRealtime = time;
                    } else {
                        return;
                    }
                }
                VitalLog.printI("handleDataReceived -- onReceiveModeData: mode one");
                LogUtils.v(sampleData.toString());
                final Map<String, Object> value = new HashMap<>();
                value.put("data", sampleData);
                value.put("type", WorkMode.ONE_RRIACC);
                if (listener != null) {
                    // The listener runs later on the main looper's thread, not on the thread that
                    // parsed the frame.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveData(device, value);
                        }
                    });

                }
            }
        }
    }

    public static DataStructure_ModeOne.Package parseFrame(byte[] decrypted) {
        DataStructure_ModeOne.Package aPackage;
        // Sub-number: 0 header, 1 or 2 body, 3 end. Since byte is signed, values 0x80 and above
        // are below 3 and decode as bodies.
        byte cursor = decrypted[3];
        if (cursor == 0x00) {
            //Head包
            Header header = new Header();
            header.rawContent = decrypted;
            header.command = decrypted[2];
            header.subN = decrypted[3];
            header.isLeadOn = decrypted[10] == 1;
            byte[] bytes = new byte[6];
            System.arraycopy(decrypted, 4, bytes, 0, 6);
            Date date = DataParserUtils.getDate(bytes);
            // Bytes 4 to 9 go to DataParserUtils.getDate; time is 0 when it returns null.
            header.time = date == null ? 0 : date.getTime();
            int[] rri = new int[3];
            for (int i = 6; i < 9; i++) {
                // i runs 6 to 8, so the three RRI values are big-endian pairs at bytes 11-12,
                // 13-14 and 15-16.
                rri[i - 6] = ((decrypted[i * 2 - 1] & 0xFF) << 8) | ((decrypted[i * 2] & 0xFF));
            }
            header.rri = rri;
            aPackage = header;
        } else if (cursor < 3) {
            //Body包
            Body body = new Body();
            body.rawContent = decrypted;
            body.command = decrypted[2];
            body.subN = decrypted[3];
            // One RRI from bytes 4-5; i then runs 2 to 5, so the four motion triples are bytes
            // 6-8, 9-11, 12-14 and 15-17, each passed through BleParserUtils.checkOneByteValue.
            body.rri = new int[]{(decrypted[4] & 0xFF) << 8 | (decrypted[5] & 0xFF)};
            Motion[] acc = new Motion[4];
            for (int i = 2; i < 6; i++) {
                Motion motion = new Motion(BleParserUtils.checkOneByteValue(decrypted[i * 3] & 0xFF), BleParserUtils.checkOneByteValue(decrypted[(
                        i * 3) + 1] & 0xFF), BleParserUtils.checkOneByteValue(decrypted[(i * 3) + 2] & 0xFF));
                acc[i - 2] = motion;
            }
            body.acc = acc;
            aPackage = body;
        } else if (cursor == 3) {
            //End包
            End end = new End();
            end.rawContent = decrypted;
            end.command = decrypted[2];
            end.subN = decrypted[3];
            // The end carries five unsigned rwl bytes 12-16 and two motion triples at bytes 6-8
            // and 9-11.
            int[] rwl = new int[5];
            for (int i = 12; i < 17; i++) {
                rwl[i - 12] = decrypted[i] & 0xFF;
            }
            Motion[] acc = new Motion[2];
            for (int i = 2; i < 4; i++) {
                Motion motion = new Motion(BleParserUtils.checkOneByteValue(decrypted[i * 3] & 0xFF), BleParserUtils.checkOneByteValue(decrypted[(
                        i * 3) + 1] & 0xFF), BleParserUtils.checkOneByteValue(decrypted[(i * 3) + 2] & 0xFF));
                acc[i - 2] = motion;
            }
            end.acc = acc;
            end.rwl = rwl;
            aPackage = end;
        } else {
            //未知类型
            aPackage = null;
        }
        // Null for sub-numbers above 3, which makes addFrame return null so the frame is ignored.
        return aPackage;
    }

    public void resetTag() {
        timeRealtime = 0;
        timeFlash = 0;
    }

    /**
     * Holds one stream's packages; a header clears the list, discarding frames left from an
     * unfinished group, and an end frame clears it after building the record.
     */
    public static class DataFactory {
        private ArrayList<Package> packages = new ArrayList<>();
        /**
         * Consecutive resend requests made for this stream.
         */
        private int count = 0;

        private SampleData addPackage(Device device, Package aPackage, ArrayList<Package> packages) {
            if (aPackage.type == PackageType.HEADER) {
                packages.clear();
            }
            packages.add(aPackage);
            if (aPackage.type == PackageType.END) {
                //计算结果
                SampleDataRaw raw = new SampleDataRaw();
                raw.deviceID = device.getId();
                raw.deviceSN = device.getSn();
                raw.deviceName = device.getName();
                raw.deviceModel = device.getModel();
                raw.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                raw.putData(DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                collectPackages(packages, raw);
                boolean isFlash = (boolean) raw.getData(DataKey.flash);
                // Flag 0 accepts the group, flag 1 asks for a resend. On repeated failures count
                // goes 1, 2, 3; the fourth failure sends flag 0 and resets count to 0. The record
                // is returned either way, with success telling whether it was complete.
                if (raw.success || count >= 3) {
                    count = 0;
                    sendAckPackage(device, 0, isFlash, 0xFF, 3000);
                } else {
                    //丢包，重发
                    sendAckPackage(device, 1, isFlash, 0xFF, 3000);
                    count++;
                }
                packages.clear();
                return raw;
            }
            return null;
        }

        /**
         * Only 20-byte frames are decoded; anything else gives null.
         */
        private Package parsePackage(Device device, byte[] bytes) {
            Package aPackage;
            if (bytes != null && bytes.length == 20) {
                aPackage = DataParserModeOne.parseFrame(bytes);
            } else {
                aPackage = null;
            }
            return aPackage;
        }

        public SampleData addFrame(Device device, byte[] bytes) {
            SampleData sampleData;
            Package aPackage = parsePackage(device, bytes);
            if (aPackage == null) {
                sampleData = null;
            } else {
                sampleData = addPackage(device, aPackage, packages);
            }
            return sampleData;
        }
    }

    /**
     * Takes a raw list; its elements must be Package instances, or the sort comparator fails on
     * the cast.
     */
    static SampleDataRaw collectPackages(ArrayList packages, SampleDataRaw sampleDataRaw) {
        return collectData(packages, sampleDataRaw);
    }

    static void sendAckPackage(Device device, int ackFlag, boolean isFlash, int SUBN, int timeoutMillis) {
        sendAck(device, ackFlag, isFlash, SUBN, timeoutMillis);
    }

    /**
     * Sub-number 0xFF and a 3000 ms timeout come from addPackage; the remaining AckHandler
     * arguments are fixed and the result goes to a DefaultCallback, so nothing reaches the caller.
     */
    private static void sendAck(final Device device, int ackFlag, boolean isFlash, int SUBN, int timeoutMillis) {
        AckHandler.send310Ack(device, ackFlag, SUBN, timeoutMillis, isFlash, 2, true, new DefaultCallback());
    }
}
