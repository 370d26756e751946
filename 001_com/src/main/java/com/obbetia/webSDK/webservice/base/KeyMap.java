/*
 * A mutable pair of a string key and a string value.
 */
package com.obbetia.webSDK.webservice.base;

/**
 * 功能：键值对
 */
public class KeyMap {
	public String key;
	public String value;
}
