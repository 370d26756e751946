/*
 * Fragment that shows the apps installed on the connected device, plus a pager of recommended
 * apps. Its screen is a set of mutually exclusive panels: no device, not supported, no apps,
 * network error, and the app grid. Loading starts in initData, which checks the connection and app
 * support, then requests the device version; the version result or its timeout leads to the
 * installed-app request, whose callback or timeout picks the panel. State is shared with the
 * AppManager singleton through its version value (-2 pending, -1 unsupported, 1 supported, -3 no
 * reply) and connect_status. Device listeners, the broadcast receiver and the pull-to-refresh
 * callback re-enter initData whenever the device or its app set changes.
 */
package com.obbetia.skyclientcenter.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.APPListActivity;
import com.obbetia.skyclientcenter.application.adapter.AppApdater;
import com.obbetia.skyclientcenter.application.adapter.AppPagerApdater;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.listener.SimpleSkyAppCallback;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppRecommend;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.TimeOutManager;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.List;

import org.json.JSONArray;

public class AppFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private SKYDeviceController mSkyDeviceController;
	private ViewPager pager;
	private ViewGroup viewGroup;
	private View moreAppLayout;
	private TextView applyBtn;
	private TextView solveBtn;
	private RelativeLayout noSupportLayout;
	private LinearLayout installedLayout;
	private RelativeLayout noAppLayout;
	private RelativeLayout unDeviceLayout;
	private RelativeLayout netErrLayout;
	private GridView applist;
	private AppPagerApdater appPagerApdater;
	private AppApdater appAdapter;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * True only between a pull-to-refresh gesture and the closeLoading call that ends it. This
	 * makes onRefreshComplete run once per gesture.
	 */
	private boolean isLoading = false;
	private SimpleSKYDeviceListener mSimpleSKYDeviceListener;
	private TextView unDeviceBtn;
	/**
	 * Request code for the connection screen; onActivityResult reloads data only for this code
	 * together with RESULT_OK.
	 */
	private static final int REQUST_UN_DEVICE = 111;
	
	/**
	 * Each timer gives its request 2500 ms before falling back.
	 */
	private TimeOutManager getInstallAppTimeOutManger;
	private TimeOutManager getVersonTimeOutManager;

	/**
	 * A disconnect broadcast switches to the no-device panel. The receiver is registered in
	 * initCast and unregistered in onDestroyView.
	 */
	private BroadcastReceiver reciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (StringUtils.disConnectAction.equals(intent.getAction())) {
				showUnDevice();
			}
		}
	};
	/**
	 * Set by the installed-apps callback and read by its timeout to tell whether any reply
	 * arrived. Only a first attempt resets it, so a retry still sees a late reply to the first
	 * request.
	 */
	private boolean hasGetInstalled = false;

	private void initView() {
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		viewGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		installedLayout = (LinearLayout) rootView
				.findViewById(R.id.installedLayout);
		applist = (GridView) rootView.findViewById(R.id.applist);
		appAdapter = new AppApdater(getActivity(), applist);
		applist.setAdapter(appAdapter);
		noSupportLayout = (RelativeLayout) rootView
				.findViewById(R.id.noSupportLayout);
		solveBtn = (TextView) rootView.findViewById(R.id.solveBtn);
		moreAppLayout = rootView.findViewById(R.id.moreAppLayout);
		noAppLayout = (RelativeLayout) rootView.findViewById(R.id.noAppLayout);
		applyBtn = (TextView) rootView.findViewById(R.id.applyBtn);
		unDeviceLayout = (RelativeLayout) rootView
				.findViewById(R.id.unDeviceLayout);
		unDeviceBtn = (TextView) rootView.findViewById(R.id.unDeviceBtn);
		netErrLayout = (RelativeLayout) rootView.findViewById(R.id.netErrorLayout);
		appPagerApdater = new AppPagerApdater(getActivity(), pager, viewGroup);
		pager.setAdapter(appPagerApdater);
		
		ViewUtil.addAlphaEffect(solveBtn,0.4f);
		ViewUtil.addAlphaEffect(applyBtn, 0.4f);
		ViewUtil.addAlphaEffect(moreAppLayout, 0.4f);
		ViewUtil.addAlphaEffect(unDeviceBtn, 0.4f);
		
		getInstallAppTimeOutManger = new TimeOutManager();
		getVersonTimeOutManager = new TimeOutManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initDe provides the controller that initEvent and initData use. initView
		// creates the views, adapter and timers that the later steps rely on.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.act_app, null);
		initDe();
		initView();
		initPullDown();
		initEvent();
		initData();
		initAdv();
		initCast();
		return rootView;
	}

	private void initCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringUtils.disConnectAction);
		// Registered on the hosting activity, so every onCreateView must be matched by the
		// unregister in onDestroyView.
		getActivity().registerReceiver(reciver, filter);
	}

	private void initAdv() {
		getAppRecommendTask();
	}

	private void initPullDown() {
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉更新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"更新中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开更新");
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) getResources()
				.getDrawable(R.anim.loading_3);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				mAnimationDrawable);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Marks a refresh in progress so the next result can end the spinner. If
						// the grid already shows its own loading state, the spinner is ended at
						// once. Both the app list and the recommendations are then reloaded.
						isLoading = true;
						mPullRefreshScrollView.setRefreshing(true);
						if (appAdapter.mode == SkyBaseAdapter.AdapterMode.LOADING) {
							closeLoading();
						}
						initData();
						initAdv();
					}
				});
	}

	private void initEvent() {
		solveBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		moreAppLayout.setOnClickListener(this);
		unDeviceBtn.setOnClickListener(this);
		rootView.findViewById(R.id.netErrorBtn).setOnClickListener(this);
		applist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item is an installed-app entry; it is launched by package and app name
				// through AppManager.
				AppBean.GetInstalled info = (AppBean.GetInstalled) parent
						.getItemAtPosition(position);
				AppManager.getInstance().startApp(info.pkgName,
						info.appName);
			}
		});

		// Only successful installs and uninstalls reload the list; failures leave it as it is.
		AppManager.getInstance().addSkyAppListener(new SimpleSkyAppCallback() {

			@Override
			public void onAppInstalled(AppMessage.Objects.AppInfo appinfo, boolean success) {
				super.onAppInstalled(appinfo, success);
				if (success) {
					initData();
				}
			}

			@Override
			public void onAppUninstalled(AppMessage.Objects.AppInfo appinfo, boolean success) {
				super.onAppUninstalled(appinfo, success);
				if (success) {
					initData();
				}

			}
		});

		this.mSimpleSKYDeviceListener = new SimpleSKYDeviceListener() {
			@Override
			public void onDeviceConnectResult(Device device,
					ConnectResponse response) {

				// Only CONNECTED is handled. It marks the device connected and drops the cached
				// list, so IsSupportAppTask shows the loading grid, then waits for app support.
				switch (response) {
				case CONNECTED:
					AppManager.getInstance().connect_status = 1;
					clearApp();
					new IsSupportAppTask().execute();
					break;
				default:
					break;
				}
			}

			@Override
			public void onDeviceDeActive(Device device, boolean isActive) {
				super.onDeviceDeActive(device, isActive);
				showUnDevice();
			}

		};

		mSkyDeviceController
				.registerControllerListener(this.mSimpleSKYDeviceListener);
	}

	/**
	 * Clears both AppManager's list and the local one. A null list is what makes initData and
	 * IsSupportAppTask show the loading grid.
	 */
	private void clearApp() {
		AppManager.getInstance().clearApp();
		list = null;
	}

	/**
	 * Each show method makes exactly one of the five panels visible. Only showContenet and
	 * showNoSupport set connect_status to 1, and only showUnDevice sets it to 0.
	 */
	public void showNoApp() {
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.VISIBLE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.GONE);
	}
	public void showNewErr(){
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.VISIBLE);
	}

	public void showContenet() {
		AppManager.getInstance().connect_status = 1;
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.VISIBLE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.GONE);
	}

	public void showApp(List<AppBean.GetInstalled> list) {

		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.VISIBLE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.GONE);
		// Replaces the adapter's entries with those of list and redraws the grid.
		appAdapter.getList().clear();
		appAdapter.getList().addAll(list);
		appAdapter.notifyDataSetChanged();
	}

	public void showNoSupport() {
		AppManager.getInstance().connect_status = 1;
		noSupportLayout.setVisibility(View.VISIBLE);
		installedLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		unDeviceLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.GONE);
	}

	public void showUnDevice() {
		AppManager.getInstance().connect_status = 0;
		unDeviceLayout.setVisibility(View.VISIBLE);
		noSupportLayout.setVisibility(View.GONE);
		installedLayout.setVisibility(View.GONE);
		noAppLayout.setVisibility(View.GONE);
		netErrLayout.setVisibility(View.GONE);
	}

	/**
	 * Can be called from every result path, because it acts only while a pull refresh is active.
	 */
	private void closeLoading() {
		if (isLoading) {
			isLoading = false;
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * Installed apps collected for the current device; null means nothing has been fetched since
	 * the last clearApp. Later pages are appended to it.
	 */
	public List<AppBean.GetInstalled> list;

	/**
	 * The first call passes false. If no callback arrives within 2500 ms, the request is retried
	 * once with true. If the retry also gets no callback, the network-error panel is shown and the
	 * version is set to -3.
	 */
	private void getInstalledApps(final boolean isAgain) {
		if(!isAgain){
			hasGetInstalled = false;
		}
		AppManager.getInstance().getInstalledApps(
				new SKYAppManager.GetInstalledAppsCallback() {

					@Override
					public void onInstalledAppsGot(
							List<AppBean.GetInstalled> newlist, int num, int total) {
						hasGetInstalled = true;
						closeLoading();
						// A version still at -2 means requestVersion never answered before its
						// timeout fetched the apps. That case is treated as unsupported and stored
						// as -1; any other value is replaced with 1.
						if (AppManager.getInstance().getVersion() == -2) {
							AppManager.getInstance().setVersion(-1);
							showNoSupport();
						}else{
							AppManager.getInstance().setVersion(1);
							// Pages 0 and 1 replace the list. Later pages are appended only while
							// num is at most total / 50 + 1; for total 120 that bound is 3, so
							// pages 2 and 3 are added and page 4 is ignored.
							if (num == 0) {
								list = newlist;
							} else if (num == 1) {
								list = newlist;
							} else if (num > 1) {
								if (num <= (total / 50 + 1)) {
									if (list == null) {
										list = newlist;
									} else {
										list.addAll(newlist);
									}
								}
							}
							// 已支持应用商店服务--未获取到应用
							// 已支持应用商店服务--已获取到应用,但展示为0个应用
							if (list == null || list.isEmpty()) {
								showNoApp();
							} else {
								// 显示apps
								Log.i("wl", "AppFragment.this.list.size()=" + list.size());
								AppManager.getInstance().setList(list);
								showApp(list);
								// The submitted package names come from newlist, this callback's
								// page, not from the whole accumulated list.
								JSONArray jsonArray = new JSONArray();
								for (AppBean.GetInstalled app : newlist) {
									jsonArray.put(app.pkgName);
								}
								LogSubmitUtil.submitDeviceAppStat(jsonArray.toString());
							}
						}

					}
				});
		
		getInstallAppTimeOutManger.start(new Runnable() {
			@Override
			public void run() {
				// 如果获取应用列表超时，重新获取一次
				if(!hasGetInstalled){
					//还未获取到
					if(!isAgain){
						getInstalledApps(true);
					}
					//已经第二次了
					else{
					  closeLoading();
					  showNewErr(); //还没通信则认为是网络问题
					  AppManager.getInstance().setVersion(-3);
					}
				}
			}
		}, 2500);
	}

	private void getVerson() {
		// -2 marks the version request as pending. onVersionCode overwrites it with the device's
		// answer and fetches the apps. If no answer comes within 2500 ms, the timer fetches the
		// apps anyway, and their callback then sees -2 and shows the not-supported panel.
		AppManager.getInstance().setVersion(-2);
		AppManager.getInstance().requestVersion(new SKYAppManager.GetVersionCallback() {

			@Override
			public void onVersionCode(int result) {
				AppManager.getInstance().setVersion(result);
				getInstalledApps(false);
			}
		});
		
		getVersonTimeOutManager.start(new Runnable() {
			@Override
			public void run() {
				//如果获取版本号超时,直接获取应用
				if(AppManager.getInstance().getVersion() == -2){
					getInstalledApps(false);
				}
			}
		}, 2500);
	}

	private void initData() {
		// No connection leads to the no-device panel, and a device without app support leads to
		// the not-supported panel. Otherwise the loading grid is shown only when no list exists
		// yet, so an existing grid stays visible while the version and apps are requested again.
		if (!mSkyDeviceController.isDeviceConnected()) {
			showUnDevice();
			closeLoading();
		} else {
			if (!AppManager.getInstance().isSupportApp()) {
				showNoSupport();
				closeLoading();
			} else {
				if (list == null) {
					showContenet();
					appAdapter.showLoading();
					// The pull spinner is ended here because the grid's own loading indicator
					// takes over.
					closeLoading();
				}
				getVerson();
			}
		}
	}

	private void initDe() {
		this.mSkyDeviceController = SKYDeviceController
				.sharedDevicesController();
	}

	@Override
	public void onDestroyView() {
		// Undoes the registrations made in initEvent and initCast, after telling AppManager the
		// view is going away.
		AppManager.getInstance().onDestory();
		mSkyDeviceController
				.unregisterControllerListener(this.mSimpleSKYDeviceListener);
		getActivity().unregisterReceiver(reciver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreAppLayout:
			ClickAgent.clickMoreApp();
			startActivity(new Intent(getActivity(),
					APPListActivity.class));
			break;
		case R.id.solveBtn:
			ClickAgent.unsupportedApp();
			Intent mIntent = new Intent(getActivity(), AdvWebActivity.class);
			mIntent.putExtra("url", "http://forum.example/thread-212472-1-1.html");
			mIntent.putExtra("title","解决方案");
			getActivity().startActivity(mIntent);
			break;
		case R.id.applyBtn:
			startActivity(new Intent(getActivity(), APPListActivity.class));
			break;
		case R.id.unDeviceBtn:
			ClickAgent.searchDevice();
			startActivityForResult(new Intent(getActivity(),
					ConnectActivity.class), REQUST_UN_DEVICE);
			break;
		case R.id.netErrorBtn:
			Intent mIntent2 = new Intent(getActivity(), AdvWebActivity.class);
			mIntent2.putExtra("url", "http://forum.example/thread-227824-1-1.html");
			mIntent2.putExtra("title","解决方案");
			getActivity().startActivity(mIntent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is reloaded only when the connection screen returns RESULT_OK.
		if(resultCode==Activity.RESULT_OK&&requestCode==REQUST_UN_DEVICE){
			initData();
		}
	}

	private void getAppRecommendTask() {
		// The recommendation JSON is parsed into AppRecommend; cached and fresh results are
		// handled the same way. A parse failure, a null result or missing data leaves the pager
		// unchanged. onPre and onError do nothing.
		AppHttp.getAppRecommend(new SkyHttpCallback<String>() {

			@Override
			public void onResult(String result, boolean iscache) {
				if (result != null) {
					AppRecommend bean = null;
					try {
						bean = JSON.parseObject(result, AppRecommend.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bean != null && bean.data != null) {
						appPagerApdater.setList(bean.data);
					}
				}

			}

			@Override
			public void onPre() {

			}

			@Override
			public void onError(int code, String msg) {

			}
		});
	}

	/**
	 * Scrolls the content back to the top when the tab is tapped. The null check covers calls made
	 * before onCreateView has built the view.
	 */
	public void OnTabClickEvent() {
		if (mPullRefreshScrollView != null) {
			mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
		}
	}

	/**
	 * Runs after a device connects. It shows the loading grid if no list exists, waits in the
	 * background for app support, then calls initData on the UI thread.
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
				// A current device of type "skycast", or SRTDEVersion.isNewVersion, skips the
				// wait. Any exception in these checks falls through to the waiting loop.
				if (mSkyDeviceController.getCurrentDevice().getType()
						.equals("skycast")) {
					return null;
				}
				if(SRTDEVersion.isNewVersion()){
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 最多等待2秒，直到设备支持应用商店；被中断时重新等待当前这一步
			int time = 0;
			// Polls support every 100 ms and stops as soon as isSupportApp is true. If support
			// never arrives, it gives up after 20 completed sleeps and returns normally either
			// way.
			while (true) {
				try {
					for (; time < 2000 && !AppManager.getInstance().isSupportApp(); time += 100) {
						Thread.sleep(100);
					}
					break;
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// initData checks support again and shows the not-supported panel if the wait ended
			// without it.
			initData();
		}

	}
}
