package com.obbetia.skyclientcenter.search;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a media's source sites: the "sourceWebsites" JSON text of a search hit maps each source
 * name (e.g. "youku", "voole") to its value, in the order the server gives.
 */
public class SearchUtil {

	/** Returns the sources in order, or null when the text is empty or no JSON object. */
	public static Map<String, String> getSources(String sourceWebsites) {
		if (TextUtils.isEmpty(sourceWebsites)) {
			return null;
		}
		Map<String, String> sources = new LinkedHashMap<String, String>();
		try {
			JSONObject object = new JSONObject(sourceWebsites);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				sources.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sources;
	}
}
