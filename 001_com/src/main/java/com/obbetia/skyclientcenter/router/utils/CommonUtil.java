/*
 * Classifies a file as image (1), audio (2), video (3) or other (0) from its MIME type, but a
 * listed video extension forces the video result whatever MIME type is passed.
 */
package com.obbetia.skyclientcenter.router.utils;

import android.annotation.SuppressLint;

public class CommonUtil {
	@SuppressLint("DefaultLocale")
	public static int getMediaType(String filename, String mimeType) {
		// Lowercasing first lets the extension checks match names like "Clip.MKV"; filename must
		// not be null, or this throws.
		filename = filename.toLowerCase();
		if (filename.endsWith(".m3u8") || filename.endsWith(".rmvb") || 
				filename.endsWith(".RMVB") || filename.endsWith(".flv") || 
				filename.endsWith(".mkv") || filename.endsWith(".MKV") ||
				filename.endsWith(".mp4")) {
			mimeType = "video/*";
		}
		
		// Example: "song.mp3" with "audio/mpeg" gives 2, and "Movie.MKV" with a null type gives 3
		// through the override. A null type with no listed extension gives 0.
		int mediaType = 0;
		if (mimeType != null && mimeType.startsWith("audio"))
			mediaType = 2;
		else if (mimeType != null && mimeType.startsWith("video"))
			mediaType = 3;
		else if (mimeType != null && mimeType.startsWith("image"))
			mediaType = 1;

		return mediaType;
	}
}
