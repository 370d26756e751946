package com.obbetia.skyclientcenter.local.bean;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One row of the music list, read from a MediaStore audio cursor. The TV fetches the file from
 * the phone's local server (base.dlna.SkyHttpServer) at getUrl(ip, port).
 */
public class AudioData {
	private String title;
	private String artist;
	private long duration;
	private String path;

	/** The row at position of a cursor over MediaStore.Audio.Media columns. */
	public static AudioData fromCursor(Cursor cursor, int position) {
		AudioData data = new AudioData();
		if (cursor == null || !cursor.moveToPosition(position)) {
			return data;
		}
		data.title = getString(cursor, MediaStore.Audio.Media.TITLE);
		data.artist = getString(cursor, MediaStore.Audio.Media.ARTIST);
		data.duration = getLong(cursor, MediaStore.Audio.Media.DURATION);
		data.path = getString(cursor, MediaStore.Audio.Media.DATA);
		return data;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	/** In milliseconds. */
	public long getDuration() {
		return duration;
	}

	public String getPath() {
		return path;
	}

	/** The address the TV fetches this file from. */
	public String getUrl(String ip, int port) {
		return "http://" + ip + ":" + port + "/p?path=" + Uri.encode(path, "/") + "&type=audio";
	}
}
