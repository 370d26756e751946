package com.obbetia.skyclientcenter.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obbetia.skyclientcenter.base.http.BaseHttp;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collected web videos: kept in the provider's video_collect table and synced with the user's
 * collections on the server (tc /collection/*).
 *
 * A collected page travels in a Web as the collect screens use it: title holds the page address,
 * name the page title, link the source name, icon the collect date and url the server's
 * collection id ("0" or empty when the server has none). In the table: webUrl, title, source, date
 * and mhid.
 *
 * The remote calls block; call them off the main thread.
 */
public class WebCollectUtil {

	/** Adds one collection on the server; the server keeps GET/DELETE under the same path. */
	private static final String ADD_WEB_COLLECT = "http://tc.service.example/collection/addUserCollection";

	private static final String[] COLUMNS = { "webUrl", "title", "source", "date", "mhid" };

	/** True when the page address is in the table. */
	public static boolean isCollected(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Cursor c = context.getContentResolver().query(DataBaseHelper.VideoCollect.contentUri,
				new String[] { "webUrl" }, "webUrl = ?", new String[] { url }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** Number of rows in the table. */
	public static int getCount(Context context) {
		Cursor c = context.getContentResolver().query(DataBaseHelper.VideoCollect.contentUri,
				new String[] { "webUrl" }, null, null, null);
		if (c == null) {
			return 0;
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The rows from offset, at most limit of them, newest first. */
	public static List<Web> query(Context context, int offset, int limit) {
		List<Web> list = new ArrayList<Web>();
		Cursor c = context.getContentResolver().query(DataBaseHelper.VideoCollect.contentUri,
				COLUMNS, null, null, "_id DESC");
		if (c == null) {
			return list;
		}
		try {
			if (c.moveToPosition(offset)) {
				do {
					list.add(fromCursor(c));
				} while (list.size() < limit && c.moveToNext());
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** All rows, newest first. */
	public static List<Web> getLocalCollects(Context context) {
		return query(context, 0, Integer.MAX_VALUE);
	}

	/** Adds the page to the table, for no account. */
	public static void saveCollect(Context context, Web web) {
		insert(context, web, null);
	}

	/** Adds the page to the table for the account openId. */
	public static void insert(Context context, Web web, String openId) {
		if (web == null || TextUtils.isEmpty(web.getTitle())) {
			return;
		}
		ContentValues values = toValues(web);
		if (!TextUtils.isEmpty(openId)) {
			values.put("account_id", openId);
		}
		context.getContentResolver().insert(DataBaseHelper.VideoCollect.contentUri, values);
	}

	/** Rewrites the row of the page address web.getTitle(). */
	public static void updateCollect(Context context, Web web) {
		update(context, web, null);
	}

	/** Rewrites the row of the page address web.getTitle() for the account openId. */
	public static void update(Context context, Web web, String openId) {
		if (web == null || TextUtils.isEmpty(web.getTitle())) {
			return;
		}
		ContentValues values = toValues(web);
		if (!TextUtils.isEmpty(openId)) {
			values.put("account_id", openId);
		}
		context.getContentResolver().update(DataBaseHelper.VideoCollect.contentUri, values,
				"webUrl = ?", new String[] { web.getTitle() });
	}

	/** Removes the page address from the table. */
	public static void removeCollect(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		context.getContentResolver().delete(DataBaseHelper.VideoCollect.contentUri,
				"webUrl = ?", new String[] { url });
	}

	/** Empties the table. */
	public static void clearAll(Context context) {
		context.getContentResolver().delete(DataBaseHelper.VideoCollect.contentUri, null, null);
	}

	/**
	 * Adds the page to the server's collections of openId. Nothing is sent without an account.
	 * Returns whether the server took it.
	 */
	public static boolean addCollect(Context context, String openId, Web web) {
		if (TextUtils.isEmpty(openId) || web == null || TextUtils.isEmpty(web.getTitle())) {
			return false;
		}
		String response = get(ADD_WEB_COLLECT, "userId", openId, "url", web.getTitle(),
				"title", web.getName() == null ? "" : web.getName(), "type", "video",
				"_s", "without using");
		return response != null;
	}

	/**
	 * Removes the page address from the logged-in user's collections on the server: looks up its
	 * collection id in the user's list, then deletes that one.
	 */
	public static boolean deleteCollect(Context context, String url) {
		String openId = SkyUserDomain.getInstance(context).openId;
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(url)) {
			return false;
		}
		boolean deleted = false;
		for (Web web : getOnlineCollects(context, openId, 0, Integer.MAX_VALUE)) {
			String id = web.getUrl();
			if (url.equals(web.getTitle()) && !TextUtils.isEmpty(id) && !"0".equals(id)) {
				deleted |= get(TVPUrls.DELETE_WEB_COLLECT.getUrl(), "_s", "without using",
						"ucId", id, "userId", openId) != null;
			}
		}
		return deleted;
	}

	/** One page of the server's collections of openId, in the Web form described above. */
	public static List<Web> getOnlineCollects(Context context, String openId, int pageNum, int pageSize) {
		List<Web> list = new ArrayList<Web>();
		if (TextUtils.isEmpty(openId)) {
			return list;
		}
		String response = get(TVPUrls.GET_WEB_COLLECT.getUrl(), "userId", openId,
				"pageNum", String.valueOf(pageNum), "pageSize", String.valueOf(pageSize),
				"type", "video", "_s", "without using");
		if (response == null) {
			return list;
		}
		try {
			String text = response.trim();
			JSONArray array = text.startsWith("[") ? new JSONArray(text)
					: new JSONObject(text).optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Web web = new Web();
				web.setName(object.optString("title"));
				web.setTitle(object.optString("url"));
				web.setUrl(String.valueOf(object.optLong("collectionId")));
				web.setLink(CommonUtil.getSourceName(context, object.optString("url")));
				web.setIcon(CommonUtil.formatTimestamp(object.optLong("creatTime"), "yyyy-MM-dd HH:mm:ss"));
				list.add(web);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static ContentValues toValues(Web web) {
		ContentValues values = new ContentValues();
		values.put("webUrl", web.getTitle());
		values.put("title", web.getName() == null ? "" : web.getName());
		values.put("source", web.getLink());
		values.put("date", TextUtils.isEmpty(web.getIcon())
				? CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss") : web.getIcon());
		values.put("mhid", web.getUrl());
		return values;
	}

	private static Web fromCursor(Cursor c) {
		Web web = new Web();
		web.setTitle(c.getString(0));
		web.setName(c.getString(1));
		web.setLink(c.getString(2));
		web.setIcon(c.getString(3));
		web.setUrl(c.getString(4));
		return web;
	}

	/** A GET of url with the given name/value pairs; the body, or null on any failure. */
	private static String get(String url, String... pairs) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				params.put(pairs[i], URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return BaseHttp.get(url, params);
	}
}
