package com.obbetia.framework.skysdk.util;

import java.util.List;

/**
 * @classname SkyKeyValueReader
 * @description read key-value from string source which is created from
 *              SkyKeyValueWriter.
 */

public interface SkyKeyValueReader {
	/**
	 * read string value of the given key
	 * 
	 * @param key
	 * @return the value if the key is found, else return null
	 */
	String readString(String key);

	/** read byte array of the given key */
	byte[] readBytes(String key);

	/** read string list of the given key */
	List<String> readStringList(String key);

	/**
	 * get all available keys
	 * 
	 * @param pattern
	 *            use to determine keys to search
	 * @return
	 */
	List<String> getKeys(String pattern);
}
