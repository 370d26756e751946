package com.obbetia.skyclientcenter.base.dlna;

import android.net.Uri;

/**
 * A local video file, served to the TV by the local server.
 */
public class VideoData extends MediaData {
	public String title;
	public String resolution;
	public long duration;

	/** The address the TV fetches this file from. */
	public String getUrl(String host, int port) {
		return "http://" + host + ":" + port + "/p?path=" + Uri.encode(path, "/") + "&type=video";
	}
}
