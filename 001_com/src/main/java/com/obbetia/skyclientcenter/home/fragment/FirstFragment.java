/*
 * Builds the home feed screen: a pull-to-refresh list of recommended modules, topped by headers
 * for a new-message badge, a film-list carousel and a single banner ad. Startup is deferred 500
 * ms. It first replays cached JSON from SharedPreferences, then fires network requests whose
 * replies all return through onTVPHttpResponse and are routed by URL to parsers that update the
 * shared lists and adapters. A native ad loads in parallel, and both its success callback and each
 * carousel reload post message 1 so refreshCarousel can splice the ad into the carousel on the
 * main thread.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.adv.NormalWebActivity;
import com.obbetia.skyclientcenter.application.adapter.CarefulFilmlistPagerApdater;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.view.FilmlistViewPager;
import com.obbetia.skyclientcenter.home.adapter.HomepageModuleAdapter;
import com.obbetia.skyclientcenter.home.bean.ADBean;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.home.bean.SelectFlistBean;
import com.obbetia.skyclientcenter.home.view.HomeAdDialog;
import com.obbetia.skyclientcenter.home.view.ScaleImageView;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullListview;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment implements View.OnClickListener,
		IClickTab, TVPHttpResponseHandler, SkyPullListview.SkyPullListener {

	Context context;
	View rootView;
	TVPHttp http;
	private LinearLayout selectLayout;
	ScaleImageView adImageView;
	private SharedPreferences prefs;
	private SkyPullListview pullListView;
	private ListView listView;
	private HomepageModuleAdapter moduleAdapter;
	private View loadingView;
	private FilmlistViewPager filmPager;
	private CarefulFilmlistPagerApdater filmPagerAdapter;
	private ViewGroup pagerIndicatorGroup;
	private View filmHeaderView;
	private View newMessageHeaderView;
	/**
	 * Set true once a non-empty recommend page has been handled; it stops both startAutoFlip and
	 * the retry runnable from issuing more requests.
	 */
	private boolean hasLoadedRecommend = false;
	private List<ModuleModel> moduleModels = new ArrayList<ModuleModel>();
	private List<SelectFlistBean> filmlistBeans = new ArrayList<SelectFlistBean>();
	/**
	 * Count of recommend pages loaded since the last refresh, sent as pageNumber; refreshes reset
	 * it to 0 and each non-empty reply increments it.
	 */
	private int pageIndex = 0;
	private int moduleCount = 0;
	boolean isRefreshing = false;
	boolean isLoadingMore = false;
	boolean showTopDivider = true;
	private TextView newMessageText;
	/**
	 * Carousel entry for the native ad; its title stays empty until an ad loads, and
	 * refreshCarousel uses that empty title to decide whether to insert it.
	 */
	private SelectFlistBean inMobiBean = new SelectFlistBean();
	private SkyUserDomain userDomain;
	/**
	 * Keeps the ad from being inserted twice into the same carousel list; cleared whenever the
	 * film list is replaced or the ad has no title.
	 */
	boolean carouselAdInserted = false;
	/**
	 * Created while the fragment is built on the main thread, so message 1 sent from the ad
	 * callback runs refreshCarousel on that thread.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				refreshCarousel();
			}

		}
	};
	private InMobiNative inMobiNative;
	/**
	 * Kept in a field so onDestroy can cancel the delayed startup work if the fragment is
	 * destroyed within the first 500 ms.
	 */
	private Runnable startupRunnable;
	InMobiNative.NativeAdListener inMobiListener = new InMobiNative.NativeAdListener() {

		@Override
		public void onAdLoadFailed(InMobiNative arg0, InMobiAdRequestStatus arg1) {
			LogUtil.log("ADJSON", "onAdLoadFailed");
		}

		@Override
		public void onAdLoadSucceeded(InMobiNative nativeAd) {
			String webData = nativeAd.getAdContent().toString();
			LogUtil.log("ADJSON", webData);
			try {
				JSONObject jsonObject = new JSONObject(webData);
				jsonObject.getString("description");
				String landingURL = jsonObject.getString("landingURL");
				String title = jsonObject.getString("title");

				JSONObject jsonObjectImage = jsonObject
						.getJSONObject("screenshots");
				jsonObjectImage.getInt("width");
				jsonObjectImage.getInt("height");
				String url = jsonObjectImage.getString("url");

				inMobiBean.setTitle(title);
				inMobiBean.setCoverImgUrl(url);
				inMobiBean.setPostUrl(landingURL);
				inMobiBean.setInMobiClick(false);
				filmPagerAdapter.setInMobiNative(nativeAd);
				// Posts to uiHandler rather than touching the pager here, so the carousel update
				// runs through refreshCarousel on the handler's thread.
				uiHandler.sendEmptyMessage(1);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.log("INMOBI", webData);
		}

		@Override
		public void onAdDismissed(InMobiNative arg0) {
			LogUtil.log("ADJSON", "onAdDismissed");
		}

		@Override
		public void onAdDisplayed(InMobiNative arg0) {
			LogUtil.log("ADJSON", "onAdDisplayed");
		}

		@Override
		public void onUserLeftApplication(InMobiNative arg0) {
			LogUtil.log("ADJSON", "onUserLeftApplication");
		}
	};

	/**
	 * Replaces the bean with a fresh one typed "ad" and without a title before loading, so until
	 * the new ad succeeds refreshCarousel shows the plain film list.
	 */
	private void loadInMobiAd() {
		if (inMobiBean != null) {
			inMobiBean = null;
		}
		inMobiBean = new SelectFlistBean();
		inMobiBean.setType("ad");

		inMobiNative.load();
	}

	/**
	 * Requests the first page of 10 lists with type 1 and orderType new; logged-out users send
	 * loginUserId 0. The reply is handled by handleFilmlistResponse.
	 */
	private void requestTotalFilmList() {

		int id = 0;
		if (checkLogin()) {
			id = userDomain.user_id;
		}
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"loginUserId", id + ""), new BasicNameValuePair("otherUserId",
				"0"), new BasicNameValuePair("type", "1"),
				new BasicNameValuePair("orderType", "new"),
				new BasicNameValuePair("pageNumber", "0"),
				new BasicNameValuePair("pageSize", "10"));

		http.sendWithParams(TVPUrls.TOTAL_FILM_LIST, params);

	}

	/**
	 * Asks the server for the unread count only when logged in; otherwise the badge is hidden at
	 * once with no request.
	 */
	private void refreshNewMessageCount() {
		if (checkLogin()) {
			TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
					"userId", userDomain.user_id + ""));
			http.sendWithParams(TVPUrls.NEW_MESS_NUM, params);
		} else {
			newMessageText.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated and no field is initialized.
		if (null == container) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_home_firstpage,
				container, false);
		// This context is reused for prefs, receivers, intents and the casts to Activity in the
		// click handlers.
		context = rootView.getContext();
		prefs = context.getSharedPreferences("SP", Activity.MODE_PRIVATE);
		http = TVPHttp.create(this);
		// InMobi placement id placeholder
		inMobiNative = new InMobiNative(0L, inMobiListener);

		initViews();
		registerLoginReceiver();
		// Runs the cache replay before the network requests so stale data shows first;
		// startAutoFlip runs last so it can see whether moduleAdapter exists and data is already
		// present.
		uiHandler.postDelayed(startupRunnable = new Runnable() {

			@Override
			public void run() {
				loadCachedData();
				requestTotalFilmList();
				loadInMobiAd();
				requestRecommendPage(true);
				startAutoFlip();
			}
		}, 500);

		return rootView;
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// On login the push alias becomes the user id, and on logout it is cleared to an empty
			// alias; both branches also finish any pull-refresh in progress.
			if (intent.getAction().equals("com.obbetia.login_success")) {
				pullListView.refreshComplete();
				JPushInterface.setAlias(context, "" + userDomain.user_id,
						new TagAliasCallback() {

							@Override
							public void gotResult(int respondseCode,
									String alisa, Set<String> arg2) {
								LogUtil.log("JPUSH", "responseCode = "
										+ respondseCode + "Alisa:" + alisa);
							}
						});
			} else if (intent.getAction().equals("com.obbetia.logout_success")) {
				pullListView.refreshComplete();
				JPushInterface.setAlias(context, "", new TagAliasCallback() {

					@Override
					public void gotResult(int respondseCode, String alisa,
							Set<String> arg2) {
						LogUtil.log("JPUSH", "responseCode = " + respondseCode
								+ "Alisa:" + alisa);
					}
				});
			}
		}
	};

	/**
	 * Registered on the view's context here and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private void registerLoginReceiver() {

		IntentFilter intent = new IntentFilter("com.obbetia.login_success");
		intent.addAction("com.obbetia.logout_success");
		context.registerReceiver(loginReceiver, intent);
	}

	Handler autoFlipHandler = new Handler();
	boolean autoFlipScheduled = false;
	private int autoFlipCount = 0;

	/**
	 * Schedules the retry chain at most once per fragment, because autoFlipScheduled is never
	 * cleared; nothing is scheduled if a page has already loaded.
	 */
	private void startAutoFlip() {
		if (moduleAdapter != null) {
			if (!hasLoadedRecommend && !autoFlipScheduled) {
				autoFlipHandler.postDelayed(autoFlipRunnable, 7000);
				autoFlipScheduled = true;
			}
		}
	}

	// Retries the recommend request every 7 seconds, at most 3 times, until data arrives
	Runnable autoFlipRunnable = new Runnable() {

		@Override
		public void run() {
			if (moduleAdapter != null) {
				if (!hasLoadedRecommend) {
					if (autoFlipCount < 3) {
						requestRecommendPage(true);
						autoFlipHandler.postDelayed(autoFlipRunnable, 7000);
					}
				}
			}
		}
	};

	/**
	 * Only fills an empty list, so a recreated view with data already in memory skips the cache.
	 * The film-list cache is replayed through the normal response parser.
	 */
	private void loadCachedData() {
		if (moduleModels.size() <= 0) {
			moduleModels.addAll(loadRecommendCache());
			if (moduleModels.size() > 0) {
				moduleAdapter.notifyDataSetChanged();
				LogUtil.logDefault("recommend load history data");
				loadingView.setVisibility(View.GONE);
			}
			String filmlistString = prefs.getString(
					"SELECT_FILMLIST_DATA", "");

			if (!TextUtils.isEmpty(filmlistString)) {
				handleFilmlistResponse(filmlistString);
			}
		}
	}

	/**
	 * Reads the last saved first page of recommend JSON; a missing key yields an empty list
	 * through parseModuleList.
	 */
	private List<ModuleModel> loadRecommendCache() {
		String string = prefs.getString("DATA_RECOMMEMD_STAGGER_LIST",
						"");
		return parseModuleList(string);
	}

	/**
	 * Header order fixes the list's top layout: badge, then carousel, then banner ad. The banner
	 * view stays empty until handleRecommendAd fills it.
	 */
	private void initViews() {
		loadingView = rootView.findViewById(R.id.layoutLoading);

		filmHeaderView = LayoutInflater.from(context).inflate(
				R.layout.headview_flip_layout, null);

		filmPager = (FilmlistViewPager) filmHeaderView.findViewById(R.id.pager);
		filmPager.setFirstFragment(this);
		selectLayout = (LinearLayout) filmHeaderView
				.findViewById(R.id.select_layout);
		pagerIndicatorGroup = (ViewGroup) filmHeaderView
				.findViewById(R.id.viewGroup);
		filmPagerAdapter = new CarefulFilmlistPagerApdater(getActivity(),
				filmPager, pagerIndicatorGroup);

		newMessageHeaderView = LayoutInflater.from(context).inflate(
				R.layout.headview_newmessage, null);

		newMessageText = (TextView) newMessageHeaderView
				.findViewById(R.id.tv_newmessage);
		newMessageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessActivity.class);
				startActivity(intent);
				ClickAgent.onEvent(UMEventId.click_new_message);
				newMessageText.setVisibility(View.GONE);
			}
		});

		adImageView = new ScaleImageView(context);

		pullListView = (SkyPullListview) rootView
				.findViewById(R.id.skyPullListView);
		pullListView.setPullListener(this);

		pullListView.addHeaderView(newMessageHeaderView);
		pullListView.addHeaderView(filmHeaderView);
		pullListView.addHeaderView(adImageView);
		pullListView.setCanPullDownToRefresh(true);

		moduleAdapter = new HomepageModuleAdapter(context, moduleModels);
		listView = pullListView.getListView();
		listView.setAdapter(moduleAdapter);

		// The two ad requests are posted to the list's queue, so they run on the main thread after
		// initViews returns.
		listView.post(new Runnable() {
			@Override
			public void run() {
				http.send(TVPUrls.HOME_DIALOG_AD);
				http.sendWithParams(TVPUrls.HOME_RECOMMEND_AD, null);
			}
		});
	}

	/**
	 * Requests one page of 15 modules (type 2, orderType date) at the current pageIndex. A refresh
	 * resets the index to 0 first. Each call also refreshes the unread badge.
	 */
	private void requestRecommendPage(boolean refresh) {
		LogUtil.logDefault("Recommend Page Request data...");
		if (refresh) {
			pageIndex = 0;
			pullListView.stopRefresh();
		}
		// Counts every recommend request, including manual refreshes, so pulls also use up the
		// retry timer's budget of three.
		autoFlipCount += 1;
		int id = 0;
		if (checkLogin()) {
			id = userDomain.user_id;
			JPushInterface.setAlias(context, "" + id, new TagAliasCallback() {

				@Override
				public void gotResult(int respondseCode, String alisa,
						Set<String> arg2) {
					LogUtil.log("JPUSH", "responseCode = " + respondseCode
							+ "Alisa:" + alisa);
				}
			});
		}
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"loginUserId", id + ""), new BasicNameValuePair("otherUserId",
				"0"), new BasicNameValuePair("type", "2"),
				new BasicNameValuePair("orderType", "date"),
				new BasicNameValuePair("pageNumber", pageIndex + ""),
				new BasicNameValuePair("pageSize", "15"));
		// The refresh flag travels as the request tag and comes back in handleFirstFilmList, where
		// it decides between replacing and appending.
		http.send(TVPUrls.FIRST_FILM_LIST, params, refresh);
		refreshNewMessageCount();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.log("dvlee", "Recommend Page is visible");
			startAutoFlip();
			if (newMessageText != null && context != null) {
				refreshNewMessageCount();
			}

			if (newMessageText != null && newMessageText.isShown()) {
				ClickAgent.onEvent(UMEventId.event_new_message_shown);
			}
		}
	}

	@Override
	public void onDestroy() {
		autoFlipHandler.removeCallbacks(autoFlipRunnable);
		uiHandler.removeMessages(1);
		uiHandler.removeCallbacks(startupRunnable);
		if (http != null) {
			http.destroy();
		}
		context.unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	public void scrollToTop() {
		if (listView != null) {
			if (listView.getFirstVisiblePosition() != 0) {
				listView.setSelection(0);
			}
		}
	}

	@Override
	public void refreshIfAtTop() {
		if (pullListView != null) {
			if (listView.getFirstVisiblePosition() == 0) {
				pullListView.refreshComplete();
			}
		}
	}

	@Override
	public void onTVPHttpResponse(TVPUrls urls, String response, Object tag) {
		if (urls == TVPUrls.FIRST_FILM_LIST) {
			handleFirstFilmList(response, tag);
		} else if (urls == TVPUrls.HOME_RECOMMEND_AD) {
			handleRecommendAd(response);
		} else if (urls == TVPUrls.HOME_DIALOG_AD) {
			handleHomeDialogAd(response);
		} else if (urls == TVPUrls.NEW_MESS_NUM) {
			handleNewMessageResponse(response);
		} else if (urls == TVPUrls.TOTAL_FILM_LIST) {
			handleFilmlistResponse(response);
		}
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Parses data.yingdanList into carousel beans. An empty or unparsable list leaves the previous
	 * carousel and cache untouched.
	 */
	private void handleFilmlistResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			JSONObject dataObj = obj.getJSONObject("data");
			JSONArray array = dataObj.getJSONArray("yingdanList");
			String dataStr = array.toString();

			List<SelectFlistBean> filmList = JSON.parseArray(dataStr,
					SelectFlistBean.class);

			if (filmList.size() > 0) {
				selectLayout.setVisibility(View.VISIBLE);
				prefs.edit().putString("SELECT_FILMLIST_DATA", response)
						.commit();
				filmlistBeans.clear();
				filmlistBeans.addAll(filmList);
				carouselAdInserted = false;

				filmPagerAdapter.setList(filmlistBeans);
				filmPager.setAdapter(filmPagerAdapter);
				filmPagerAdapter.startImageCycle();
				// Message 1 lets refreshCarousel re-insert a loaded ad into the freshly replaced
				// list.
				uiHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows "N条新消息" only when result is 1 and the count is positive; a zero count hides the badge,
	 * and other results leave it unchanged.
	 */
	private void handleNewMessageResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int resultInt = obj.getInt("result");
			LogUtil.log("MM", "resultInt" + resultInt);
			if (resultInt == 1) {
				int count = obj.getInt("data");
				if (count > 0) {
					newMessageText.setText(count + "条新消息");
					newMessageText.setVisibility(View.VISIBLE);
				} else {
					newMessageText.setVisibility(View.GONE);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the popup ad only when the first entry's advertId differs from the id stored under
	 * "adid" (default -1). The new id is then stored so the same ad is not shown again.
	 */
	private void handleHomeDialogAd(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int result = obj.getInt("result");
			Log.v("SYW", "result = " + response);

			if (result == 1) {
				JSONArray array = obj.getJSONArray("data");
				if (array != null && array.length() > 0) {
					JSONObject itemObj = array.getJSONObject(0);
					int lastId = context.getSharedPreferences("SP",
							Context.MODE_PRIVATE).getInt("adid", -1);
					// Example: stored 12 and reply advertId 12 means no dialog; reply advertId 15
					// shows the dialog and stores 15.
					if (lastId != itemObj.getInt("advertId")) {
						HomeAdDialog homeAdDialog = new HomeAdDialog(context);
						homeAdDialog.show();
						homeAdDialog.showAd(array);
						// 广告ID
						SharedPreferences.Editor editor = context.getSharedPreferences("SP",
								Context.MODE_PRIVATE).edit();
						editor.putInt("adid", itemObj.getInt("advertId"));
						editor.commit();
						Log.v("SYW", "展示广告id：" + itemObj.getInt("advertId")
								+ "上次广告id:" + lastId);
					} else {
						Log.v("SYW", "2次广告id相同，不再展示：" + lastId);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends or replaces recommend modules from one page reply and then resets the list's refresh
	 * and load-more states, whether or not the page had data.
	 */
	private void handleFirstFilmList(String response, Object tag) {
		// The tag is the Boolean refresh flag passed by requestRecommendPage.
		Boolean isRefresh = (Boolean) tag;
		List<ModuleModel> cacheList = parseModuleList(response);
		moduleCount = cacheList.size();
		LogUtil.log("RECOUNT", moduleCount + "");
		if (cacheList.size() > 0) {
			// Only the first page is cached, so a cold start restores page 0 alone.
			if (pageIndex == 0) {
				prefs.edit()
						.putString("DATA_RECOMMEMD_STAGGER_LIST", response)
						.commit();
			}

			// Example: after a refresh loads page 0, pageIndex becomes 1, so the next load-more
			// requests pageNumber 1 and appends.
			pageIndex++;
			hasLoadedRecommend = true;
			if (isRefresh) {
				moduleModels.clear();
			}
			moduleModels.addAll(cacheList);
			moduleAdapter.notifyDataSetChanged();
			LogUtil.log("DATA", "FirstFinish");
		} else {
			// An empty page is treated as the end of data, and load-more is stopped.
			LogUtil.log("dvlee", "no data can be loaded");
			pullListView.stopLoadMore();
		}
		loadingView.setVisibility(View.GONE);
		pullListView.autoRefresh();
		pullListView.completeLoadMore();
		isRefreshing = false;
	}

	/**
	 * Returns an empty list for null input, malformed JSON, a missing data.yingdanList, or any
	 * result other than 1, so callers only need to check size.
	 */
	private List<ModuleModel> parseModuleList(String response) {
		List<ModuleModel> cacheList = new ArrayList<ModuleModel>();
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONObject dataObj = obj.getJSONObject("data");
				JSONArray array = dataObj.getJSONArray("yingdanList");
				String dataStr = array.toString();
				cacheList = JSON.parseArray(dataStr, ModuleModel.class);

				// The result code is checked after parsing, so a parsed list is still discarded
				// when result is not 1.
				int result = obj.getInt("result");
				if (result != 1) {
					cacheList = new ArrayList<ModuleModel>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				cacheList = new ArrayList<ModuleModel>();
			}
		}
		return cacheList;
	}

	@Override
	public void onTVPHttpError(TVPUrls urls, String response, String errorInfo) {
		pullListView.completeLoadMore();
		pullListView.autoRefresh();
		loadingView.setVisibility(View.GONE);
		newMessageText.setVisibility(View.GONE);
	}

	/**
	 * Fills the banner header from the first entry of the reply; a disabled entry leaves the
	 * banner empty.
	 */
	private void handleRecommendAd(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int result = obj.getInt("result");
			if (result == 1) {
				// The divider header is added only on the first successful reply, because
				// showTopDivider is never set back to true.
				if (showTopDivider) {
					showTopDivider = false;
					View v = new View(context);
					int dividerHeight = 6;
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							CommonUtil.dpToPx(context, dividerHeight));
					v.setLayoutParams(lp);
					listView.addHeaderView(v);
				}

				JSONArray array = obj.getJSONArray("data");
				ADBean bean = new ADBean();
				JSONObject itemObj = array.getJSONObject(0);
				bean.advertName = itemObj.getString("advertName");
				bean.linkUrl = itemObj.getString("linkUrl");
				bean.picSize = itemObj.getString("picSize");
				bean.picUrl = itemObj.getString("picUrl");
				bean.browerType = itemObj.getInt("browerType");
				bean.isDisabled = itemObj.getBoolean("disabled");

				if (!bean.isDisabled) {
					adImageView.setTag(bean);

					int[] itemImgSize = new int[2];
					// picSize is "width*height" split on a literal asterisk, for example "750*200"
					// gives 750 and 200; if parsing fails, the unparsed values stay 0.
					String[] picSize = bean.picSize.split("\\*");
					try {
						itemImgSize[0] = Integer.parseInt(picSize[0]);
						itemImgSize[1] = Integer.parseInt(picSize[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					adImageView.setSize(itemImgSize[0], itemImgSize[1]);

					ImageLoader.getInstance().displayImage(bean.picUrl, adImageView,
							ImageOptionUtils.defaultImageOptions);
					adImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ClickAgent.onEventWithType(
									UMEventId.event_click_ad, "首页广告位");
							ADBean beans = (ADBean) view.getTag();
							// browerType picks the viewer: 1 opens WebActivity, 2
							// NormalWebActivity, 3 AdvWebActivity, 4 AdvWebActivity behind a login
							// check, and anything else goes to the system ACTION_VIEW handler.
							if (beans.browerType == 1) {
								Intent intent = new Intent(context,
										WebActivity.class);
								intent.putExtra("url", beans.linkUrl);
								intent.putExtra("rsName", beans.advertName);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.from_bottom_in,
										R.anim.anim_none_300ms);
							} else if (beans.browerType == 2) {
								Intent intent = new Intent(context,
										NormalWebActivity.class);
								intent.putExtra("url", beans.linkUrl);
								intent.putExtra("title", beans.advertName);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.activity_right_in,
										R.anim.activity_left_out_half);
							} else if (beans.browerType == 3) {

								Intent intent = new Intent(context,
										AdvWebActivity.class);
								intent.putExtra("url", beans.linkUrl);
								intent.putExtra("title", beans.advertName);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.from_bottom_in,
										R.anim.anim_none_300ms);
							} else if (beans.browerType == 4) {

								// An empty openId counts as logged out for this ad type.
								String adLoginCheck = SkyUserDomain
										.getInstance(context).openId;
								if (TextUtils.isEmpty(adLoginCheck)) {
									Intent intent = new Intent(context,
											UserLogin.class);
									intent.putExtra("ISSHOWTOAST", true);
									intent.putExtra("url", beans.linkUrl);
									intent.putExtra("title", beans.advertName);
									// Started from the fragment with request code 100, so the
									// result returns to this fragment's onActivityResult.
									startActivityForResult(intent, 100);
								} else {
									Intent intent = new Intent(context,
											AdvWebActivity.class);
									intent.putExtra("url", beans.linkUrl);
									intent.putExtra("title", beans.advertName);
									context.startActivity(intent);
									((Activity) context)
											.overridePendingTransition(
													R.anim.from_bottom_in,
													R.anim.anim_none_300ms);
								}
							} else {

								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(beans.linkUrl);
								intent.setData(content_url);
								startActivity(intent);

							}
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && 100 == requestCode) {
			if (data == null) {
				return;
			}
			String adLinkUrl = data.getStringExtra("url");
			String adTitle = data.getStringExtra("title");
			Intent intent = new Intent(context, AdvWebActivity.class);
			intent.putExtra("url", adLinkUrl);
			intent.putExtra("title", adTitle);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.from_bottom_in, R.anim.anim_none_300ms);
		}
	}

	/**
	 * Refreshes the userDomain field as a side effect; callers read userDomain.user_id right after
	 * calling this.
	 */
	private boolean checkLogin() {
		userDomain = SkyUserDomain.getInstance(context);
		return userDomain.getIsLogin();
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullListView.setCanPullDownToRefresh(!enabled);
	}

	/**
	 * Rebuilds the carousel, with the native ad inserted once if it has a title. It does nothing
	 * until recommend modules exist, so an ad arriving earlier waits for the next message 1.
	 */
	private void refreshCarousel() {
		if (moduleModels.size() > 0) {
			try {
				if (TextUtils.isEmpty(inMobiBean.getTitle())) {
					carouselAdInserted = false;
					filmPagerAdapter.setList(filmlistBeans);
					filmPager.setAdapter(filmPagerAdapter);
					filmPagerAdapter.startImageCycle();
				} else {
					if (!carouselAdInserted) {
						carouselAdInserted = true;

						// 获取随机插入位置
						Random r = new Random();
						// The ad never goes first and never goes last. Example: with 5 items,
						// nextInt(4)+1 gives 1 to 4. With a single item, nextInt(0) throws, and
						// the catch below handles it.
						int location = r.nextInt(filmlistBeans.size() - 1) + 1;

						filmlistBeans.add(location, inMobiBean);
						filmPagerAdapter.setList(filmlistBeans);
						filmPager.setAdapter(filmPagerAdapter);
						filmPagerAdapter.startImageCycle();
					}

				}
			} catch (Exception e) {
				// On any failure the carousel is left as it was, and only the module list is
				// redrawn.
				moduleAdapter.notifyDataSetChanged();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		ClickAgent.clickPageItemHome("刷新");
		pageIndex = 0;
		loadInMobiAd();
		requestRecommendPage(true);
		requestTotalFilmList();
	}

	@Override
	public void onLoadMore() {
		if (pageIndex == 0) {
			requestRecommendPage(true);
		} else {
			requestRecommendPage(false);
		}

	}

}
