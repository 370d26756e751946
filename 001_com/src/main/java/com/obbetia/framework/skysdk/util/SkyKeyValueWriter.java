package com.obbetia.framework.skysdk.util;

import java.util.List;

/**
 * @classname SkyKeyValueWriter
 * @description an interface of writting a key-value
 * 
 */
public interface SkyKeyValueWriter {

	/**
	 * convert the key - value to string
	 * 
	 * @return
	 */
	@Override
	public String toString();

	/**
	 * write value of the given key
	 * 
	 * @param key
	 *            , value
	 * @return boolean value whether writing the value of the given key is
	 *         successful.
	 */
	public boolean write(String key, String value);

	/**
	 * write byte array of the given key
	 * 
	 * @param key
	 *            , data
	 * @return boolean value whether writing the byte array of the given key is
	 *         successful.
	 */
	public boolean write(String key, byte[] data);

	/**
	 * write string list of the given key
	 * 
	 * @param key
	 *            , data
	 * @return boolean value whether writing the string list of the given key is
	 *         successful.
	 */
	public boolean write(String key, List<String> data);

	/**
	 * write data to the specified file
	 * 
	 * @param fileName
	 *            - the file used to write data
	 * @return boolean value whether write data to a file successful.
	 */
	public boolean toFile(String fileName);
}
