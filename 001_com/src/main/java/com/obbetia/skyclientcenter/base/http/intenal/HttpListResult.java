/*
 * Receives the request start, then parsed lists, flagged when read from cache.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

import java.util.List;

public interface HttpListResult <T>{
    void onPre();
    void onResult(List<T> list, boolean isFromCache);
}
