/*
 * A shared singleton that forwards JSON parsing and serialising to fastjson's static JSON class
 * and keeps no state of its own.
 */
package com.obbetia.webSDK.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * 功能：JSON 序列化与解析（fastjson）
 */
public class SkyJSONUtil {

	private static final SkyJSONUtil instance = new SkyJSONUtil();

	public static SkyJSONUtil getInstance() {
		return instance;
	}

	public <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	/**
	 * A TypeReference keeps generic arguments, such as ResultList<SearchFirstcharsList>, that a
	 * Class cannot carry.
	 */
	public <T> T parseObject(String text, TypeReference<T> type) {
		return JSON.parseObject(text, type);
	}

	public <T> List<T> parseArray(String text, Class<T> clazz) {
		return JSON.parseArray(text, clazz);
	}

	/**
	 * This makes the same call as the Class overload of parseObject.
	 */
	public <T> T parse(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public String compile(Object object) {
		return JSON.toJSONString(object);
	}
}
