/*
 * Builds a one-entry HashMap for single-parameter events. ClickAgent.onSaveChannel uses it for its
 * "type" value.
 */
package com.obbetia.skyclientcenter.umeng;

import java.util.HashMap;
import java.util.Map;

public class Event {

	/**
	 * 构建单键值对的hashmap，方便某些点击事件的统计。
	 *
	 * @param key   键,例如ClickEnum.HistoryEnum.delete_history
	 * @param value 值,例如删除了哪一项
	 */
	public static Map<String, String> singleParam(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}
}
