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
 * The phone's media store for tests (Robolectric has none): the pictures a test puts in, in a
 * table with the MediaStore.Images columns the app reads; other media answer empty.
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
		return true;
	}

	private static boolean images(Uri uri) {
		return uri.getPath().contains("/images/media");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (images(uri)) {
			return db.query("images", projection, selection, args, null, null, sort);
		}
		return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return images(uri) ? ContentUris.withAppendedId(uri, db.insert("images", null, values)) : null;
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
