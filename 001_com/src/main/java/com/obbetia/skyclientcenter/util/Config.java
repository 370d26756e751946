/*
 * Holds a compile-time debug flag that other code can branch on.
 */
package com.obbetia.skyclientcenter.util;

public class Config {
	public static final boolean IS_DEBUG = true;
}
