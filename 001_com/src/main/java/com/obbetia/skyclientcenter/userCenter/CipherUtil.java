/*
 * A single static helper; any failure, such as a wrong key length or a missing algorithm, is
 * rethrown as an unchecked RuntimeException.
 */
package com.obbetia.skyclientcenter.userCenter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 密码加密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节，结果为 Base64 文本
 */
public class CipherUtil {

	public static String encryptAES(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// SecretKeySpec takes any length, but AES init throws unless the key comes to 16, 24
			// or 32 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
