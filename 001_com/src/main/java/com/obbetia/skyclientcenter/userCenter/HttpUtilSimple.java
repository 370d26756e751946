/*
 * get and post only shape the request: get appends the encoded map to the URL and post makes it
 * the form body. Both then go to request, which opens a new HttpURLConnection for each call, reads
 * the whole response as UTF-8 into an HttpResult and disconnects in finally. encode turns a map
 * into key=value pairs joined by &.
 */
package com.obbetia.skyclientcenter.userCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 帐号服务的简单 HTTP 请求：GET 参数在查询串中，POST 为表单。返回状态码与响应文本（错误时为错误响应文本），网络失败返回 null。
 */
public class HttpUtilSimple {

	/** 密码加密（CipherUtil.encryptAES）所用的密钥 */
	public static String PLAIN = "YOUR_AES_KEY_16B";

	/**
	 * 10 seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/** 附加在 /skyapi 接口地址后的查询串 */
	public static String getQueryString() {
		return "";
	}

	public static HttpResult get(String url) {
		return get(url, null);
	}

	public static HttpResult get(String url, Map<String, String> params) {
		String query = encode(params);
		if (query.length() > 0) {
			// The parameters are joined with & when the URL already has a query; for example,
			// a?x=1 plus y=2 gives a?x=1&y=2.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request("GET", url, null);
	}

	public static HttpResult post(String url, Map<String, String> params) {
		return request("POST", url, encode(params));
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Keys and values are URL-encoded as UTF-8 and a null value becomes key=; for
					// example, name "a b" gives name=a+b.
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	private static HttpResult request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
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
			HttpResult result = new HttpResult();
			result.httpStatus = conn.getResponseCode();
			// A status of 400 or above reads the error stream, which may be null; then result is
			// left unset.
			InputStream in = result.httpStatus < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
				result.result = buf.toString("UTF-8");
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from a bad URL to a timeout, gives null instead of a result.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
