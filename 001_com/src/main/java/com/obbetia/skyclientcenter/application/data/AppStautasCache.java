/*
 * Caches the last app-status result per package name in a static map shared by every caller,
 * filled from replies to single and list status queries sent through a given SKYAppManager. Every
 * service reply is still passed on to the caller's callback; clearCache empties the map, and
 * updataStatus stores a result supplied from outside.
 */
package com.obbetia.skyclientcenter.application.data;

import android.text.TextUtils;

import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.data.AppMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStautasCache {

    private static Map<String,AppMessage.Result.GetAppStatusResult> cache=new HashMap<>();

    public void getAppListStatus(List<String> list, SKYAppManager.GetAppStatusCallback callback) {

    }

    public static void getAppListStatus(SKYAppManager manger,List<String> list, final SKYAppManager.GetAppStatusCallback callback,boolean isCache){

        manger.getAppListStatus(list, new SKYAppManager.GetAppStatusCallback() {
            @Override
            public void onAppStatusGot(AppMessage.Result.GetAppStatusResult getAppStatusResult) {
                // Only results carrying a non-empty package name are cached, but every result,
                // null included, is passed to the caller.
                if(getAppStatusResult!=null&&getAppStatusResult.appinfo!=null){
                    if(!TextUtils.isEmpty(getAppStatusResult.appinfo.pkgName)){
                        cache.put(getAppStatusResult.appinfo.pkgName,getAppStatusResult);
                    }
                }
                callback.onAppStatusGot(getAppStatusResult);
            }
        });

    }

    public static void getAppStatus(SKYAppManager manger,final String pkgname,final SKYAppManager.GetAppStatusCallback callback){

        // answer from cache first, then again with the fresh result
        AppMessage.Result.GetAppStatusResult getAppStatusResult=cache.get(pkgname);
        if(getAppStatusResult!=null){
            callback.onAppStatusGot(getAppStatusResult);
        }

         manger.getAppStatus(pkgname, new SKYAppManager.GetAppStatusCallback() {
            @Override
            public void onAppStatusGot(AppMessage.Result.GetAppStatusResult getAppStatusResult) {
                // A null reply leaves the older cached entry in place and is still forwarded, so
                // the caller can receive a cached result followed by null.
                if(getAppStatusResult!=null){
                    cache.put(pkgname,getAppStatusResult);
                }
                callback.onAppStatusGot(getAppStatusResult);
            }
        });
    }


    public static void clearCache(){
        cache.clear();
    }

    public static void updataStatus(String pkgName, AppMessage.Result.GetAppStatusResult getAppStatusResult) {

        // null is ignored rather than stored, so an entry can only be replaced, or removed by
        // clearCache.
        if(getAppStatusResult!=null){
            cache.put(pkgName,getAppStatusResult);
        }
    }
}
