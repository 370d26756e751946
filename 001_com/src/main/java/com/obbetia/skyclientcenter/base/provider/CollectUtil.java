/*
 * Reads and writes collected live channels through the content URI
 * DataBaseHelper.LiveCollect.contentUri, matching rows by channel_id, which live_collect declares
 * UNIQUE NOT NULL. EpgChannel fields map to columns by name; collect_date is stamped on insert and
 * not read back.
 */
package com.obbetia.skyclientcenter.base.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.webSDK.webservice.resource.EpgChannel;

import java.util.ArrayList;
import java.util.List;

public class CollectUtil {

	/**
	 * Only the row count is used; the UNIQUE column limits it to one, and the cursor is closed
	 * before returning.
	 */
	public static boolean isCollected(Context context, String channle_id){
		Cursor cursor = context.getContentResolver().query(DataBaseHelper.LiveCollect.contentUri, null, "channel_id" + " = ?", new String[]{ channle_id}, null);
		boolean result = cursor.getCount() != 0;
		cursor.close();
		return result;
	}

	/**
	 * Success is read from the returned URI's last segment: an id that does not parse leaves -1
	 * and gives false.
	 */
	public static boolean addCollect(Context context, EpgChannel epgChannel) {
		ContentValues values = new ContentValues();
		values.put("channel_id", epgChannel.ch_id);
		values.put("channel_name", epgChannel.ch_name);
		values.put("channel_icon", epgChannel.ch_img);
		values.put("channel_play", epgChannel.ch_url);
		values.put("pg_name", epgChannel.pg_name);
		values.put("begin_time", epgChannel.start_time);
		values.put("collect_date", CommonUtil.currentTimeString());
		String rowId = context.getContentResolver().insert(DataBaseHelper.LiveCollect.contentUri, values).getLastPathSegment();
		long tempIntID = -1;
		try{
			tempIntID = Integer.parseInt(rowId);
		}catch(Exception e){
			
		}
		Log.i("hq", "rowId="+tempIntID);
		return tempIntID != -1;
	}

	/**
	 * False when no row matched, such as a channel that was never collected.
	 */
	public static boolean removeCollect(Context context, String channelId) {
		int rowsCount = context.getContentResolver().delete(DataBaseHelper.LiveCollect.contentUri, "channel_id" + " = ?", new String[]{channelId});
		return rowsCount > 0;
	}
	
	/**
	 * The collected channels, the latest collected first.
	 */
	public static List<EpgChannel> getCollects(Context context) {
		List<EpgChannel> channels = new ArrayList<EpgChannel>();
		// _id is the INTEGER PRIMARY KEY, so descending order follows insertion, newest first.
		Cursor cursor = context.getContentResolver().query(DataBaseHelper.LiveCollect.contentUri, null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			EpgChannel channel = new EpgChannel();
			// Columns are looked up by name per row; account_id and collect_date are not copied.
			channel.ch_id = cursor.getString(cursor.getColumnIndex("channel_id"));
			channel.ch_name = cursor.getString(cursor.getColumnIndex("channel_name"));
			channel.ch_img = cursor.getString(cursor.getColumnIndex("channel_icon"));
			channel.ch_url = cursor.getString(cursor.getColumnIndex("channel_play"));
			channel.pg_name = cursor.getString(cursor.getColumnIndex("pg_name"));
			channel.start_time = cursor.getString(cursor.getColumnIndex("begin_time"));
			channels.add(channel);
		}
		cursor.close();
		return channels;
	}

	/**
	 * Refreshes only programme name and start time of a collected channel; false when it is not
	 * collected, and it never inserts.
	 */
	public static boolean updateCollect(Context context, EpgChannel epgChannel) {
		ContentValues values = new ContentValues();
		values.put("pg_name", epgChannel.pg_name);
		values.put("begin_time", epgChannel.start_time);
		int rowsCount = context.getContentResolver().update(DataBaseHelper.LiveCollect.contentUri, values, "channel_id" + " = ?", new String[]{epgChannel.ch_id});
		return rowsCount > 0;
	}
	
}
