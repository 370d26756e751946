package com.obbetia.torberel.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要工具
 */
public class MD5Util {

	/**
	 * @return the lower-case hex MD5 of the text in the given charset ("" for null text)
	 */
	public static String md5(String text, String charset) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest((text == null ? "" : text).getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
