/*
 * Reads values out of text produced by SkySimpleKeyValueWriter. The whole source goes to a
 * SkyDataDecomposer once, and each typed lookup is routed to it; listing keys is not offered. main
 * round-trips a string, a byte array and a string list through the writer and this reader, then
 * prints what comes back.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * an implementation of SkyKeyValueReader interface. SkyDataDecomposer is used
 * to decode the source data
 * 
 * @see SkyDataDecomposer
 * 
 * 
 */
public class SkySimpleKeyValueReader implements SkyKeyValueReader {

	private SkyDataDecomposer decomposer;

	/**
	 * The source is parsed once here, and every later read uses the same decomposer.
	 */
	public SkySimpleKeyValueReader(String source) {
		decomposer = new SkyDataDecomposer(source);
	}

	/**
	 * unavailable in Simple Key Value Reader
	 */
	@Override
	public List<String> getKeys(String root) {
		// Always null, whatever pattern is passed.
		return null;
	}

	@Override
	public String readString(String key) {
		return decomposer.getStringValue(key);
	}

	@Override
	public byte[] readBytes(String key) {
		return decomposer.getBytesValue(key);
	}

	@Override
	public List<String> readStringList(String key) {
		return decomposer.getStringListValue(key);
	}

	// test case
	public static void main(String[] args) {
		// byte array
		byte[] bytes = new byte[100];
		// The byte counter stops at 100, which is within a byte's range up to 127, so the array
		// holds 0 to 99.
		for (byte i = 0; i < bytes.length; i++) {
			bytes[i] = i;
		}

		// string list
		List<String> stringTexts = new ArrayList<String>();
		stringTexts.add("String1");
		stringTexts.add("String2");
		stringTexts.add("String3");
		stringTexts.add("String4");

		SkyKeyValueWriter writer = new SkySimpleKeyValueWriter();
		writer.write("key", "value");
		writer.write("key1", bytes);
		writer.write("keyList", stringTexts);

		long begin = System.currentTimeMillis();
		String serializedString = writer.toString();
		System.out.println(serializedString);
		System.out.println(System.currentTimeMillis() - begin + " ms");

		SkyKeyValueReader reader = new SkySimpleKeyValueReader(serializedString);
		byte[] receivedBytes = reader.readBytes("key1");

		System.out.println(reader.readString("key"));
		System.out.println(reader.readStringList("keyList"));

		for (byte i = 0; i < receivedBytes.length; i++) {
			System.out.println(receivedBytes[i]);
		}
	}

}
