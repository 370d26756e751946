/*
 * Final wrapper over TVPHttpBase whose private constructor leaves create as the only way to get an
 * instance bound to a response handler. The overrides only delegate, and the helpers fill in
 * defaults: null params and tags, or an empty key for JSON map bodies sent through
 * sendJsonWithHeader.
 */
package com.obbetia.torberel.tools.http;

import com.obbetia.torberel.tools.http.base.TVPHttpBase;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.Map;

public final class TVPHttp extends TVPHttpBase{

    public static TVPHttp create(TVPHttpResponseHandler handler){
        return new TVPHttp(handler);
    }

    private TVPHttp(TVPHttpResponseHandler handler) {
        super(handler);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void send(TVPUrls url, TVPHttpParams params, Object tag) {
        super.send(url, params, tag);
    }

    /**
     * 发送带参数的请求
     * @param params
     */
    public void sendWithParams(TVPUrls url, TVPHttpParams params){
        super.send(url,params, null);
    }

    /**
     * 发送不带参数的请求
     * @param url
     */
    public void send(TVPUrls url){
        // The casts pin the call to the params-and-tag overload, which plain null arguments might
        // leave ambiguous.
        super.send(url, (TVPHttpParams) null, (Object) null);
    }

    /**
     * 发送用json上传的请求
     * @param url
     * @param bodyMap
     */
    public void sendMap(TVPUrls url, Map bodyMap){
        super.sendJsonWithHeader(url, bodyMap, "", null);
    }

    /**
     * 发送用json上传的请求
     * @param url
     * @param bodyMap
     */
    public void sendMapWithTag(TVPUrls url, Map bodyMap, Object tag){
        super.sendJsonWithHeader(url, bodyMap, "", tag);
    }
}
