/*
 * Maps package names to icon URL strings in one eagerly created instance; adding an existing
 * package replaces its URL, and get returns null for unknown packages.
 */
package com.obbetia.skyclientcenter.application.data;

import java.util.HashMap;
import java.util.Map;

public class AppIconCache {
    private static AppIconCache ourInstance = new AppIconCache();

    public static AppIconCache getInstance() {
        return ourInstance;
    }

    private AppIconCache() {
    }

    private Map<String,String> map=new HashMap<>();

    public void add(String pkgName,String url){
        map.put(pkgName,url);
    }

    public String get(String pkgName){
        return map.get(pkgName);
    }

}
