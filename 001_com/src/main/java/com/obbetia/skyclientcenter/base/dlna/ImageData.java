package com.obbetia.skyclientcenter.base.dlna;

import android.net.Uri;

/**
 * A picture: a local file (served to the TV by the local server) or a remote one (url).
 */
public class ImageData extends MediaData {
	public String name;
	public String title;
	public String bucket;
	public String format;
	public String url;
	public String thumbnailUrl;

	/** The address the TV fetches this picture from: its url, or the local server's. */
	public String getUrl(String host, int port) {
		if (url != null && url.length() > 0) {
			return url;
		}
		return "http://" + host + ":" + port + "/p?path=" + Uri.encode(path, "/") + "&type=image";
	}

	public String buildUrl(String ip, int port) {
		return getUrl(ip, port);
	}

	public String getName() {
		return name != null ? name : title;
	}
}
