/*
 * Base class for senders that push requests onto one Volley RequestQueue shared by every instance.
 * send goes through enqueue as a GET with parameters in the query string; sendWithHeader issues a
 * DELETE with a query string; sendJsonWithHeader POSTs a JSON body; sendJson PUTs one. The three
 * header variants add a "key" header holding the MD5 of the given string. Each entry point first
 * refuses when destroyed, then resolves the address with TVPUrls.getUrl and checks isValidUrl.
 * Results return through listeners built by TVPHttpRequest or TVPHttpJsonRequest, which hold the
 * handler weakly and drop results after destroy.
 */
package com.obbetia.torberel.tools.http.base;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.utils.MD5Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class TVPHttpBase {

	/**
	 * Held weakly so a pending request does not keep the handler alive; each listener copies this
	 * reference when it is constructed.
	 */
	private WeakReference<TVPHttpResponseHandler> handlerRef;

	/**
	 * Once set it is never cleared. It blocks new sends, and it makes listeners discard responses
	 * that arrive afterwards.
	 */
	private boolean destroyed = false;

	//volley请求库队列
	private static RequestQueue requestQueue = null;

	/**
	 * The first instance builds the queue from the application context; later instances reuse it.
	 */
	protected TVPHttpBase(TVPHttpResponseHandler handler) {
		handlerRef = new WeakReference<TVPHttpResponseHandler>(handler);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(DSPAplication.getInstance());
		}
	}

	/**
	 * Requests already queued are not cancelled; their listeners check isDestroyed and discard the
	 * result instead.
	 */
	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public WeakReference<TVPHttpResponseHandler> getHandlerRef() {
		return handlerRef;
	}

	public void send(TVPUrls urls, TVPHttpParams params, Object tag) {
		if (destroyed) {
			Log.e("skyhttp", "ERROR: TVPHttp has been destroyed");
			return;
		}
		String url = urls.getUrl();
		// isValidUrl accepts everything here, so this rejects nothing unless a subclass overrides
		// it.
		if (!isValidUrl(url)) {
			Log.e("skyhttp", "ERROR: Found format problems in the url");
			return;
		}
		TVPHttpRequest request = new TVPHttpRequest(this, urls, url, params,
				tag);
		enqueue(request);
	}

	public void sendWithHeader(TVPUrls urls, TVPHttpParams params, final String header, Object tag) {
		if (destroyed) {
			Log.e("skyhttp", "ERROR: TVPHttp has been destroyed");
			return;
		}
		String url = urls.getUrl();
		if (!isValidUrl(url)) {
			Log.e("skyhttp", "ERROR: Found format problems in the url");
			return;
		}
		TVPHttpRequest request = new TVPHttpRequest(this, urls, url, params, tag);
		if (request == null)
			return;

		String fullURL = request.url;
		if (request.params != null) {
			List<BasicNameValuePair> pairs = request.params.getPairs();
			if (pairs != null && !pairs.isEmpty()) {
				String paramsString = URLEncodedUtils.format(pairs, HTTP.UTF_8);
				if (!fullURL.endsWith("?"))
					fullURL += "?";

				fullURL += paramsString;
			}
		}
		StringRequest stringRequest = new StringRequest(Request.Method.DELETE,fullURL,
				request.successListener, request.errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The header is computed when Volley asks for headers, from the string captured at
				// call time.
				headers.put("key", MD5Util.md5(header, "utf-8"));
				return headers;
			}
		};

		LogUtil.debugLog("skyhttp", ">>>[" + request.urls + "] " + fullURL);

		// Initial timeout is 8000 ms with up to 3 retries. A multiplier of 1.0 doubles the timeout
		// on each retry, giving attempts of 8, 16, 32 and 64 seconds.
		DefaultRetryPolicy mDefaultPolicy = new DefaultRetryPolicy(8000,
				3, 1.0f);

		stringRequest.setRetryPolicy(mDefaultPolicy);
		requestQueue.add(stringRequest);//添加到队列中
	}
	/**
	 * The map becomes the JSON body of a POST. The request wrapper gets null params, so its
	 * toString shows only the address and the map appears in the log only through the json text.
	 */
	public void sendJsonWithHeader(TVPUrls urls, Map params, final String header, Object tag) {
		if (destroyed) {
			Log.e("skyhttp", "ERROR: TVPHttp has been destroyed");
			return;
		}
		String url = urls.getUrl();
		if (!isValidUrl(url)) {
			Log.e("skyhttp", "ERROR: Found format problems in the url");
			return;
		}
		// The tag travels in the listeners and comes back in onTVPHttpResponse.
		TVPHttpJsonRequest request = new TVPHttpJsonRequest(this, urls, url, null, tag);
		JSONObject json = new JSONObject(params);

		LogUtil.debugLog("skyhttp", ">>>[" + urls + "] " + request.toString() + " params:" +  json.toString()+ " header:"+header);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				request.url, json,
				request.successListener, request.errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("key", MD5Util.md5(header, "utf-8"));
				return headers;
			}
		};
		DefaultRetryPolicy mDefaultPolicy = new DefaultRetryPolicy(8000,
				3, 1.0f);
		mJsonObjectRequest.setRetryPolicy(mDefaultPolicy);
		requestQueue.add(mJsonObjectRequest);//添加到队列中
	}
	/**
	 * Same as sendJsonWithHeader but uses PUT and has no tag, so the handler receives a null tag
	 * for this response.
	 */
	public void sendJson(TVPUrls urls, Map params, final String header) {
		if (destroyed) {
			Log.e("skyhttp", "ERROR: TVPHttp has been destroyed");
			return;
		}
		String url = urls.getUrl();
		if (!isValidUrl(url)) {
			Log.e("skyhttp", "ERROR: Found format problems in the url");
			return;
		}
		TVPHttpJsonRequest request = new TVPHttpJsonRequest(this, urls, url, null, null);
		JSONObject json = new JSONObject(params);

		LogUtil.debugLog("skyhttp", ">>>[" + urls + "] " + request.toString() + " params:" +  json.toString());
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
				request.url, json,
				request.successListener, request.errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("key", MD5Util.md5(header, "utf-8"));
				return headers;
			}
		};
		DefaultRetryPolicy mDefaultPolicy = new DefaultRetryPolicy(8000,
				3, 1.0f);//timeoutMs 超时时间   maxNumRetries：出错重发的最大数

		mJsonObjectRequest.setRetryPolicy(mDefaultPolicy);
		requestQueue.add(mJsonObjectRequest);//添加到队列中
	}
	/**
	 * A null request is ignored. Parameters are form-encoded in UTF-8 and appended after a "?",
	 * which is added only when the address does not already end with one.
	 */
	protected void enqueue(TVPHttpRequest request) {
		if (request == null)
			return;

		String fullURL = request.url;
		if (request.params != null) {
			List<BasicNameValuePair> pairs = request.params.getPairs();
			if (pairs != null && !pairs.isEmpty()) {
				String paramsString = URLEncodedUtils.format(pairs, HTTP.UTF_8);
				if (!fullURL.endsWith("?"))
					fullURL += "?";

				fullURL += paramsString;
			}
		}

		LogUtil.debugLog("skyhttp", ">>>[" + request.urls + "] " + fullURL);

		// The constructor without a method argument makes Volley issue a GET.
		StringRequest stringRequest = new StringRequest(fullURL,
				request.successListener, request.errorListener);

		DefaultRetryPolicy mDefaultPolicy = new DefaultRetryPolicy(8000,
				3, 1.0f);//timeoutMs 超时时间   maxNumRetries：出错重发的最大数

		stringRequest.setRetryPolicy(mDefaultPolicy);
		requestQueue.add(stringRequest);//添加到队列中
	}

	/**
	 * Hook for subclasses; every send path calls it with the resolved address before building a
	 * request.
	 */
	protected boolean isValidUrl(String url) {
		return true;
	}

}
