/*
 * Single-object request callback that combines error handling with object results.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

public interface SkyHttpCallback<T> extends HttpError, HttpResult<T> {
}
