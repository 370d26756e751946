/*
 * Tracks a download and install queue as AppBean.GetInstalled entries, each keyed by package name
 * and carrying a numeric status, a progress value and a display label kept in appName. Each setX
 * method finds the entry for a package and moves it to a new status, or, when none exists,
 * prepends a new entry so the newest come first. A second list holds packages marked for deletion.
 * Paths that create an entry from a package name refuse names that are empty or the string
 * "unknown".
 */
package com.obbetia.skyclientcenter.application.data;

import android.text.TextUtils;

import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.skyclientcenter.application.AppUpdateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Status values: 1 downloading, 2 installing, 3 waiting, 4 paused,
 * -1 download error, -2 install error.
 */
public class DownloadingApps {
    /**
     * Created entries go to index 0, but addApp with a ready-made bean appends at the end and
     * skips the name check.
     */
    private List<AppBean.GetInstalled> downloadingApps=new ArrayList<>();
    private List<AppBean.GetInstalled> deleteloadingApps=new ArrayList<>();

    public void addApp(AppBean.GetInstalled getInstalled){
        downloadingApps.add(getInstalled);
    }

    public void addDeleteApps(String pkgName){
        if(!TextUtils.isEmpty(pkgName)&&!pkgName.equals("unknown")){
            AppBean.GetInstalled app = new AppBean.GetInstalled();
            app.pkgName =pkgName;
            // Deletion marks are also prepended; the same package can be marked more than once,
            // and removeDeleteApp takes off one mark per call.
            deleteloadingApps.add(0,app);
        }
    }

    public void removeDeleteApp(String pkgName){
        AppBean.GetInstalled newApp=null;
        // With no break, the last matching mark is removed; with no match, remove(null) leaves the
        // list unchanged.
        for(AppBean.GetInstalled tmp:deleteloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                newApp=tmp;
            }
        }
        deleteloadingApps.remove(newApp);

    }


    public boolean isDeleteApp(String pkgName){
        boolean isExist=false;
        for(AppBean.GetInstalled tmp:deleteloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                isExist=true;
                break;
            }
        }
        return isExist;
    }


    public void setPause(String pkgName,int progress,String appId){
        boolean isExist=false;
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                isExist=true;
                // An installing entry (status 2) is left untouched by a pause.
                if(tmp.status!= 2){
                    tmp.appName="暂停";
                    tmp.status=4;
                    // Progress is overwritten only when positive, so an entry at 45 that is paused
                    // with progress 0 keeps showing 45.
                    if(progress>0){
                        tmp.progress=progress;
                    }
                }
                break;
            }
        }
        if(!isExist){
            addAppAndAppId(pkgName,4,appId);
        }
    }

    public void setWaiting(String pkgName){
        boolean isExist=false;
        // Waiting resets progress to 0 and, unlike pause and download, overrides any status,
        // installing included.
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                isExist=true;
                tmp.appName="等待中...";
                tmp.progress=0;
                tmp.status= 3;
                break;
            }
        }
        if(!isExist){
            addApp(pkgName,3);
        }
    }

    public void setDownloading(String pkgName,int progress,String appId){
        boolean isExist=false;
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                isExist=true;
                // Progress events are ignored while installing; otherwise the label depends on
                // whether the package appears in AppUpdateActivity.list, which marks it as an
                // update rather than a plain download.
                if(tmp.status!=2){
                    if(isUpdateApp(pkgName)){
                        tmp.appName="更新中";
                    }else {
                        tmp.appName="正在下载...";
                    }

                    tmp.status=1;
                    tmp.progress=progress;
                    tmp.appId=appId;
                }
                break;
            }
        }
        if(!isExist){
            addAppAndAppId(pkgName,1,appId);
        }
    }

    private boolean isUpdateApp(String pkgName) {

        boolean isUpdate=false;
        for(int i=0;i<AppUpdateActivity.list.size();i++){
             if(pkgName.equals(AppUpdateActivity.list.get(i).getPackagename())){
                 isUpdate=true;
                 break;
             }
        }
        return isUpdate;
    }

    /**
     * Only statuses 1 to 4 get a label, and any other status leaves appName unset; unlike addApp,
     * this stores the app id and no path.
     */
    private void addAppAndAppId(String pkgName,int status,String appId){
        if(!TextUtils.isEmpty(pkgName)&&!pkgName.equals("unknown")){
            AppBean.GetInstalled app = new AppBean.GetInstalled();
            app.pkgName =pkgName;
            app.status=status;
            app.appId=appId;
            if(status== 3){
                app.appName="等待中...";
            }else if(status==2){
                app.appName="安装中...";
            }else if(status==1){
                app.appName="下载中...";
            }else if(status==4){
                app.appName="暂停";
            }
            downloadingApps.add(0,app);
        }
    }

    public void setPauseApp(String pkgname,boolean fromPause){
        // Every entry with this package gets the flag, not only the first; clearing the flag
        // leaves status and label as they are.
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgname)){
                tmp.fromPause=fromPause;
                if(fromPause){
                    tmp.status=4;
                    tmp.appName="暂停";
                }
            }
        }
    }

    public boolean getPauseApp(String pkgName){
        boolean fromPause=false;
        // Reads the first matching entry only, and returns false when the package is not listed.
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                fromPause=tmp.fromPause;
                break;
            }
        }
        return fromPause;
    }



    public void setInstallApp(String pkgName,String path){
        boolean isExist=false;
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                isExist=true;
                // An entry that already failed to install (status -2) keeps its error state;
                // otherwise it moves to installing with progress 0 and the new path.
                if(tmp.status!= -2){
                    tmp.appName="安装中...";
                    tmp.path=path;
                    tmp.status=2;
                    tmp.progress=0;
                }
                break;
            }
        }
        if(!isExist){
            addApp(pkgName,2,path);
        }
    }

    public void setAppDownloadError(String appId,String pkgName){
        // The first matching entry is marked failed, with progress 0 and the given app id,
        // whatever its status; with no match, a failed entry is prepended.
        if(!TextUtils.isEmpty(pkgName)&&!pkgName.equals("unknown")){
            boolean isExist=false;
            for(AppBean.GetInstalled tmp:downloadingApps){
                if(tmp.pkgName.equals(pkgName)){
                    isExist=true;
                    tmp.appId=appId;
                    tmp.appName="下载失败";
                    tmp.status=-1;
                    tmp.progress=0;
                    break;
                }
            }

            if(!isExist){
                AppBean.GetInstalled app = new AppBean.GetInstalled();
                app.appId=appId;
                app.pkgName =pkgName;
                app.appName="下载失败";
                app.status=-1;
                downloadingApps.add(0,app);
            }
        }
    }

    public void setInstallError(String pkgName,String path){
        // Mirrors the download-error path with status -2 and the path kept, a state that
        // setInstallApp then refuses to move back to installing.
        if(!TextUtils.isEmpty(pkgName)&&!pkgName.equals("unknown")){
            boolean isExist=false;
            for(AppBean.GetInstalled tmp:downloadingApps){
                if(tmp.pkgName.equals(pkgName)){
                    isExist=true;
                    tmp.path=path;
                    tmp.appName="安装失败";
                    tmp.status=-2;
                    tmp.progress=0;
                    break;
                }
            }

            if(!isExist){
                AppBean.GetInstalled app = new AppBean.GetInstalled();
                app.path=path;
                app.pkgName =pkgName;
                app.appName="安装失败";
                app.status=-2;
                downloadingApps.add(0,app);
            }
        }
    }



    private void addApp(String pkgName,int status){
       addApp(pkgName,status,"");
    }

    /**
     * The path is kept only for status 2; for other statuses it is dropped.
     */
    private void addApp(String pkgName,int status,String path){
        if(!TextUtils.isEmpty(pkgName)&&!pkgName.equals("unknown")){
            AppBean.GetInstalled app = new AppBean.GetInstalled();
            app.pkgName =pkgName;
            app.status=status;
            if(status==3){
                app.appName="等待中...";
            }else if(status==2){
                app.appName="安装中...";
                app.path=path;
            }else if(status==1){
                app.appName="下载中...";
            }else if(status==4){
                app.appName="暂停";
            }
            downloadingApps.add(0,app);
        }
    }



    public void removeApp(String pkgName){
        AppBean.GetInstalled newApp=null;
        // Removes the last entry with this package; earlier duplicates stay.
        for(AppBean.GetInstalled tmp:downloadingApps){
            if(tmp.pkgName.equals(pkgName)){
                newApp=tmp;
            }
        }
        downloadingApps.remove(newApp);
    }



    public void removeAll(){
        downloadingApps.clear();
    }


    public  List<AppBean.GetInstalled> getList(){
        // Returns the live list, so callers see and can change the queue directly; removeAll
        // clears it in place.
        return downloadingApps;
    }

    public int getSize(){
        return downloadingApps.size();
    }




}
