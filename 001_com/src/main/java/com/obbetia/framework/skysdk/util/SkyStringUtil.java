/*
 * Small string helpers: an empty check, plus a pair that packs a string list into zipped,
 * Base64-encoded text and unpacks it again.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

public class SkyStringUtil {

	public static boolean isEmptyString(String str) {
		// Strings made only of whitespace, such as " ", count as non-empty.
		return str == null || str.equals("");
	}

	public static String encodeStringList(List<String> strList) {
		// strList must be non-null. List.toString gives text like "[a, b]", whose platform-default
		// bytes are zipped and then Base64-encoded.
		String result = strList.toString();
		return Base64.encodeToString(SkyZipper.zip(result.getBytes()));
	}

	public static String[] decodeStringList(String str) {
		byte[] byteData = Base64.decode(str);
		String resultString = new String(SkyZipper.unzip(byteData));

		if (resultString.startsWith("[") && resultString.endsWith("]")) {
			// Splits on the ", " separator used by List.toString: "[a, b]" gives "a" and "b",
			// and "[]" gives an empty array. Elements containing ", " still split further.
			String content = resultString.substring(1, resultString.length() - 1);
			if (content.length() == 0) {
				return new String[0];
			}
			// The limit of -1 keeps trailing empty elements, so "[a, ]" decodes to "a" and "".
			return content.split(", ", -1);
		}
		// Text not wrapped in brackets gives null rather than an empty array.
		return null;
	}

	public static void main(String[] args) {
		ArrayList<String> tests = new ArrayList<String>();
		for (int i = 0; i < 12550; i++) {
			tests.add("string" + i);
		}

		String encodedString = encodeStringList(tests);
		System.out.println(encodedString.length());

		String[] decodedString = decodeStringList(encodedString);

		for (String str : decodedString) {
			System.out.println(str);
		}
	}
}
