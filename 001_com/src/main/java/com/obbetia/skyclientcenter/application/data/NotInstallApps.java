/*
 * Holds the list of apps not yet installed and finds or removes entries by package name. The list
 * is replaced and read by reference through setList and getList, so callers see each other's
 * changes.
 */
package com.obbetia.skyclientcenter.application.data;

import com.obbetia.deservice.api.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class NotInstallApps {
    private List<AppBean.GetInstalled> notInstallApps = new ArrayList<>();

    public void addAppIfNotExist(String pkgName){}

    public void setList(List<AppBean.GetInstalled> notInstallApps){
        this.notInstallApps = notInstallApps;
    }

    /**
     * The first match wins, and an empty string means no entry has this package.
     */
    public String getAppNameByPkgName(String pkgName){
        for(AppBean.GetInstalled cur : notInstallApps){
            if(cur.pkgName.equals(pkgName)){
                return cur.appName;
            }
        }
        return "";
    }

    /**
     * Removes at most one entry per call.
     */
    public void removeApp(String pkgName){
        boolean isexist = false;
        AppBean.GetInstalled old = null;
        for(AppBean.GetInstalled cur : notInstallApps){
            if(cur.pkgName.equals(pkgName)){
                isexist = true;
                old = cur;
            }
        }
        if(isexist){
            notInstallApps.remove(old);
        }
    }

    public List<AppBean.GetInstalled> getList(){
        return notInstallApps;
    }

    public int getSize(){
        return notInstallApps.size();
    }
}
