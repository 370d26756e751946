/*
 * Tracks apps whose install is in progress as a list of entries keyed by package name, newest
 * first. Lookups compare pkgName with equals, so stored entries need a non-null pkgName.
 */
package com.obbetia.skyclientcenter.application.data;

import com.obbetia.deservice.api.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class InstallingApps {
    private List<AppBean.GetInstalled> installingApps = new ArrayList<>();

    /**
     * Creates an entry holding only the package name and adds it at the front, or returns without
     * change if the package is already listed.
     */
    public void addAppIfNotExist(String pkgName){
        AppBean.GetInstalled app = new AppBean.GetInstalled();
        app.pkgName = pkgName;
        for(AppBean.GetInstalled cur: installingApps){
            if(cur.pkgName.equals(pkgName)){
                return;
            }
        }
        installingApps.add(0, app);
    }

    public void setList(List<AppBean.GetInstalled> installingApps){
        this.installingApps = installingApps;
    }

    public String getAppNameByPkgName(String pkgName){
        for(AppBean.GetInstalled cur : installingApps){
            if(cur.pkgName.equals(pkgName)){
                return cur.appName;
            }
        }
        return "";
    }

    /**
     * The loop keeps the last match, and only one entry is removed even if several share the
     * package.
     */
    public void removeApp(String pkgName){
        boolean isexist = false;
        AppBean.GetInstalled old = null;
        for(AppBean.GetInstalled cur : installingApps){
            if(cur.pkgName.equals(pkgName)){
                isexist = true;
                old = cur;
            }
        }
        if(isexist){
            installingApps.remove(old);
        }
    }

    public List<AppBean.GetInstalled> getList(){
        return installingApps;
    }

    public int getSize(){
        return installingApps.size();
    }
}
