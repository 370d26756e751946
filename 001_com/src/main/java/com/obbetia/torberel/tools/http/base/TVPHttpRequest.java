/*
 * Pairs a resolved address and its query params with Volley listeners for string responses; send,
 * enqueue and sendWithHeader in TVPHttpBase use it. Both listeners copy the sender's weak handler
 * reference at construction and check the sender's destroyed flag before delivering anything. A
 * response is passed to the handler with its TVPUrls constant and tag; an error is passed with the
 * address and message.
 */
package com.obbetia.torberel.tools.http.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.torberel.tools.http.TVPUrls;

import java.lang.ref.WeakReference;

public final class TVPHttpRequest {

	public TVPUrls urls;
	public String url;
	public TVPHttpParams params;
	public Object tag;

	public SuccessListener successListener;
	public ErrorListener errorListener;

	public TVPHttpRequest(TVPHttpBase httpBase, TVPUrls urls, String url,
						  TVPHttpParams params, Object tag) {
		this.urls = urls;
		this.url = url;
		this.params = params;
		this.tag = tag;
		successListener = new SuccessListener(httpBase, urls, url, tag);
		errorListener = new ErrorListener(httpBase, urls, url, tag);
	}

	/**
	 * Produces the address followed by the params text, or only the address when params is null.
	 */
	public String toString() {
		return url + (params != null ? params.toString() : "");

	}

	protected class SuccessListener implements Response.Listener<String> {

		/**
		 * Copied from the sender at construction, so every request from one sender reports to that
		 * same handler.
		 */
		WeakReference<TVPHttpResponseHandler> handlerRef = null;
		TVPHttpBase http;
		TVPUrls urls;
		String url;
		Object tag;

		public SuccessListener(TVPHttpBase http, TVPUrls urls, String url,
							   Object tag) {
			this.http = http;
			this.urls = urls;
			this.url = url;
			this.tag = tag;
			handlerRef = http.getHandlerRef();
		}

		@Override
		public void onResponse(String response) {
			// Discards late responses after the sender is destroyed, before anything is logged.
			if (http != null && http.isDestroyed())
				return;
			LogUtil.debugLog("skyhttp", "<<<[" + urls + "] " + response);
            if(handlerRef != null) {
                TVPHttpResponseHandler handler = handlerRef.get();
                if (handler != null) {
                    handler.onTVPHttpResponse(urls, response, tag);
                }
            }

		}
	}

	protected class ErrorListener implements Response.ErrorListener {

		WeakReference<TVPHttpResponseHandler> handlerRef = null;
		TVPHttpBase http;
		TVPUrls urls;
		String url;
		Object tag;

		public ErrorListener(TVPHttpBase http, TVPUrls urls, String url,
							 Object tag) {
			this.http = http;
			this.urls = urls;
			this.url = url;
			this.tag = tag;
			handlerRef = http.getHandlerRef();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (http != null && http.isDestroyed())
				return;
			if(handlerRef != null) {
				TVPHttpResponseHandler handler = handlerRef.get();
				// Logs error.toString as well as the message, since the message alone may be null.
				LogUtil.debugLog("skyhttp", "<<<[" + urls + "] Error:"
						+ error.getMessage() + " response" + error.toString());
				// If the handler has been collected, the error is only logged.
				if (handler != null)
					handler.onTVPHttpError(urls, url, error.getMessage());
			}

		}
	}
}
