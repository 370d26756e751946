/*
 * Callbacks through which senders deliver each request's text response with its tag, or its error
 * with the resolved address.
 */
package com.obbetia.torberel.tools.http.base;

import com.obbetia.torberel.tools.http.TVPUrls;

public interface TVPHttpResponseHandler {

	public void onTVPHttpResponse(TVPUrls urls, String response, Object tag);

	public void onTVPHttpError(TVPUrls urls, String url, String msg);

}
