package com.obbetia.skyclientcenter.base.log;

/**
 * Numbers to bytes in network (big-endian) order, as the log packets carry them.
 */
public class ByteConvert {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] shortToBytes(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}
}
