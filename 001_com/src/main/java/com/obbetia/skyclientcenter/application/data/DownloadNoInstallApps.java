/*
 * Stores one list of AppBean.GetInstalled entries, starting empty; setList replaces it with the
 * caller's list object itself, not a copy.
 */
package com.obbetia.skyclientcenter.application.data;

import com.obbetia.deservice.api.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadNoInstallApps {
    private List<AppBean.GetInstalled> noInstalledApps=new ArrayList<>();

    public void setList(List<AppBean.GetInstalled> noInstalledApps){
        this.noInstalledApps=noInstalledApps;
    }

}
