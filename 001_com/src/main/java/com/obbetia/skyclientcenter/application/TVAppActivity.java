/*
 * Shows the apps on the connected TV device in a grid that merges installed, not-installed and
 * downloading entries, and drives download, install, launch, pause, resume and uninstall through
 * the shared AppManager singleton. Only views are bound in onCreate; device lookup, listener
 * wiring, data holders with the first load, recommendations and the broadcast receiver follow 500
 * ms later. A load runs getInstalledApps, then the paged callback, then installedApps, then
 * updateApps, and an 8 second timer shows the network-error panel if no page arrives. Device,
 * download and install callbacks change the four holder objects and then call updateApps to
 * rebuild the adapter list. The show* methods switch which status panel is visible, and most of
 * them also record the state in appManager.appDeStatus.
 */
package com.obbetia.skyclientcenter.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.adapter.AppApdater;
import com.obbetia.skyclientcenter.application.adapter.AppPagerApdater;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.data.DownloadingApps;
import com.obbetia.skyclientcenter.application.data.InstalledApps;
import com.obbetia.skyclientcenter.application.data.InstallingApps;
import com.obbetia.skyclientcenter.application.data.NotInstallApps;
import com.obbetia.skyclientcenter.application.listener.SimpleSkyAppCallback;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppRecommend;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.CircleTextView;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;
import com.obbetia.skyclientcenter.home.view.PopupCloseBtn;
import com.obbetia.skyclientcenter.pulltorefresh.RefreshHeader;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.TimerUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class TVAppActivity extends NewMobileActivity implements View.OnClickListener,
        PopupCloseBtn.PopupCloseBtnListener, TVPHttpResponseHandler {

    /**
     * Request code for ConnectActivity; onActivityResult reloads data only when a result with this
     * code comes back as RESULT_OK.
     */
    private static final int REQUST_UN_DEVICE = 111;
    /**
     * Static, so installed-app statistics are submitted at most once per process, across every
     * instance of this screen, when the last page of the installed list arrives.
     */
    private static boolean hasRecordedInstalledAppNum = false;
    /**
     * Kept for the delete popup's dismiss listener, which restores the window alpha through it.
     */
    public Activity activity;
    /**
     * Installed apps gathered across pages. Null means nothing has loaded yet, which makes
     * checkCanshowApps and IsSupportAppTask show the adapter's loading state; clearApp resets it
     * to null.
     */
    public List<AppBean.GetInstalled> list;
    PopupCloseBtn popupCloseBtn;
    private SKYDeviceController mSkyDeviceController;
    private GridView applist;
    private AppApdater appAdapter;
    /**
     * The holders are created anew by initData. Callbacks read these fields when an event fires,
     * so after a reload they work on the new holders.
     */
    private InstalledApps installedApps;
    private DownloadingApps downloadingApps;
    private AppManager appManager;
    private LinearLayout installedLayout;
    private RelativeLayout noSupportLayout;
    private RelativeLayout noAppLayout;
    private RelativeLayout unDeviceLayout;
    private RelativeLayout netErrLayout;
    private TextView applyBtn;
    private TextView solveBtn;
    private TextView unDeviceBtn;
    /**
     * Set when a pull-to-refresh begins and cleared by closeLoading once a load attempt reaches
     * any outcome.
     */
    private boolean isLoading = false;
    private Context mContext;

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Timeout for the installed-apps request. getInstalledApps and getInstallApps schedule it for
     * 8 s, and it is cancelled when a page arrives or the activity is destroyed; if it fires, the
     * network-error panel is shown.
     */
    private Timer getInstalledAppTimer;
    /**
     * Created with the activity on the main thread, so runnables posted from timer or callback
     * threads run on the UI thread, where views may be changed.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so onDestroy can cancel the delayed setup if the activity closes within 500 ms.
     */
    private Runnable initRunnable;
    /**
     * Kept so onDestroy can unregister the same instance from the device controller.
     */
    private SimpleSKYDeviceListener mSimpleSKYDeviceListener;
    private ScrollView svContent;

    /**
     * Bottom confirmation popup for uninstall. vDeleteOk carries the grid position as its tag from
     * showDeleteConfirm to onClick.
     */
    private PopupWindow deleteMenu;
    private TextView tvDeleteTitle;
    private View vDeleteOk;
    private NotInstallApps notInstallApps;
    private InstallingApps installingApps;
    private ViewPager pager;
    private ViewGroup viewGroup;
    private View moreAppLayout;
    /**
     * Last update list parsed from the server; it is also published through the static
     * AppUpdateActivity.list.
     */
    private List<AppUpdateInfoBean> updateInfo = new ArrayList<AppUpdateInfoBean>();
    private CircleTextView updateTextView;
    private RelativeLayout updateAppLayout;
    private AppPagerApdater appPagerApdater;
    private TVPHttp tvpHttp;
    private RefreshHeader refreshHeader;

    /**
     * The setup order inside the delayed runnable matters. initDe supplies mSkyDeviceController
     * and appManager, which initEvent registers listeners on. initData then creates the holders
     * those listeners and the refresh handler use later. initCast comes last, so the receiver
     * exists only if the whole runnable ran.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.act_app);
        tvpHttp = TVPHttp.create(this);
        activity = this;
        mContext = this;
        initView();
        mPtrFrame.postDelayed(initRunnable = new Runnable() {
            @Override
            public void run() {
                initDe();
                initEvent();
                initData();
                initAdv();
                initCast();
            }
        }, 500);
    }

    /**
     * Registered in initCast and unregistered in onDestroy. A disconnect broadcast switches to the
     * no-device panel; the app-fragment update action is accepted but triggers nothing.
     */
    private BroadcastReceiver reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.disConnectAction.equals(intent.getAction())) {
                showUnDevice();

            } else if (StringUtils.updateAppFragmentAction.equals(intent.getAction())) {
            }
        }


    };

    /**
     * Registers for both actions on the activity context; onDestroy's appManager check keeps
     * unregistering tied to this having run.
     */
    private void initCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringUtils.disConnectAction);
        filter.addAction(StringUtils.updateAppFragmentAction);
        mContext.registerReceiver(reciver, filter);
    }

    /**
     * Both values are shared singletons. onDestroy takes a non-null appManager as the sign that
     * the delayed setup ran.
     */
    private void initDe() {
        mSkyDeviceController = SKYDeviceController.sharedDevicesController();
        appManager = AppManager.getInstance();
    }

    /**
     * Binds views and creates the adapters, the refresh header and the delete popup synchronously,
     * so later steps and onDestroy find them non-null.
     */
    private void initView() {
        //titlebar
        ImageView mLeftIcon = (ImageView) getTBLeftItem();
        mLeftIcon.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        mLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView mMiddleText = (TextView) getTBMiddleText();
        mMiddleText.setText("电视应用");
        updateTextView = (CircleTextView) findViewById(R.id.update_number);
        updateTextView.setBackgroundColor(Color.RED);
        updateAppLayout = (RelativeLayout) findViewById(R.id.updateapp_layout);
        svContent = (ScrollView) findViewById(R.id.content);
        pager = (ViewPager) findViewById(R.id.pager);
        viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshHeader = new RefreshHeader(mContext);
        mPtrFrame.setHeaderView(refreshHeader);
        mPtrFrame.addPtrUIHandler(refreshHeader);
        // Keeps horizontal swipes on the recommendation pager from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);

        // Close button shown over a long-pressed icon; its click comes back through onCloseClick
        // with the grid position.
        popupCloseBtn = new PopupCloseBtn(mContext, this);
        //content
        installedLayout = (LinearLayout) findViewById(R.id.installedLayout);
        applist = (GridView) findViewById(R.id.applist);
        appAdapter = new AppApdater(mContext, applist);
        applist.setAdapter(appAdapter);

        //nosupport
        noSupportLayout = (RelativeLayout) findViewById(R.id.noSupportLayout);
        solveBtn = (TextView) findViewById(R.id.solveBtn);
        //更多应用
        moreAppLayout = findViewById(R.id.moreAppLayout);
        //noApp
        noAppLayout = (RelativeLayout) findViewById(R.id.noAppLayout);
        applyBtn = (TextView) findViewById(R.id.applyBtn);

        //unDevice
        unDeviceLayout = (RelativeLayout) findViewById(R.id.unDeviceLayout);
        unDeviceBtn = (TextView) findViewById(R.id.unDeviceBtn);

        //net err
        netErrLayout = (RelativeLayout) findViewById(R.id.netErrorLayout);
        // The pager shows the recommendations that getAppRecommendTask fills in through setList.
        appPagerApdater = new AppPagerApdater(mContext, pager, viewGroup);
        pager.setAdapter(appPagerApdater);
        // Gives each tappable entry the same 0.4 alpha press effect.
        ViewUtil.addAlphaEffect(solveBtn, 0.4f);
        ViewUtil.addAlphaEffect(applyBtn, 0.4f);
        ViewUtil.addAlphaEffect(moreAppLayout, 0.4f);
        ViewUtil.addAlphaEffect(updateAppLayout, 0.4f);
        ViewUtil.addAlphaEffect(unDeviceBtn, 0.4f);
        initDeleteMenu();
    }

    /**
     * Builds the uninstall confirmation once. OK and cancel both route to this activity's onClick.
     */
    private void initDeleteMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_app_delete, null);
        vDeleteOk = view.findViewById(R.id.vOk);
        vDeleteOk.setOnClickListener(this);
        View vCancel = view.findViewById(R.id.vCancel);
        vCancel.setOnClickListener(this);
        tvDeleteTitle = (TextView) view.findViewById(R.id.tvTitle);
        deleteMenu = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteMenu.setAnimationStyle(R.style.DeletePopupBottomAnimation);

        deleteMenu.setOutsideTouchable(true);
        deleteMenu.setFocusable(true);
        deleteMenu.setTouchable(true);
        // A background drawable is set together with outside-touchable so taps outside the popup
        // dismiss it.
        deleteMenu.setBackgroundDrawable(new ColorDrawable(0x1000000));
        // Undoes the 0.25 dimming from showDeleteConfirm whenever the popup closes, whether by OK,
        // cancel or an outside tap.
        deleteMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (activity != null) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1f;
                    activity.getWindow().setAttributes(params);
                }
            }
        });
    }

    /**
     * Teardown runs in this order: the HTTP client, then the pending delayed setup, then the
     * timeout timer. The listener and receiver are released only when appManager is set, because
     * the same delayed setup registers them; an early close would otherwise unregister a receiver
     * that was never registered, and Android throws for that.
     */
    @Override
    public void onDestroy() {
        tvpHttp.destroy();
        mPtrFrame.removeCallbacks(initRunnable);
        if (getInstalledAppTimer != null) {
            getInstalledAppTimer.cancel();
        }
        if (appManager != null) {
            appManager.onDestory();
            mSkyDeviceController.unregisterControllerListener(mSimpleSKYDeviceListener);
            mContext.unregisterReceiver(reciver);
        }
        super.onDestroy();


    }

    private void initBroadCast() {
    }

    /**
     * Wires clicks, the version listener, pull-to-refresh, grid gestures, app events and device
     * events. The handlers use holders that initData creates right after this method runs.
     */
    private void initEvent() {
        solveBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        updateAppLayout.setOnClickListener(this);
        unDeviceBtn.setOnClickListener(this);
        findViewById(R.id.netErrorBtn).setOnClickListener(this);
        // getInstalledApps asks for the version when getVersion() is 0 or less, and this listener
        // retries the load once it arrives. onNoResponse is posted to mHandler so the panel change
        // runs on the UI thread.
        appManager.setVersionListener(new AppManager.VersionListener() {
            @Override
            public void onVersionCome(int version) {
                if (checkCanshowApps()) {
                    getInstalledApps();
                }
            }

            @Override
            public void onNoResponse() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCanshowApps()) {
                            showNewErr();
                        }
                    }
                });

            }
        });

        //刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {
            // A pull is allowed only when the scroll view is at its top, so scrolling up inside
            // the content is not taken as a refresh.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return svContent.getScrollY() == 0;

            }

            // Drops every downloading entry before reloading, so progress rows come back only as
            // new events arrive. initAdv is what ends the refresh animation, because
            // getAppRecommendTask calls refreshComplete on every outcome.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isLoading = true;
                if (appAdapter.mode == SkyBaseAdapter.AdapterMode.LOADING) {
                    closeLoading();
                }
                downloadingApps.removeAll();
                if (checkCanshowApps()) {
                    getInstalledApps();
                }
                initAdv();
            }
        });
        // Acts on the item's status. -1 queues a download by appId; -2 installs from item.path; 0
        // launches the app or, when apkPath is set, installs that file and drops the not-installed
        // entry; 1 pauses the download; 4 resumes it with the stored progress. Every branch except
        // a plain launch redraws the grid at once, so the new waiting or paused state shows before
        // the device replies. Any other status does nothing.
        applist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppBean.GetInstalled item = appAdapter.getItem(position);
                if (item.status == -1) {
                    downloadingApps.setWaiting(item.pkgName);
                    appManager.downloadSkyApp(item.appId);
                    updateApps();
                } else if (item.status == -2) {
                    downloadingApps.setWaiting(item.pkgName);
                    appManager.installApp(item.path, item.pkgName);
                    updateApps();
                } else if (item.status == 0) {   //点击启动app,更新一下
                    if (TextUtils.isEmpty(item.apkPath)) {
                        appManager.startApp(item.pkgName, item.appName, item.mainActivity);
                    } else {
                        appManager.installApp(item.apkPath, item.pkgName);
                        notInstallApps.removeApp(item.pkgName);
                        updateApps();
                    }
                } else if (item.status == 1) {
                    appManager.pauseDownloadApp(item.appId);
                    updateApps();
                } else if (item.status == 4) {
                    downloadingApps.setDownloading(item.pkgName, item.progress, item.appId);
                    appManager.startDownloadApp(item.appId);
                    updateApps();
                }
            }
        });
        // Only status 0 entries offer uninstall, and only when the device version is 2 or more;
        // older versions get a toast. Returning true consumes the long press for every item, so no
        // click follows it.
        applist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                AppBean.GetInstalled item = appAdapter.getItem(position);
                if (item.status == 0) {
                    if (appManager.getVersion() >= 2) {
                        View imgView = ViewHolder.get(view, R.id.img);
                        popupCloseBtn.showAt(imgView, position);
                    } else {
                        ToastUtil.showToast(mContext, R.string.app_not_support_uninstall);
                    }
                }
                return true;
            }
        });
        // Returns false so the grid still handles the event. A cancelled gesture, such as one
        // taken over by scrolling, hides the close button left by a long press.
        applist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {  //隐藏长按屏幕出现的删除标记
                    popupCloseBtn.dismiss();
                }
                return false;
            }
        });
        // The download holder keeps pause and delete marks per package, so progress events that
        // arrive late do not bring back a paused or deleted entry. onPrepare clears both marks
        // when a download starts again.
        appManager.addSkyAppListener(new SimpleSkyAppCallback() {
            @Override
            public void onDataResult(String command, String result) {
                super.onDataResult(command, result);
                Log.d("TVAPP", "onDataResult");
                // Only the start-app command is handled. Its JSON result carries pkgname, which
                // raises that app's used time before the redraw; a parse failure is ignored and
                // the grid stays as it was.
                if (command.equals(SRTDEServicesCmdDef.SkyDEServiceChannelEnum
                        .SKY_COMMAND_APPSTORE_MOBILE_START_APP.toString())) {
                    try {
                        JSONObject jsonObj = JSONObject.parseObject(result);
                        String pkgName = jsonObj.getString("pkgname");
                        installedApps.addAppUsedTime(pkgName);
                        updateApps();
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onPrepare(AppBean.DownloadAppResult result) {
                super.onPrepare(result);
                downloadingApps.setPauseApp(result.pkgName, false);
                downloadingApps.removeDeleteApp(result.pkgName);
            }

            // Marks the package as deleted before reloading, so onProcess ignores any progress
            // still in flight for it.
            @Override
            public void onDelete(AppBean.DownloadAppResult result) {
                super.onDelete(result);
                downloadingApps.removeApp(result.pkgName);
                downloadingApps.addDeleteApps(result.pkgName);
                getInstalledApps();
            }

            // setPause receives -1 in place of a progress value. The pause mark set just before
            // makes onProcess drop updates until onPrepare clears it.
            @Override
            public void onStop(AppBean.DownloadAppResult result) {
                super.onStop(result);
                Log.d("TVAPP", "onStop");
                downloadingApps.setPauseApp(result.pkgName, true);
                downloadingApps.setPause(result.pkgName, -1, result.appid);
                updateApps();
            }

            // Puts the entry into its install state with its apk path and records the package in
            // installingApps once, so removeInstallNot hides its not-installed row.
            @Override
            public void onAppInstallStart(AppMessage.Objects.AppInfo appInfo) {
                super.onAppInstallStart(appInfo);
                Log.d("TVAPP", "onAppInstallStart");
                downloadingApps.setInstallApp(appInfo.pkgName, appInfo.apkPath);
                installingApps.addAppIfNotExist(appInfo.pkgName);
                updateApps();
            }


            // On success the package leaves both the downloading and the installing holders, and
            // only the installed list is fetched again, through getInstallApps. On failure the
            // entry keeps its apk path in an error state and the grid redraws. A null appInfo is
            // ignored.
            @Override
            public void onAppInstalled(AppMessage.Objects.AppInfo appInfo, boolean isSuccess) {
                super.onAppInstalled(appInfo, isSuccess);
                Log.d("TVAPP", "onAppInstalled");
                if (appInfo != null) {
                    if (isSuccess) {
                        downloadingApps.removeApp(appInfo.pkgName);
                        installingApps.removeApp(appInfo.pkgName);

                        getInstallApps();
                        ToastUtil.showToast(mContext, appInfo.appName + "安装成功");
                    } else {
                        downloadingApps.setInstallError(appInfo.pkgName, appInfo.apkPath);
                        updateApps();
                    }
                }
            }

            // Progress applies only when the package is neither paused nor marked deleted, and
            // each accepted event rebuilds the whole grid.
            @Override
            public void onProcess(AppBean.OnProcessInfo processInfo) {
                super.onProcess(processInfo);
                Log.d("TVAPP", "onProcess");
                if (!downloadingApps.getPauseApp(processInfo.pkgName) && !downloadingApps
                        .isDeleteApp(
                        processInfo.pkgName)) {
                    downloadingApps.setDownloading(processInfo.pkgName, processInfo.getPercent(),
                            processInfo.appid);
                    updateApps();
                }

            }

            // Expects JSON with task.title, task.extra (itself a JSON string holding pkgname and
            // appid) and error.errcode. A non-empty pkgname marks that download as failed. The
            // generic failure toast follows the parse whether it succeeded or not, including a
            // null dataResult or a JSONException midway, so errcode -5001 produces two toasts.
            @Override
            public void onError(String dataResult) {
                if (dataResult != null) {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject(dataResult);
                        org.json.JSONObject task = jsonObj.getJSONObject("task");
                        String appName = task.getString("title");
                        String extra = task.getString("extra");
                        org.json.JSONObject appMessage = new org.json.JSONObject(extra);
                        String pkgName = appMessage.getString("pkgname");
                        String appId = appMessage.getString("appid");
                        if (!TextUtils.isEmpty(pkgName)) {
                            downloadingApps.setAppDownloadError(appId, pkgName);
                            updateApps();
                        }

                        org.json.JSONObject error = jsonObj.getJSONObject("error");
                        int errcode = error.getInt("errcode");
                        //磁盘空间不足
                        if (errcode == -5001) {
                            ToastUtil.showToast(mContext, appName + " 下载空间不足");
                            ClickAgent.downloadFailed(appName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtil.showToast(mContext, "应用下载失败");
            }

            // Nothing happens when an uninstall starts, and unlike the other overrides this one
            // does not call super.
            @Override
            public void onAppUninstallStart(AppMessage.Objects.AppInfo appInfo) {
            }

            // The name is read from the current installed list before getInstalledApps reloads it,
            // so the success toast can still name the removed app.
            @Override
            public void onAppUninstalled(AppMessage.Objects.AppInfo appInfo, boolean isSuccess) {
                super.onAppUninstalled(appInfo, isSuccess);
                String name = installedApps.getAppNameByPkgName(appInfo.pkgName);
                if (isSuccess) {
                    ToastUtil.showToast(mContext, name + "成功卸载");
                } else {
                    ToastUtil.showToast(mContext, "应用卸载失败");
                }
                getInstalledApps();
            }
        });

        // On a new connection the cached list is dropped, and IsSupportAppTask waits for app
        // support before reloading; other connect results are ignored. Deactivation shows the
        // no-device panel.
        mSimpleSKYDeviceListener = new SimpleSKYDeviceListener() {
            @Override
            public void onDeviceConnectResult(Device d, ConnectResponse resp) {
                switch (resp) {
                    case CONNECTED:
                        clearApp();
                        IsSupportAppTask task = new IsSupportAppTask();
                        task.execute();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDeviceDeActive(Device d, boolean isActive) {
                super.onDeviceDeActive(d, isActive);
                showUnDevice();
            }
        };
        mSkyDeviceController.registerControllerListener(mSimpleSKYDeviceListener);

    }

    /**
     * Fetches the recommendation pager content again; this also runs on each pull-to-refresh.
     */
    private void initAdv() {
        getAppRecommendTask();
    }

    private void getAppRecommendTask() {
        AppHttp.getAppRecommend(new SkyHttpCallback<String>() {
            @Override
            public void onPre() {

            }

            // A null result or a parse failure leaves the current recommendations in place.
            // mPtrFrame.refreshComplete() is called on every outcome, including onError.
            @Override
            public void onResult(String result, boolean cacheFetch) {
                if (result == null) {
                    mPtrFrame.refreshComplete();
                    return;
                }
                AppRecommend appRecommend = null;
                try {
                    appRecommend = JSON.parseObject(result, AppRecommend.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-null but empty data list still replaces the pager content.
                if (appRecommend != null && appRecommend.data != null) {
                    appPagerApdater.setList(appRecommend.data);
                }
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onError(int code, String msg) {
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Only clears the refresh flag; the spinner itself ends through refreshComplete.
     */
    private void closeLoading() {
        if (isLoading) {
            isLoading = false;
        }
    }

    /**
     * Cancels any earlier timeout and starts a new 8 second one, then asks the device for both the
     * not-installed and the installed lists. When the device version is not known yet, it only
     * calls requestVersion, and the VersionListener from initEvent calls back here once a version
     * arrives.
     */
    private void getInstalledApps() {
        if (getInstalledAppTimer != null) {
            getInstalledAppTimer.cancel();
        }
        getInstalledAppTimer = TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNewErr();
                    }
                });

            }
        }, 8 * 1000);
        if (appManager.getVersion() > 0) {    //设备连接上且版本已经获得
            // The not-installed list only replaces notInstallApps' contents. It appears at the
            // next updateApps, which the installed-list callback triggers.
            appManager.getNotInstalledApps(new SKYAppManager.GetNotInstalledAppsCallback() {
                @Override
                public void onNotInstalledAppsGot(List<AppBean.GetInstalled> list) {
                    notInstallApps.setList(list);
                }
            });
            // Called once per page, with the page number and the total app count.
            appManager.getInstalledApps(new SKYAppManager.GetInstalledAppsCallback() {
                @Override
                public void onInstalledAppsGot(List<AppBean.GetInstalled> list, int pageNO, int
                        TotalNum) {
                    // The first page to arrive cancels the timeout, even if later pages are still
                    // due.
                    if (getInstalledAppTimer != null) {
                        getInstalledAppTimer.cancel();
                    }
                    AppManager appManager = AppManager.getInstance();
                    appManager.appDeStatus = AppManager.AppStatus.SUPPORT;
                    closeLoading();
                    // Pages 0 and 1 replace the list; a later page is appended only while pageNO
                    // is at most TotalNum / 50 + 1. For example, TotalNum 120 gives 120 / 50 + 1 =
                    // 3, so pages 2 and 3 are appended and a page 4 would be dropped.
                    if (pageNO == 0) {
                        TVAppActivity.this.list = list;
                    } else if (pageNO == 1) {
                        TVAppActivity.this.list = list;
                    } else {
                        if (pageNO > 1 && pageNO <= (TotalNum / 50 + 1)) {
                            if (TVAppActivity.this.list == null) {
                                TVAppActivity.this.list = list;
                            } else {
                                TVAppActivity.this.list.addAll(list);
                            }
                        }
                    }
                    // If the merge leaves the list empty, the no-app panel is shown instead of the
                    // grid.
                    if (TVAppActivity.this.list != null && !TVAppActivity.this.list.isEmpty()) {
                        Log.i("wl", "AppFragment.this.list.size()=" + TVAppActivity.this.list.size());
                        appManager.setList(TVAppActivity.this.list);
                        // The last page is pageNO >= TotalNum / 50 + 1, which is page 3 for
                        // TotalNum 120. At that point the count and the package names collected so
                        // far are reported once per process.
                        if (pageNO >= (TotalNum / 50 + 1)) {
                            if (!hasRecordedInstalledAppNum) {
                                hasRecordedInstalledAppNum = true;
                                ClickAgent.installedAppCount(TotalNum);
                                JSONArray jsonArray = new JSONArray();
                                for (AppBean.GetInstalled app : TVAppActivity.this.list) {
                                    jsonArray.put(app.pkgName);
                                }
                                LogSubmitUtil.submitDeviceAppStat(jsonArray.toString());
                            }

                        }
                        // The installed holder gets the merged list, then the update check runs
                        // and updateApps merges in the other holders.
                        installedApps.setList(TVAppActivity.this.list);
                        getUpdateApps();
                        updateApps();

                    } else {
                        showNoApp();
                    }
                }
            });
        } else {
            appManager.requestVersion();
        }
    }

    /**
     * Same flow and timeout as getInstalledApps, but the not-installed list is not fetched again.
     * It runs after a successful install, where removeInstallNot prunes that list instead.
     */
    private void getInstallApps() {
        if (getInstalledAppTimer != null) {
            getInstalledAppTimer.cancel();
        }
        getInstalledAppTimer = TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNewErr();
                    }
                });

            }
        }, 8 * 1000);
        if (appManager.getVersion() > 0) {    //设备连接上且版本已经获得

            appManager.getInstalledApps(new SKYAppManager.GetInstalledAppsCallback() {
                @Override
                public void onInstalledAppsGot(List<AppBean.GetInstalled> list, int pageNO, int
                        TotalNum) {
                    if (getInstalledAppTimer != null) {
                        getInstalledAppTimer.cancel();
                    }
                    AppManager appManager = AppManager.getInstance();
                    appManager.appDeStatus = AppManager.AppStatus.SUPPORT;
                    closeLoading();
                    if (pageNO == 0) {
                        TVAppActivity.this.list = list;
                    } else if (pageNO == 1) {
                        TVAppActivity.this.list = list;
                    } else {
                        if (pageNO > 1 && pageNO <= (TotalNum / 50 + 1)) {
                            if (TVAppActivity.this.list == null) {
                                TVAppActivity.this.list = list;
                            } else {
                                TVAppActivity.this.list.addAll(list);
                            }
                        }
                    }
                    if (TVAppActivity.this.list != null && !TVAppActivity.this.list.isEmpty()) {
                        Log.i("wl", "AppFragment.this.list.size()=" + TVAppActivity.this.list.size());
                        appManager.setList(TVAppActivity.this.list);
                        if (pageNO >= (TotalNum / 50 + 1)) {
                            if (!hasRecordedInstalledAppNum) {
                                hasRecordedInstalledAppNum = true;
                                ClickAgent.installedAppCount(TotalNum);
                                JSONArray jsonArray = new JSONArray();
                                for (AppBean.GetInstalled app : TVAppActivity.this.list) {
                                    jsonArray.put(app.pkgName);
                                }
                                LogSubmitUtil.submitDeviceAppStat(jsonArray.toString());
                            }
                        }
                        installedApps.setList(TVAppActivity.this.list);
                        getUpdateApps();
                        updateApps();
                    } else {
                        showNoApp();
                    }
                }
            });
        } else {
            appManager.requestVersion();
        }
    }

    /**
     * Sends each installed app with a non-zero versionCode as a packagename/version pair,
     * serialized to JSON in postdata with ctype=version; the answer arrives in onTVPHttpResponse.
     * For example, two apps with version codes 5 and 0 send one entry. With no list, no request is
     * made and the update entry is only made visible.
     */
    private void getUpdateApps() {
        if (list != null && list.size() > 0) {
            List<Map<String, Object>> postData = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> temp = new HashMap<String, Object>();
                AppBean.GetInstalled appBean = list.get(i);
                if (appBean.versionCode != 0) {
                    temp.put("packagename", appBean.pkgName);
                    temp.put("version", appBean.versionCode);
                    postData.add(temp);
                }
            }

            String jsonData = JSON.toJSONString(postData);
            Log.d("MMMMMMM", jsonData);
            TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair("ctype",
                    "version")
                    , new BasicNameValuePair("postdata", jsonData));
            tvpHttp.sendWithParams(TVPUrls.APP_UPDATE, params);
        } else {
            updateAppLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on reconnect, so the next load starts with no list and checkCanshowApps shows the
     * loader again.
     */
    private void clearApp() {
        appManager.clearApp();
        list = null;
    }


    /**
     * Unlike the other panel switches, this leaves appDeStatus and the network-error panel
     * unchanged.
     */
    public void showNoApp() {
        noSupportLayout.setVisibility(View.GONE);
        installedLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.VISIBLE);
        unDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * Also runs when the 8 second timeout fires and from onNoResponse; it records NETERROR in the
     * shared manager state.
     */
    public void showNewErr() {
        appManager.appDeStatus = AppManager.AppStatus.NETERROR;
        noSupportLayout.setVisibility(View.GONE);
        installedLayout.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.GONE);
        unDeviceLayout.setVisibility(View.GONE);
        netErrLayout.setVisibility(View.VISIBLE);
        updateAppLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the update entry's visibility unchanged.
     */
    public void showContenet() {
        appManager.appDeStatus = AppManager.AppStatus.SUPPORT;
        noSupportLayout.setVisibility(View.GONE);
        installedLayout.setVisibility(View.VISIBLE);
        noAppLayout.setVisibility(View.GONE);
        unDeviceLayout.setVisibility(View.GONE);
        netErrLayout.setVisibility(View.GONE);
    }

    /**
     * Removes from the installed holder each package that also has a downloading entry, so such an
     * app is listed once, as its download row.
     */
    private void removeInstallUpdate() {
        List<AppBean.GetInstalled> updateList = downloadingApps.getList();
        for (AppBean.GetInstalled update : updateList) {
            installedApps.removeApp(update.pkgName);
        }
    }

    /**
     * Drops not-installed entries whose package is already installed, downloading or installing,
     * so a package does not show in two places. Does nothing when the not-installed list is empty.
     */
    private void removeInstallNot() {
        List<AppBean.GetInstalled> installedList = installedApps.getList();
        List<AppBean.GetInstalled> updateList = downloadingApps.getList();
        List<AppBean.GetInstalled> installList = installingApps.getList();
        if (notInstallApps.getList().size() > 0) {
            for (AppBean.GetInstalled installed : installedList) {
                notInstallApps.removeApp(installed.pkgName);
            }
            for (AppBean.GetInstalled update : updateList) {
                notInstallApps.removeApp(update.pkgName);
            }
            for (AppBean.GetInstalled finish : installList) {
                notInstallApps.removeApp(finish.pkgName);
            }
        }
    }

    /**
     * Records NOSUPPORT in the shared manager state and shows only the no-support panel.
     */
    public void showNoSupport() {
        appManager.appDeStatus = AppManager.AppStatus.NOSUPPORT;
        noSupportLayout.setVisibility(View.VISIBLE);
        installedLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.GONE);
        unDeviceLayout.setVisibility(View.GONE);
        netErrLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the adapter's list from scratch on every call: clear it, prune the holders, then
     * append installed, not-installed and downloading entries in that order, which is the order
     * the grid shows them in. Pruning must come before the appends, or the same package could
     * appear twice. setTotal receives the sum of the three holder sizes after pruning.
     */
    public void updateApps() {
        noSupportLayout.setVisibility(View.GONE);
        installedLayout.setVisibility(View.VISIBLE);
        noAppLayout.setVisibility(View.GONE);
        unDeviceLayout.setVisibility(View.GONE);
        netErrLayout.setVisibility(View.GONE);
        appAdapter.getList().clear();
        removeInstallUpdate();
        removeInstallNot();
        appAdapter.getList().addAll(installedApps.getList());
        appAdapter.getList().addAll(notInstallApps.getList());
        appAdapter.getList().addAll(downloadingApps.getList());
        appAdapter.setTotal(downloadingApps.getSize() + notInstallApps
                .getSize() + installedApps.getSize());
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the panel for the current state: not connected, connected but unsupported, or ready.
     * Returns true only when ready, and callers then start a load; when no list has loaded yet,
     * the ready case also shows the adapter's loading state.
     */
    private boolean checkCanshowApps() {
        boolean can = false;
        if (!mSkyDeviceController.isDeviceConnected()) {
            showUnDevice();
            closeLoading();
        } else if (!appManager.isSupportApp()) {
            showNoSupport();
            closeLoading();
        } else {
            can = true;
            if (list == null) {
                showContenet();
                appAdapter.showLoading();
                closeLoading();
            }
        }

        return can;
    }

    /**
     * A successful return from ConnectActivity rebuilds the holders and loads again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUST_UN_DEVICE) {
            initData();
        }
    }

    /**
     * Replaces all four holders with new empty ones, so any earlier download or install state is
     * dropped, and gives two of them to the adapter before loading. Called from the delayed setup,
     * after ConnectActivity succeeds and when IsSupportAppTask finishes.
     */
    private void initData() {
        downloadingApps = new DownloadingApps();
        installedApps = new InstalledApps();
        notInstallApps = new NotInstallApps();
        installingApps = new InstallingApps();
        appAdapter.setInstalledApps(installedApps);
        appAdapter.setDownloadingApps(downloadingApps);
        if (checkCanshowApps()) {
            getInstalledApps();
        }
    }

    /**
     * Handles the panel buttons, the update and more-apps entries and the two buttons of the
     * delete popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreAppLayout:
                ClickAgent.clickMoreApp();
                Intent applist = new Intent(mContext, APPListActivity.class);
                startActivity(applist);
                break;
            case R.id.updateapp_layout:
                Intent appUpdate = new Intent(mContext, AppUpdateActivity.class);
                startActivity(appUpdate);
                break;
            case R.id.solveBtn:
                ClickAgent.unsupportedApp();
                Intent adv = new Intent(mContext, AdvWebActivity.class);
                adv.putExtra("url", "http://forum.example/thread-212472-1-1.html");
                adv.putExtra("title", "解决方案");
                mContext.startActivity(adv);
                break;
            case R.id.applyBtn:
                Intent apply = new Intent(mContext, APPListActivity.class);
                startActivity(apply);
                break;
            // Opened for a result so that a successful connection reloads through
            // onActivityResult.
            case R.id.unDeviceBtn:
                ClickAgent.searchDevice();
                Intent connect = new Intent(mContext, ConnectActivity.class);
                startActivityForResult(connect, REQUST_UN_DEVICE);
                break;
            case R.id.netErrorBtn:
                Intent neterr = new Intent(mContext, AdvWebActivity.class);
                neterr.putExtra("url", "http://forum.example/thread-227824-1-1.html");
                neterr.putExtra("title", "解决方案");
                mContext.startActivity(neterr);
                break;

            // showDeleteConfirm stored the grid position as the OK view's tag. The uninstall
            // result comes back later through onAppUninstalled.
            case R.id.vOk: {
                Integer position = (Integer) v.getTag();
                AppBean.GetInstalled item = appAdapter.getItem(position);
                if (item.pkgName != null) {
                    appManager.uninstall(item.pkgName);
                }
                hideDeleteConfirm();
                break;
            }

            case R.id.vCancel: {
                hideDeleteConfirm();
                break;
            }
        }
    }

    private void hideDeleteConfirm() {
        if (deleteMenu != null) {
            deleteMenu.dismiss();
        }
    }

    /**
     * Parses versionlist from the update reply. A non-empty list marks each entry needUpdate,
     * shows the count on the badge, publishes the list through the static AppUpdateActivity.list
     * and broadcasts so an open update screen can refresh. An empty one clears that shared list
     * and hides the entry. A reply without versionlist throws JSONException and changes nothing.
     */
    @Override
    public void onTVPHttpResponse(TVPUrls urls, String response, Object tag) {
        if (urls == TVPUrls.APP_UPDATE) {
            Log.d("WWWW", response);
            try {
                org.json.JSONObject allAppObj = new org.json.JSONObject(response);
                JSONArray updateArray = allAppObj.getJSONArray("versionlist");

                if (!TextUtils.isEmpty(updateArray.toString())) {
                    updateInfo = JSON.parseArray(updateArray.toString(), AppUpdateInfoBean.class);
                    if (updateInfo.size() > 0) {
                        updateAppLayout.setVisibility(View.VISIBLE);
                        updateTextView.setNotifiText(updateInfo.size());
                        for (int i = 0; i < updateInfo.size(); i++) {
                            updateInfo.get(i).needUpdate = true;
                        }
                        AppUpdateActivity.list = updateInfo;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mContext.sendBroadcast(new Intent(StringUtils.updateUpdateActivityAction));
                            }
                        });
                    } else {
                        AppUpdateActivity.list.clear();
                        updateAppLayout.setVisibility(View.GONE);
                    }
                } else {
                    AppUpdateActivity.list.clear();
                    updateAppLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ends the pull-to-refresh animation; the update entry keeps its state.
     */
    @Override
    public void onTVPHttpError(TVPUrls urls, String errorCode, String errorMsg) {
        mPtrFrame.refreshComplete();
    }


    /**
     * Plays a slide-out transition after the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    /**
     * Receives the grid position from the close button; system apps get a toast, and other apps
     * get the confirmation popup.
     */
    @Override
    public void onCloseClick(Object obj) {
        popupCloseBtn.dismiss();
        Integer position = (Integer) obj;
        AppBean.GetInstalled item = appAdapter.getItem(position);
        if (item.isSystemApp) {
            ToastUtil.showToast(mContext, R.string.app_not_support_uninstall_for_sys);
        } else {
            showDeleteConfirm(position);
        }
    }

    /**
     * The window is dimmed to 0.25 alpha only while HomeActivity.currentActivity is set; the
     * popup's dismiss listener restores 1.
     */
    private void showDeleteConfirm(int position) {
        AppBean.GetInstalled item = appAdapter.getItem(position);
        tvDeleteTitle.setText("确认要删除应用 “" + item.appName + "” 吗?");
        vDeleteOk.setTag(position);
        deleteMenu.showAtLocation(mPtrFrame,
                Gravity.BOTTOM, 0, 0);
        if (HomeActivity.currentActivity != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.25f;
            getWindow().setAttributes(params);
        }
    }


    /**
     * Records UNCONNECT in the shared manager state and shows only the no-device panel.
     */
    public void showUnDevice() {
        appManager.appDeStatus = AppManager.AppStatus.UNCONNECT;
        unDeviceLayout.setVisibility(View.VISIBLE);
        noSupportLayout.setVisibility(View.GONE);
        installedLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.GONE);
        netErrLayout.setVisibility(View.GONE);
    }

    /**
     * Runs after a connection. It shows the loader if nothing has loaded, waits in the background
     * until the manager reports app support or the wait runs out, then reloads through initData,
     * whose check shows the no-support panel if support never came.
     */
    private class IsSupportAppTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (list == null) {
                showContenet();
                appAdapter.showLoading();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Device device = mSkyDeviceController.getCurrentDevice();
                // When this comparison matches, or SRTDEVersion.isNewVersion() is true, polling is skipped
                // and onPostExecute runs at once. Any exception here, for example from a missing
                // current device, falls through to the polling loop.
                if (device.getType().equals("skycast")) {
                    return null;
                }
                boolean isSimulator = SRTDEVersion.isNewVersion();
                if (isSimulator) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // wait up to about two seconds for app support to be reported
            int i = 0;
            // i counts milliseconds and grows by 100 after each 100 ms sleep: 0, 100, and so on to
            // 1900. Without an early break the loop makes 20 checks before i reaches 2000.
            while (i < 20 * 100) {
                try {
                    if (appManager.isSupportApp()) {
                        break;
                    }
                    Thread.sleep(100);
                    i += 100;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initData();
        }
    }
}
