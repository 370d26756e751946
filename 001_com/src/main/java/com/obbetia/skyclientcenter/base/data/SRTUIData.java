/*
 * Wraps a JSONObject with getters and setters that log and swallow JSONException instead of
 * throwing. It also converts between a JSON array string and a list of wrappers. parseList returns
 * an empty list for text that is not an array and skips elements that are not objects.
 * toJsonString writes each wrapper's object back into an array.
 */
package com.obbetia.skyclientcenter.base.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SRTUIData {
	private JSONObject json;

	public SRTUIData() {
		json = new JSONObject();
	}

	/**
	 * If the string does not parse, the empty object set just before stays, so the instance is
	 * usable but has no keys.
	 */
	public SRTUIData(String s) {
		json = new JSONObject();
		try {
			json = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object is held rather than rebuilt, so puts change the caller's object. A null makes the
	 * getters return their defaults and the puts do nothing.
	 */
	public SRTUIData(JSONObject jsonObj) {
		json = jsonObj;
	}

	public JSONObject getJson() {
		return json;
	}

	public static List<SRTUIData> parseList(String jsonStr) {

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<SRTUIData> dataList = new ArrayList<SRTUIData>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					dataList.add(new SRTUIData(jsonObject));
				}
			}
		}

		return dataList;
	}

	public static String toJsonString(List<SRTUIData> dataList) {
		JSONArray jsonArray = new JSONArray();
		// A null list throws here; an empty list gives "[]".
		for (int i = 0; i < dataList.size(); i++) {
			jsonArray.put(dataList.get(i).getJson());
		}

		return jsonArray.toString();
	}

	/**
	 * Returns null only when json is null; a missing key yields the empty string.
	 */
	public String getString(String key) {
		if (json == null) {
			return null;
		} else {
			String s = "";
			try {
				s = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	public int getInt(String key) {
		// Integer.MIN_VALUE is the result when json is null or the key is missing or not
		// convertible to int.
		int i = Integer.MIN_VALUE;
		if (json != null) {
			try {
				i = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public boolean getBoolean(String key) {
		// A missing or non-boolean value reads as false, the same as a stored false.
		boolean s = false;

		if (json != null) {
			try {
				s = json.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return s;
	}

	public void putString(String key, String str) {
		if (json != null) {
			try {
				json.put(key, str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void putInt(String key, int value) {
		if (json != null) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return json == null ? "" : json.toString();
	}
}
