/*
 * Encrypts and decrypts bytes and strings with AES in ECB mode without padding, using a key forced
 * to exactly 16 bytes. String passwords pass through fillKey before the byte-key encrypt or
 * decrypt; the hex variants convert with byte2hex and hex2byte. Cipher failures are logged and
 * turned into a null return.
 */
package com.brirotro.sdk.dataparser.utils;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 		AES加密工具类
 */
public class AESUtil {

	private static final String ENCRY_ALGORITHM = "AES";
	/**
	 * With NoPadding the input length must be a multiple of 16 bytes, otherwise doFinal throws and
	 * the caller gets null.
	 */
	private static final String CIPHER_MODE = "AES/ECB/NoPadding";
	private static final String CHARACTER = "UTF-8";
	private static final int PWD_SIZE = 16;

	public static byte[] encrypt(byte[] content, String password) throws UnsupportedEncodingException {
		// An empty password makes fillKey throw a RuntimeException that this overload does not
		// catch.
		return encrypt(content, fillKey(password.getBytes(CHARACTER)));
	}


	public static String encryptHex(String content, String password){

		try {
			return byte2hex(encrypt(content.getBytes("UTF-8"), fillKey(password.getBytes(CHARACTER))));
		}catch(Exception ex){
			LogUtils.d(ex);
		}

		return null;
	}

	public static byte[] decrypt(byte[] src, String key) throws UnsupportedEncodingException {
		return decrypt(src, fillKey(key.getBytes(CHARACTER)));
	}

	public static byte[] decrypt(byte[] src, byte[] key) {
		try {
			SecretKey secretKey = new SecretKeySpec(key, ENCRY_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_MODE);// create the cipher
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(src);
		} catch (Exception e) {
			LogUtils.d(e);
		}
		return null;
	}

	public static byte[] encrypt(byte[] src, byte[] key) {
		try {
			SecretKey deskey = new SecretKeySpec(key, ENCRY_ALGORITHM);// generate a key
			Cipher cipher = Cipher.getInstance(CIPHER_MODE);// create the cipher
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			return cipher.doFinal(src);
		} catch (Exception e) {
			LogUtils.d(e);
		}
		return null;
	}


	public static String encryptHex(byte[] src, String password) {
		try {
			return byte2hex(encrypt(src, fillKey(password.getBytes(CHARACTER))));
		} catch (Exception e) {
			LogUtils.d(e);
		}
		return null;
	}

	public static String byte2hex(byte[] input) {
		// Each byte becomes two uppercase hex digits, e.g. 0x0A gives 0A and -1 gives FF.
		StringBuffer strBuf = new StringBuffer(input.length * 2);
		for (int i = 0; i < input.length; i++) {
			int intVal = 0xff & input[i];
			String strVal = Integer.toHexString(intVal);
			if (strVal.length() == 1) {
				strBuf.append("0");
			}
			strBuf.append(strVal);
		}
		return strBuf.toString().toUpperCase();
	}

	public static String dcryptHex(byte[] input, String password) {
		try {
			byte[] resultBytes = decrypt(input, fillKey(password.getBytes(CHARACTER)));
			return byte2hex(resultBytes);
		} catch (Exception e) {
			LogUtils.d(e);
		}
		return null;
	}

	public static String decryptHex(String input, String password) {
		try {
			byte[] resultBytes = decrypt(hex2byte(input), fillKey(password.getBytes(CHARACTER)));
			// Decrypted bytes are decoded as UTF-8 unchanged, so any filler bytes the plaintext
			// carried to reach a 16-byte multiple stay in the string.
			return new String(resultBytes, "UTF-8");
		} catch (Exception e) {
			LogUtils.d(e);
		}
		return null;
	}

	/**
	 * Copies at most 16 key bytes and zero-fills the rest, so abc gives 3 key bytes plus 13 zeros,
	 * while a 20-byte password uses only its first 16.
	 */
	private static byte[] fillKey(byte[] keyBytes) throws UnsupportedEncodingException {
		if (keyBytes == null || keyBytes.length == 0) {
			LogUtils.d("key is empty");
			throw new RuntimeException("key is empty");
		}
		byte[] result = new byte[PWD_SIZE];
		System.arraycopy(keyBytes, 0, result, 0, keyBytes.length > PWD_SIZE ? PWD_SIZE : keyBytes.length);
		return result;
	}

	private static byte[] hex2byte(String hexStr) {
		// Null or one-character input yields an empty array; an odd trailing digit is dropped, so
		// a1b gives the single byte 0xA1, and a non-hex pair throws NumberFormatException.
		if (hexStr == null || hexStr.length() < 2) {
			return new byte[0];
		}
		hexStr = hexStr.toLowerCase();
		byte[] midBytes = new byte[(hexStr.length() / 2)];
		for (int i = 0; i < midBytes.length; i++) {
			String subStr = hexStr.substring(2 * i, 2 * i + 2);
			midBytes[i] = (byte) (Integer.parseInt(subStr, 16) & 0xff);
		}
		return midBytes;
	}

}
