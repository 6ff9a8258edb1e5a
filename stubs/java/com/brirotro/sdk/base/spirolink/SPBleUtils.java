package com.brirotro.sdk.base.spirolink;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the SpiroLink vendor SDK (peak-flow meter), which no registry serves. The meter
 * talks in comma-separated ASCII lines ending in CR LF:
 *   meter: #db_sk_b1_ip,<meter id>                  phone: #db_sk_b1_ip_ack,<profile fields>
 *   meter: #db_sk_report_info_b1,<type>,<yyyy-MM-dd HH:mm:ss>,<PEF>,<FEV1>,<FVC>,<MEF25>,<MEF50>,
 *          <MEF75>,<MMEF>[,<PEF of each blow>...]      phone: #db_sk_report_ack,<date>
 * Only the members the SDK calls.
 */
public class SPBleUtils {

    public static String byteToHexString(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toStringHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /** The answer to a match request, cut at its commas. */
    public static String[] firstMatch(String[] request, BleDetectedBean bean) {
        String[] fields = bean.fields();
        String[] answer = new String[fields.length + 1];
        answer[0] = "#db_sk_b1_ip_ack";
        System.arraycopy(fields, 0, answer, 1, fields.length);
        answer[answer.length - 1] = answer[answer.length - 1] + "\r\n";
        return answer;
    }

    public static PefDataFromBleBean translate(StringBuffer line) {
        String[] f = line.toString().trim().split(",");
        PefDataFromBleBean bean = new PefDataFromBleBean();
        if (f.length < 10) {
            return bean;
        }
        bean.type = f[1];
        bean.date = f[2];
        bean.pefValue = Integer.parseInt(f[3].trim());
        bean.fev1Value = Float.parseFloat(f[4].trim());
        bean.fvcValue = Float.parseFloat(f[5].trim());
        bean.mef25Value = Float.parseFloat(f[6].trim());
        bean.mef50Value = Float.parseFloat(f[7].trim());
        bean.mef75Value = Float.parseFloat(f[8].trim());
        bean.mmefValue = Float.parseFloat(f[9].trim());
        bean.pefGroups = new int[f.length - 10];
        for (int i = 10; i < f.length; i++) {
            bean.pefGroups[i - 10] = Integer.parseInt(f[i].trim());
        }
        return bean;
    }

    public static String receiveDataCallback(String[] request, PefDataFromBleBean data, BleDetectedBean bean) {
        return "#db_sk_report_ack," + data.getDate() + "\r\n";
    }
}
