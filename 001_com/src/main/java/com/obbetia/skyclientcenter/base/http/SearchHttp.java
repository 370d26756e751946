/*
 * Two GET lookups against Urls.URL through BaseHttp. getSourceIcon copies a flat JSON object into
 * a string map. getSearchReusltUrl returns the url field of the first element of a JSON array, or
 * an empty string when it has none.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHttp {
	// 获取媒资源
	public static LinkedHashMap<String, String> getSourceIcon() {
		// Null when the reply is empty; on a JSON error, the entries copied before the error are
		// returned, or an empty map if none were.
		LinkedHashMap<String, String> mapSourceIcon = null;

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("_r", "aggregation/Api/GetSourceIcon");
		params.put("_new", "");
		params.put("ws", "");
		params.put("source", "");
		String result = BaseHttp.get(Urls.URL, params);

		if (TextUtils.isEmpty(result)) {
			mapSourceIcon = null;
		} else {
			mapSourceIcon = new LinkedHashMap<String, String>();
			try {
				JSONObject json = new JSONObject(result);
				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					// optString turns numbers and other non-string values into their string form,
					// so every value in the map is a string.
					mapSourceIcon.put(key, json.optString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mapSourceIcon;
	}

	// 调用远程接口，返回该专辑下视频地址
	public static String getSearchReusltUrl(String ids, String episodeid) {
		String url = "";

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("_r", "aggregation/Api/ShowSource");
		params.put("_s", "00000000-0000-0000-0000-000000000000");
		params.put("ids", ids);
		params.put("topCate", "0001");
		params.put("policyValue", episodeid);
		params.put("fields", "");
		params.put("ws", "");
		String result = BaseHttp.get(Urls.URL, params);

		JSONArray albumArr = null;

		try {
			// When the array is empty, the reply is not valid JSON, or the first element has no
			// url, "" is returned.
			albumArr = new JSONArray(result);
			if (albumArr.length() > 0) {
				JSONObject obj = albumArr.getJSONObject(0);
				url = obj.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return url;
	}
}
