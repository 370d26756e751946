/*
 * Contract for an HTTP client: GET and POST with a URL set, parameters and an untyped callback,
 * plus destroy.
 */
package com.obbetia.torberel.tools.http.base;

import com.obbetia.torberel.tools.http.TVPUrls;

public interface IHttpRequest {

    void get(final TVPUrls urls, final TVPHttpParams params, final Object callback);

    void post(final TVPUrls urls, final TVPHttpParams params, final Object callback);

    void destroy();

}
