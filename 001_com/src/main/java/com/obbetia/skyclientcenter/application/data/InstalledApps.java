/*
 * Keeps an in-memory list of installed-app entries and looks them up by package name. Entries are
 * matched with equals on pkgName, so each stored entry must have a non-null pkgName. New entries
 * go to the front, and setList and getList share the list object itself with callers.
 */
package com.obbetia.skyclientcenter.application.data;

import com.obbetia.deservice.api.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class InstalledApps {
    private List<AppBean.GetInstalled> installedApps = new ArrayList<>();

    /**
     * Inserts at index 0, so the newest app comes first.
     */
    public void addApp(AppBean.GetInstalled item) {
        installedApps.add(0, item);
    }

    public void addAppIfNotExist(String pkgName){}

    public void setList(List<AppBean.GetInstalled> installedApps){
        this.installedApps = installedApps;
    }

    /**
     * Returns the first match's appName, or an empty string if no entry matches.
     */
    public String getAppNameByPkgName(String pkgName){
        for(AppBean.GetInstalled cur : installedApps){
            if(cur.pkgName.equals(pkgName)){
                return cur.appName;
            }
        }
        return "";
    }

    public void removeApp(String pkgName){
        boolean isexist = false;
        AppBean.GetInstalled old = null;
        for(AppBean.GetInstalled cur : installedApps){
            if(cur.pkgName.equals(pkgName)){
                isexist = true;
                old = cur;
            }
        }
        if(isexist){
            installedApps.remove(old);
        }
    }

    /**
     * Increments every entry with this package, not just the first one.
     */
    public void addAppUsedTime(String pkgName){
        for(AppBean.GetInstalled cur : installedApps){
            if(cur.pkgName.equals(pkgName)){
                cur.usedTimes++;
            }
        }
    }

    public List<AppBean.GetInstalled> getList(){
        return installedApps;
    }

    public int getSize(){
        return installedApps.size();
    }
}
