/*
 * Converts between HistoryData objects and two stores: local rows read and written through the
 * content resolver, matched by webUrl or account_id, and remote records fetched and deleted
 * through a HistoryService obtained from XWebComplexFactory. saveHistory first calls
 * checkHistoryExists, so it skips the insert when a row with that URL is already present;
 * updateHistory is the path for refreshing such a row. Every method is static, and no state is
 * shared between calls apart from the constant entry point.
 */
package com.obbetia.skyclientcenter.base.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for watch history: local rows go through the content provider at
 * DataBaseHelper.History.contentUri, and online records go through HistoryService.
 */
public class HistoryUtil {
	
	/**
	 * Key passed to XWebComplexFactory.getInstance by both online methods to obtain the
	 * HistoryService.
	 */
	private final static String mEnterPoint = "tc.appservice.example";
	
	/**
	 * 根据uri查找历史记录
	 */
	public static boolean checkHistoryExists(Context mContext, String uri) {
		// A null uri reports no match without querying the resolver.
		if (uri != null) {
			Cursor cursor = mContext.getContentResolver().query(DataBaseHelper.History.contentUri, null, "webUrl = ?", new String[] {uri}, null);
			boolean flag = false;
			// Any number of matching rows counts, so duplicates of one webUrl still give true.
			flag = cursor.getCount() != 0;
			cursor.close();
			return flag;
		}
		return false;
	}
	
	public static List<HistoryData> getOnlineHistoryData(Context context, String uId, int page, int size) {
		List<HistoryData> list = new ArrayList<HistoryData>();
		HistoryService hs = XWebComplexFactory.getInstance(mEnterPoint).getClassInstance(HistoryService.class);
		// Only records of type "VIDEO" are requested, with page and size passed unchanged; a null
		// reply yields an empty list, not null.
		List<HistoryDomain> hList = hs.getHistoryList(uId, "VIDEO", page, size);
		if (hList != null) {
			for(HistoryDomain hd : hList) {
				HistoryData historyData = new HistoryData();
				historyData.setUrl(hd.getUrl());
				historyData.setTitle(hd.getTitle());
				// Uses the same "yyyy-MM-dd HH:mm:ss" pattern that saveHistory writes into the
				// local date column, so online and local entries read alike.
				historyData.setViewDate(CommonUtil.formatTimestamp(hd.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				String rsName = CommonUtil.getSourceName(context, hd.getUrl());
				historyData.setSource(rsName);
				// The remote userId goes into mediaId and historyId into timestamp, and online
				// entries are marked not playable.
				historyData.setMediaId(hd.getUserId());
				historyData.setTimestamp(hd.getHistoryId());
				historyData.setCanPlay(false);
				Log.i("hq", "hd.getPoint()="+hd.getPoint());
				// A null or non-numeric point makes parseInt throw, which is swallowed and leaves
				// progress unset.
				try {
					historyData.setProgress(Integer.parseInt(hd.getPoint()));
				} catch (Exception e) {
				}
				
				list.add(historyData);
			}
		}
		return list;
	}
	
	public static List<HistoryData> getHistoryData(Context mContext) {
		List<HistoryData> list = new ArrayList<HistoryData>();
		
		// Sorting the date text descending puts the newest first, because "2024-05-01 09:00:00"
		// sorts after "2024-04-30 23:59:59" both as text and in time.
		Cursor cursor = mContext.getContentResolver().query(DataBaseHelper.History.contentUri, null, null, null, "date desc");
		// Only title, date, webUrl and source are copied; currentTime and account_id are not read
		// back.
		while(cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String url = cursor.getString(cursor.getColumnIndex("webUrl"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			HistoryData historyData = new HistoryData();
			historyData.setUrl(url);
			historyData.setTitle(title);
			historyData.setViewDate(date);
			historyData.setSource(source);
			list.add(historyData);
		}
		
		cursor.close();
		
		return list;
	}
	
	public static boolean saveHistory(Context mContext, HistoryData data) {
		// Returns false both for a null URL and for an existing row, so a duplicate looks the same
		// as a failed insert.
		if (data.getUrl() != null && !checkHistoryExists(mContext, data.getUrl())) {
			ContentValues values = new ContentValues();
			values.put("webUrl", data.getUrl());
			values.put("title", data.getTitle());
			// The date is always the current time, never a value taken from data, and account_id
			// is not written here.
			values.put("date", CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
			Log.i("hq", "CommonUtil.currentDate()="+CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
			values.put("currentTime", data.getProgress());
			values.put("source", data.getSource());
			Uri insertUri = mContext.getContentResolver().insert(DataBaseHelper.History.contentUri, values);
			// The returned Uri ends in the new row id, so a Uri ending in /42 gives 42; a
			// non-numeric segment leaves rowId at -1 and the method returns false.
			String rowIdString = insertUri.getLastPathSegment();
			long rowId = -1;
			try {
				rowId = Integer.parseInt(rowIdString);
			} catch (Exception e) {
				
			}
			
			if (rowId != -1)
				return true;
		}
		return false;
	}
	
	public static boolean deleteOnlineHistory(String uid, long Hid) {
		HistoryService hs = XWebComplexFactory.getInstance(mEnterPoint).getClassInstance(HistoryService.class);
		// Hid is sent as its decimal string, so 1234L becomes "1234"; true only when the service
		// reports at least one deletion.
		int count = hs.deleteHistory(uid, String.valueOf(Hid));
		return count > 0;
	}
	
	public static boolean deleteHistory(Context mContext, String uri) {
		// Removes every row with this webUrl, not just the first.
		int count = mContext.getContentResolver().delete(DataBaseHelper.History.contentUri, "webUrl = ?", new String[] {uri});
		return count > 0;
	}
	
	public static boolean deleteAllHistory(Context mContext) {
		// A null selection removes all rows, so an already empty table returns false.
		int count = mContext.getContentResolver().delete(DataBaseHelper.History.contentUri, null, null);
		return count > 0;
	}
	
	public static boolean deleteUserHistory(Context mContext, String uid) {
		// Matches account_id, which among these methods only updateHistory writes.
		int count = mContext.getContentResolver().delete(DataBaseHelper.History.contentUri, "account_id=?", new String[] {uid});
		return count > 0;
	}
	
	public static boolean updateHistory(Context mContext, HistoryData data) {
		ContentValues values = new ContentValues();
		values.put("webUrl", data.getUrl());
		values.put("title", data.getTitle());
		values.put("date", CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
		values.put("currentTime", data.getProgress());
		values.put("source", data.getSource());
		values.put("account_id", data.getMediaId());
		// Rewrites every column of the rows matching the URL and stamps date with now; when no row
		// matches, nothing is inserted and the result is false.
		int count = mContext.getContentResolver().update(DataBaseHelper.History.contentUri, values, "webUrl = ?", new String[] {data.getUrl()});
		return count > 0;
	}
}
