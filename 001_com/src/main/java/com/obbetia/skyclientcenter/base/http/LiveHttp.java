/*
 * Fetches live data from MEDIA_PALY_URL with a blocking BaseHttp.get. Each request names an "_r"
 * route and an oemid that VooleHttp.getVooleGetInfo resolves from the oemId and mac. getLiveList
 * parses a LiveTvSort array, and getLiveTvInfo hands the response to LiveInfoParser.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.http.bean.LiveInfoBean;
import com.obbetia.skyclientcenter.base.http.bean.LiveTvSort;
import com.obbetia.skyclientcenter.base.http.parser.LiveInfoParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveHttp {

	private static final String DEFAULT_MAC = "4c0fc7097a56";

	public static List<LiveTvSort> getLiveList( String oemId, String mac) {

		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/VooleZhibo/zhibolist");
		// The oemid lookup gets the caller's mac before the default below replaces it, so the
		// lookup may see null or "null".
		key.put("oemid", VooleHttp.getVooleGetInfo(oemId, mac).getOemid());

		// The literal string "null" is treated like a missing MAC.
		if (TextUtils.isEmpty(mac) || mac.equals("null")) {
			mac = DEFAULT_MAC;
		}
		key.put("mac", mac);
		String str = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		// The empty list is returned if parsing throws; otherwise whatever parseArray yields
		// replaces it.
		List<LiveTvSort> list = new ArrayList<LiveTvSort>();
		try {
			list = JSON.parseArray(str, LiveTvSort.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Unlike getLiveList, this method does not substitute DEFAULT_MAC. It returns an empty map if
	 * LiveInfoParser throws.
	 */
	public static Map<String, LiveInfoBean> getLiveTvInfo( String oemId, String mac, String tvId) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("_r", "mediaFactory/VooleZhibo/GetZhiboDetailByTvid");
		key.put("oemid", VooleHttp.getVooleGetInfo(oemId, mac).getOemid());
		key.put("tvid", tvId);
		String str = BaseHttp.get(Urls.MEDIA_PALY_URL, key);
		Map<String, LiveInfoBean> map = new HashMap<String, LiveInfoBean>();
		try {
			map = LiveInfoParser.parser(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;

	}

}
