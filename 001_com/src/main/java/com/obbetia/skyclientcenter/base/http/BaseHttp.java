package com.obbetia.skyclientcenter.base.http;

import com.obbetia.config.HostConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Blocking HTTP calls for the legacy endpoints; run them off the main thread. Parameter values go
 * into the request as given (callers encode what needs it). Any error or non-200 status returns null.
 */
public class BaseHttp {

	private static final int TIMEOUT = 10 * 1000;

	/** GET url?k=v&... */
	public static String get(String url, Map<String, String> params) {
		return request("GET", join(url, params), null);
	}

	/** POST the params as a form body; the reply as a stream, or null. */
	public static InputStream readerPost(String url, Map<String, String> params) {
		String reply = request("POST", url, query(params));
		return reply == null ? null : new ByteArrayInputStream(reply.getBytes(Charset.forName("UTF-8")));
	}

	private static String query(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
			}
		}
		return sb.toString();
	}

	private static String join(String url, Map<String, String> params) {
		String q = query(params);
		return q.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + q;
	}

	/**
	 * The URL with what a request line can't carry (quotes, braces, spaces, non-ASCII, ...) percent-encoded
	 * as UTF-8, as the platform's HTTP client sends it; existing %XX escapes stay as they are.
	 */
	private static String legal(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static String request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(legal(HostConfig.url(url))).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
