/*
 * Parses a JSON string with fastjson into a bean that exposes a name through getName.
 */
package com.obbetia.skyclientcenter.lockscreen.model;

import com.alibaba.fastjson.JSONObject;

public class VideoInfoBean {

	private String name;

	public String getName() {
		return name;
	}

	public static VideoInfoBean fromJson(String json) {
		return JSONObject.parseObject(json, VideoInfoBean.class);
	}
}
