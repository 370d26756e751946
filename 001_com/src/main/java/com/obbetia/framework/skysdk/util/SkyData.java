/*
 * Key-value container that works in one of two modes. Built through the no-arg constructor, it
 * collects values with add and encodes them on toString or toBytes: each entry goes to a key-value
 * writer, and the writer's text is zipped and then Base64-encoded. Built from a String or byte[],
 * it runs that pipeline in reverse once (Base64 decode, unzip, parse with a reader), and the
 * getters then ask the reader. The first encoding is cached, so an instance is encoded at most
 * once.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description: Sky Data. Sky Data is a key-value structure data. Each value is
 *               written as a String or List<String> or byte[].
 * 
 */
public class SkyData implements Serializable {
	private static final long serialVersionUID = 7940965458028827706L;

	/**
	 * Non-null only after a successful deserialize. Its presence switches every getter from the
	 * local map to the parsed data.
	 */
	private SkyKeyValueReader reader = null;
	private String inputData = null;
	private byte[] inputByte = null;
	/**
	 * Only the no-arg constructor creates values and keys, so add must not be called on an
	 * instance built from encoded data.
	 */
	private HashMap<String, Object> values;
	private Set<String> keys;

	public SkyData() {
		values = new HashMap<String, Object>();
		keys = new HashSet<String>();
	}

	public SkyData(String data) {
		inputData = data;
		deserialize(inputData);
	}

	public SkyData(byte[] data) {
		inputByte = data;
		deserialize(inputByte);
	}

	/**
	 * Deserialize a SkyData instance from a given data expression
	 * 
	 * @param data
	 *            - SkyData instance data
	 */

	public void deserialize(String data) {
		// The unzipped bytes are read with the platform default charset. If the reader factory
		// throws, the error is logged and reader stays null; getString then returns null, because
		// the decoding constructors create no map.
		if (data != null) {
			byte[] byteData = Base64.decode(data);
			byte[] unzippedData = SkyZipper.unzip(byteData);
			try {
				String xmlData = new String(unzippedData);
				reader = SkyKeyValueReaderFactory.createKeyValueReader(xmlData);
			} catch (Exception e) {
				Logger.error(e.toString());
			}
		}
	}

	public void deserialize(byte[] data) {
		if (data != null) {
			byte[] byteData = Base64.decode(data);
			byte[] unzippedData = SkyZipper.unzip(byteData);
			try {
				String xmlData = new String(unzippedData);
				reader = SkyKeyValueReaderFactory.createKeyValueReader(xmlData);
			} catch (Exception e) {
				Logger.error(e.toString());
			}
		}
	}

	/**
	 * Add message
	 * 
	 * @param key
	 *            - message keyword
	 * @param value
	 *            - message value
	 */
	public void add(String key, int value) {
		if (key != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	public void add(String key, float value) {
		if (key != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	/**
	 * Null keys are ignored, and for String, SkyData, byte[] and List values null values are
	 * ignored too. Adding an existing key again replaces its value.
	 */
	public void add(String key, String value) {
		if (key != null && value != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	public void add(String key, SkyData value) {
		if (key != null && value != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	public void add(String key, byte[] value) {
		if (key != null && value != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	public void add(String key, boolean value) {
		if (key != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	public void add(String key, List<String> value) {
		if (key != null && value != null) {
			values.put(key, value);
			keys.add(key);
		}
	}

	/**
	 * Get the item whose keyword is <key>
	 * 
	 * @param key
	 * 
	 * @return the value if the keyword is found, else return null
	 */
	public String getString(String key) {
		// In built mode the stored object's toString is returned, so add("n", 5) reads back as "5"
		// and a nested SkyData reads back as its encoded text.
		String result = null;
		if (reader == null) {
			if (values != null) {
				Object value = values.get(key);
				if (value != null) {
					result = values.get(key).toString();
				}
			}
		} else {
			result = reader.readString(key);
		}
		return result;
	}

	/**
	 * A missing key gives 0 rather than an error; present but non-numeric text such as "abc"
	 * throws NumberFormatException.
	 */
	public int getInt(String key) throws NumberFormatException {
		String stringValue = getString(key);
		return stringValue != null ? Integer.parseInt(stringValue) : 0;
	}

	public boolean getBoolean(String key) {
		String stringValue = getString(key);
		return stringValue != null ? Boolean.parseBoolean(stringValue) : false;
	}

	public float getFloat(String key) throws NumberFormatException {
		String stringValue = getString(key);
		return stringValue != null ? Float.parseFloat(stringValue) : 0;
	}

	public List<String> getStringList(String key) {
		// Answered only in parsed mode; on an instance filled with add this returns null even for
		// a key that was added.
		return reader == null ? null : reader.readStringList(key);
	}

	public byte[] getBytes(String key) {
		return reader == null ? null : reader.readBytes(key);
	}

	/**
	 * This works because add(key, SkyData) stores the object and encoding writes its toString,
	 * which is its own Base64 text; parsing that text builds a fresh nested instance.
	 */
	public SkyData getSkyData(String key) {
		String skyDataString = getString(key);
		return skyDataString == null ? null : new SkyData(skyDataString);
	}

	public String toString() {
		String inputData;
		// A cached encoding takes precedence, so values added after the first toString or toBytes
		// call are not included in the result.
		if (this.inputData != null) {
			inputData = this.inputData;
		} else if (this.inputByte != null) {
			inputData = new String(this.inputByte);
		} else {
			SkyKeyValueWriter writer = SkyKeyValueWriterFactory
					.createKeyValueWriter("SkyData");
			for (String key : keys) {
				// The write method is chosen by the runtime class name. Byte arrays and ArrayList
				// each have their own writer method; everything else, including other List types,
				// is written as its toString text.
				if (values.get(key).getClass().getSimpleName().equals("byte[]")) {
					writer.write(key, (byte[]) values.get(key));
				} else if (values.get(key).getClass().getSimpleName()
						.equals("ArrayList")) {
					writer.write(key, (ArrayList) values.get(key));
				} else {
					writer.write(key, values.get(key).toString());
				}
			}
			inputData = null;
			try {
				String writerStr = writer.toString();
				byte[] writerByte = writerStr.getBytes();
				byte[] writerByteZip = SkyZipper.zip(writerByte);
				// The result is cached in inputData. If zipping or encoding throws, the error is
				// logged and null is returned.
				this.inputData = Base64.encodeToString(writerByteZip);
				return this.inputData;
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			return inputData;
		}
		return inputData;
	}

	public byte[] toBytes() {
		byte[] inputByte1;
		if (this.inputByte != null) {
			inputByte1 = this.inputByte;
		} else if (this.inputData != null) {
			// When only the string form is cached, its platform-default bytes are returned instead
			// of encoding again.
			inputByte1 = this.inputData.getBytes();
		} else {
			SkyKeyValueWriter writer = SkyKeyValueWriterFactory
					.createKeyValueWriter("SkyData");
			for (String key : keys) {
				if (values.get(key).getClass().getSimpleName().equals("byte[]")) {
					writer.write(key, (byte[]) values.get(key));
				} else if (values.get(key).getClass().getSimpleName()
						.equals("ArrayList")) {
					writer.write(key, (ArrayList) values.get(key));
				} else {
					writer.write(key, values.get(key).toString());
				}
			}
			inputByte1 = null;
			try {
				String writerStr = writer.toString();
				byte[] writerByte = writerStr.getBytes();
				byte[] writerByteZip = SkyZipper.zip(writerByte);
				// Stored in inputByte, so a later toString on this instance returns these bytes as
				// a String.
				this.inputByte = Base64.encode(writerByteZip);
				return this.inputByte;
			} catch (Exception e) {
				Logger.error(e.toString());
			}
			return inputByte1;
		}
		return inputByte1;
	}

	public static void main(String[] args) {
		long currentsecond = System.currentTimeMillis();
		// Times the encoding of 10000 entries, then times decoding them back through the byte[]
		// constructor.
		SkyData data = new SkyData();
		for (int i = 0; i < 10000; i++) {
			data.add("hello" + i, "你好");
		}
		byte[] databyte = data.toBytes();

		long serializesecond = System.currentTimeMillis();
		long duration = serializesecond - currentsecond;

		System.out.println("serialize second = " + duration);

		long currentsecond2 = System.currentTimeMillis();
		new SkyData(databyte);

		long currentsecond3 = System.currentTimeMillis();
		long desduration = currentsecond3 - currentsecond2;

		System.out.println("serialize second = " + desduration);
	}
}
