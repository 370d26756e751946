/*
 * Wraps one SKYAppManager behind a singleton that forwards app listing, status, install, launch,
 * uninstall and download calls, most of them under the instance lock, and records analytics events
 * along the way. As a SimpleSkyAppCallback it registers itself for app-manager and download events
 * through init, and reacts to them with tracking calls and a download-finished toast. It also
 * polls the device for the app-store version through initVersion and keeps the answer in
 * appStoreVersion. Single and three-argument status lookups go through AppStautasCache, so cached
 * results can be answered first.
 */
package com.obbetia.skyclientcenter.application.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.application.listener.SimpleSkyAppCallback;
import com.obbetia.skyclientcenter.application.listener.SkyAppCallback;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.voole.view.QueryManger;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.utils.TimerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AppManager extends SimpleSkyAppCallback {
    /**
     * The instance is built eagerly, but the SKYAppManager and QueryManger behind it are static
     * and created in getInstance, so they are shared by every use of this object.
     */
    private static AppManager manager = new AppManager();
    /**
     * onDestory sets this to null and the next getInstance creates a fresh one; most forwarding
     * methods dereference it without a check, so calls made in between throw a
     * NullPointerException.
     */
    private static SKYAppManager mSKYAppManager;
    private static QueryManger manger;
    /**
     * Nothing in this class assigns appDeStatus, so getAppStatus() returns whatever outside code
     * last stored, or null.
     */
    public AppStatus appDeStatus;
    public int connect_status;
    private Context context;
    public enum AppStatus{
        SUPPORT, UNCONNECT, NOSUPPORT, NETERROR
    }

    public AppStatus getAppStatus() {
        return appDeStatus;

    }


    /**
     * Copies the entries into the owned list instead of keeping the caller's list, so later
     * changes to the argument do not show here; getList still returns the live internal list.
     */
    public void setList(List<AppBean.GetInstalled> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public List<AppBean.GetInstalled> getList() {
        return list;
    }

    public void clearApp() {
        list.clear();
    }
    private List<AppBean.GetInstalled> list=new ArrayList<>();
    public static AppManager getInstance() {

        // Only the SKYAppManager is checked, so a new QueryManger is created alongside it each
        // time the manager had been destroyed.
        if(mSKYAppManager == null) {

            mSKYAppManager = new SKYAppManager();
            manger=new QueryManger();
        }
        return manager;
    }

    /**
     * Stores the context used for toasts and broadcasts and registers this object for app-manager
     * and download events; finish undoes both.
     */
    public void init(Context context) {
        this.context=context;
        addSkyAppListener(this);
    }

    public void finish() {
        // After onDestory the manager is null, so finish then does nothing at all: the listener is
        // not removed and the context stays set.
        if(mSKYAppManager != null){
            removeSkyAppListener(this);
            context=null;
        }

    }

    public  void clearStatus(){
        AppStautasCache.clearCache();
    }

    public void onDestory(){
        Log.i("langge","AppManager->onDestory");
        // Tears the manager down and nulls it but leaves context set; manger is destroyed only
        // when mSKYAppManager was still present.
        if(mSKYAppManager != null){
            mSKYAppManager.destory();
            mSKYAppManager =null;
            manger.destroy();
        }
    }

    public synchronized boolean isSupportApp(){
        try{
            // Any exception from the service is treated as "not supported".
            return mSKYAppManager.isSupportApp();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * appStoreVersion stays -1 until a version arrives, and only a value above zero counts as
     * supported; nRequestVerCount counts unanswered version requests in the current polling run.
     */
    private int appStoreVersion = -1;
    private int nRequestVerCount = 0;

    public boolean isAppStoreVersionSupport() {
        return appStoreVersion > 0;
    }

    public void setVersionListener(VersionListener mVersionListener){
        this.mVersionListener = mVersionListener;
    }

    public static interface VersionListener{
        void onVersionCome(int nVersion);
        void onNoResponse();
    }

    private VersionListener mVersionListener;

    private SKYAppManager.GetVersionCallback getVersionCallback = new SKYAppManager.GetVersionCallback() {
        @Override
        public void onVersionCode(int nVer) {
            // A reply resets the counter, so the poller cancels on its next tick; if nVer is zero
            // or negative, polling goes on with three fresh attempts.
            appStoreVersion = nVer;
            nRequestVerCount = 0;
            if (mVersionListener != null) {
                mVersionListener.onVersionCome(nVer);
            }

            // Two broadcasts go out, one through SkyBroadcast and one plain Intent with the action
            // "GOT_APP_VERSION"; both are skipped when no context is set.
            if(context != null) {
                SkyBroadcast.send(context, SkyBroadcast.SkyAction.GOT_APP_VERSION);
                context.sendBroadcast(new Intent("GOT_APP_VERSION"));
            }

        }
    };

    public synchronized void requestVersion(SKYAppManager.GetVersionCallback callback) {
        // Without a manager the request is dropped silently and the callback never fires.
        if(mSKYAppManager != null) {
            mSKYAppManager.getVersion(callback);
        }
    }

    public void setVersion(int version) {
        this.appStoreVersion = version;
    }

    public int getVersion() {
        return appStoreVersion;
    }

    /**
     * Each call schedules another timer task, so calling it twice runs two pollers that share the
     * same counter.
     */
    public void initVersion(Context context) {
        this.context=context;
        nRequestVerCount = 0;
        // poll every 2s, give up after 3 unanswered requests
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                if(appStoreVersion > 0) {
                    cancel();
                } else if(nRequestVerCount >= 3){
                    if (mVersionListener != null) {
                        mVersionListener.onNoResponse();
                    }
                    cancel();
                } else {
                    nRequestVerCount++;
                    requestVersion(getVersionCallback);
                }
            }
        }, 0, 2000L);
    }

    public void requestVersion(){
        requestVersion(getVersionCallback);
    }

    /**
     * Returns to the unknown-version state; initVersion or requestVersion must run again to learn
     * it.
     */
    public void clear() {
        appStoreVersion = -1;
        nRequestVerCount = 0;
    }

    public synchronized  void getDownLoadedApps(){
        mSKYAppManager.getDownLoadedApps();
    }

    public synchronized void uninstall(String pkgName){
        mSKYAppManager.uninstallApp(pkgName);
    }

    public synchronized void getApkInfo(){
        mSKYAppManager.getApkInfo("111","",new SKYAppManager.GetApkInfoCallback(){

            @Override
            public void onApkInfoGot(AppBean.MobileApkInfo mobileApkInfo) {

            }
        });
    }

    public synchronized void startApp(String pkgName,String appName,String activityName){
        // The launch request is sent before the analytics click is recorded; the two-argument
        // overload passes an empty activity name.
        mSKYAppManager.startApp(pkgName,activityName);
        ClickAgent.clickOpenApp(appName);
    }

    public synchronized void startApp(String pkgName,String appName){
        startApp(pkgName,appName,"");
    }


    public synchronized void installApp(String pkgName, String message) {
        mSKYAppManager.installApp(pkgName);
    }

    public synchronized void getAppStatus(String pkgName,SKYAppManager.GetAppStatusCallback callback){
        // Goes through AppStautasCache, so the callback may fire twice: once with a cached result
        // and again with the fresh one.
        AppStautasCache.getAppStatus(mSKYAppManager,pkgName,callback);
    }

    public synchronized void getAppListStatus(List<String> pkglist,SKYAppManager.GetAppStatusCallback callback){
        // This overload goes straight to the service and does not fill the status cache; the
        // three-argument version below does.
        mSKYAppManager.getAppListStatus(pkglist,callback);
    }



    public synchronized void getAppListStatus(List<String> pkglist, SKYAppManager.GetAppStatusCallback callback, boolean isCache) {
        AppStautasCache.getAppListStatus(mSKYAppManager,pkglist,callback,isCache);
    }

    public synchronized void getInstalledApps(SKYAppManager.GetInstalledAppsCallback callback){
        mSKYAppManager.getInstalledApps(callback);
    }

    public synchronized void getNotInstalledApps(SKYAppManager.GetNotInstalledAppsCallback callback){
        mSKYAppManager.getNotInstalledApps(callback);
    }

    public synchronized void downloadSkyApp(String skyAppID){
        mSKYAppManager.downloadSkyApp(skyAppID,"");
    }

    public synchronized void pauseDownloadApp(String appID){
        mSKYAppManager.pauseDownloadSkyApp(appID,"");
    }

    public synchronized void startDownloadApp(String appID){
        mSKYAppManager.startDownloadSkyApp(appID,"");
    }

    public synchronized void cancelDownloadApp(String appID){
        mSKYAppManager.cancelDownloadSkyApp(appID,"");
    }

    /**
     * One callback is registered for both app-manager and download events, so removeSkyAppListener
     * must remove it from both.
     */
    public synchronized void addSkyAppListener(SkyAppCallback callback){
        LogUtil.debug("dvlee","========== addSkyAppListener");
        mSKYAppManager.addSkyAppManagerListener(callback);
        mSKYAppManager.addDownloadSkyAppListener(callback);

    }

    public synchronized void removeSkyAppListener(SkyAppCallback callback){
        mSKYAppManager.removeSkyAppManagerListener(callback);
        mSKYAppManager.removeDownloadSkyAppListener(callback);
    }

    @Override
    public void onFinish(AppBean.DownloadAppResult result) {
        super.onFinish(result);
        try {
            // The cast lets the toast be skipped once the screen is finishing; a context that is
            // not an Activity throws here, and the catch only prints the trace, so neither the
            // analytics event nor the toast happens.
            if(context != null && !((Activity) context).isFinishing()) {
                ClickAgent.downloadSuccess(result.appname);
                ToastUtil.show(context, result.appname + "下载成功");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String packageName) {
        super.onError(packageName);
        try{
            if(context != null && !((Activity) context).isFinishing()) {
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAppUninstalled(AppMessage.Objects.AppInfo appInfo, boolean result) {
        super.onAppUninstalled(appInfo, result);
        if(result) {
            try {
                if (context != null && !((Activity) context).isFinishing()) {
                    for(AppBean.GetInstalled install:list){
                        if(install.pkgName.equals(appInfo.pkgName)){
                            if(!TextUtils.isEmpty(install.appName)){
                            }
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAppInstallStart(AppMessage.Objects.AppInfo appInfo) {
        super.onAppInstallStart(appInfo);
        // Reports the install start by package to analytics, and by package and app name, with an
        // empty third value, to the log submitter.
        if (appInfo != null) {
            ClickAgent.installStart(appInfo.pkgName);
            String currentmac = (String) MonitorCache.getINSTANCE().get("KEY_DEVICE_MAC");
            SKYDeviceController.sharedDevicesController().getCurrentDevice();
            LogSubmitUtil.submitAppInstall(appInfo.pkgName, appInfo.appName, "");
        }

    }



    @Override
    public void onAppInstalled(AppMessage.Objects.AppInfo appInfo, boolean result) {
        super.onAppInstalled(appInfo, result);
        try {
            // A null appInfo throws on pkgName and is caught, so no install event is recorded.
            if (result) {
                ClickAgent.installSuccess(appInfo.pkgName);
            } else {
                ClickAgent.onInstallFail(appInfo.pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onStart(AppBean.DownloadAppResult result) {
        super.onStart(result);
        ClickAgent.downloadStart(result.appname);
    }
}
