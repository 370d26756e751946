package com.obbetia.skyclientcenter.base.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers the local server's requests: GET /p?path=&lt;file path&gt;&amp;type=image|video|audio
 * sends that file; GET /r?id=&lt;media store id&gt;&amp;type=image sends the phone's picture of that
 * id (the album pushes pictures so).
 */
public class DlanRequestHandler {

	private final Context context;

	public DlanRequestHandler(Context context) {
		this.context = context;
	}

	public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
		String path = session.getParms().get("path");
		if ("/r".equals(session.getUri())) {
			path = imagePath(session.getParms().get("id"));
		} else if (!"/p".equals(session.getUri())) {
			path = null;
		}
		if (path == null) {
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
					NanoHTTPD.MIME_PLAINTEXT, "Not Found");
		}
		File file = new File(path);
		if (!file.isFile() || ("/p".equals(session.getUri()) && !isSendable(path, session.getParms().get("type")))) {
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
					NanoHTTPD.MIME_PLAINTEXT, "Not Found");
		}
		try {
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
					mimeType(path, session.getParms().get("type")), new FileInputStream(file), file.length());
		} catch (IOException e) {
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
					NanoHTTPD.MIME_PLAINTEXT, e.toString());
		}
	}

	/** Whether the file is a picture, video or sound, by its name or else by the type asked for. */
	private boolean isSendable(String path, String type) {
		String mime = mimeType(path, type);
		return mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/");
	}

	/** The file of the media store's picture with this id, or null. */
	private String imagePath(String id) {
		if (id == null) {
			return null;
		}
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?", new String[] { id }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static String mimeType(String path, String type) {
		int dot = path.lastIndexOf('.');
		String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime != null) {
			return mime;
		}
		return type == null ? "application/octet-stream" : type + "/*";
	}
}
