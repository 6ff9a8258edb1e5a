/*
 * Runs AES through AESUtil on the largest multiple of 16 bytes at the front of the data, and
 * appends the leftover tail bytes unchanged. The overloads take the key either as a string, as raw
 * bytes, or as two strings. getKeyBytes turns those two strings into key bytes: a serial trimmed
 * or zero-padded to 14 bytes, followed by a 2-character hw code.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.dataparser.utils.AESUtil;
import org.apache.commons.lang3.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AESWrapper {
    
    /**
     * For 37 input bytes, the first 32 are decrypted and the last 5 are appended as-is, so the
     * output keeps the same tail.
     */
    public static byte[] decrypt(byte[] data, String key) throws UnsupportedEncodingException {
        byte[] unEncrypted = new byte[0];
        // When the length is already a multiple of 16, including 0, the whole array goes to
        // AESUtil and nothing is appended.
        if (data.length % 16 != 0) {
            int len = data.length / 16;
            int yu = data.length % 16;
            int frontEnd = len * 16;
            byte[] copyOfRange = Arrays.copyOfRange(data, 0, frontEnd);
            unEncrypted = Arrays.copyOfRange(data, frontEnd, data.length);
            data = copyOfRange;
        }

        byte[] baseData = AESUtil.decrypt(data, key);
        return ArrayUtils.addAll(baseData,unEncrypted);
    }

    public static byte[] encrypt(byte[] data, String key) throws UnsupportedEncodingException {

        byte[] unEncrypted = new byte[0];
        if (data.length % 16 != 0) {
            int len = data.length / 16;
            int yu = data.length % 16;
            int frontEnd = len * 16;
            byte[] copyOfRange = Arrays.copyOfRange(data, 0, frontEnd);
            unEncrypted = Arrays.copyOfRange(data, frontEnd, data.length);
            data = copyOfRange;
        }

        byte[] baseData = AESUtil.encrypt(data, key);
        return ArrayUtils.addAll(baseData,unEncrypted);
    }

    public static byte[] decrypt(byte[] data, String key1, String key2){
       // The two strings are first turned into key bytes by getKeyBytes, which throws
       // RuntimeException on bad input before any decryption.
       return decrypt(data,getKeyBytes(key1,key2));
    }

    public static byte[] encrypt(byte[] data, String key1, String key2){

        byte[] unEncrypted = new byte[0];
        if (data.length % 16 != 0) {
            int len = data.length / 16;
            int yu = data.length % 16;
            int frontEnd = len * 16;
            byte[] copyOfRange = Arrays.copyOfRange(data, 0, frontEnd);
            unEncrypted = Arrays.copyOfRange(data, frontEnd, data.length);
            data = copyOfRange;
        }

        // Unlike the string-key encrypt, this overload declares no checked exception.
        byte[] baseData = AESUtil.encrypt(data, getKeyBytes(key1,key2) );

        return ArrayUtils.addAll(baseData,unEncrypted);
    }

    public static byte[] decrypt(byte[] data, byte[] keyBytes){
        byte[] unEncrypted = new byte[0];
        if (data.length % 16 != 0) {
            int len = data.length / 16;
            int yu = data.length % 16;
            int frontEnd = len * 16;
            byte[] copyOfRange = Arrays.copyOfRange(data, 0, frontEnd);
            unEncrypted = Arrays.copyOfRange(data, frontEnd, data.length);
            data = copyOfRange;
        }

        byte[] baseData = AESUtil.decrypt(data,keyBytes);
        return ArrayUtils.addAll(baseData,unEncrypted);
    }

    /**
     * An hw of "0" is widened to "00". An empty sn, or an hw that is not 2 characters long, throws
     * RuntimeException, and a null hw throws NullPointerException at equals. getBytes uses the
     * platform default charset.
     */
    public static byte[] getKeyBytes(String sn,String hw){
        if (hw.equals("0")){
            hw = "00";
        }

        if (StringUtils.isEmpty(sn) || StringUtils.isEmpty(sn) || hw.length() != 2){
            throw new RuntimeException("error input: sn = " + sn + ", hw = "  + hw);
        }

        byte[] keyBytes = new byte[16] ;
        int stuSnLen = sn.getBytes().length;
        // For example, sn "AB12" gives its 4 bytes, then zeros through index 13, then the two hw
        // bytes at 14 and 15.
        if (stuSnLen < 14) {
            // short serial: zero-pad to 14 bytes, then append the 2-byte hw
            int snLen = sn.getBytes().length;
            System.arraycopy(sn.getBytes(), 0, keyBytes, 0, snLen);
            for (int i = snLen; i < 14; i++) {
                keyBytes[i] = 0;
            }
            System.arraycopy(hw.getBytes(), 0, keyBytes, 14, 2);
        } else if (sn.length() == 14) {
            keyBytes = (sn + hw).getBytes();
        } else {
            keyBytes = (sn.substring(0, 14) + hw).getBytes();
        }
        return keyBytes;
    }
}
