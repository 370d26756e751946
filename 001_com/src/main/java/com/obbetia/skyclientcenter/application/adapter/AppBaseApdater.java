/*
 * Base for app-list adapters that routes every install, uninstall, download-state, progress, error
 * and data callback to one internal SkyAppCallbackImpy instance. That instance reaches back into
 * the adapter through two hooks: the subclass's getItem(String), to find an item by package name,
 * and notifyDataSetChanged, to redraw. A subclass therefore only has to implement getItem(String)
 * and getView.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.application.bean.AppIData;
import com.obbetia.skyclientcenter.application.listener.SkyAppCallback;
import com.obbetia.skyclientcenter.application.listener.SkyAppCallbackImpy;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;

public abstract class AppBaseApdater<E extends AppIData> extends SkyBaseAdapter<E> implements
        SkyAppCallback {
    /**
     * Anonymous bridge that gives the callback implementation access to this adapter's lookup and
     * redraw.
     */
    private SkyAppCallback callBack = new SkyAppCallbackImpy<E>() {

        @Override
        public E getItem(String pkgName) {
            return AppBaseApdater.this.getItem(pkgName);
        }

        @Override
        public void notifyDataSetChanged(AppIData app) {
            AppBaseApdater.this.notifyDataSetChanged();
        }

    };

    /**
     * Look-up by package name. AppListAdapter returns null when nothing matches.
     */
    public abstract E getItem(String pkgName);

    public AppBaseApdater(Context context, AbsListView view) {
        super(context, view);
    }

    @Override
    public void onAppInstallStart(AppMessage.Objects.AppInfo app) {
        callBack.onAppInstallStart(app);
    }

    @Override
    public void onAppInstalled(AppMessage.Objects.AppInfo app, boolean isSucced) {
        callBack.onAppInstalled(app, isSucced);
    }

    @Override
    public void onAppUninstallStart(AppMessage.Objects.AppInfo app) {
        callBack.onAppUninstallStart(app);
    }

    @Override
    public void onAppUninstalled(AppMessage.Objects.AppInfo app, boolean isSucced) {
        callBack.onAppUninstalled(app, isSucced);
    }

    @Override
    public void onReady(AppBean.DownloadAppResult appinfo) {
        callBack.onReady(appinfo);
    }

    @Override
    public void onPrepare(AppBean.DownloadAppResult appinfo) {
        callBack.onPrepare(appinfo);
    }

    @Override
    public void onStart(AppBean.DownloadAppResult appinfo) {
        callBack.onStart(appinfo);
    }

    @Override
    public void onStop(AppBean.DownloadAppResult appinfo) {
        callBack.onStop(appinfo);
    }

    @Override
    public void onFinish(AppBean.DownloadAppResult appinfo) {
        callBack.onFinish(appinfo);
    }

    @Override
    public void onDelete(AppBean.DownloadAppResult appinfo) {
        callBack.onDelete(appinfo);
    }

    @Override
    public void onProcess(AppBean.OnProcessInfo info) {
        callBack.onProcess(info);
    }

    @Override
    public void onError(String msg) {
        callBack.onError(msg);
    }

    @Override
    public void onDataResult(String action, String jsonString) {
        callBack.onDataResult(action, jsonString);
    }
}
