/*
 * Turns a JSON object whose values are objects into a map from each top-level key to a
 * LiveInfoBean; if the outer text fails to parse, the map comes back empty.
 */
package com.obbetia.skyclientcenter.base.http.parser;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.http.bean.LiveInfoBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInfoParser {
	public static Map<String, LiveInfoBean> parser(String json) {
		Map<String, LiveInfoBean> map = new HashMap<String, LiveInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Each value is turned back into text and parsed again by fastjson, which fills
				// the bean from matching property names.
				LiveInfoBean bean = JSON.parseObject(jsonObject.optString(key).toString(), LiveInfoBean.class);
				map.put(key, bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
