/*
 * Drives the app tab for a connected remote device: it shows one of several state panels
 * (unconnected, unsupported, network error, no apps, or the app grid) and keeps the grid in step
 * with the device's apps. Setup runs 500 ms after the view is created: controllers are fetched,
 * listeners bound, the installed, not-installed, downloading and installing lists created and
 * loaded, recommendations fetched and a broadcast receiver registered. Device, download and
 * install callbacks change those lists, and refreshAppList rebuilds the adapter's list from them.
 * The installed list also feeds an HTTP update check whose reply sets the update badge and a
 * static list read by the update screen.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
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
import com.obbetia.deservice.api.SKYAppManager.GetInstalledAppsCallback;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.AppBean.DownloadAppResult;
import com.obbetia.deservice.api.data.AppBean.GetInstalled;
import com.obbetia.deservice.api.data.AppBean.OnProcessInfo;
import com.obbetia.deservice.api.data.AppMessage.Objects.AppInfo;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceChannelEnum;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.APPListActivity;
import com.obbetia.skyclientcenter.application.AppUpdateActivity;
import com.obbetia.skyclientcenter.application.adapter.AppApdater;
import com.obbetia.skyclientcenter.application.adapter.AppPagerApdater;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.data.AppManager.AppStatus;
import com.obbetia.skyclientcenter.application.data.AppManager.VersionListener;
import com.obbetia.skyclientcenter.application.data.DownloadingApps;
import com.obbetia.skyclientcenter.application.data.InstalledApps;
import com.obbetia.skyclientcenter.application.data.InstallingApps;
import com.obbetia.skyclientcenter.application.data.NotInstallApps;
import com.obbetia.skyclientcenter.application.listener.SimpleSkyAppCallback;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter.AdapterMode;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppRecommend;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.TimeOutManager;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.CircleTextView;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;
import com.obbetia.skyclientcenter.home.view.PopupCloseBtn;
import com.obbetia.skyclientcenter.home.view.PopupCloseBtn.PopupCloseBtnListener;
import com.obbetia.skyclientcenter.pulltorefresh.RefreshHeader;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class AppFragment extends TitleBarFragment implements OnClickListener,IClickTab, 
							PopupCloseBtnListener,TVPHttpResponseHandler {
	/**
	 * Static, so it outlives this fragment. It is set once the installed-app statistics have been
	 * submitted, which limits that upload to once per process.
	 */
	private static boolean appListUploaded = false;
	private ViewPager viewPager;
	private AppPagerApdater pagerAdapter;
	private SKYDeviceController deviceController;
	private AppManager appManager;
	private ViewGroup pagerContainer;
	private ScrollView contentScrollView;
	private LinearLayout installedLayout;
	private GridView appGridView;
	private AppApdater appAdapter;
	private DownloadingApps downloadingApps;
	private InstalledApps installedApps;
	private NotInstallApps notInstalledApps;
	private InstallingApps installingApps;
	private RelativeLayout noSupportLayout;
	private TextView solveButton;
	private RelativeLayout unDeviceLayout;
	private TextView unDeviceButton;
	private RelativeLayout netErrorLayout;
	private View moreAppLayout;
	private RelativeLayout noAppLayout;
	private TextView applyButton;
	private PtrClassicFrameLayout ptrFrame;
	private RefreshHeader refreshHeader;
	/**
	 * Set when a pull-to-refresh begins and cleared by clearRefreshing from the load and readiness
	 * paths.
	 */
	private boolean refreshing = false;
	private Context context;
	private View rootView; // 根布局
	private SimpleSKYDeviceListener deviceListener;
	PopupCloseBtn popupCloseBtn;
	private PopupWindow deletePopup;
	private TextView deleteTitleText;
	private View deleteOkButton;
	private TimeOutManager timeOutManager;
	private TimeOutManager secondTimeOutManager;
	/**
	 * Installed apps gathered page by page from getInstalledApps. Null means nothing is loaded
	 * yet, which makes isAppReady and IsSupportAppTask show the loading state. clearAppList resets
	 * it to null when a device connects.
	 */
	public List<GetInstalled> installedAppList;
	private TVPHttp http;
    private CircleTextView updateNumberView;
    private RelativeLayout updateAppLayout;
    /**
     * Replaced by the update-check reply and then shared with the update screen as
     * AppUpdateActivity.list.
     */
    private List<AppUpdateInfoBean> updateInfoList = new ArrayList<>();
	/**
	 * Callbacks use this handler to post panel changes and broadcasts.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Registered by registerAppReceiver in the delayed setup and unregistered in onDestroyView.
	 */
	private BroadcastReceiver appStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect broadcast switches straight to the unconnected panel.
			if (StringUtils.disConnectAction.equals(intent.getAction())) {
				showUnconnected();
			} else if (StringUtils.updateAppFragmentAction.equals(intent.getAction())) {
				
			}
		}
	};

	/**
	 * Binds every view field and builds the adapters and delete popup. It must run before the
	 * delayed setup, whose listeners and panel switches use these fields.
	 */
	private void initViews() {
		((TextView) getTBMiddleText()).setText(R.string.home_tv_app);
		updateNumberView = (CircleTextView) rootView.findViewById(R.id.update_number);
		updateNumberView.setBackgroundColor(Color.RED);
		updateAppLayout = (RelativeLayout) rootView.findViewById(R.id.updateapp_layout);
		contentScrollView = (ScrollView)rootView.findViewById(R.id.content);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		pagerContainer = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
		// The refresh header is both the header view and a UI handler, so it animates with the
		// pull state.
		refreshHeader = new RefreshHeader(getActivity());
		ptrFrame.setHeaderView((View) refreshHeader);
		ptrFrame.addPtrUIHandler((PtrUIHandler) refreshHeader);
		// Horizontal drags, such as swipes on the recommendation pager, do not start a
		// pull-to-refresh.
		ptrFrame.disableWhenHorizontalMove(true);
		popupCloseBtn = new PopupCloseBtn(context, this);
		installedLayout = (LinearLayout) rootView.findViewById(R.id.installedLayout);
		appGridView = (GridView) rootView.findViewById(R.id.applist);
		appAdapter = new AppApdater(getActivity(),appGridView);
		appGridView.setAdapter(appAdapter);
		noSupportLayout = (RelativeLayout) rootView.findViewById(R.id.noSupportLayout);
		solveButton = (TextView) rootView.findViewById(R.id.solveBtn);
		moreAppLayout = rootView.findViewById(R.id.moreAppLayout);
		noAppLayout = (RelativeLayout) rootView.findViewById(R.id.noAppLayout);
		applyButton = (TextView) rootView.findViewById(R.id.applyBtn);
		unDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.unDeviceLayout);
		unDeviceButton = (TextView) rootView.findViewById(R.id.unDeviceBtn);
		netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.netErrorLayout);
		pagerAdapter = new AppPagerApdater(getActivity(), viewPager, pagerContainer);
		viewPager.setAdapter(pagerAdapter);

		ViewUtil.addAlphaEffect(solveButton, 0.4f);
		ViewUtil.addAlphaEffect(applyButton, 0.4f);
		ViewUtil.addAlphaEffect(moreAppLayout, 0.4f);
		ViewUtil.addAlphaEffect(updateAppLayout,0.4f);
		ViewUtil.addAlphaEffect(unDeviceButton, 0.4f);
		// createDeletePopup inflates through context, so context must be assigned before initViews
		// is called.
		createDeletePopup();

		secondTimeOutManager = new TimeOutManager();
		timeOutManager = new TimeOutManager();
	}

	@Override
	protected void onCreateView(View rootView) {
		// The root view is stored first because initViews looks up every child through it.
		this.rootView = rootView; // 保存布局
		setContentView(R.layout.act_app);
		context = getActivity();
		// This fragment is the response handler, so update-check replies arrive at
		// onTVPHttpResponse and onTVPHttpError.
		http = TVPHttp.create((TVPHttpResponseHandler) this);
		initViews();
		// The rest of setup is deferred by 500 ms. The getView check skips it if the view has been
		// destroyed by then.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) {
					return;
				}
				// Order matters: controllers must exist before bindListeners registers on them and
				// before initAppLists calls isAppReady, which reads deviceController and
				// appManager.
				initControllers();
				bindListeners();
				initAppLists();
				loadRecommendApps();
				registerAppReceiver();
			}
		}, 500);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public boolean onBackPress() {
		return false;
	}
	/**
	 * Listens for the disconnect and app-fragment update actions. onDestroyView unregisters it.
	 */
	private void registerAppReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringUtils.disConnectAction);
		filter.addAction(StringUtils.updateAppFragmentAction);
		getActivity().registerReceiver(appStatusReceiver, filter);
	}

	private void loadRecommendApps() {
		fetchAppRecommend();
	}

	private void bindListeners() {
		solveButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		moreAppLayout.setOnClickListener(this);
		updateAppLayout.setOnClickListener(this);
		unDeviceButton.setOnClickListener(this);
		rootView.findViewById(R.id.netErrorBtn).setOnClickListener(this);

		// When the app manager reports a version, the lists reload if the device is ready. With no
		// response, the net-error panel is shown.
		appManager.setVersionListener(new VersionListener() {
			@Override
			public void onVersionCome(int version) {
				if (isAppReady()) {
					loadAppLists();
				}
			}

			@Override
			public void onNoResponse() {
				// The net-error panel change is posted through mainHandler rather than run in the
				// callback directly.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isAppReady()) {
							showNetError();
						}
					}
				});
			}
		});

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the content scroll view is at its top.
				return contentScrollView.getScrollY() == 0;
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh drops all downloading entries, reloads both app lists when the device
				// is ready, and refetches recommendations. The recommendation callbacks end the
				// refresh animation.
				refreshing = true;
				if (appAdapter.mode == AdapterMode.LOADING) {
					clearRefreshing();
				}
				downloadingApps.removeAll();
				if (isAppReady()) {
					loadAppLists();
				}
				loadRecommendApps();
			}
		});

		// A tap's action depends on the item's status code: -1 starts a download, -2 installs from
		// path, 0 launches the app or installs its apk, 1 pauses and 4 resumes.
		appGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GetInstalled item = appAdapter.getItem(position);
				// Each branch marks the item's new state in downloadingApps before calling the
				// manager, so the redrawn grid reflects the action at once.
				if (item.status == -1) {
					downloadingApps.setWaiting(item.pkgName);
					appManager.downloadSkyApp(item.appId);
					refreshAppList();
				} else if (item.status == -2) {
					downloadingApps.setWaiting(item.pkgName);
					appManager.installApp(item.path, item.pkgName);
					refreshAppList();
				} else if (item.status == 0) {
					// With status 0, an empty apkPath means the app is on the device and is
					// launched. Otherwise the stored apk is installed and the entry leaves the
					// not-installed list.
					if (TextUtils.isEmpty(item.apkPath)) {
						appManager.startApp(item.pkgName, item.appName, item.mainActivity);
					} else {
						appManager.installApp(item.apkPath, item.pkgName);
						notInstalledApps.removeApp(item.pkgName);
						refreshAppList();
					}
				} else if (item.status == 1) {
					appManager.pauseDownloadApp(item.appId);
					refreshAppList();
				} else if (item.status == 4) {
					// Resuming reuses the item's last progress, so the bar continues from where it
					// paused.
					downloadingApps.setDownloading(item.pkgName, item.progress, item.appId);
					appManager.startDownloadApp(item.appId);
					refreshAppList();
				}
			}

		});
		// Only installed apps (status 0) get the uninstall close button, and only when the app
		// manager version is 2 or more. Returning true consumes the long press, so the item-click
		// handler does not also run.
		appGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				GetInstalled item = appAdapter.getItem(position);
				if (item.status == 0) {// 已安装的应用长按才能卸载
					int version = appManager.getVersion();
					if (version >= 2) {
						View view2 = ViewHolder.get(view, R.id.img);
						// The adapter position is the popup tag. onCloseClick reads the item
						// back by that position.
						popupCloseBtn.showAt(view2, Integer.valueOf(position));
					} else {
						ToastUtil.showToast(context, R.string.app_not_support_uninstall);
					}
				}
				return true;
			}
		});
		appGridView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A cancelled touch, such as the grid starting to scroll, hides the close button.
				// Returning false leaves normal grid handling intact.
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					popupCloseBtn.dismiss();
				}
				return false;
			}
		});

		// Download, install and uninstall events from the app manager update the four lists and
		// redraw the grid.
		appManager.addSkyAppListener(new SimpleSkyAppCallback() {
			@Override
			public void onDataResult(String cmd, String datasource) {
				super.onDataResult(cmd, datasource);
				Log.d("MICHEALWU", "onDataResult");
				// A start-app result carries a JSON body whose pkgname field bumps that app's
				// usage count. A body that fails to parse is ignored.
				if (cmd.equals(SkyDEServiceChannelEnum.SKY_COMMAND_APPSTORE_MOBILE_START_APP.toString())) {
					try {
						JSONObject json = JSONObject.parseObject(datasource);
						String pkg = json.getString("pkgname");
						installedApps.addAppUsedTime(pkg);
						refreshAppList();
					} catch (Exception e) {}
				}
			}

			// A new download clears any earlier pause or delete mark for the package, so onProcess
			// accepts its progress again.
			@Override
			public void onPrepare(DownloadAppResult result) {
				super.onPrepare(result);
				downloadingApps.setPauseApp(result.pkgName, false);
				downloadingApps.removeDeleteApp(result.pkgName);
			}

			// A deleted download is remembered in the delete set, so progress events that arrive
			// later are dropped by onProcess. The lists are then reloaded.
			@Override
			public void onDelete(DownloadAppResult result) {
				super.onDelete(result);
				downloadingApps.removeApp(result.pkgName);
				downloadingApps.addDeleteApps(result.pkgName);
				loadAppLists();
			}

			// The pause mark makes onProcess ignore progress events until onPrepare clears the
			// mark.
			@Override
			public void onStop(DownloadAppResult result) {
				super.onStop(result);
				Log.d("MICHEALWU", "onStop");
				downloadingApps.setPauseApp(result.pkgName, true);
				downloadingApps.setPause(result.pkgName, -1, result.appid);
				refreshAppList();
			}

			@Override
			public void onAppInstallStart(AppInfo info) {
				super.onAppInstallStart(info);
				Log.d("MICHEALWU", "onAppInstallStart");
				// The downloading entry switches to installing with the apk path, and the package
				// is added to installingApps, so removeInstalledFromNotInstalled hides it from the
				// not-installed list.
				downloadingApps.setInstallApp(info.pkgName, info.apkPath);
				installingApps.addAppIfNotExist(info.pkgName);
				refreshAppList();
			}

			@Override
			public void onAppInstalled(AppInfo info, boolean success) {
				super.onAppInstalled(info, success);
				Log.d("MICHEALWU", "onAppInstalled");
				if (info != null) {
					// On success the new app is added with zero usage, and the adapter list is
					// rebuilt in the same section order as refreshAppList but without its removal
					// passes. A failure leaves an install-error entry that keeps the apk path.
					if (success) {
						downloadingApps.removeApp(info.pkgName);
						installingApps.removeApp(info.pkgName);
						GetInstalled installed = new GetInstalled();
						installed.usedTimes = 0;
						installed.appName = info.appName;
						installed.pkgName = info.pkgName;
						installed.mainActivity = info.mainActivity;
						installedApps.addApp(installed);
						appAdapter.getList().clear();
						appAdapter.getList().addAll(installedApps.getList());
						appAdapter.getList().addAll(notInstalledApps.getList());
						appAdapter.getList().addAll(downloadingApps.getList());
						// Example: 3 installed, 2 not installed and 1 downloading give a total of
						// 6.
						int addTotal = downloadingApps.getSize() + notInstalledApps.getSize() + installedApps.getSize();
						appAdapter.setTotal(addTotal);
						appAdapter.notifyDataSetChanged();
						checkAppUpdates();
						ToastUtil.showToast(context, info.appName + "安装成功");
					} else {
						downloadingApps.setInstallError(info.pkgName, info.apkPath);
						refreshAppList();
					}
				}
			}

			@Override
			public void onProcess(OnProcessInfo info) {
				super.onProcess(info);
				Log.d("MICHEALWU", "onProcess");
				// Progress is applied only to downloads that are neither paused nor deleted.
				if (!downloadingApps.getPauseApp(info.pkgName) && !downloadingApps.isDeleteApp(info.pkgName)) {
					downloadingApps.setDownloading(info.pkgName, info.getPercent(), info.appid);
					refreshAppList();
				}
			}

			// The error is JSON with task.title, a task.extra JSON string holding pkgname and
			// appid, and error.errcode. A missing field throws JSONException and skips the
			// remaining steps.
			@Override
			public void onError(String error) {
				if (error != null) {
					try {
						org.json.JSONObject objError = new org.json.JSONObject(error);
						org.json.JSONObject objTask = objError.getJSONObject("task");
						String appName = objTask.getString("title");
						String objExtra = objTask.getString("extra");
						org.json.JSONObject extra = new org.json.JSONObject(objExtra);
						String pkgName = extra.getString("pkgname");
						String appid = extra.getString("appid");
						if (!TextUtils.isEmpty(pkgName)) {
							downloadingApps.setAppDownloadError(appid, pkgName);
							refreshAppList();
						}
						int errorCode = objError.getJSONObject("error").getInt("errcode");
						// Error code -5001 adds a storage-space toast and an analytics event. The
						// generic failure toast below follows every call, so this case shows two
						// toasts.
						if (errorCode == -5001) {
							ToastUtil.showToast(context, appName + " 下载空间不足");
							ClickAgent.downloadFailed(appName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ToastUtil.showToast(context, "应用下载失败");
			}

			@Override
			public void onAppUninstallStart(AppInfo info) {

			}

			@Override
			public void onAppUninstalled(AppInfo info, boolean success) {
				super.onAppUninstalled(info, success);
				// The app name is looked up before loadAppLists replaces the installed list. The
				// lists are reloaded whether or not the uninstall succeeded.
				String appName = installedApps.getAppNameByPkgName(info.pkgName);
				if (success) {
					ToastUtil.showToast(context, appName + "成功卸载");
				} else {
					ToastUtil.showToast(context, "应用卸载失败");
				}
				loadAppLists();
			}
		});
		deviceListener = new SimpleSKYDeviceListener() {
			@Override
			public void onDeviceConnectResult(Device device, ConnectResponse response) {
				// Only CONNECTED is handled: the old lists are cleared and IsSupportAppTask waits
				// for app support before they reload.
				switch (response) {
				case CONNECTED:
					clearAppList();
					new IsSupportAppTask().execute();
					break;
				}
			}

			@Override
			public void onDeviceDeActive(Device currentDevice, boolean isActive) {
				super.onDeviceDeActive(currentDevice, isActive);
				// The unconnected panel is shown whatever the isActive flag is.
				showUnconnected();
			}
		};
		deviceController.registerControllerListener(deviceListener);
	}

	/**
	 * Setting installedAppList to null makes the next isAppReady show the loading state again.
	 */
	private void clearAppList() {
		appManager.clearApp();
		installedAppList = null;
	}

	public void showNoAppView() {
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		updateAppLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.VISIBLE);
		unDeviceLayout.setVisibility(View.GONE);
	}

	public void showNetError() {
		appManager.appDeStatus = AppStatus.NETERROR;
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
		updateAppLayout.setVisibility(View.GONE);
	}

	public void showSupported() {
		appManager.appDeStatus = AppStatus.SUPPORT;
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.VISIBLE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
	}
	/**
	 * Rebuilds the grid as installed, then not installed, then downloading. The removal passes
	 * first drop duplicates: a package being downloaded leaves the installed section, and any
	 * package installed, downloading or installing leaves the not-installed section. For example,
	 * a package that is both installed and downloading appears once, under downloading.
	 */
	public void refreshAppList() {
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.VISIBLE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
		appAdapter.getList().clear();
		removeDownloadingFromInstalled();
		removeInstalledFromNotInstalled();
		appAdapter.getList().addAll(installedApps.getList());
		appAdapter.getList().addAll(notInstalledApps.getList());
		appAdapter.getList().addAll(downloadingApps.getList());
		int addTotal = downloadingApps.getSize() + notInstalledApps.getSize() + installedApps.getSize();
		appAdapter.setTotal(addTotal);
		appAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the package name and versionCode of each installed app with a non-zero versionCode as
	 * a JSON array, with ctype "version", to the update endpoint. The reply is handled in
	 * onTVPHttpResponse. With no installed list, the update entry is shown instead.
	 */
	private void checkAppUpdates() {
		if(this.installedAppList!=null&&installedAppList.size()>0){
			List appList = new ArrayList();
			for (int i = 0; i < installedAppList.size(); i++) {
				Map params = new HashMap();
				GetInstalled appBean = installedAppList.get(i);
				if (appBean.versionCode != 0) {
					params.put("packagename", appBean.pkgName);
					params.put("version", appBean.versionCode);
					appList.add(params);
				}
			}
			String postData = JSON.toJSONString(appList);
			Log.d("MMMMMMM", postData);
			TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair("ctype", "version"), new BasicNameValuePair("postdata", postData));
			http.sendWithParams(TVPUrls.APP_UPDATE, params);
		}else{
			updateAppLayout.setVisibility(View.VISIBLE);
		}
	}

	private void removeDownloadingFromInstalled() {
		List<GetInstalled> downloading = downloadingApps.getList();
		for (GetInstalled app : downloading) {
			installedApps.removeApp(app.pkgName);
		}
	}

	private void removeInstalledFromNotInstalled() {
		List<GetInstalled> installed = installedApps.getList();
		List<GetInstalled> downloading = downloadingApps.getList();
		List<GetInstalled> installing = installingApps.getList();
		// The removal loops run only when there are not-installed entries to filter.
		if (notInstalledApps.getList().size() > 0) {
			for (GetInstalled app : installed) {
				notInstalledApps.removeApp(app.pkgName);
			}
			for (GetInstalled app : downloading) {
				notInstalledApps.removeApp(app.pkgName);
			}
			for (GetInstalled app : installing) {
				notInstalledApps.removeApp(app.pkgName);
			}
		}
	}

	public void showNotSupported() {
		appManager.appDeStatus = AppStatus.NOSUPPORT;
		noSupportLayout.setVisibility(View.VISIBLE);
		installedLayout.setVisibility(View.GONE);
		updateAppLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
	}

	public void showUnconnected() {
		appManager.appDeStatus = AppStatus.UNCONNECT;
		unDeviceLayout.setVisibility(View.VISIBLE);
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		updateAppLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
	}

	private void clearRefreshing() {
		if (refreshing) {
			refreshing = false;
		}
	}

	/**
	 * Two separate requests are made. The not-installed callback only stores its list, which
	 * reaches the grid at the next refreshAppList, such as the one the installed callback
	 * triggers.
	 */
	private void loadAppLists() {
		appManager.getNotInstalledApps(new SKYAppManager.GetNotInstalledAppsCallback() {

			@Override
			public void onNotInstalledAppsGot(List<GetInstalled> list) {
				notInstalledApps.setList(list);
			}
		});
		appManager.getInstalledApps(new GetInstalledAppsCallback() {

			@Override
			public void onInstalledAppsGot(List<GetInstalled> list, int page, int total) {
				// This local shadows the field, but both come from AppManager.getInstance().
				AppManager appManager = AppManager.getInstance();
				appManager.appDeStatus = AppStatus.SUPPORT;
				clearRefreshing();
				// Pages 0 and 1 replace the list, and later pages up to total/50+1 are appended.
				// Example: a total of 120 gives a last page of 120/50+1 = 3, so pages 1, 2 and 3
				// build the full list.
				if (page == 0) {
					installedAppList = list;
				} else if (page == 1) {
					installedAppList = list;
				} else if (page > 1 && page <= total / 50 + 1) {
					if (installedAppList == null) {
						installedAppList = list;
					} else {
						installedAppList.addAll(list);
					}
				}
				if (installedAppList != null && !installedAppList.isEmpty()) {
					Log.i("wl", "AppFragment.this.list.size()=" + installedAppList.size());
					appManager.setList(installedAppList);
					// The statistics upload waits for the last page, for example page 3 of a total
					// of 120, and happens only once because of appListUploaded.
					if (page >= total / 50 + 1 && !appListUploaded) { 
						appListUploaded = true;
						ClickAgent.installedAppCount(total);
						JSONArray json = new org.json.JSONArray();
						for (GetInstalled b : installedAppList) {
							json.put(b.pkgName);
						}
						LogSubmitUtil.submitDeviceAppStat(json.toString());
					}
					installedApps.setList(installedAppList);
					checkAppUpdates();
					refreshAppList();
				} else {
					showNoAppView();
				}
			}
		});
	}

	/**
	 * Fresh list objects discard any earlier download and install state, and the adapter is given
	 * the new installed and downloading lists. This runs from delayed setup, after
	 * IsSupportAppTask and after ConnectActivity returns OK.
	 */
	private void initAppLists() {
		downloadingApps = new DownloadingApps();
		installedApps = new InstalledApps();
		notInstalledApps = new NotInstallApps();
		installingApps = new InstallingApps();
		appAdapter.setInstalledApps(installedApps);
		appAdapter.setDownloadingApps(downloadingApps);
		if (isAppReady()) {
			loadAppLists();
		}
	}

	/**
	 * Besides returning readiness, this switches panels: unconnected or unsupported when not
	 * ready, and the loading grid on first load when ready. Each path clears the refreshing flag
	 * except a ready call with a list already loaded.
	 */
	private boolean isAppReady() {
		boolean isReady = false;
		if (!deviceController.isDeviceConnected()) {
			showUnconnected();
			clearRefreshing();
		} else if (!appManager.isSupportApp()) {
			showNotSupported();
			clearRefreshing();
		} else {
			// The loading indicator appears only before the first installed list arrives.
			if (installedAppList == null) {
				showSupported();
				appAdapter.showLoading();
				clearRefreshing();
			}
			isReady = true;
		}
		return isReady;
	}

	private void initControllers() {
		deviceController = SKYDeviceController.sharedDevicesController();
		appManager = AppManager.getInstance();
	}

	@Override
	public void onDestroyView() {
		if (http != null) {
			http.destroy();
		}
		if(appManager!=null){
			appManager.onDestory();
		}
		if (deviceController != null) {
			deviceController.unregisterControllerListener(deviceListener);
			// The receiver is unregistered only when deviceController is set, because both are set
			// up by the same delayed setup.
			getActivity().unregisterReceiver(appStatusReceiver);
		}
		super.onDestroyView();
		
	}

	@Override
	public void onClick(View view) {
		final int vId = view.getId();
		switch (vId) {
		case R.id.moreAppLayout:
			ClickAgent.clickMoreApp();
			startActivity(new Intent(getActivity(), APPListActivity.class));
			break;
		case R.id.updateapp_layout:
			startActivity(new Intent(getActivity(),AppUpdateActivity.class));
			break;
		case R.id.solveBtn:
			ClickAgent.unsupportedApp();
			Intent i = new Intent(getActivity(), AdvWebActivity.class);
			i.putExtra("url", "http://bbs.vendor.example/thread-212472-1-1.html");
			i.putExtra("title", "解决方案");
			getActivity().startActivity(i);
			break;
		case R.id.applyBtn:
			startActivity(new Intent(getActivity(), APPListActivity.class));
			break;
		case R.id.unDeviceBtn:
			ClickAgent.searchDevice();
			// Request code 111 is matched in onActivityResult to reload the lists after
			// connecting.
			startActivityForResult(new Intent(getActivity(), ConnectActivity.class), 111);
			break;
		case R.id.netErrorBtn:
			Intent intent = new Intent(getActivity(), AdvWebActivity.class);
			intent.putExtra("url", "http://bbs.vendor.example/thread-227824-1-1.html");
			intent.putExtra("title", "解决方案");
			getActivity().startActivity(intent);
			break;
		case R.id.vOk:
			// The tag is the item set by showDeleteDialog. The uninstall result arrives at
			// onAppUninstalled.
			GetInstalled item = (GetInstalled) view.getTag();
			if (item.pkgName != null) {
				appManager.uninstall(item.pkgName);
			}
			dismissDeletePopup();
			break;
		case R.id.vCancel:
			dismissDeletePopup();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the connect screen recreates and reloads the app lists.
		if (resultCode == Activity.RESULT_OK && requestCode == 111) {
			initAppLists();
		}
	}

	private void fetchAppRecommend() {
		AppHttp.getAppRecommend(new SkyHttpCallback() {
			@Override
			public void onResult(Object obj, boolean isSuccess) {
				String jsonStr = (String) obj;
				parseRecommend(jsonStr, isSuccess);
			}

			public void parseRecommend(String jsonStr, boolean isSuccess) {
				// Every exit, including a null body, a parse failure and an error, calls
				// ptrFrame.refreshComplete() once.
				if (jsonStr == null) {
					ptrFrame.refreshComplete();
					return;
				}
				AppRecommend json = null;
				try {
					json = JSON.parseObject(jsonStr, AppRecommend.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the body has no data, the pager keeps its previous recommendations.
				if (json != null && json.data != null)
					pagerAdapter.setList(json.data);
				ptrFrame.refreshComplete();
			}

			@Override
			public void onPre() {
			}

			@Override
			public void onError(int errorCode, String e) {
				// A failed request also ends the pull-to-refresh animation.
				ptrFrame.refreshComplete();
			}
		});
	}

	@Override
	public void onCloseClick(Object tag) {
		popupCloseBtn.dismiss();
		// The tag is the adapter position passed to showAt in the long-click handler. System apps
		// are refused with a toast instead of the dialog.
		Integer id = (Integer) tag;
		GetInstalled item = appAdapter.getItem(id);
		if (item.isSystemApp) {
			ToastUtil.showToast(context, R.string.app_not_support_uninstall_for_sys);
		} else {
			showDeleteDialog(id);
		}
	}

	/**
	 * Builds the uninstall confirmation popup once. Its OK and Cancel buttons route to onClick as
	 * vOk and vCancel.
	 */
	private void createDeletePopup() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.menu_app_delete, null);
		deleteOkButton = popupView.findViewById(R.id.vOk);
		deleteOkButton.setOnClickListener(this);
		popupView.findViewById(R.id.vCancel).setOnClickListener(this);
		deleteTitleText = (TextView) popupView.findViewById(R.id.tvTitle);

		deletePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		deletePopup.setAnimationStyle(R.style.DeletePopupBottomAnimation);
		deletePopup.setOutsideTouchable(true);
		deletePopup.setFocusable(true);
		deletePopup.setTouchable(true);
		deletePopup.setBackgroundDrawable(new ColorDrawable(0x01000000));

		// On dismissal, the window alpha that showDeleteDialog dimmed to 0.25 is put back to 1.
		deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (HomeActivity.currentActivity != null) {
					WindowManager.LayoutParams params = HomeActivity.currentActivity.getWindow().getAttributes();
					params.alpha = 1f;
					HomeActivity.currentActivity.getWindow().setAttributes(params);
				}
			}
		});
	}

	private void showDeleteDialog(int itemId) {
		final GetInstalled item = appAdapter.getItem(itemId);
		deleteTitleText.setText("确认要删除应用 “" + item.appName + "” 吗?");
		// The confirm button carries the item so onClick can find the app to uninstall.
		deleteOkButton.setTag(item);
		// The popup is anchored at the bottom of the root view, and the window behind it is dimmed
		// to a quarter of its opacity.
		deletePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		if (HomeActivity.currentActivity != null) {
			WindowManager.LayoutParams params = HomeActivity.currentActivity.getWindow().getAttributes();
			params.alpha = 0.25f;
			HomeActivity.currentActivity.getWindow().setAttributes(params);
		}
	}

	private void dismissDeletePopup() {
		if (deletePopup != null) {
			deletePopup.dismiss();
		}
	}

	@Override
	public void scrollToTop() {

	}

	@Override
	public void refreshIfAtTop() {
		// autoRefresh triggers the same onRefreshBegin path as a manual pull.
		if (ptrFrame != null) {
			ptrFrame.autoRefresh();
		}
	}

	@Override
	public void onTVPHttpResponse(TVPUrls urls, String url, Object result) {
		if (urls == TVPUrls.APP_UPDATE) {
			Log.d("WWWW", url);
			try {
				// The JSON parsed here is the string passed in as the second argument, and its
				// versionlist array gives the apps with updates.
				org.json.JSONObject response = new org.json.JSONObject(url);
				org.json.JSONArray versionList = response.getJSONArray("versionlist");
				if (!TextUtils.isEmpty(versionList.toString())) {
					updateInfoList = JSON.parseArray(versionList.toString(), AppUpdateInfoBean.class);
					// Each entry is flagged needUpdate and published to the update screen,
					// followed by a broadcast. Example: 3 entries show a badge of 3.
					if(updateInfoList.size()>0){
						updateAppLayout.setVisibility(View.VISIBLE);
						updateNumberView.setNotifiText(updateInfoList.size());
						for (int i = 0; i < updateInfoList.size(); i++) {
							updateInfoList.get(i).needUpdate = true;
						}
						AppUpdateActivity.list = updateInfoList;
						mainHandler.post(new Runnable(){
							@Override
							public void run() {
								getActivity().sendBroadcast(new Intent(StringUtils.updateUpdateActivityAction));
								
							}
						});
					}else{
						// The shared list is cleared in place and the update screen is told by
						// broadcast.
						AppUpdateActivity.list.clear();
						mainHandler.post(new Runnable(){
							@Override
							public void run() {
								getActivity().sendBroadcast(new Intent(StringUtils.updateUpdateActivityAction));
							}
						});
						updateAppLayout.setVisibility(View.GONE);
					}
				}else{
					
					AppUpdateActivity.list.clear();
					updateAppLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls urls, String url, String msg) {
		// An HTTP error only ends the pull-to-refresh animation.
		ptrFrame.refreshComplete();
	}
	/**
	 * Runs after a device connects. It shows the loading grid, waits in the background for the
	 * device to report app support, then reloads the lists.
	 */
	private class IsSupportAppTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (installedAppList == null) {
				showSupported();
				appAdapter.showLoading();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Devices of type "skycast", and the case where SRTDEVersion.isNewVersion() is
				// true, skip the wait. An exception here, such as no current device, falls through
				// to the wait.
				String deviceType = deviceController.getCurrentDevice().getType();
				if (deviceType.equals("skycast")) {
					return null;
				}
				if (SRTDEVersion.isNewVersion()) {
					return null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 最多等待2000毫秒，直到设备支持应用管理
			int sleepTime = 0;
			// The manager is polled every 100 ms, up to 20 times, and the loop stops early once
			// support is reported.
			int maxTime = 2000;
			while (sleepTime < maxTime) {
				try {
					if (appManager.isSupportApp()) {
						break;
					}
					Thread.sleep(100);
					sleepTime += 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The lists reload whether or not support appeared, and isAppReady then picks the
			// panel.
			initAppLists();
		}
	}
}
