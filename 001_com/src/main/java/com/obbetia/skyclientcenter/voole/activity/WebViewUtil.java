/*
 * String helpers for web pages: building javascript: URLs that pass a Base64-encoded JSON object
 * to a page function, and decoding URL-safe Base64, key="value" result strings and URL-encoded
 * parameters.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.text.TextUtils;

import com.obbetia.skysdk.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

public class WebViewUtil {

	/**
	 * Produces javascript:fn('<Base64>'), where the Base64 wraps a flat JSON object of string
	 * values, e.g. {"ip":"x","mac":"y"}; an empty or null map gives the Base64 of {}. The trailing
	 * comma is cut after the loop. A null value ends up as the text null in quotes, because
	 * escapeJson returns null and StringBuffer appends "null". getBytes uses the platform default
	 * charset.
	 */
	public static String buildJsCall(String functionName, HashMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:").append(functionName).append("(").append("'");
		StringBuffer paramsBuilder = new StringBuffer();
		paramsBuilder.append("{");
		if (params != null && !params.isEmpty()) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				paramsBuilder.append("\"").append(escapeJson(key)).append("\"").append(":").append("\"")
						.append(escapeJson(params.get(key))).append("\"").append(",");
			}
			paramsBuilder = new StringBuffer(paramsBuilder.substring(0, paramsBuilder.length() - 1));
		}
		paramsBuilder.append("}");
		String paramStr = paramsBuilder.toString();
		String base64Str = Base64.encode(paramStr.getBytes());
		sb.append(base64Str).append("'").append(")");
		return sb.toString();
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static String decodeBase64Param(String base64) {
		if (TextUtils.isEmpty(base64)) {
			return "";
		}
		// Maps the URL-safe alphabet back to standard Base64, e.g. "ab-_.." becomes "ab+/=="; null
		// or empty input returns "" without decoding.
		String fixedBase64 = base64.replace('-', '+').replace('_', '/').replace('.', '=');
		byte[] decoded = Base64.decode(fixedBase64);
		String decodedStr = "";
		try {
			decodedStr = new String(decoded, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedStr;
	}

	// Reads key="value" pairs from the first two ';'-separated parts, stripping the surrounding quotes.
	public static HashMap<String, String> parseParams(String result) {
		// Example: 'a="1";b="x=y";c="3"' gives only a→1. The b part splits into three pieces and
		// is skipped, and c is ignored because only the first two parts are read. The substring
		// drops the first and last characters whatever they are.
		String[] resultArray = result.split(";");
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for (int i = 0; i < 2 && i < resultArray.length; i++) {
			String[] pair = resultArray[i].split("=");
			if (pair.length == 2) {
				String value = pair[1];
				value = value.substring(1, value.length() - 1);
				resultMap.put(pair[0], value);
			}
		}
		return resultMap;
	}

	public static String urlDecodeParam(String urlParam) {
		if (TextUtils.isEmpty(urlParam)) {
			return "";
		}
		
		String decodedParam = "";
		try {
			// URLDecoder turns %XX sequences and '+' into characters, then double quotes become
			// single quotes, e.g. "%22a%22+b" gives 'a' b; null or empty input returns "".
			decodedParam = URLDecoder.decode(urlParam, "utf-8");
			decodedParam =  decodedParam.replace('"', '\'');
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedParam;
	}
	
	
}
