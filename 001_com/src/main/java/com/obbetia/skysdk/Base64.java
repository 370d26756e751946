package com.obbetia.skysdk;

/**
 * Base64 (the standard alphabet, with padding) between bytes and text.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** The bytes the text stands for; line breaks and spaces in it are skipped. */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
