/*
 * Keeps a list of host names fetched once from the server and answers whether a URL's host is one
 * of them or a subdomain of one. The fetch runs on its own thread, so until it finishes the list
 * is empty and every check answers false.
 */
package com.obbetia.torberel.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obbetia.config.HostConfig;

/**
 * 网址黑名单：黑名单上的网页不做视频解析。名单在第一次 getInstance() 时从服务器后台读取。
 */
public class BlackListCheckUtil {

	private static final String BLACKLIST_URL = "http://tvos.service.example/Framework/tvos/index.php?_r=aggregation/Api/GetBlackList";

	private static BlackListCheckUtil instance;

	private final List<String> hosts = new ArrayList<String>();

	public static synchronized BlackListCheckUtil getInstance() {
		if (instance == null) {
			instance = new BlackListCheckUtil();
			// Starts the fetch and returns at once; getInstance never fetches again, even when
			// this fetch fails.
			instance.load();
		}
		return instance;
	}

	private void load() {
		new Thread("BlackListCheck") {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HostConfig.url(BLACKLIST_URL)).openConnection();
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						InputStream in = conn.getInputStream();
						try {
							byte[] buf = new byte[4096];
							int n;
							while ((n = in.read(buf)) > 0) {
								out.write(buf, 0, n);
							}
						} finally {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					// Expects an object whose "result" key holds an array of host strings.
					JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("result");
					// Locked because isBlacklisted reads the list from other threads.
					synchronized (hosts) {
						for (int i = 0; i < list.length(); i++) {
							hosts.add(list.getString(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @return whether the url's host is, or lies under, a blacklisted host
	 */
	public boolean isBlacklisted(String url) {
		if (url == null) {
			return false;
		}
		String host;
		try {
			host = new URL(url).getHost();
		} catch (Exception e) {
			return false;
		}
		synchronized (hosts) {
			for (String h : hosts) {
				// Matches whole labels only: with "video.com" listed, "m.video.com" matches but
				// "myvideo.com" does not.
				if (host.equals(h) || host.endsWith("." + h)) {
					return true;
				}
			}
		}
		return false;
	}
}
