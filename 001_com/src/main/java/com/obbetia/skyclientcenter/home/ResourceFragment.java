/*
 * Runs the home resource tab: a grid of video categories fetched over HTTP, a card for the most
 * recent watch-history item, and a push button that sends that item to the connected device.
 * onCreateView inflates the layout, registers a broadcast receiver, wires the views and starts a
 * one-second retry loop that calls requestData until the adapter holds data. GetDataTask and
 * GetHistoryTask each run on a new cached thread pool and update the views in onPostExecute.
 * GetHistoryTask stores the latest history item in mHistoryData, which the push button and the
 * history card both read. The receiver registered in onCreateView is released in onDestroy.
 */
package com.obbetia.skyclientcenter.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.MainActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.base.app.DSPDataCenter;
import com.obbetia.skyclientcenter.base.http.BaseHttp;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.history.VooleHisUtil;
import com.obbetia.skyclientcenter.home.util.LocalResourceHelper;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryList;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.voole.activity.OpenServiceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResourceFragment extends Fragment {
	/**
	 * Taken from the inflated view and cast to Activity wherever a transition animation or
	 * OpenServiceActivity launch needs one.
	 */
	private Context mContext;
	private View mView;
	private NoScrollGridview mGridView;
	private ResourceAdapter mResourceAdapter;
	private PreferencesUtil mPreferencesUtil;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private View layoutHistory;
	private TextView tvHistoryName, tvHistoryTime;
	private View vPush;
	private ImageView ivPushPic;
	private CircleProgress circle;
	/**
	 * Request codes sent by openService and matched in onActivityResult to resume that method
	 * after login or connection.
	 */
	private final int LOGIN_REQUESTCODE = 11;
	private final int CONNECT_REQUEST_OPENSERVICE = 12;
	private SKYDeviceController mDeviceController;
	private SKYMediaManager mMediaManager;

	/**
	 * Runs only when connected; otherwise it opens ConnectActivity instead. When connected and a
	 * history item exists, VooleHisUtil.pushVooleHistory is tried first, and the generic
	 * pushOnlineSource runs only if that returns false; the history entry is then updated and the
	 * push is logged.
	 */
	private void clickPushBtn() {
		if (mDeviceController.isDeviceConnected()) {
			if (mHistoryData != null) {
				if (!VooleHisUtil.pushVooleHistory(mContext, mHistoryData,
						mMediaManager)) {
					// A null start position is sent as 0 so the unboxing of getStartPosition
					// cannot fail.
					mMediaManager.pushOnlineSource("", mHistoryData.getTitle(),
							mHistoryData.getUrl(), mHistoryData.getMediaId(),
							mHistoryData.getStartPosition() == null ? 0 : mHistoryData.getStartPosition(),
							mHistoryData.getProgress(), "", "");
				}
				HistoryUtil.updateHistory(mContext, mHistoryData);
				LogSubmitUtil.submitHit(4,
						mHistoryData.getTitle(), 1);
				LogSubmitUtil.submitResPush(mDeviceController.getDeviceType(),"历史","点播","" + mHistoryData.getStartPosition(), mHistoryData.getTitle(), mHistoryData.getUrl());
			}
			// The progress animation plays whenever a device is connected, even if mHistoryData is
			// null and nothing was pushed.
			ivPushPic.setVisibility(View.GONE);
			circle.setVisibility(View.VISIBLE);
			circle.startCartoon(2);
			// When the two-unit animation ends, the push image is shown again and the circle
			// hidden, restoring the state set just above.
			circle.setCartoonListener(new CircleProgress.CartoonListerner() {

				@Override
				public void onCartoonEnd() {
					ivPushPic.setVisibility(View.VISIBLE);
					circle.setVisibility(View.GONE);

				}
			});
		} else {
			// 没连接设备，跳转到连接页
			Intent intent = new Intent(mContext, ConnectActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.from_bottom_in, R.anim.anim_none_300ms);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated, so mView and mContext stay null;
		// setUserVisibleHint and onDestroy check for that.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.fragment_home_resource, container,false);
		mContext = mView.getContext();
		mPreferencesUtil = PreferencesUtil.getInstance(mContext);
		mDeviceController = SKYDeviceController.sharedDevicesController();
		mMediaManager = mDeviceController.getMediaManager();
		
		// lastUrl is read once here; an empty value (the default) makes checkLastUrl hide the
		// last-video layout.
		mSP = mContext.getSharedPreferences("SP", Activity.MODE_PRIVATE);
		lastUrl = mSP.getString("last_url", "");
		
		IntentFilter filter = new IntentFilter();  
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		filter.addAction(StringUtils.webLastRecordAction);
		filter.addAction("DEVICE_CONNECTED");
        filter.addAction("dongle_wifi_connected");  
        // Registered on every onCreateView and unregistered in onDestroy.
        mContext.registerReceiver(mReceiver, filter);
		
		initView();
		initLocalView();
		
		// Must come after initView, because startTimerToGetData does nothing while
		// mResourceAdapter is null.
		startTimerToGetData();

		return mView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			LogUtil.i("dvlee","Resource Page is visible");
			if(mView != null){
				requestHistoryData();
			}
			startTimerToGetData();
		}
		
	}
	private void startTimerToGetData() {
		// The flag keeps a second retry loop from starting while one is already scheduled;
		// getDataRunnable clears it once the adapter has data.
		if(mResourceAdapter!=null&&!mResourceAdapter.hasData()&&!isDataRunnableRunning){
			myHandler.postDelayed(getDataRunnable, 1000);
			isDataRunnableRunning = true;
		}
	}
	public void onStart() {
		super.onStart();
	}
	 @Override  
	    public void onResume() {  
	        super.onResume();
			// History is reloaded on every resume so the card reflects anything watched in other
			// screens.
			requestHistoryData();
	        
	    }

	private void initView() {
		mView.findViewById(R.id.vSearch).setOnClickListener(onClickListener);
		mView.findViewById(R.id.vMore).setOnClickListener(onClickListener);
		mView.findViewById(R.id.layoutOpen).setOnClickListener(onClickListener);
		mGridView = (NoScrollGridview) mView
				.findViewById(R.id.gvCategorylist);
		 
		mResourceAdapter = new ResourceAdapter(mContext, new ArrayList<ResourceCategoryBean>());
		
		mGridView.setAdapter(mResourceAdapter);
		layoutHistory = mView.findViewById(R.id.layoutLastVideo);
		View btnHistory = mView.findViewById(R.id.vHistoryVideo);
		ViewUtil.addAlphaEffect(btnHistory, 0.4f);
		btnHistory.setOnClickListener(onClickListener);
		tvHistoryName = (TextView) mView.findViewById(R.id.tvHistoryName);
		tvHistoryTime = (TextView) mView.findViewById(R.id.tvHistoryTime);

		// 推送
		vPush = mView.findViewById(R.id.push);
		circle = (CircleProgress) mView.findViewById(R.id.circle);
		ivPushPic = (ImageView) mView.findViewById(R.id.push_image);
		// Down dims the image; up restores it, triggers the push, then falls into the cancel case,
		// which sets alpha again. Returning true consumes every event, so the view never reaches a
		// normal click listener.
		ivPushPic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					clickPushBtn();
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				return true;
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.pullToRefresh);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在加载...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新");

		// The cast requires R.anim.loading_3 to be an animation-list drawable.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) getResources()
				.getDrawable(R.anim.loading_3);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				mAnimationDrawable);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Both reloads run on a pull, but only GetDataTask calls
						// onRefreshComplete, so the refresh spinner stops when the categories
						// return.
						requestHistoryData();
						requestData();
					}
				});
		checkLastUrl();
	}

	private void requestData() {
		LogUtil.i("dvlee", "Resource Page Request data...");
		// On Honeycomb and later, plain execute uses a serial executor, so each task gets its own
		// pool and does not queue behind other AsyncTasks.
		if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask()
					.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new GetDataTask().execute();
		}
	}

	private void requestHistoryData() {
		if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetHistoryTask().executeOnExecutor(Executors
					.newCachedThreadPool());
		} else {
			new GetHistoryTask().execute();
		}
	}

	private SharedPreferences mSP;
	private String lastUrl = "";

	/**
	 * Only sets the initial visibility from the stored URL; GetHistoryTask later shows or hides
	 * the same layout from the actual history.
	 */
	private void checkLastUrl() {
		if (TextUtils.isEmpty(lastUrl)) {
			mView.findViewById(R.id.layoutLastVideo).setVisibility(View.GONE);
		} else {
			mView.findViewById(R.id.layoutLastVideo).setVisibility(
					View.VISIBLE);
		}
	}

	private void initLocalView() {
		LocalResourceHelper helper = new LocalResourceHelper(mContext, mView);
	}
	
	/**
	 * Gates the service screen in three steps: a missing openId opens login, no connected device
	 * opens ConnectActivity, otherwise OpenServiceActivity starts with the phone number, or the
	 * email if the phone is empty. Example: logged out and disconnected gives login, RESULT_OK
	 * re-enters here, then connect, RESULT_OK re-enters again, then the launch.
	 */
	private void openService() {
		if(TextUtils.isEmpty(SkyUserDomain.getInstance(mContext).openId)) {
			Intent mIntent = new Intent(mContext,UserLogin.class);
			mIntent.putExtra("ISSHOWTOAST", true);
			startActivityForResult(mIntent, LOGIN_REQUESTCODE);
			((Activity)mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
		} else if(!mDeviceController.isDeviceConnected()) {
			startActivityForResult(new Intent(mContext,ConnectActivity.class), CONNECT_REQUEST_OPENSERVICE);
			((Activity)mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
		} else {
			Device mDevice = mDeviceController.getCurrentDevice();
			String phone = SkyUserDomain.getInstance(mContext).phoneNo;
		    if(TextUtils.isEmpty(phone)){
		    	phone = SkyUserDomain.getInstance(mContext).email;
		    }
			OpenServiceActivity.homeLauchActivity((Activity)mContext, MainActivity.dongleMac, mDevice.getId(), mDeviceController.getDeviceName(),phone);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vSearch:
				startActivity(new Intent(mContext, NewSearchActivity.class));
				((Activity)mContext).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
				break;
			case R.id.vMore:
				startActivity(new Intent(mContext, HistoryActivity.class));

				break;
			// The detail page is tried first; only if openVooleDetailByParams returns false is the
			// URL opened in WebActivity and logged as a browser page. The page hit is logged in
			// both cases.
			case R.id.vHistoryVideo:
				if (mHistoryData != null) {
					if (!VooleHisUtil.openVooleDetailByParams(mContext,mHistoryData.getUrl())){
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", mHistoryData.getUrl());
						intent.putExtra("rsName", mHistoryData.getSource());
						mContext.startActivity(intent);
						LogSubmitUtil.submitBrowserPageOpen("History", mHistoryData.getSource(), mHistoryData.getUrl());
					}
					LogSubmitUtil.submitResPageHit("上次观看",mHistoryData.getSource());
				}
				break;
			case R.id.layoutOpen:
				openService();
				break;
			}
		}
	};
	/**
	 * Appends the VOD entry and then the live entry to the end of the given list and returns that
	 * same list, so the grid shows these two even when the category request fails.
	 */
	private List<ResourceCategoryBean> addVooleData(List<ResourceCategoryBean> data) {
		ResourceCategoryBean vooleLive = new ResourceCategoryBean();
		vooleLive.setCategoryName(mContext.getResources().getString(R.string.voole_live_title));
		vooleLive.setChannel(ResourceCategoryBean.CHANNEL.VOOLE_LIVE);
		ResourceCategoryBean vooleVod = new ResourceCategoryBean();
		vooleVod.setCategoryName(mContext.getResources().getString(R.string.voole_media_title));
		vooleVod.setChannel(ResourceCategoryBean.CHANNEL.VOOLE_VOD);
		data.add(vooleVod);
		data.add(vooleLive);
		return data;
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private String url = "http://video.tc.vendor.example/c/getVideoCategory";

		@Override
		protected String doInBackground(Void... params) {
			return BaseHttp.get(url, null);
		}

		@Override
		protected void onPostExecute(String resultJson) {
			// Starts empty so that a parse failure or a missing result, both caught below, still
			// leaves a list for the two appended entries.
			List<ResourceCategoryBean> videoList = new ArrayList<ResourceCategoryBean>();
			try {
				ResourceCategoryList dataList = JSON.parseObject(resultJson,
						ResourceCategoryList.class);
				int resultCode = dataList.getResult();
				if (resultCode == 1) {
					videoList = dataList.getData();
					if (videoList != null && videoList.size() > 0) {
						// Set only for a non-empty list; the broadcast receiver reads it to decide
						// whether connectivity changes should trigger another request.
						bHasData = true;
					}
					// Stored in the shared data center whenever the result code is 1, even if the
					// list is null or empty.
					DSPDataCenter.sharedDataCenter().setSkyVodCategoryList(videoList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (videoList == null) {
				videoList = new ArrayList<ResourceCategoryBean>();
			}
			videoList = addVooleData(videoList);
			mResourceAdapter.setData(videoList);
			mResourceAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	private HistoryData mHistoryData = null;
	private boolean bHasData = false;

	/**
	 * A missing user or an empty openId reads the full local history; a logged-in user fetches
	 * remote history with arguments 0 and 1. Only the first element is displayed.
	 */
	private class GetHistoryTask extends AsyncTask<Void, Void, List<HistoryData>> {
		@Override
		protected List<HistoryData> doInBackground(Void... params) {
			List<HistoryData> listData = null;
			SkyUserDomain skyUserDomain = SkyUserDomain
					.getInstance(mContext);
			if (skyUserDomain == null
					|| TextUtils.isEmpty(skyUserDomain.openId)) {
				listData = HistoryUtil.getAllHistory(mContext);
			} else {
				listData = HistoryUtil.fetchRemoteHistory(mContext,
						skyUserDomain.openId, 0, 1);
			}
			return listData;
		}

		@Override
		protected void onPostExecute(List<HistoryData> historyDatas) {
			// On an empty result the layout is hidden but mHistoryData keeps its earlier value.
			if (historyDatas != null && historyDatas.size() > 0) {
				mHistoryData = historyDatas.get(0);
				if (mHistoryData != null) {
					layoutHistory.setVisibility(View.VISIBLE);
					tvHistoryName.setText(mHistoryData.getTitle());
					// Progress is in milliseconds and is shown as minutes and seconds. Example:
					// 125000 gives 125 s, so "02 分 05 秒"; 45000 gives "45 秒"; anything under 1000
					// becomes 0 and the time text is hidden.
					int time = mHistoryData.getProgress();
					time = time / 1000;
					if (time == 0) {
						tvHistoryTime.setVisibility(View.INVISIBLE);
					} else {
						int t_min = time / 60;
						int t_sec = time % 60;
						String str = "";
						if (t_min > 0) {
							str += String.format("%02d", t_min) + " 分 "
									+ String.format("%02d", t_sec) + " 秒";
						} else {
							str += String.format("%02d", t_sec) + " 秒";
						}
						tvHistoryTime.setText("已观看至 " + str);
						tvHistoryTime.setVisibility(View.VISIBLE);
					}
				}

			} else {
				layoutHistory.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDestroy() {
		// mContext is null only when onCreateView returned early, and in that case no receiver was
		// registered.
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) {
	        	
	            // A connectivity change or dongle Wi-Fi connection re-requests categories only
	            // until a non-empty list has arrived; the web record action refreshes the history
	            // card.
	            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
	            		||"dongle_wifi_connected".equals(intent.getAction())) {
	            	if(!bHasData){
	            		requestData();
	            	}
	            } 
				else if (StringUtils.webLastRecordAction.equals(intent.getAction())) {
					requestHistoryData();
				}
	        }  
	    };  
	    Handler myHandler = new Handler();
	    boolean isDataRunnableRunning = false;
	    /**
	     * Every second, while the adapter has no data, this starts another GetDataTask and
	     * reschedules itself, even if an earlier task has not finished yet. It stops and clears
	     * the flag once data is present.
	     */
	    Runnable getDataRunnable = new Runnable(){
	    	@Override
	    	public void run(){
	    		if(mResourceAdapter!=null&&!mResourceAdapter.hasData()){
	    			requestData();
	    			myHandler.postDelayed(getDataRunnable,1000);
	    		} else {
	    			isDataRunnableRunning = false;
	    		}
	    	}
	    };
		/**
		 * The null check covers tab clicks before the view exists; focusing the spare view moves
		 * focus off the grid after scrolling to the top.
		 */
		public void OnTabClickEvent() {
			if(mPullRefreshScrollView != null){
				mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
				mView.findViewById(R.id.emptyViewForFocus).requestFocus();
			}
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Any result other than RESULT_OK ends the openService chain.
			if(resultCode == Activity.RESULT_OK){
				switch (requestCode) {
				case LOGIN_REQUESTCODE:
				case CONNECT_REQUEST_OPENSERVICE:
					openService();
					break;
				}
			}
		}
}
