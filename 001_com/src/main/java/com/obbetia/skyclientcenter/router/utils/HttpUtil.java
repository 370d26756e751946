/*
 * Performs a blocking HTTP GET through Apache HttpClient and returns the body as UTF-8 text. It
 * returns null on a non-200 status, a missing body or any exception. The path goes through
 * HostConfig.url before the request, and each call creates its own client and shuts it down.
 */
package com.obbetia.skyclientcenter.router.utils;

import com.obbetia.config.HostConfig;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	/**
	 * 执行http GET请求，成功时返回响应正文
	 */
	public static String fetchText(String url) {
		// Stays null unless a 200 response with an entity arrives, so callers must treat null as
		// failure.
		String res = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Allows 20 s to connect and 30 s of read inactivity; a timeout raises an exception
			// that the catches below turn into a null result.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.parseInt("30000"));
			HttpResponse httpResponse = httpClient.execute(new HttpGet(HostConfig.url(url)));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					res = EntityUtils.toString(httpEntity, "UTF-8");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("HttpUtil", "response get server Exception" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases sockets even when execute
			// throws; the client cannot be reused after this.
			httpClient.getConnectionManager().shutdown();
		}

		return res;
	}
}
