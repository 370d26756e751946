package com.obbetia.skyclientcenter.base.http.intenal;

import java.util.Map;

public class SkyHttp {

    /**
     * 对象请求方法
     * @param clzz            指定json最终要转成的对象的Class
     * @param url             网络请求地址
     * @param param           网络请求参数
     * @param cb              请求结果回调
     * @param httpOpt         请求选项
     * @param <T>             泛型参数类型，和T一致
     */
    public static <T> void get(Class<T> clzz,String url, Map<String, String> param, SkyHttpCallback<T> cb, HttpOptions httpOpt) {
        // Must be called on the main thread, where the callbacks also arrive; the request itself
        // runs on HttpThreadPool.
        SkyHttpClient client = new SkyHttpClient(clzz,cb, httpOpt, url, param);
        client.excute();
    }

    /**
     * 列表请求方法，用法和对象请求一样
     * @param clzz            指定json最终要转成的对象的Class
     * @param url             网络请求地址
     * @param param           网络请求参数
     * @param cb              请求结果回调
     * @param httpOpt         请求选项
     * @param <T>             泛型参数类型，和T一致
     */
    public static <T> void getList(Class<T> clzz,String url, Map<String, String> param, SkyHttpListCallback<T> cb, HttpOptions httpOpt) {
        // Same rules as get; cb receives the JSON array parsed as a List of clzz.
        SkyHttpClient client = new SkyHttpClient(clzz,cb, httpOpt, url, param);
        client.excute();
    }


}
