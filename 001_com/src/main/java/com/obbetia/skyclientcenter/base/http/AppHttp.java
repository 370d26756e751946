/*
 * Calls the app store endpoint, with each request told apart by its "ctype" parameter. Most
 * methods start from getMap's shared parameters. Callback methods go through SkyHttp.get, some
 * with HttpOptions that turn on the memory cache under a tag. getSearchResult and getZoneList
 * instead block on BaseHttp.get and parse the result with fastjson, returning null when parsing
 * fails.
 */
package com.obbetia.skyclientcenter.base.http;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortBean;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortListBean;
import com.obbetia.skyclientcenter.base.http.bean.app.SeachResultBean;
import com.obbetia.skyclientcenter.base.http.bean.app.ZoneList;
import com.obbetia.skyclientcenter.base.http.intenal.HttpOptions;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttp;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用商店相关接口
 */
public class AppHttp {

	/**
	 * A LinkedHashMap keeps the parameters in insertion order. A new map is built on every call,
	 * so callers can add keys without affecting other requests.
	 */
	private static Map<String, String> getMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("_c", "SkyMobileFans");
		map.put("_s", "YOUR_CLIENT_SECRET");
		return map;
	}

	/**
	 * 获得分类列表对象
	 */
	public static void getSort(SkyHttpCallback<AppSortBean> callback) {

		String url = "http://apps.example/appstore/index.html";
		Map<String, String> map = getMap();
		map.put("ctype", "class");

		// 再添加缓存配置
		HttpOptions options = new HttpOptions.Builder().cacheMemory(true).setTag("http://apps.example/appstore/index.html#class").cacheOnBefore(true).build();

		SkyHttp.get(AppSortBean.class, url, map, callback, options);
	}

	/**
	 * 获得分类列表对象
	 */
	public static void getSortList(String classID, int pageIndex, int pageCount, SkyHttpCallback<AppSortListBean> callback) {
		String url = "http://apps.example/appstore/index.html";
		Map<String, String> map = getMap();
		map.put("ctype", "classlist");
		map.put("classid", classID);

		map.put("pageindex", String.valueOf(pageIndex));
		map.put("pagecount", String.valueOf(pageCount));
		HttpOptions options = null;

		// 再添加缓存配置
		if (pageIndex == 1) {
			options = new HttpOptions.Builder().cacheMemory(true).setTag("http://apps.example/appstore/index.html#" + classID).cacheOnBefore(true).build();
		}

		SkyHttp.get(AppSortListBean.class, url, map, callback, options);
	}

	/**
	 * 通过包名获取应用详情<br>
	 * ctype=detailsbypkname&packagename=应用包名
	 * 
	 * @param callback
	 */
	public static void getDetailsByApkName(String apkName, SkyHttpCallback<String> callback) {
		
		Map<String, String> map = getMap();
		map.put("ctype", "detailsbypkname");
		map.put("packagename", apkName);

		// 再添加缓存配置
		HttpOptions options = new HttpOptions.Builder().cacheMemory(true).setTag(apkName + "#detailsbypkname").cacheOnBefore(true).build();

		SkyHttp.get(String.class, "http://apps.example/appstore/index.html", map, callback, options);

	}

	
	

	/**
	 * 搜索数据
	 * 
	 * @param srckeyword
	 */
	public static SeachResultBean getSearchResult(String srckeyword, int pageIndex, int pageCount) {
		// keyword提交到服务器时经过UTF-8编码
		String keyword = srckeyword;
		String result = null;
		SeachResultBean searchResultBean = null;
		try {
			// If encoding throws, the keyword is sent unencoded.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> map = getMap();
		map.put("ctype", "search");
		map.put("type", "" + 2);// 应用类型2
		map.put("wd", "" + keyword);
		map.put("pageindex", String.valueOf(pageIndex));
		map.put("pagecount", String.valueOf(pageCount));
		result = BaseHttp.get("http://apps.example/appstore/index.html", map);
		try {
			searchResultBean = JSON.parseObject(result, SeachResultBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResultBean;
	}

	/**
	 * 获取应用详情<br>
	 * ctype=details&appid=****
	 * 
	 * @param callback
	 */
	public static void getAppInfo(String appid, SkyHttpCallback<String> callback) {
		String url = "http://apps.example/appstore/index.html";
		Map<String, String> map = getMap();
		map.put("ctype", "details");
		map.put("appid", appid);
		SkyHttp.get(String.class, url, map, callback, null);

	}

	
	public static void getAppRecommend(SkyHttpCallback<String> callback) {
		String url = "http://apps.example/appstore/index.html";
		// Starts from a bare map, so the "_c" and "_s" parameters from getMap are not sent.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ctype", "apptheme");
		
		// 再添加缓存配置
		HttpOptions options = new HttpOptions.Builder().cacheMemory(true).setTag("http://apps.example/appstore/index.html#apptheme").cacheOnBefore(true).build();
		
		// Cached under a fixed tag, in the same way as getSort.
		SkyHttp.get(String.class, url, map, callback, options);
	}

	/**
	 * 获取专题内容
	 */
	public static ZoneList getZoneList(String themeId) {
		String url = "http://apps.example/appstore/index.html";
		// Like getAppRecommend, it omits getMap's parameters. It blocks and returns null on a
		// parse failure.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ctype", "appthemeitem");
		map.put("themeId", themeId);
		String result = BaseHttp.get(url, map);
		ZoneList zoneList = null;
		try {
			zoneList = JSON.parseObject(result, ZoneList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}
	
	
	/**
	 * 通过appID获取与此相关的应用的信息<br>
	 * ctype=relevantAppForTvPai&appid=****
	 * 
	 * @param callback
	 */
	public static void getRelevantInfo(String appid, SkyHttpCallback<String> callback) {
		String url = "http://apps.example/appstore/index.html";
		Map<String, String> map = getMap();
		map.put("ctype", "relevantAppForTvPai");
		map.put("appid", appid);
		// Passes null options, so no cache tag is set, in the same way as getAppInfo and
		// getAppUpdateInfo.
		SkyHttp.get(String.class, url, map, callback, null);
	}

	
	/**
	 * 获取应用更新信息<br>
	 * ctype=version&appid=****
	 * 
	 * @param callback
	 */
	public static void getAppUpdateInfo(String appid, SkyHttpCallback<String> callback) {
		String url = "http://apps.example/appstore/index.html";
		Map<String, String> map = getMap();
		map.put("ctype", "version");
		map.put("appid", appid);
		SkyHttp.get(String.class, url, map, callback, null);
	}
}
