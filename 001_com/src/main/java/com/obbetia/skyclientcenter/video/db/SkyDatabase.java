/*
 * Wraps the SQLite file sky_media.db3 at schema version 6, which holds play history, favourites,
 * favourite channels and categories. Each public method opens the database through openDatabase
 * and closes it in a finally block. History rows are keyed by parent id: insertOrUpdateHistory
 * updates an existing row or inserts a new one. The two list readers load a whole table, and
 * errors are printed and swallowed. An upgrade drops every table and recreates them empty.
 */
package com.obbetia.skyclientcenter.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.ArrayList;
import java.util.List;

public class SkyDatabase {

	private Context context = null;
	/**
	 * Replaced on each openDatabase call, so it refers to the helper of the most recent open.
	 */
	private SkyDBHelper dbHelper = null;

	public SkyDatabase(Context context) {
		this.context = context;
	}

	/**
	 * The caller supplies an already open database; only the cursor is closed here. Returns true
	 * when at least one history row has this parentID.
	 */
	public boolean isHistoryExist(SQLiteDatabase db, String id) {

		String table = "history_info";

		Cursor mCursor = db.query(table, null, "parentID = ?",
				new String[] { id }, null, null, null);

		int count = mCursor.getCount();

		Log.i("db", "isCurrentIDExist count" + count);
		mCursor.close();

		Log.i("db", "isCurrentIDExist count" + count);
		return count > 0;
	}

	/**
	 * The index is stored as given; InternetMediaRes passes a 1-based number. _date is reset to
	 * the current millis on each call, so getHistories lists the latest play first.
	 */
	public void insertOrUpdateHistory(Media parent, String mediaID,
			int currentTime, int duration, int index) {

		SQLiteDatabase db = openDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("mediaID", mediaID);
			values.put("currentTime", currentTime);
			values.put("Duration", duration);
			values.put("_index", index);
			values.put("_title", parent.title);
			values.put("parentJson", JSON.toJSONString(parent));
			values.put("_date", System.currentTimeMillis());

			if (isHistoryExist(db, parent.id)) {

				Log.i("", "insertOrUpdate update");

				// The update leaves parentID alone because it is the matching key. The insert
				// branch must add it, since that column is not null.
				db.update("history_info", values, "parentID = ?",
						new String[] { parent.id });
			} else {

				Log.i("", "insertOrUpdate insert");

				values.put("parentID", parent.id);
				db.insert("history_info", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns 0 when no row matches both ids or when the query fails.
	 */
	public int getCurrentTime(String mediaId, String parentId) {

		int currentTime = 0;

		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select currentTime from history_info where mediaID = ? and parentID = ?",
					new String[] { mediaId, parentId });

			if (cursor.moveToFirst()) {
				currentTime = cursor.getInt(cursor
						.getColumnIndex("currentTime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return currentTime;
	}

	/** The collected live channels (favorite_tv), for moving them to the app's own database. */
	public List<EpgChannel> getLiveCollects() {
		// The list is empty for an empty table or an early failure. Rows read before a failure
		// stay in the list.
		List<EpgChannel> channels = new ArrayList<EpgChannel>();
		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("favorite_tv", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				EpgChannel channel = new EpgChannel();
				channel.ch_id = cursor.getString(cursor.getColumnIndex("channel_id"));
				channel.ch_name = cursor.getString(cursor.getColumnIndex("channel_name"));
				channel.ch_img = cursor.getString(cursor.getColumnIndex("channel_icon"));
				channel.ch_url = cursor.getString(cursor.getColumnIndex("channel_play"));
				channels.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return channels;
	}

	/**
	 * The play history (history_info), for moving it to the app's own database: each entry keyed
	 * by its media id, with its title and play position.
	 */
	public List<HistoryData> getHistories() {
		List<HistoryData> histories = new ArrayList<HistoryData>();
		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		try {
			// Sorted by _date, newest first.
			cursor = db.query("history_info", null, null, null, null, null, "_date desc");
			while (cursor.moveToNext()) {
				HistoryData history = new HistoryData();
				// The mediaID column fills the HistoryData url field.
				history.setUrl(cursor.getString(cursor.getColumnIndex("mediaID")));
				history.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
				history.setProgress(cursor.getInt(cursor.getColumnIndex("currentTime")));
				histories.add(history);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return histories;
	}

	/**
	 * A new helper is built on each call. getWritableDatabase runs onCreate or onUpgrade when the
	 * file is new or its version differs.
	 */
	public SQLiteDatabase openDatabase() {

		dbHelper = new SkyDBHelper(context);
		return dbHelper.getWritableDatabase();
	}

	static String appName = "SkyVideoPlayer";

	public static class SkyDBHelper extends SQLiteOpenHelper {

		public SkyDBHelper(Context context) {
			// Raising this version number makes onUpgrade wipe all tables.
			super(context, "sky_media.db3", null, 6);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// parentID and mediaID are each unique, so there is one row per parent and a media id
			// can belong to only one parent. An insert that repeats either one is rejected, and
			// SQLiteDatabase.insert returns -1.
			String sql = "CREATE TABLE IF NOT EXISTS history_info (_id integer primary key autoincrement, "
					+ "parentID String unique not null,mediaID String unique not null,"
					+ "_title String not null,currentTime int,Duration int,_index int,parentJson String,_date String)";

			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS favorite_info(_id integer primary key autoincrement,media_id String unique not null,media_content String,collect_date)";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS favorite_tv(_id integer primary key autoincrement,channel_id String unique not null,channel_name String,"
					+ "channel_icon String,channel_play String,collect_date)";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS category_info(_id integer primary key,_name String unique not null,_category not null,_insert_date not null)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			String sql = "DROP TABLE IF EXISTS history_info";
			db.execSQL(sql);

			sql = "DROP TABLE IF EXISTS favorite_info";
			db.execSQL(sql);

			sql = "DROP TABLE IF EXISTS favorite_tv";
			db.execSQL(sql);

			sql = "DROP TABLE IF EXISTS category_info";
			db.execSQL(sql);
			onCreate(db);
		}
	}

}
