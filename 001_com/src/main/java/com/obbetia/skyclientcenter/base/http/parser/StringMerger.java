/*
 * Joins strings with commas, returning "" for a null or empty array.
 */
package com.obbetia.skyclientcenter.base.http.parser;

public class StringMerger {
	public static String getString(String[] contents) {
		if (contents == null || contents.length == 0) {
			return "";
		}
		String merger = "";
		for (String content : contents) {
			merger += content + ",";
		}
		// Drops the trailing comma: {"a","b"} builds "a,b," and returns "a,b".
		return merger.substring(0, merger.length() - 1);
	}
}
