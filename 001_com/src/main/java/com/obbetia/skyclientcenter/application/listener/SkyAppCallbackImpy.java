/*
 * Turns download and install events into status changes on a list item owned by the subclass, so a
 * screen can track each app. Most handlers look the item up by package name through getItem and do
 * nothing when it returns null. They then set status, progress and sometimes apkPath, record the
 * state in AppStautasCache via updataStautas, and finally call notifyDataSetChanged. Subclasses
 * supply the lookup and the refresh, while the status fields live on the shared item, so its state
 * follows the order in which events arrive.
 */
package com.obbetia.skyclientcenter.application.listener;

import android.text.TextUtils;

import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.application.bean.AppIData;
import com.obbetia.skyclientcenter.application.data.AppStautasCache;

import org.json.JSONObject;

public abstract class SkyAppCallbackImpy<E extends AppIData> implements SkyAppCallback {
    /**
     * Returns the entry shown for this package, or null when it is not tracked; a null result
     * makes the event a no-op.
     */
    public abstract E getItem(String pkg);

    /**
     * Called after the item's fields change, once per handled event.
     */
    public abstract void notifyDataSetChanged(E item);

    /**
     * Copies the item's progress, its apkPath (only when non-empty) and its status into a
     * GetAppStatusResult and stores it under the package name; a null item is skipped. Each status
     * maps to one bit: installed 1, update 2, ready 4, process 8, stop 16, finish 32, delete 64,
     * so DOWNLOAD_STOP_MASK stores 16. Other statuses, such as INSTALL_START_MASK or
     * DOWNLOAD_MASK, match no case, so result.status is left unset.
     */
    public void updataStautas(String pkgName, AppIData appIData) {
        if (appIData != null) {
            AppMessage.Result.GetAppStatusResult result = new AppMessage.Result.GetAppStatusResult();
            AppMessage.Objects.AppInfo appInfo = new AppMessage.Objects.AppInfo();
            if (!TextUtils.isEmpty(appIData.apkPath)) {
                appInfo.apkPath = appIData.apkPath;
            }
            result.appinfo = appInfo;
            result.progrss = appIData.progrss;
            switch (appIData.status) {
                case HAS_INSTALLED_MASK:
                    result.status = 1;
                    break;
                case CAN_UPDATE_MASK:
                    result.status = 2;
                    break;
                case DOWNLOAD_READY_MASK:
                    result.status = 4;
                    break;
                case DOWNLOAD_PROCESS_MASK:
                    result.status = 8;
                    break;
                case DOWNLOAD_STOP_MASK:
                    result.status = 16;
                    break;
                case DOWNLOAD_FINISH_MASK:
                    result.status = 32;
                    break;
                case DOWNLOAD_DELETE_MASK:
                    result.status = 64;
                    break;
            }
            AppStautasCache.updataStatus(pkgName, result);
        }
    }

    @Override
    public void onAppInstallStart(AppMessage.Objects.AppInfo appInfo) {
        E item = getItem(appInfo.pkgName);
        if (item != null) {
            item.status = AppIData.AppStatus.INSTALL_START_MASK;
            if (!TextUtils.isEmpty(appInfo.apkPath)) {
                item.apkPath = appInfo.apkPath;
            }
            // Progress is forced to 100 while installing.
            item.progrss = 100;
            updataStautas(appInfo.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onAppInstalled(AppMessage.Objects.AppInfo appInfo, boolean success) {
        E item = getItem(appInfo.pkgName);
        if (item != null) {
            item.progrss = 100;
            if (success) {
                item.status = AppIData.AppStatus.HAS_INSTALLED_MASK;
            } else {
                // A failed install with this extra code moves the item back to DOWNLOAD_MASK; any
                // other failure leaves it at DOWNLOAD_FINISH_MASK.
                if ("INSTALL_FAILED_INVALID_APK".equals(appInfo.extra)) {
                    item.status = AppIData.AppStatus.DOWNLOAD_MASK;
                } else {
                    item.status = AppIData.AppStatus.DOWNLOAD_FINISH_MASK;
                }
            }
            updataStautas(appInfo.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onAppUninstallStart(AppMessage.Objects.AppInfo appInfo) {
    }

    @Override
    public void onAppUninstalled(AppMessage.Objects.AppInfo appInfo, boolean success) {
        E item = getItem(appInfo.pkgName);
        if (item != null) {
            // A failed uninstall changes nothing and sends no refresh.
            if (success) {
                item.status = AppIData.AppStatus.DOWNLOAD_MASK;
                updataStautas(appInfo.pkgName, item);
                notifyDataSetChanged(item);
            }
        }
    }


    @Override
    public void onReady(AppBean.DownloadAppResult result) {
        E item = getItem(result.pkgName);
        if (item != null) {
            item.status = AppIData.AppStatus.DOWNLOAD_READY_MASK;
            if (!TextUtils.isEmpty(result.apkPath)) {
                item.apkPath = result.apkPath;
            }
            item.progrss = 0;
            updataStautas(result.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onPrepare(AppBean.DownloadAppResult start) {
        E item = getItem(start.pkgName);
        if (item != null) {
            item.status = AppIData.AppStatus.DOWNLOAD_READY_MASK;
            if (!TextUtils.isEmpty(start.apkPath)) {
                item.apkPath = start.apkPath;
            }
            item.progrss = 0;
            updataStautas(start.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    /**
     * Handled the same way as onReady and onPrepare: the item goes to DOWNLOAD_READY_MASK with
     * progress reset to 0.
     */
    @Override
    public void onStart(AppBean.DownloadAppResult start) {
        E item = getItem(start.pkgName);
        if (item != null) {
            item.status = AppIData.AppStatus.DOWNLOAD_READY_MASK;
            if (!TextUtils.isEmpty(start.apkPath)) {
                item.apkPath = start.apkPath;
            }
            item.progrss = 0;
            updataStautas(start.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onStop(AppBean.DownloadAppResult stop) {
        E item = getItem(stop.pkgName);
        if (item != null) {
            // Progress is kept, so a stopped download still shows how far it got.
            item.status = AppIData.AppStatus.DOWNLOAD_STOP_MASK;
            if (!TextUtils.isEmpty(stop.apkPath)) {
                item.apkPath = stop.apkPath;
            }
            updataStautas(stop.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onFinish(AppBean.DownloadAppResult finish) {
        E item = getItem(finish.pkgName);
        if (item != null) {
            item.status = AppIData.AppStatus.DOWNLOAD_FINISH_MASK;
            if (!TextUtils.isEmpty(finish.apkPath)) {
                item.apkPath = finish.apkPath;
            }
            item.progrss = 100;
            updataStautas(finish.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onProcess(AppBean.OnProcessInfo progress) {
        E item = getItem(progress.pkgName);
        // Only a percent at least equal to the current progress is applied, so a late lower value
        // cannot move it back. For example, at 40 an update of 35 is dropped, while an update of
        // 40 is applied and refreshed again. After onFinish sets 100, any later value below 100 is
        // ignored.
        if (item != null && progress.getPercent() >= item.progrss) {
            item.status = AppIData.AppStatus.DOWNLOAD_PROCESS_MASK;
            item.progrss = progress.getPercent();
            updataStautas(progress.pkgName, item);
            notifyDataSetChanged(item);
        }
    }

    @Override
    public void onDelete(AppBean.DownloadAppResult delete) {
        E item = getItem(delete.pkgName);
        if (item != null) {
            // apkPath is left as it was; only status and progress change.
            item.status = AppIData.AppStatus.DOWNLOAD_DELETE_MASK;
            item.progrss = 0;
            updataStautas(delete.pkgName, item);
            notifyDataSetChanged(item);
        }
    }


    @Override
    public void onError(String result) {
        // Expects JSON with task.title, task.extra.pkgName and error.errcode. If any key is
        // missing or the text is not JSON, the exception is caught and printed and no item
        // changes.
        if (result != null) {
            try {
                JSONObject jo = new JSONObject(result);
                jo = jo.getJSONObject("task");
                jo.getString("title");
                jo = jo.getJSONObject("extra");
                String pkgName = jo.getString("pkgName");
                jo = new JSONObject(result).getJSONObject("error");
                int errcode = jo.getInt("errcode");
                if (errcode == -5001) {
                }
                // The item returns to DOWNLOAD_MASK and is refreshed, but updataStautas is not
                // called, so AppStautasCache keeps its previous entry for this package.
                E item = getItem(pkgName);
                if (item != null) {
                    item.status = AppIData.AppStatus.DOWNLOAD_MASK;
                    notifyDataSetChanged(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Data results are ignored here.
     */
    @Override
    public void onDataResult(String type, String strObj) {
    }




}
