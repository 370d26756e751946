/*
 * Renders one app action button whose label or circular progress reflects an app's download and
 * install status, and turns a tap into the matching AppManager call. displayStatus chooses the
 * display from AppIData.status and from whether the package appears in AppUpdateActivity.list,
 * then binds a fresh AppBtnClickListener to the same bean and data. Every click action first
 * passes through doClick, which checks AppManager's connection status and may open ConnectActivity
 * for a result. The static AppUpdateActivity.list and AppDetailActivity.isCancel are shared with
 * other screens, so the listener reads and writes them alongside the passed AppIData.
 */
package com.obbetia.skyclientcenter.application.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.AppDetailActivity;
import com.obbetia.skyclientcenter.application.AppUpdateActivity;
import com.obbetia.skyclientcenter.application.bean.AppIData;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.utils.TimeOutManager;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.connect.ConnectActivity;

import java.util.List;

public class AppBtn extends RelativeLayout {
    /**
     * Request code passed to startActivityForResult when doClick sends the user to
     * ConnectActivity, so a result handler can tell the return from the connect screen apart.
     */
    public static final int CONNECT_REQUESCODE = 1234;
    private RelativeLayout downLayout;
    private TextView textView;
    private CircleProgress progress;
    private TimeOutManager mTimeOutManager;


    public AppBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates app_btn_view with this view as parent, so its children are already attached when
     * onFinishInflate looks them up.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_btn_view, this);
        mTimeOutManager = new TimeOutManager();
        mTimeOutManager.setCurrentTimeout(10000L);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downLayout = (RelativeLayout) findViewById(R.id.down_layout);
        textView = (TextView) findViewById(R.id.text);
        progress = (CircleProgress) findViewById(R.id.progress);
    }

    /**
     * For DOWNLOAD_MASK, HAS_INSTALLED_MASK and CAN_UPDATE_MASK the label depends on isUpdateBtn;
     * for example, an installed app whose package is in AppUpdateActivity.list shows 更新 instead of
     * 打开. A status with no display case leaves the previous display as it was, but the click
     * listener is still replaced.
     */
    public void displayStatus(AppBtnBean bean, AppIData data) {
        switch (data.status) {
            case DOWNLOAD_MASK:
                if (isUpdateBtn(bean)) {
                    updataText("更新");
                } else {
                    updataText("下载");
                }
                break;
            case DOWNLOAD_FINISH_MASK:// 已下载
                updataText("安装");
                break;
            case DOWNLOAD_READY_MASK:
                updataText("等待");
                break;

            case DOWNLOAD_PROCESS_MASK:// 下载中
                // A cancelled download that still carries the in-progress status hides the
                // progress ring and shows the start label again, so a tap can restart it.
                if (data.isCancel) {
                    if (isUpdateBtn(bean)) {
                        updataText("更新");
                    } else {
                        updataText("下载");
                    }
                } else {
                    updataProgress(data.progrss);
                }
                break;

            case DOWNLOAD_STOP_MASK:
                break;
            case INSTALL_START_MASK:// 安装中
                updataText("安装中");
                break;
            case HAS_INSTALLED_MASK:
                if (isUpdateBtn(bean)) {
                    updataText("更新");
                } else {
                    updataText("打开");
                }
                break;
            case CAN_UPDATE_MASK:
                if (isUpdateBtn(bean)) {
                    updataText("更新");
                } else {
                    updataText("打开");
                }
                break;

        }
        ViewUtil.addAlphaEffect(downLayout);
        // The listener reads iData.status when tapped, not when bound, so later changes to the
        // same AppIData object also change what a tap does.
        downLayout.setOnClickListener(new AppBtnClickListener(bean, data));

    }

    private void setUpdatetoFalse(AppBtnBean bean) {
        for (int i = 0; i < AppUpdateActivity.list.size(); i++) {
            if (bean.pkgName.equals(AppUpdateActivity.list.get(i)
                    .getPackagename())) {
                AppUpdateActivity.list.get(i).needUpdate = false;
                break;
            }
        }
    }

    /**
     * Returns true on the first package-name match; presence in the list alone counts, whatever
     * that entry's needUpdate flag holds.
     */
    private boolean isUpdateBtn(AppBtnBean bean) {
        boolean temp = false;
        for (int i = 0; i < AppUpdateActivity.list.size(); i++) {
            if (bean.pkgName.equals(AppUpdateActivity.list.get(i)
                    .getPackagename())) {
                temp = true;
                break;
            }
        }
        return temp;
    }

    /**
     * Dispatches on the status at tap time; every action branch runs only when doClick returns
     * true.
     */
    public class AppBtnClickListener implements OnClickListener {


        private AppBtnBean bean;
        private AppIData iData;

        public AppBtnClickListener(AppBtnBean bean, AppIData iData) {
            this.bean = bean;
            this.iData = iData;
        }

        @Override
        public void onClick(View v) {
            switch (iData.status) {
                case DOWNLOAD_MASK:
                    if (doClick()) {
                        AppManager.getInstance().downloadSkyApp(bean.appId);
                        iData.isCancel = false;
                        AppDetailActivity.isCancel = false;
                    }
                    break;
                case DOWNLOAD_FINISH_MASK:// 安装
                    if (doClick()) {
                        AppManager.getInstance().installApp(iData.apkPath,
                                bean.appName);
                        updataText("安装中");
                    }
                    break;
                case DOWNLOAD_READY_MASK:
                    break;
                case DOWNLOAD_PROCESS_MASK:// 取消或恢复下载
                    if (doClick()) {
                        // A running download is cancelled, and status is reset to DOWNLOAD_MASK so
                        // the next tap goes through the plain download branch; a cancelled one is
                        // requested again and isCancel is cleared.
                        if (!iData.isCancel) {
                            AppManager.getInstance()
                                    .cancelDownloadApp(bean.appId);
                            if (isNeedUpdate(bean)) {
                                updataText("更新");
                            } else {
                                updataText("下载");
                            }
                            iData.isCancel = true;
                            iData.status = AppIData.AppStatus.DOWNLOAD_MASK;
                        } else {
                            AppManager.getInstance().downloadSkyApp(bean.appId);
                            iData.isCancel = false;
                        }
                        // Applies to both cancel and resume: the shared flag follows iData.isCancel
                        // only when AppDetailActivity is the top activity of a running task.
                        if (isClassRunning()) {
                            AppDetailActivity.isCancel = iData.isCancel;
                        }
                    }

                    break;
                case DOWNLOAD_STOP_MASK:
                    if (doClick()) {
                        AppManager.getInstance().startDownloadApp(bean.appId);
                    }
                    break;
                case INSTALL_START_MASK:
                    break;
                case HAS_INSTALLED_MASK:// 打开或者更新
                    if (doClick()) {
                        // An app found in the update list downloads its new version; any other
                        // installed app is launched with its package and main activity.
                        if (isNeedUpdate(bean)) {
                            AppManager.getInstance().downloadSkyApp(bean.appId);
                            setNeedUpdateTofalse();
                            AppDetailActivity.isCancel = false;
                        } else {
                            AppManager.getInstance().startApp(bean.pkgName,
                                    bean.appName, bean.mainActivity);
                        }
                    }
                    break;
                // This status has no display case, but a tap still starts a fresh download.
                case DOWNLOAD_DELETE_MASK:
                    if (doClick()) {
                        AppManager.getInstance().downloadSkyApp(bean.appId);
                        AppDetailActivity.isCancel = false;
                    }
                    break;
                default:
                    break;
            }
        }

        private boolean isNeedUpdate(AppBtnBean bean) {
            boolean temp = false;
            for (int i = 0; i < AppUpdateActivity.list.size(); i++) {
                if (bean.pkgName.equals(AppUpdateActivity.list.get(i)
                        .getPackagename())) {
                    temp = true;
                    break;
                }
            }
            return temp;
        }

        /**
         * Only the first matching entry's needUpdate flag changes; the entry stays in the list
         * that isUpdateBtn and isNeedUpdate test.
         */
        private void setNeedUpdateTofalse() {
            for (int i = 0; i < AppUpdateActivity.list.size(); i++) {
                if (bean.pkgName.equals(AppUpdateActivity.list.get(i)
                        .getPackagename())) {
                    AppUpdateActivity.list.get(i).needUpdate = false;
                    break;
                }
            }
        }
    }


    /**
     * pkgName is used for update-list matching and launching, appId for download calls, appName
     * for install and launch, and mainActivity for launch; the constructor takes them in a
     * different order from the fields.
     */
    public static class AppBtnBean {

        public String pkgName;

        public String appId;

        public String appName;
        public String mainActivity;

        public AppBtnBean(String pkgName, String mainActivity, String appId, String appName) {
            this.pkgName = pkgName;
            this.appId = appId;
            this.appName = appName;
            this.mainActivity = mainActivity;

        }
    }


    /**
     * While progress is showing, the text view is hidden but keeps its last label, and that label
     * is what this returns.
     */
    public String getText() {
        return textView.getText().toString();
    }


    /**
     * Resolves AppDetailActivity's component and checks whether it is the top activity of any of
     * up to 100 running tasks reported by ActivityManager.
     */
    private boolean isClassRunning() {
        ComponentName detailActivity = new Intent(getContext(), AppDetailActivity.class)
                .resolveActivity(getContext().getPackageManager());
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.equals(detailActivity)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only SUPPORT returns true. Every other status shows a toast; UNCONNECT also opens
     * ConnectActivity, but only when the context is an Activity. A null status returns false with
     * no message.
     */
    public boolean doClick() {
        AppManager.AppStatus status = AppManager.getInstance().getAppStatus();
        if (status != null) {
            switch (status) {
                case SUPPORT:
                    return true;
                case NOSUPPORT:
                    ToastUtil.showToast(getContext(), "你的设备不支持");
                    return false;
                case UNCONNECT:
                    ToastUtil.showToast(getContext(), "请先连接");
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).startActivityForResult(new
                                        Intent(getContext(), ConnectActivity.class),
                                CONNECT_REQUESCODE);
                    }
                    return false;
                case NETERROR:
                    ToastUtil.showToast(getContext(), "操作失败，请确认应用圈为最新版本");
                    return false;
            }
        }
        return false;
    }

    /**
     * The label and the progress ring share one slot, so showing either one hides the other.
     */
    private void updataText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void updataProgress(int progrss) {
        textView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progress.setMainProgress(progrss);
    }
}
