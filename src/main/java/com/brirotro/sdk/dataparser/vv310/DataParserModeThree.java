/*
 * Assembles mode-three RRI records from 20-byte frames: a header with time and lead-on state, body
 * frames numbered 1 to 3 with seven RRI values each, and an end with four. parseData decodes each
 * frame by the sub-number in byte 3 and marks it as flash when byte 2 is 0x06. It then hands the
 * frame to a per-instance DataFactory_ModeThree that keeps flash and realtime groups in separate
 * lists. An end frame closes its group and yields a SampleDataRaw, which parseData completes and
 * passes straight to the listener on the calling thread. Sub-numbers are not checked or sorted,
 * and no acknowledgement is sent.
 */
package com.brirotro.sdk.dataparser.vv310;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeThree.Body;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeThree.End;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeThree.Header;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeThree.Package;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeThree.PackageType;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.utils.DataParserUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType.DataKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataParserModeThree implements DataParserInterface {
    /**
     * Per instance, so partial groups are kept apart for each instance of this parser.
     */
    private final DataFactory_ModeThree modeThreeFactory = new DataFactory_ModeThree();

    @Override
    public void destroy() {
        DataParserInterface.super.destroy();
    }

    @Override
    public void parseData(Device device, byte[] decrypted, DataReceiveListener listener) {
        if (decrypted != null && decrypted.length == 20) {
            //2 解析
            Package aPackage;
            boolean isFlash = false;
            // Header: bytes 4 to 9 are the timestamp given to DataParserUtils.getDate (0 when it
            // returns null), and byte 10 equal to 1 means lead on.
            if (decrypted[3] == 0) {
                //Head包
                Header header = new Header();
                header.isLeadOn = decrypted[10] == 1;
                byte[] bytes = new byte[6];
                System.arraycopy(decrypted, 4, bytes, 0, 6);
                Date date = DataParserUtils.getDate(bytes);
                header.time = date == null ? 0 : date.getTime();
                isFlash = decrypted[2] == 0x06;
                aPackage = header;
            } else if (decrypted[3] >= 1 && decrypted[3] <= 3) {
                //body包
                Body body = new Body();
                int[] rri = new int[7];
                // Only even i are used, so the seven values are big-endian pairs at bytes 4-5 up
                // to 16-17; e.g. 0x03,0x20 gives 800.
                for (int i = 0; i < 14; i++) {
                    if (i % 2 == 0) {
                        rri[i / 2] = ((decrypted[i + 4] & 0xFF) << 8) | ((decrypted[i + 5] & 0xFF));
                    }
                }
                body.rri = rri;
                isFlash = decrypted[2] == 0x06;
                aPackage = body;
                aPackage.isFlash = isFlash;
                // Body frames are added and return here, so they never reach the add at the end of
                // the method.
                modeThreeFactory.addPackage(device, aPackage);
                return;
            } else if (decrypted[3] == 4) {
                //end包
                End end = new End();
                int[] rri = new int[4];
                // The four end values are the pairs at bytes 4-5, 6-7, 8-9 and 10-11.
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        rri[i / 2] = ((decrypted[i + 4] & 0xFF) << 8) | ((decrypted[i + 5] & 0xFF));
                    }
                }
                end.rri = rri;
                end.isFlash = decrypted[2] == 0x06;
                SampleDataRaw sampleDataRaw = modeThreeFactory.addPackage(device, end);
                if (sampleDataRaw != null) {
                    VitalLog.printI("handleDataReceived -- onReceiveModeData: mode three");
                    LogUtils.v(sampleDataRaw.toString());
                    // The accAccuracy the factory took from device info is overwritten here with
                    // 32.
                    sampleDataRaw.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                    sampleDataRaw.putData(DataKey.accAccuracy, 32);
                    Map<String, Object> value = new HashMap<>();
                    value.put("data", sampleDataRaw);
                    value.put("type", WorkMode.THREE_RRI);
                    if (listener != null) {
                        // Called synchronously on the thread that parsed the frame.
                        listener.onReceiveData(device, value);
                    }
                }
                return;
            } else {
                // Sub-numbers above 4, or negative as signed bytes, are dropped.
                return;
            }
            // Only header frames reach this point.
            aPackage.isFlash = isFlash;
            modeThreeFactory.addPackage(device, aPackage);
        }
    }

    public static class DataFactory_ModeThree {
        private ArrayList<Package> packages = new ArrayList<>();
        /**
         * A flash group and a realtime group received at the same time are collected apart.
         */
        private ArrayList<Package> packagesFlash = new ArrayList<>();

        /**
         * Merges in list order: header time and lead-on, RRI arrays appended from bodies and then
         * the end, and the flash flag from the end.
         */
        private void collectData(ArrayList<Package> packages, SampleDataRaw sampleDataRaw) {
            for (Package aPackage : packages) {
                if (aPackage.type == PackageType.HEADER) {
                    Header header = (Header) aPackage;
                    sampleDataRaw.putData(DataKey.time, header.time);
                    sampleDataRaw.setTime(header.time);
                    sampleDataRaw.putData(DataKey.leadOn, header.isLeadOn);
                } else if (aPackage.type == PackageType.BODY) {
                    Body body = (Body) aPackage;
                    int[] rri = body.rri;
                    sampleDataRaw.addRRI(rri);
                } else if (aPackage.type == PackageType.END) {
                    End end = (End) aPackage;
                    sampleDataRaw.addRRI(end.rri);
                    sampleDataRaw.putData(DataKey.flash, end.isFlash);
                }
            }
        }

        /**
         * A header clears and restarts its stream's list and returns null; other packages are
         * appended, and only an end builds the record and clears the list. Body frames with no
         * header before them are still appended, so such a record carries no time or lead-on data.
         */
        public SampleDataRaw addPackage(Device device, Package aPackage) {
            SampleDataRaw sampleDataRaw;
            if (aPackage.isFlash) {
                if (aPackage.type == PackageType.HEADER) {
                    packagesFlash.clear();
                    packagesFlash.add(aPackage);
                    return null;
                }
                packagesFlash.add(aPackage);
            } else {
                if (aPackage.type == PackageType.HEADER) {
                    packages.clear();
                    packages.add(aPackage);
                    return null;
                }
                packages.add(aPackage);
            }
            if (aPackage.type == PackageType.END) {
                //计算结果
                SampleDataRaw raw = new SampleDataRaw();
                raw.deviceID = device.getId();
                raw.deviceSN = device.getSn();
                raw.deviceName = device.getName();
                raw.deviceModel = device.getModel();
                raw.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                raw.putData(DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                if (aPackage.isFlash) {
                    collectData(packagesFlash, raw);
                    packagesFlash.clear();
                } else {
                    collectData(packages, raw);
                    packages.clear();
                }
                sampleDataRaw = raw;
            } else {
                sampleDataRaw = null;
            }
            return sampleDataRaw;
        }
    }

}
