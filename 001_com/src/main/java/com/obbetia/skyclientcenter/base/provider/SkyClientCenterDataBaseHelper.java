/*
 * Creates and migrates the SQLite file SkyMobile.db at schema version 16 through SQLiteOpenHelper.
 * onCreate builds all version 16 tables at once for a new file. onUpgrade walks an older file
 * forward one version step at a time, so both paths must end at the same schema. The context is
 * kept for the version 8 step, which opens SkyDatabase to copy its live collects and history.
 */
package com.obbetia.skyclientcenter.base.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.video.db.SkyDatabase;
import com.obbetia.webSDK.webservice.resource.EpgChannel;

import java.util.List;

public class SkyClientCenterDataBaseHelper extends SQLiteOpenHelper
{
	private Context context;

	public SkyClientCenterDataBaseHelper(Context context)
	{
		// SQLiteOpenHelper compares 16 with the stored version when the database is first opened:
		// no file runs onCreate, a lower version runs onUpgrade. A new step needs case 16, the
		// same change in onCreate, and 17 here.
		super(context, "SkyMobile.db", null, 16);
		this.context = context;
		LogUtil.log("SkyClientCenterDataBaseHelper onCreate");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		LogUtil.log("SkyClientCenterDataBaseHelper onCreate");
		// Runs only when the file does not exist yet; an existing file is never rebuilt here.
		db.execSQL("Create table functionInfo (functionId INTEGER,packageName TEXT,functionName TEXT, length INTEGER, isChecked INTEGER, iconPath TEXT,mainClass TEXT,startPara TEXT,updateUrl TEXT,updateDescription TEXT,icon BLOB,vsName TEXT,vsCode INTEGER,vsNote TEXT);");
		db.execSQL("Create table user (id INTEGER PRIMARY KEY,account TEXT,password TEXT, birthday TEXT,name TEXT,nickName TEXT,iconPath TEXT,address TEXT,app_type INTEGER DEFAULT 0,identifying TEXT,signature TEXT,degree INTEGER,token TEXT,expires INTEGER,session TEXT,sex INTEGER,icon BLOB,present INTEGER,phoneNo TEXT,email TEXT,accountId TEXT,slogan TEXT,user_id INTEGER);");
		db.execSQL("Create table filmCategory (id INTEGER PRIMARY KEY,name TEXT,iconPath TEXT,icon BLOB);");
		db.execSQL("Create table message (id INTEGER PRIMARY KEY,name TEXT,icon BLOB,date TEXT,type TEXT,message TEXT,circleId INTEGER,accountId INTEGER,isFailed INTEGER DEFAULT 0);");
		db.execSQL("Create table circleinfo (id INTEGER PRIMARY KEY,name TEXT,icon BLOB,content TEXT,circleId INTEGER,official INTEGER,accountId INTEGER,msgCount INTEGER DEFAULT 0);");
		db.execSQL("Create table attention (id INTEGER PRIMARY KEY,name TEXT,icon BLOB,content TEXT,circleId INTEGER,accountId INTEGER);");
		db.execSQL("Create table attentionMsg (id INTEGER PRIMARY KEY,name TEXT,icon BLOB,content TEXT,uri TEXT,accountId INTEGER,dateTime TEXT);");
		db.execSQL("Create table videoDown (_id INTEGER PRIMARY KEY,media TEXT,url TEXT,icon BLOB,progress INTEGER,status INTEGER,length INTEGER);");
		db.execSQL("Create table homepageinfo (id INTEGER PRIMARY KEY,icon BLOB,iconPath TEXT,type TEXT,mediaId TEXT);");
		db.execSQL("Create table homepageitemdata (id INTEGER PRIMARY KEY,icon BLOB,media TEXT,mediaId TEXT,itemkey TEXT,position INTEGER);");
		db.execSQL("Create table UserReserve (_id INTEGER,accountId INTEGER, epgId TEXT,epg TEXT);");
		
		//dongle
		db.execSQL("Create table dongleWifiConfig (ssid TEXT,password TEXT);");
		
		// history, live_collect and video_collect key rows by a UNIQUE NOT NULL column, webUrl or
		// channel_id, so repeating a URL or channel conflicts.
		db.execSQL("Create table history (_id INTEGER PRIMARY KEY,account_id TEXT,history_id INTEGER,webUrl TEXT UNIQUE NOT NULL,title TEXT NOT NULL,currentTime INTEGER,duration INTEGER,"
				+ "count INTEGER,source TEXT,date TEXT);");
		db.execSQL("Create table live_collect (_id INTEGER PRIMARY KEY,account_id TEXT,channel_id TEXT UNIQUE NOT NULL,channel_name TEXT,channel_icon TEXT,channel_play TEXT,"
				+ "pg_name TEXT,begin_time TEXT,collect_date TEXT);");
		db.execSQL("Create table video_collect (_id INTEGER PRIMARY KEY,account_id TEXT,webUrl TEXT UNIQUE NOT NULL,title TEXT NOT NULL,date TEXT,mhid TEXT,source TEXT);");
		db.execSQL("Create table welcome (_id INTEGER PRIMARY KEY,version TEXT UNIQUE NOT NULL,download_url TEXT NOT NULL,icon BLOB);");
		db.execSQL("Create table video_list_draft (_id INTEGER PRIMARY KEY,user_id INTEGER NOT NULL,name TEXT,detail TEXT,cover_url TEXT,local_cover_path TEXT,data TEXT,status INTEGER);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		LogUtil.log("SkyClientCenterDataBaseHelper onUpgrade");
		// Cases have no break: execution enters at the stored version and falls through each later
		// case. A version 12 file runs steps 12 to 15 and ends at 16.
		switch (oldVersion)
		{
		case 1:
			db.execSQL("ALTER TABLE functionInfo ADD COLUMN vsNote TEXT");
			oldVersion++;
		case 2:
			db.execSQL("ALTER TABLE message ADD COLUMN type TEXT");
			oldVersion++;
		case 3:
			db.execSQL("ALTER TABLE user ADD COLUMN signature TEXT");
			db.execSQL("ALTER TABLE user ADD COLUMN degree INTEGER");
			oldVersion++;
		case 4:
			db.execSQL("Create table UserReserve (_id INTEGER,accountId INTEGER, epgId TEXT,epg TEXT);");
			oldVersion++;
		case 5:
			db.execSQL("ALTER TABLE homepageinfo ADD COLUMN type TEXT");
			db.execSQL("delete from homepageinfo");
			oldVersion++;
		case 6:
			// Dropping user discards every stored user row; this definition lacks phoneNo, email,
			// user_id and slogan, which cases 11 and 14 add.
			db.execSQL("DROP TABLE user");
			db.execSQL("Create table user (id INTEGER PRIMARY KEY,account TEXT,password TEXT, birthday TEXT,name TEXT,nickName TEXT,iconPath TEXT,address TEXT,app_type INTEGER DEFAULT 0,identifying TEXT,signature TEXT,degree INTEGER,token TEXT,expires INTEGER,session TEXT,sex INTEGER,icon BLOB,present INTEGER,accountId TEXT);");
			oldVersion++;
		case 7:
			db.execSQL("Create table dongleWifiConfig (ssid TEXT,password TEXT);");
			oldVersion++;
		case 8:
			// history starts without history_id here; case 15 adds it so upgraded and new files
			// have the same columns.
			db.execSQL("Create table history (_id INTEGER PRIMARY KEY,account_id TEXT,webUrl TEXT UNIQUE NOT NULL,title TEXT NOT NULL,currentTime INTEGER,duration INTEGER,"
					+ "count INTEGER,source TEXT,date TEXT);");
			db.execSQL("Create table live_collect (_id INTEGER PRIMARY KEY,account_id TEXT,channel_id TEXT UNIQUE NOT NULL,channel_name TEXT,channel_icon TEXT,channel_play TEXT,"
					+ "pg_name TEXT,begin_time TEXT,collect_date TEXT);");
			//transfer old data to new database.
			SkyDatabase skyDatabase = new SkyDatabase(context);
			List<EpgChannel> epgChannels = skyDatabase.getLiveCollects();
			if (epgChannels != null) {
				for (int i = 0; i < epgChannels.size(); i++) {
					EpgChannel epgChannel = epgChannels.get(i);
					ContentValues values = new ContentValues();
					values.put("channel_id", epgChannel.ch_id);
					values.put("channel_name", epgChannel.ch_name);
					values.put("channel_icon", epgChannel.ch_img);
					values.put("channel_play", epgChannel.ch_url);
					values.put("pg_name", epgChannel.pg_name);
					values.put("begin_time", epgChannel.start_time);
					values.put("collect_date", CommonUtil.currentTimeString());
					db.insert("live_collect", null, values);
				}
			}
			List<HistoryData> historyDatas = skyDatabase.getHistories();
			if (historyDatas != null) {
				for (int i = 0; i < historyDatas.size(); i++) {
					HistoryData historyData = historyDatas.get(i);
					ContentValues values = new ContentValues();
					values.put("webUrl", historyData.getUrl());
					values.put("title", historyData.getTitle());
					values.put("date", CommonUtil.currentTimeString());
					// Progress goes into currentTime; duration and count stay null for copied
					// rows.
					values.put("currentTime", Integer.valueOf(historyData.getProgress()));
					values.put("source", historyData.getSource());
					db.insert("history", null, values);
				}
			}
			oldVersion++;
		case 9:
			// Created without date and mhid, which cases 12 and 15 add.
			db.execSQL("Create table video_collect (_id INTEGER PRIMARY KEY,account_id TEXT,webUrl TEXT UNIQUE NOT NULL,title TEXT NOT NULL,source TEXT);");
			oldVersion++;
		case 10:
			db.execSQL("Create table welcome (_id INTEGER PRIMARY KEY,version TEXT UNIQUE NOT NULL,download_url TEXT NOT NULL,icon BLOB);");
			oldVersion++;
		case 11:
			db.execSQL("ALTER TABLE user ADD COLUMN phoneNo TEXT");
			db.execSQL("ALTER TABLE user ADD COLUMN email TEXT");
			oldVersion++;
		case 12:
			db.execSQL("ALTER TABLE video_collect ADD COLUMN mhid TEXT");
			oldVersion++;
		case 13:
			// ALTER TABLE fails when the column exists, which holds for files that passed through
			// case 6 since that user table has name; the catch lets the upgrade go on.
			try
			{
				db.execSQL("ALTER TABLE user ADD COLUMN name TEXT");
			}
			catch (Exception e)
			{
				//忽略异常
			}
			oldVersion++;
		case 14:
			// The three statements share one try, so a failure skips the rest of them while the
			// upgrade still moves on to case 15.
			try
			{
				db.execSQL("ALTER TABLE user ADD COLUMN user_id INTEGER");
				db.execSQL("ALTER TABLE user ADD COLUMN slogan TEXT");
				db.execSQL("Create table video_list_draft (_id INTEGER PRIMARY KEY,user_id INTEGER NOT NULL,name TEXT,detail TEXT,cover_url TEXT,local_cover_path TEXT,data TEXT,status INTEGER);");
			}
			catch (Exception e)
			{
				//忽略异常
			}
			oldVersion++;
		case 15:
			try
			{
				// As in case 14, a failure here skips the second statement and the upgrade still
				// completes.
				db.execSQL("ALTER TABLE history ADD COLUMN history_id INTEGER");
				db.execSQL("ALTER TABLE video_collect ADD COLUMN date TEXT");
			}
			catch (Exception e)
			{
				//忽略异常
			}
			oldVersion++;
		// Any stored version outside 1 to 15 runs no step.
		default:
			break;
		}
	}
}
