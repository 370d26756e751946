/*
 * Gives every SkyAppCallback method an empty body, so a listener can extend it and override only
 * the download or install events it cares about.
 */
package com.obbetia.skyclientcenter.application.listener;

import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;

public class SimpleSkyAppCallback implements SkyAppCallback {
    @Override
    public void onPrepare(AppBean.DownloadAppResult result) {

    }

    @Override
    public void onStart(AppBean.DownloadAppResult result) {

    }

    @Override
    public void onStop(AppBean.DownloadAppResult result) {

    }

    @Override
    public void onFinish(AppBean.DownloadAppResult result) {

    }

    @Override
    public void onDelete(AppBean.DownloadAppResult result) {

    }

    /**
     * Called for each progress update; the default does nothing with the percentage.
     */
    @Override
    public void onProcess(AppBean.OnProcessInfo progress) {

    }

    /**
     * The error arrives as a raw string, and nothing is parsed or logged unless a subclass
     * overrides this.
     */
    @Override
    public void onError(String result) {

    }

    @Override
    public void onAppInstallStart(AppMessage.Objects.AppInfo appInfo) {

    }

    @Override
    public void onAppInstalled(AppMessage.Objects.AppInfo appInfo, boolean success) {

    }

    @Override
    public void onAppUninstallStart(AppMessage.Objects.AppInfo appInfo) {

    }

    @Override
    public void onAppUninstalled(AppMessage.Objects.AppInfo appInfo, boolean success) {

    }

    /**
     * Data results of any type are ignored by default.
     */
    @Override
    public void onDataResult(String type, String strObj) {

    }

    @Override
    public void onReady(AppBean.DownloadAppResult result) {

    }
}
