package com.obbetia.deservice.newdata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A message of the new protocol: a flat JSON object sent as UTF-8 text. Nested messages (the
 * "param" of an envelope) travel as JSON text in a string value. Text that is not a JSON object
 * gives an empty message instead of an error.
 */
public class SRTDEData {
	private static final Charset UTF8 = Charset.forName("utf-8");
	private JSONObject json;

	public SRTDEData() {
		json = new JSONObject();
	}

	public SRTDEData(String s) {
		json = parse(s);
	}

	public SRTDEData(byte[] buf, int len) {
		json = parse(new String(buf, 0, len, UTF8));
	}

	private static JSONObject parse(String s) {
		if (s != null && s.trim().startsWith("{")) {
			try {
				JSONObject o = JSON.parseObject(s);
				if (o != null) {
					return o;
				}
			} catch (Exception e) {
				System.out.println("SRTDEData: not JSON: " + s);
			}
		}
		return new JSONObject();
	}

	public JSONObject getJson() {
		return json;
	}

	public boolean hasKey(String key) {
		return json.containsKey(key);
	}

	/** The value as text, or null when the key is missing. */
	public String getString(String key) {
		return json.getString(key);
	}

	/** The value as an int, or Integer.MIN_VALUE when it is missing or no number. */
	public int getInt(String key) {
		try {
			Integer i = json.getInteger(key);
			return i == null ? Integer.MIN_VALUE : i;
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/** The value as a boolean; false when it is missing or no boolean. */
	public boolean getBoolean(String key) {
		try {
			Boolean b = json.getBoolean(key);
			return b != null && b;
		} catch (Exception e) {
			return false;
		}
	}

	public void putString(String key, String value) {
		json.put(key, value);
	}

	public void putInt(String key, int value) {
		json.put(key, value);
	}

	public void putLong(String key, long value) {
		json.put(key, value);
	}

	public void putFloat(String key, float value) {
		json.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		json.put(key, value);
	}

	public void putList(String key, List<String> value) {
		JSONArray array = new JSONArray();
		if (value != null) {
			array.addAll(value);
		}
		json.put(key, array);
	}

	@Override
	public String toString() {
		return json.toJSONString();
	}

	public byte[] toBytes() {
		return toString().getBytes(UTF8);
	}
}
