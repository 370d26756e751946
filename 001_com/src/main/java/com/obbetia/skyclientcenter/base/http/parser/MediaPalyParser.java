/*
 * Splits comma-separated enum strings and appends the pieces to a list the caller supplies.
 */
package com.obbetia.skyclientcenter.base.http.parser;

import java.util.Arrays;
import java.util.List;

public class MediaPalyParser {
	public static void praseSubEnums(List<String> lists, String enums) {
		String[] subEnums = enums.split(",");
		lists.addAll(Arrays.asList(subEnums));
	}
	
	public static void praseNewSubEnums(List<String> lists, String enums) {
		String[] subEnums = enums.split(",");
		for(String str : subEnums) {
			// For "a:1,b:2" this adds "a" and "b"; every piece needs a colon, because indexOf
			// returns -1 otherwise and substring then throws.
			int index = str.indexOf(":");
			lists.add(str.substring(0, index));
		}
	}
}
