/*
 * Wraps the media catalogue API with blocking BaseHttp.get calls. Each method builds a parameter
 * map with an "_r" route, factory "voole" and a sysCondition JSON made from the VooleHttp oemid
 * and epgid. Five methods call MEDIA_PALY_URL, and getSegmentList calls LISTS_EGMENT_URL. Errors
 * are printed, and the method then returns an empty list or null.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.http.bean.BigSortBean;
import com.obbetia.skyclientcenter.base.http.bean.ListMediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.ListSegmentBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyInfoBean;
import com.obbetia.skyclientcenter.base.http.bean.SubSortBean;
import com.obbetia.skyclientcenter.base.http.parser.MediaPalyParser;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPalyHttp {

	/**
	 * Requests page 0 with up to 200 categories and reads only the "result" array of the response
	 * object.
	 */
	public static List<BigSortBean> getBigSort( String oemId, String mac) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ListCategory");
		key.put("categoryid", "");
		key.put("topCate", "");
		key.put("factory", "voole");
		key.put("page", "0");
		key.put("pagesize", "200");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);
		// For an oemid "A" and an epgid "B", sysCondition is {"oemid":"A:B"}. The other methods
		// build the same string.
		String str = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", str);
		String result = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		List<BigSortBean> list = new ArrayList<BigSortBean>();
		try {
			JSONObject object = new JSONObject(result);
			JSONArray array = object.optJSONArray("result");
			if (array != null) {
				// If "result" is absent or the response is not valid JSON, the empty list from
				// above is returned.
				list = JSON.parseArray(array.toString(), BigSortBean.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The response body is parsed directly as a SubSortBean array. Each entry's raw enums are then
	 * expanded into a string list through MediaPalyParser.praseSubEnums.
	 */
	public static List<SubSortBean> getSubSort( String oemId, String mac, String categoryId) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ListEnum");
		key.put("factory", "voole");
		key.put("object_id", categoryId);
		key.put("object_type", "");
		key.put("type", "filter");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);
		String str = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", str);
		String s = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		List<SubSortBean> list = new ArrayList<SubSortBean>();
		try {
			list = JSON.parseArray(s, SubSortBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty parse result is returned as it is, without the enum expansion.
		if (list == null || list.isEmpty()) {
			return list;
		}

		for (SubSortBean sub : list) {
			ArrayList<String> sList = new ArrayList<String>();
			MediaPalyParser.praseSubEnums(sList, sub.getEnums());
			sub.setEnumsList(sList);
		}
		return list;

	}

	/**
	 * Differs from getSubSort only in topCate "0001" and type "filter_recommend". It applies the
	 * same enum expansion to each entry.
	 */
	public static List<SubSortBean> getNewSubSort( String oemId, String mac, String categoryId) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ListEnum");
		key.put("topCate", "0001");
		key.put("factory", "voole");
		key.put("object_id", categoryId);
		key.put("object_type", "");
		key.put("type", "filter_recommend");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);
		String condition = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", condition);
		String result = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		List<SubSortBean> list = new ArrayList<SubSortBean>();
		try {
			list = JSON.parseArray(result, SubSortBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null || list.isEmpty()) {
			return list;
		}

		for (SubSortBean sub : list) {
			ArrayList<String> sList = new ArrayList<String>();
			MediaPalyParser.praseSubEnums(sList, sub.getEnums());
			sub.setEnumsList(sList);
		}
		return list;

	}

	/**
	 * Builds a condition JSON from the filters, URL-encodes it and sends it with paging. It
	 * returns null when the response is empty or does not parse.
	 */
	public static ListMediaPalyBean getMediaPalyList( String oemId, String mac, String categoryId, String year, String area,
			String subType, int page, int pageSize) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ListSource");
		ListMediaPalyBean media = null;
		JSONObject object = new JSONObject();
		try {
			// A null categoryId becomes "" so the equals check below cannot throw.
			if (TextUtils.isEmpty(categoryId)) {
				categoryId = "";
			}
			object.put("category_id", categoryId);
			// org.json's put with a null value removes the key, so a null year or area is left out
			// of the condition.
			object.put("year", year);
			object.put("area", area);
			// A non-empty subType overrides category_id. For example, category "10" with subType
			// "20" sends category_id "20".
			if (TextUtils.isEmpty(subType)) {
				object.put("category_id", categoryId);
			} else {
				object.put("category_id", subType);
			}
			// Category "8380" is the exception: category "8380" with subType "20" keeps
			// category_id "8380" and sends "subtype":"20" as a separate field.
			if (categoryId.equals("8380")) {
				object.put("category_id", categoryId);
				object.put("subtype", subType);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String s = "";
		try {
			// The condition is encoded here. If encoding throws, it stays "" and an empty
			// condition is sent.
			s = URLEncoder.encode(object.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		key.put("condition", s);
		key.put("page", String.valueOf(page));
		key.put("pagesize", String.valueOf(pageSize));
		key.put("fields", "");
		key.put("sort", "");
		key.put("factory", "voole");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);

		String condition = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", condition);
		String result = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		if (!TextUtils.isEmpty(result)) {
			try {
				media = JSON.parseObject(result, ListMediaPalyBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return media;
	}

	/**
	 * Expects the response to be a JSON array and converts only its first element into
	 * MediaPalyInfoBean.
	 */
	public static MediaPalyInfoBean getMediaPalyInfo( String oemId, String mac, String id) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ShowSource");
		key.put("ids", id);
		key.put("factory", "voole");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);
		String condition = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", condition);
		String result = BaseHttp.get(Urls.MEDIA_PALY_URL, key);

		DebugLog.log("MediaPalyInfoBean result:"+result);
		MediaPalyInfoBean media = null;

		try {
			JSONArray array = new JSONArray(result);
			// An empty or non-array response throws a JSONException, which is caught, so the
			// method returns null.
			JSONObject obj = (JSONObject) array.get(0);
			media = JSON.parseObject(obj.toString(), MediaPalyInfoBean.class);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return media;

	}
	/**
	 * Uses LISTS_EGMENT_URL rather than MEDIA_PALY_URL. page and pageSize are sent as decimal
	 * strings, and the method returns null if parsing throws.
	 */
	public static ListSegmentBean getSegmentList( String oemId, String mac, String sid,int page,int pageSize) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/General/ListSegment");
		key.put("factory", "voole");
		key.put("sid", sid);
		key.put("page", page+"");
		key.put("pagesize", pageSize+"");
		VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(oemId, mac);
		String condition = String.format("{\"oemid\":\"%s:%s\"}", info.getOemid(), VooleHttp.getEpgid(mac, info.getUid()));
		key.put("sysCondition", condition);
		String result = BaseHttp.get(Urls.LISTS_EGMENT_URL, key);
		
		ListSegmentBean  segment = null;
		try {
			segment = JSON.parseObject(result, ListSegmentBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return segment;
	}

}
