/*
 * Static helpers for string encryption and hashing: encrypt and decrypt pass text through
 * AesCipher with the shared secretKey and turn any failure into a null result, while md5 hashes a
 * string and renders the digest as uppercase hex through toHexChars.
 */
package app.crypto;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {

    /**
     * Public and mutable, so changing it changes the key used by every later encrypt and decrypt
     * call; text encrypted under one key must be decrypted under the same one.
     */
    public static String secretKey = "LitePalKey";

    /**
     * 加密
     *
     * @param cleartext 明文数据
     * @return 密文数据
     */
    public static String encrypt(String cleartext) {
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext;
        }
        try {
            return AesCipher.encrypt(secretKey, cleartext);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     *
     * @param encrypted 密文数据
     * @return 明文数据
     */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        try {
            return AesCipher.decrypt(secretKey, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null argument throws NullPointerException, which is not caught; only a missing MD5
     * provider is caught, and the empty string is then returned.
     */
    public static String md5(String data) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(data.getBytes(Charset.defaultCharset()));
            return new String(toHexChars(msgDigest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static char[] toHexChars(byte[] bytes) {
        final char[] hexDigits = HEX_DIGITS;

        final int bytesLength = bytes.length;
        // Two hex characters per byte: a 16-byte MD5 digest gives 32 characters, e.g. byte 0xA7
        // becomes 'A' then '7'.
        char chars[] = new char[bytesLength << 1];
        int byteIndex = 0;
        for (int charIndex = 0; charIndex < bytesLength; charIndex++) {
            chars[byteIndex++] = hexDigits[(bytes[charIndex] & 0xF0) >>> 4];
            chars[byteIndex++] = hexDigits[bytes[charIndex] & 0x0F];
        }
        return chars;
    }

    private static final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();
}
