/*
 * Builds the text form of a key-value set by passing each typed write straight to a
 * SkyDataComposer and returning the composer's text from toString; SkySimpleKeyValueReader parses
 * that text back. File output is not offered.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * @classname SkySimpleKeyValueWriter
 * @description implement a key-value writing. SkyDataComposer is used to
 *              compose the source data
 * @see SkyDataComposer
 * 
 */
public class SkySimpleKeyValueWriter implements SkyKeyValueWriter {

	private SkyDataComposer composer = null;

	public SkySimpleKeyValueWriter() {
		composer = new SkyDataComposer();
	}

	@Override
	public boolean write(String key, String value) {
		// Always reports true; the return value never reflects whether the composer accepted the
		// entry.
		composer.addValue(key, value);
		return true;
	}

	@Override
	public boolean write(String key, byte[] data) {
		composer.addValue(key, data);
		return true;
	}

	@Override
	public boolean write(String key, List<String> data) {
		composer.addValue(key, data);
		return true;
	}

	@Override
	public String toString() {

		return composer.toString();
	}

	// writing to a file is not supported
	@Override
	public boolean toFile(String fileName) {
		// Always false, and nothing is written.
		return false;
	}

	// test compose
	public static void main(String[] args) {
		// byte array
		byte[] bytes = new byte[100];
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
		// Prints the composed text for one string, a 100-byte array and a four-item list, then how
		// many milliseconds toString took.
		System.out.println(writer.toString());
		System.out.println(System.currentTimeMillis() - begin + " ms");
	}

}
