/*
 * Makes blocking HTTP GET and POST calls for the log uploader, each through a new client with
 * 10-second timeouts that is closed in a finally block. Both send methods pass the response to
 * getResponse, which stores status, reason and body in instance fields. It follows 301/302/303/307
 * through sendGet and throws HttpException for any other non-2xx status. The send methods return
 * responseContent, so one instance carries state from one call to the next.
 */
package com.obbetia.webSDK.log.http;

import com.obbetia.webSDK.webservice.HttpException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SHttpClient {
	/**
	 * 连接请求超时时间
	 */
	public static int CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * 数据包请求超时时间
	 */
	public static int SO_TIMEOUT = 10 * 1000;
	private int statusCode;
	private String reasonPhrase;
	protected String responseContent;
	/**
	 * Counts redirects across getResponse and sendGet and is reset only when the limit is
	 * exceeded.
	 */
	private int redirectCount = 0;

	public String sendGetRequest(String hostName, String function)
			throws Exception {
		URIBuilder uriBuilder = new URIBuilder();
		uriBuilder.a("http").c(hostName).d(function);
		URI uri = uriBuilder.a();
		HttpClient httpClient = new DefaultHttpClient();
		setTimeout(httpClient, CONNECTION_TIMEOUT, SO_TIMEOUT);
		HttpGet httpGet = new HttpGet(uri);

		System.out.println(" ************** GET ******************");
		System.out.println("URL :: " + uri);
		try {
			HttpResponse httpResponse = httpClient.a(httpGet);
			HttpEntity entity = httpResponse.b();
			getResponse(httpResponse, entity);
		} catch (Exception e) {
			throw e;
		} finally {
			close(httpClient);
		}
		return responseContent;
	}

	public String sendPostRequest(String hostName,
			List<RestClient.CallParam> callParams) throws Exception {
		URIBuilder uriBuilder = new URIBuilder();
		// Adds a trailing slash when it is missing, for example "a/b" becomes "a/b/".
		hostName += hostName.endsWith("/") ? "" : "/";
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		String paramStr = "";
		// Only the first parameter's value becomes the body; a null value, an empty list or a null
		// list sends an empty body.
		if (callParams != null && callParams.size() > 0) {
			postData.add(new BasicNameValuePair("", callParams
					.get(0).value == null ? "" : callParams
							.get(0).value.toString()));
			paramStr += callParams.get(0).value == null ? ""
					: callParams.get(0).value;
		}
		uriBuilder.a("http").c(hostName).d("");
		URI uri = uriBuilder.a();
		HttpClient httpClient = new DefaultHttpClient();
		setTimeout(httpClient, CONNECTION_TIMEOUT, SO_TIMEOUT);
		HttpPost httpPost = new HttpPost(uri);

		System.out.println(" ************** POST ******************");
		System.out.println("URL :: " + uri.toString());
		System.out.println("Param :: " + paramStr);
		httpPost.b("Content-Type", "application/json;charset=utf-8");
		httpPost.a(new StringEntity(paramStr, "UTF-8"));
		try {
			HttpResponse httpResponse = httpClient.a(httpPost);

			HttpEntity entity = httpResponse.b();
			getResponse(httpResponse, entity);
		} catch (Exception e) {
			throw e;
		} finally {
			close(httpClient);
		}
		return responseContent;
	}

	/**
	 * Calls getResponse on this same instance, so the redirected body overwrites responseContent,
	 * which the first send method then returns; failures are rethrown unchecked.
	 */
	private String sendGet(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		setTimeout(httpClient, CONNECTION_TIMEOUT, SO_TIMEOUT);
		HttpGet httpGet = new HttpGet(url);

		System.out.println(" ************** Redirect GET ******************");
		System.out.println("URL :: " + url);
		try {
			HttpResponse httpResponse = httpClient.a(httpGet);
			HttpEntity entity = httpResponse.b();
			getResponse(httpResponse, entity);
		} catch (HttpException e) {
			System.out
			.println("HttpException :: " + e.statusCode + " -- "
					+ e.reasonPhrase);
			if (e.statusCode != 404)
				System.out.println(e.message);
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			close(httpClient);
		}
		return responseContent;
	}

	@SuppressWarnings("deprecation")
	protected void getResponse(HttpResponse httpResponse, HttpEntity entity)
			throws Exception {
		statusCode = httpResponse.a().b();
		reasonPhrase = httpResponse.a().c();
		if (entity != null) {
			responseContent = EntityUtils.a(entity, "UTF-8");
			EntityUtils.a(entity);
		}
		// Redirects are checked before the 2xx test, so other 3xx codes such as 304 throw.
		if (statusCode == 302
				|| statusCode == 301
				|| statusCode == 303
				|| statusCode == 307) {
			// Starting from 0, the first four redirects are followed and raise the count to 4; the
			// fifth sees 4 > 3, resets the count and throws.
			if (redirectCount > 3) {
				redirectCount = 0;
				throw new HttpException(statusCode, reasonPhrase,
						responseContent);
			}
			redirectCount++;
			// 此处重定向处理
			Header header = httpResponse.c("location");
			// Without a usable location header, no error is raised and the redirect response's own
			// body stays as the result.
			if (header != null) {
				String newuri = header.d();
				if ((newuri != null) && (!newuri.equals("")))
					sendGet(newuri);
			}
		} else if (statusCode < 200 || statusCode >= 300) {
			throw new HttpException(statusCode, reasonPhrase, responseContent);
		}
	}

	protected void setTimeout(HttpClient client, int connectTimeout,
			int googTimeout) {
		client.a().a("http.connection.timeout",
				Integer.valueOf(connectTimeout));
		client.a().a("http.socket.timeout",
				Integer.valueOf(googTimeout));
	}

	protected void close(HttpClient client) {
		if (client != null)
			client.b().b();
	}
}
