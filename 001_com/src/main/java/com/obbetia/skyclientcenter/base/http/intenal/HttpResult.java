/*
 * Receives the request start, then single parsed objects, flagged when read from cache.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

public interface HttpResult <T>{
    void onPre();
    void onResult(T result, boolean isFromCache);
}
