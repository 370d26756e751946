package com.obbetia.skyclientcenter.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's media store for tests (Robolectric has none): the pictures, songs and videos a test
 * puts in, in tables with the MediaStore columns the app reads; other queries (thumbnails) answer
 * empty.
 */
public class PhoneMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers it as the "media" provider. */
	public static PhoneMediaStore install() {
		return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, title text, bucket_display_name text,"
				+ " _size integer, datetaken integer, width integer, height integer)");
		db.execSQL("create table audio (_id integer primary key, _data text, title text, artist text, album text,"
				+ " duration integer, _size integer, date_added integer)");
		db.execSQL("create table video (_id integer primary key, _data text, title text, duration integer,"
				+ " _size integer, mime_type text, resolution text, date_added integer)");
		return true;
	}

	/** The table of a media URI (.../images/media, .../audio/media, .../video/media), or null. */
	private static String table(Uri uri) {
		String[] parts = uri.getPath().split("/");
		return parts.length > 3 && "media".equals(parts[3]) ? parts[2] : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (table(uri) != null) {
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}
		return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return table(uri) != null ? ContentUris.withAppendedId(uri, db.insert(table(uri), null, values)) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
