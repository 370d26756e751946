/*
 * List request callback that combines error handling with list results.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

public interface SkyHttpListCallback <T> extends HttpError, HttpListResult<T> {
}
