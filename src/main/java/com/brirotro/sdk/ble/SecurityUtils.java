package com.brirotro.sdk.ble;

import com.brirotro.sdk.dataparser.utils.AESUtil;
import com.brirotro.sdk.dataparser.newparser.protocol.fw2.AESWrapper;

import java.util.Arrays;

/**
 * Decryption of the encrypted VV310 frames: the first 16 bytes are one AES-128 block, keyed by
 * the device name and hardware version the same way as the VV330-1 frames; the rest is clear.
 */
public class SecurityUtils {

    public static void AES128Decrypt(byte[] raw, String deviceName, String hwVersion) {
        if (raw == null || raw.length < 16) {
            return;
        }
        byte[] key = AESWrapper.getKeyBytes(deviceName, hwVersion == null ? "00" : hwVersion);
        byte[] clear = AESUtil.decrypt(Arrays.copyOf(raw, 16), key);
        System.arraycopy(clear, 0, raw, 0, 16);
    }
}
