/*
 * Opens the dcling.db database and, when it is first created, builds its three tables from the
 * DBConstant statements, logging each one.
 */
package com.obbetia.skyclientcenter.base.dlna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String SONG_TAG = "SONG_SkyDatabaseOpenHelper";

	public DatabaseOpenHelper(Context context) {
		// Uses the fixed name and version, so every helper made this way shares one database file.
		this(context, DBConstant.DB_NAME, null, DBConstant.DB_VERSION);
	}

	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(SONG_TAG, "onCreate");
		// Each execSQL runs one statement; their order does not matter because the tables declare
		// no foreign keys.
		db.execSQL(DBConstant.CREATE_TB_CONTAINER);
		Log.i(SONG_TAG, DBConstant.CREATE_TB_CONTAINER);
		db.execSQL(DBConstant.CREATE_TB_ITEM);
		Log.i(SONG_TAG, DBConstant.CREATE_TB_ITEM);
		db.execSQL(DBConstant.CREATE_TB_RESOURCE);
		Log.i(SONG_TAG, DBConstant.CREATE_TB_RESOURCE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
