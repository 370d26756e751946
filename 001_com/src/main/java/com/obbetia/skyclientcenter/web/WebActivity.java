/*
 * Runs an in-app browser. A shared web view from WebViewManager sits in one frame, a site home
 * page in a second frame, and a top layer covers both, with a bottom bar of back, forward, home,
 * collect, monitor and push buttons. Load events reach onStateChanged, which hides the home page,
 * starts a ParseUrlAsyncTask for the URL and refreshes the collect icon; the parse listener then
 * decides whether the push button, blank view and ad show. A touch listener turns short taps into
 * a script that reports the tapped link back through the clickJs bridge for parsing. The entry
 * mode kept in WebEntranceState steers back navigation and when the launch URL loads.
 */
package com.obbetia.skyclientcenter.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.application.data.AddVideoCache;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.OnePicGuide;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.PushAnimalView;
import com.obbetia.skyclientcenter.base.widget.PushButton;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.PushUtil;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.web.ad.WebAdsKiller;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.BlackListCheckUtil;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the web view's progress, title and state listener, as the home page's
 * visibility listener and as the HTTP client's response handler.
 */
public class WebActivity extends NewMobileActivity implements
		BaseWebView.OnWebLoadingProgressListener,
		BaseWebView.OnWebStateListener, BaseWebView.OnWebTitleChangeListener,
		WebHomePageView.OnVisibilityChangeListener,
		TVPHttpResponseHandler {

	/**
	 * Chosen by setPushType from the loading URL: LIVE when it contains t.m.cctv.com, MOVIE
	 * otherwise.
	 */
	public enum PushType {
		LIVE, MOVIE
	}

	/**
	 * Filled by the view injector during onCreate; null before ButterKnife.inject and after reset.
	 */
	FrameLayout webViewFrame;
	FrameLayout homePageFrame;
	FrameLayout topLayerFrame;

	LinearLayout goBackButton;
	LinearLayout goForwardButton;
	LinearLayout closeButton;
	LinearLayout titleButton;
	LinearLayout moreButton;
	LinearLayout homeButton;
	LinearLayout collectButton;
	LinearLayout monitorButton;

	FrameLayout progressFrame;
	ProgressBar webLoadProgress;
	PushButton pushButton;

	TextView titleText;
	ImageView collectIcon;
	View blankView;

	SharedPreferences prefs;
	private SkyUserDomain userDomain;
	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;
	private TVPHttp httpClient;
	private String launchUrl;
	/** 启动地址只在首次 onResume 时加载，之后返回时保留用户所在的页面 */
	private boolean launchLoaded;
	/**
	 * URL most recently handed to parseUrl. onWebLoadFinished compares against it so a page
	 * already parsed at load start is not parsed again.
	 */
	private String lastUrl;
	/**
	 * Replaced by resetWebView each time the home page is shown, so the home page and top layer
	 * must be given the new instance through attachWebView.
	 */
	private BaseWebView webView;
	private WebHomePageView homePageView;
	private WebTopLayer topLayer;
	/**
	 * Holds only the newest parse; parseUrl cancels the previous one before starting another.
	 */
	private ParseUrlAsyncTask parseTask;
	private PushAnimalView pushAnimalView;
	Context activityContext = this;
	/**
	 * Read from the intent extra. A value above zero makes a push also post history through
	 * addPushHistory. It is cleared to 0 once a page other than launchUrl starts loading.
	 */
	private int yingdanId = 0;
	/**
	 * Formatted with tap coordinates in dp. The page looks up the element under that point and
	 * passes its href to clickJs.setClickUrl.
	 */
	String clickScript = "javascript:clickJs.setClickUrl(document.elementFromPoint(%f,%f).href)";
	private LastUrlReceiver lastUrlReceiver = new LastUrlReceiver();
	private AdView adView;

	/** 推送类型：直播或点点通，由网址判断 */
	private PushType pushType = PushType.MOVIE;

	/** 推送按钮可用 */
	private boolean canPost = false;

	/**
	 * Set by the parse listener and sent with every online push.
	 */
	private String skyRsId = "";
	/** webview当前访问地址 */
	private String currentUrl;
	/** 用于仅仅添加视频时用到的类型 */
	private String addType = "";

	/**
	 * The context must be an Activity, because it is cast to apply the slide-in transition; any
	 * other context throws ClassCastException after the activity has started.
	 */
	public static void launch(Context context, String name, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("rsName", name);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.from_bottom_in, R.anim.anim_none_300ms);
	}

	/**
	 * Same as the two-argument launch, plus the yingdanId extra that turns on push history for
	 * this session.
	 */
	public static void launch(Context context, String name, String url,
			int yingdan) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("rsName", name);
		intent.putExtra("yingdanId", yingdan);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.from_bottom_in,
				R.anim.anim_none_300ms);
	}

	/**
	 * The order of these calls matters. Views are injected before readIntent, which sets button
	 * visibility. prefs and httpClient exist before setupHomePage reads the cached sites and sends
	 * the request. The web view exists before the home page and top layer receive it, and
	 * showHomeOrWeb runs only after all three.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		ButterKnife.inject(this);
		readPrefsAndExtras();
		initServices();
		readIntent();
		setupAds();
		initWebView();
		setupHomePage();
		setupTopLayer();
		bindClickListeners();
		showHomeOrWeb();
		startIdleThread();
		setupEmpty();
		registerCollectObserver();
		registerUrlReceiver();
	}

	/**
	 * Lets other components change the loaded URL with a WEB_UPDATE_URL broadcast; unregistered in
	 * onDestroy.
	 */
	private void registerUrlReceiver() {
		IntentFilter filter = new IntentFilter("WEB_UPDATE_URL");
		registerReceiver(urlUpdateReceiver, filter);
	}

	private void readPrefsAndExtras() {
		prefs = getSharedPreferences("SP", MODE_PRIVATE);
		yingdanId = getIntent().getIntExtra("yingdanId", 0);
	}

	private void setupEmpty() {

	}

	/**
	 * Its Handler is created on the main thread along with the activity, so onChange runs there
	 * and may touch views. Any change under the collect content URI refreshes the icon for the
	 * current page.
	 */
	private ContentObserver collectObserver = new ContentObserver(
			new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			DebugLog.log("mObserver");
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			DebugLog.log("mObserver " + selfChange);
			// getUrl can be null here; updateCollectState treats an empty URL as not collected.
			updateCollectState(webView.getUrl());
			super.onChange(selfChange);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			DebugLog.log("mObserver " + selfChange + " " + uri);
			// The base overload forwards to onChange(boolean), so the icon refresh above still
			// runs when the platform calls this version.
			super.onChange(selfChange, uri);
		}
	};


	private void registerCollectObserver() {
		// true asks for changes to descendant URIs as well, so any row change under the collect
		// URI notifies.
		getContentResolver().registerContentObserver(
				DataBaseHelper.VideoCollect.contentUri, true, collectObserver);
	}

	/**
	 * An "add" extra of "video" switches on add-video mode. That mode hides the monitor, collect
	 * and more buttons, and pushOrAddVideo then edits AddVideoCache instead of pushing. An empty
	 * "url" extra means the user came in from the main entrance; a non-empty one means a
	 * third-party entrance.
	 */
	private void readIntent() {
		// 获得传递过来的参数
		addType = this.getIntent().getStringExtra("add");
		if (!TextUtils.isEmpty(addType) && "video".equals(addType)) {
			monitorButton.setVisibility(View.GONE);
			collectButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		} else {
			monitorButton.setVisibility(View.VISIBLE);
			collectButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
		}
		// 获得处于webView页面可以看到的URL 如果没获取到 判定为主页进入
		launchUrl = this.getIntent().getStringExtra("url");

		if (TextUtils.isEmpty(launchUrl)) {
			WebEntranceState.setCurrentState(WebEntranceState.State.MainEntrance);

		} else {
			WebEntranceState.setCurrentState(WebEntranceState.State.ThirdEntrance);
		}
	}

	/**
	 * The top layer fills its frame and needs the current web view; attachWebView hands it a
	 * replacement later.
	 */
	private void setupTopLayer() {
		topLayer = new WebTopLayer(this);
		topLayer.setWebView(webView);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		topLayerFrame.addView(topLayer, params);
	}

	/**
	 * setIntent must come first so readIntent sees the new extras. The URL is then loaded at once,
	 * because the web view already exists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		readIntent();
		loadIntentUrl();
		super.onNewIntent(intent);
	}

	/** 主页进入无 URL，三方进入 URL 存在 */
	private void loadIntentUrl() {
		if (webView != null
				&& WebEntranceState.getCurrentState() == WebEntranceState.State.ThirdEntrance
				&& !TextUtils.isEmpty(launchUrl)) {
			hideHomePage();
			webView.loadUrl(launchUrl);
		} else if (TextUtils.isEmpty(launchUrl)
				&& TextUtils.isEmpty(webView.getUrl())) {
		}
	}

	private void initServices() {
		userDomain = SkyUserDomain.getInstance(this);
		deviceController = SKYDeviceController.sharedDevicesController();
		mediaManager = new SKYMediaManager();
		httpClient = TVPHttp.create(this);
	}

	/**
	 * Fetches the web view from the WebViewManager singleton and wires this activity's listeners
	 * to it. resetWebView calls this again for each replacement instance.
	 */
	private void initWebView() {
		webView = WebViewManager.getInstance(this).getWebView(this);
		webView.setProgressListener(this);
		webView.setTitleChangeListener(this);
		webView.setStateListener(this);
		setupWebViewListeners();
	}

	private void setupWebViewListeners() {
		// Exposes ClickJsObject to page scripts under the name clickJs, which clickScript calls.
		webView.addJavascriptInterface(new ClickJsObject(), "clickJs");
		webView.setOnTouchListener(new View.OnTouchListener() {
			float x;
			float y;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Divides by density to turn touch pixels into dp before they go into the script.
				float scale = getResources().getDisplayMetrics().density;
				float xx = motionEvent.getX() / scale;
				float yy = motionEvent.getY() / scale;
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					x = xx;
					y = yy;
				}

				// 按下与抬起位置相近时视为点击
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// The tolerance of 10 / scale dp equals 10 physical pixels. At density 3 it is
					// about 3.33 dp, so a finger that moves 2 dp between down and up still counts
					// as a tap.
					if (Math.abs(xx - x) < 10.0 / scale
							&& Math.abs(yy - y) < 10.0 / scale) {
						onPageTapped(xx, yy);
					}
				}

				// Returning false leaves the touch to the web view, so scrolling and normal link
				// clicks still work.
				return false;
			}
		});
	}

	/**
	 * Both flags are set by onPageTapped. The parse listener's onTitle clears clickPending, and
	 * checkVideoRedirect clears redirectPending when it reloads.
	 */
	private boolean clickPending = false;
	private boolean redirectPending = false;

	@Override
	public void onTitleChanged(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
			topLayer.setTitle(title);
			checkVideoRedirect();
		}
	}

	/**
	 * Applies only when the current URL contains "qiyi" or "sohu". 500 ms after a title change, if
	 * a tap is still waiting for a parse title and no reload has happened yet, the top layer
	 * reloads the page once. Resetting redirectPending stops repeat reloads until the next tap.
	 */
	private void checkVideoRedirect() {
		if (currentUrl != null && (currentUrl.contains("qiyi") || currentUrl.contains("sohu"))) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (clickPending) {
						if (redirectPending) {
							redirectPending = false;
							topLayer.reload();
						}
					}
				}
			}, 500L);
		}
	}

	/**
	 * A tap at (120.5, 300) dp runs
	 * javascript:clickJs.setClickUrl(document.elementFromPoint(120.500000,300.000000).href)
	 * through loadRawUrl.
	 */
	private void onPageTapped(float x, float y) {
		clickPending = true;
		redirectPending = true;
		String kJavascriptString = String.format(clickScript, x, y);
		webView.loadRawUrl(kJavascriptString);
	}

	/**
	 * Shows the cached site list from prefs key WEBSITE_DATA first, then requests a fresh list of
	 * up to 30 sites. The reply arrives in onTVPHttpResponse and goes through the same
	 * parseWebsites.
	 */
	private void setupHomePage() {
		homePageView = new WebHomePageView(this);
		homePageView.setVisibilityListener(this);
		homePageView.setWebView(webView);
		String webSiteJSON = prefs.getString("WEBSITE_DATA", "");
		parseWebsites(webSiteJSON);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		homePageFrame.addView(homePageView, params);

		TVPHttpParams httpParams = new TVPHttpParams();
		httpParams.addPair("_r", "aggregation/Api/ListSource");
		httpParams.addPair("condition", "{\"category\":\"10005\"}");
		httpParams.addPair("page", "0");
		httpParams.addPair("pagesize", "30");
		httpParams.addPair("topCate", "0010");
		httpParams.addPair("version", UtilClass.getVersionName(this));
		httpClient.sendWithParams(TVPUrls.WEB_WEBSITE, httpParams);
	}

	/**
	 * Only the website list is handled; replies for any other URL, such as push history, are
	 * ignored.
	 */
	@Override
	public void onTVPHttpResponse(TVPUrls urls, String response, Object obj) {
		if (urls == TVPUrls.WEB_WEBSITE) {
			parseWebsites(response);
		}
	}

	/**
	 * Errors are ignored, so the cached list stays on screen.
	 */
	@Override
	public void onTVPHttpError(TVPUrls urls, String errorCode, String errorMsg) {
	}

	/**
	 * Expects an object whose "result" array holds site entries. An entry is kept when its extend
	 * is empty, or when extend equals the one accepted value and its name is not one of the two
	 * excluded names. For example, three entries with extends "", the accepted value under an
	 * excluded name, and "other" keep just one. The raw response is cached only if something was
	 * kept, so a reply that filters to nothing leaves the old cache alone. A missing "result" or
	 * bad JSON throws inside the try and is dropped.
	 */
	private void parseWebsites(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject res = JSONObject.parseObject(response);
				JSONArray arr = res.getJSONArray("result");
				int size = arr.size();
				List<WebSite> webSiteList = new ArrayList<WebSite>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = arr.getJSONObject(i);
					WebSite site = new WebSite();
					site.id = obj.getString("id");
					site.name = obj.getString("name");
					site.url = obj.getString("url");
					site.logo = obj.getString("logo");
					site.logo_b = obj.getString("logo_b");
					site.extend = obj.getString("extend");
					site.title = obj.getString("title");
					Log.d("Website", "name = " + site.name + "\t title = "
							+ site.title + "\t url = " + site.url);
					String extend = site.extend;
					if (TextUtils.isEmpty(extend)) {
						webSiteList.add(site);
					} else if (extend.equals("voole")) {
						String name = site.name;
						if (!"频道".equals(name) && !"优朋影视".equals(name)) {
							webSiteList.add(site);
						}
					}
				}
				if (webSiteList.size() > 0) {
					prefs.edit().putString("WEBSITE_DATA", response)
							.commit();
					homePageView.setSites(webSiteList);
				}
			} catch (Exception e) {

			}
		}

	}

	class ClickJsObject {
		@JavascriptInterface
		public void setClickUrl(final String url) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Skips empty links, "null" in any case, "undefined" (what a missing href
					// becomes as a string), the page already shown and anything WebUtils.isUrl
					// rejects.
					if (!TextUtils.isEmpty(url)
							&& !url.toLowerCase().equals("null")
							&& !url.equals("undefined") && webView != null
							&& !TextUtils.isEmpty(webView.getUrl())
							&& !webView.getUrl().equals(url)
							&& WebUtils.isUrl(url)) {
					    parseUrl(url);
					}
				}
			});
		}
	}

	/**
	 * Also places the push animation overlay on the root layout. The banner loads once here. Its
	 * visibility then follows the parse result, and pause, resume and destroy follow the activity
	 * lifecycle.
	 */
	private void setupAds() {
		pushAnimalView = new PushAnimalView(this);
		ViewGroup vg = (ViewGroup) findViewById(R.id.web_browser);
		vg.addView(pushAnimalView);
		adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
			
			@Override
			public void onAdOpened() {
				LogUtil.debug("Admob", "onAdOpened");
				// onAdOpened is the only ad callback here that reports an analytics event.
				ClickAgent.onEvent(UMEventId.admobBrowserBannerAd);
				super.onAdOpened();
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			
		});
	}

	private void bindClickListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
		titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLayer.show();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share panel opens only while a web page, not the home page, is showing.
				if (homePageView.getVisibility() != View.VISIBLE) {
					topLayer.showSharePanel();
				}
			}
		});
		goBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		goForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateForward();
			}
		});
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollect();

			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.showHomePage();
			}
		});
		monitorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMonitor();
			}
		});
		pushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushOrAddVideo();
			}
		});
	}

	/** 网页没有地址时显示网站主页，否则显示网页 */
	private void showHomeOrWeb() {
		if (TextUtils.isEmpty(webView.getUrl())) {
			showHomePage();
		} else {
			hideHomePage();
		}
	}

	private void startIdleThread() {
		Thread idleThread = new Thread(idleTask);
		idleThread.start();
	}

	/**
	 * Returns true when back was consumed: the top layer was dismissed, the web view went back, or
	 * the home page was newly shown. That last case happens only when there is no launch URL.
	 * Returns false for a third-party entry with no history, or when the home page is already
	 * visible, and onKeyDown then finishes.
	 */
	private boolean handleBack() {
		boolean result = true;
		if (!topLayer.dismissIfShown()) {
			if (webView != null && webView.canGoBack()) {
				try {
					webView.goBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (TextUtils.isEmpty(launchUrl)) {
					if (!showHomePage()) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Only the INVISIBLE home-page state brings the web view back. Any other state moves the web
	 * view forward if it can.
	 */
	private void navigateForward() {
		if (homePageView.getVisibility() == View.INVISIBLE) {
			hideHomePage();
		} else if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Keeps collect writes one at a time; toggleCollect ignores taps while this thread is alive.
	 */
	private CollectThread collectThread;

	/**
	 * Does nothing with no URL or while the home page shows. The add-or-remove choice is made on
	 * the UI thread from the current stored state.
	 */
	private void toggleCollect() {
		String url = webView.getUrl();
		String title = titleText.getText().toString();
		if (!TextUtils.isEmpty(url)
				&& homePageView.getVisibility() != View.VISIBLE) {
			if (collectThread == null || !collectThread.isAlive()) {
				if (isCollected(url)) {
					removeCollect(url, title);
				} else {
					addCollect(url, title);
				}
			}
		}
	}

	/**
	 * The fields are set before start(), and Thread.start makes those writes visible to run.
	 */
	class CollectThread extends Thread {
		private String url;
		private boolean isAdd;
		private String title;

		@Override
		public void run() {
			if (!TextUtils.isEmpty(url)) {
				String name = CommonUtil.getSourceName(WebActivity.this, url);

				getContentResolver();
				if (isAdd) {
					// Stored with shifted meanings: name holds the page title, link holds the
					// source name, title holds the URL and icon holds the save time. Code that
					// reads a Web must use the same mapping.
					Web w = new Web();
					w.setName(title);
					w.setLink(name);
					w.setTitle(url);
					w.setIcon(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
					WebCollectUtil.saveCollect(WebActivity.this, w);
					String openID = SkyUserDomain.getInstance(WebActivity.this).openId;
					WebCollectUtil.addCollect(WebActivity.this, openID, w);

					// The final argument is 0 for an add and 1 for a removal.
					LogSubmitUtil.submitCollection(0 ,title, name, url,
							0);
					// Tells other screens about the change. The add broadcast carries url and
					// title; the delete broadcast carries only url.
					Intent it = new Intent("voole_collect_change_add");

					it.putExtra("url", url);
					it.putExtra("title", title);
					sendBroadcast(it);
				} else {
					WebCollectUtil.removeCollect(WebActivity.this, url);
					WebCollectUtil.deleteCollect(WebActivity.this, url);

					ClickAgent.deleteCollect(WebActivity.this, name);
					LogSubmitUtil.submitCollection(0 ,title, name, url,
							1);

					Intent it = new Intent("voole_collect_change_delete");

					it.putExtra("url", url);
					sendBroadcast(it);
				}
			}
		}
	}

	/**
	 * The toast shows at once, before the background write finishes, whatever its outcome.
	 */
	private void addCollect(String url, String title) {
		collectThread = new CollectThread();
		collectThread.isAdd = true;
		collectThread.url = url;
		collectThread.title = title;
		collectThread.start();
		ToastUtil.showToast(WebActivity.this, "收藏成功");
	}

	private void removeCollect(String url, String title) {
		collectThread = new CollectThread();
		collectThread.isAdd = false;
		collectThread.url = url;
		collectThread.title = title;
		collectThread.start();
		ToastUtil.showToast(WebActivity.this, "取消收藏");

	}

	/**
	 * While the home page shows, the icon always reads as not collected. The uiHandler also runs
	 * this for message 1.
	 */
	private synchronized void updateCollectIcon() {
		if (homePageView.getVisibility() == View.VISIBLE) {
			collectIcon.setImageResource(R.drawable.web_collect_no);
		} else {
			if (isCollected(webView.getUrl())) {
				collectIcon.setImageResource(R.drawable.web_collect_ok);
			} else {
				collectIcon.setImageResource(R.drawable.web_collect_no);
			}
		}
	}

	/**
	 * Returns true only when the home page was not already visible. An attached web view is
	 * detached and swapped for a fresh one, and the title resets to 浏览器. The analytics event fires
	 * on every call, even when nothing changes.
	 */
	private boolean showHomePage() {
		ClickAgent.onEvent(UMEventId.event_home_website_click);
		boolean result = false;
		if (homePageView.getVisibility() != View.VISIBLE) {
			homePageView.setVisibility(View.VISIBLE);
			if (webView.getParent() != null) {
				webViewFrame.removeView(webView);
				resetWebView();
				titleText.setText("浏览器");
			}
			updateCollectIcon();
			topLayer.clearAddress();
			result = true;
		}

		return result;
	}

	/**
	 * Recycles the old view, wires listeners to a new one, then hands the new view to the home
	 * page and top layer. Skipping attachWebView would leave them holding the recycled instance.
	 * The new view is added to its frame later, by hideHomePage.
	 */
	private void resetWebView() {
		WebViewManager.getInstance(this);
		WebViewManager.recycleWebView(webView, this.getApplicationContext());
		initWebView();
		attachWebView();
	}

	private void attachWebView() {
		homePageView.setWebView(webView);
		topLayer.setWebView(webView);

	}

	/**
	 * Re-adds the web view only when it has no parent; Android throws when adding a view that
	 * already has one.
	 */
	private void hideHomePage() {
		homePageView.setVisibility(View.GONE);
		if (webView.getParent() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			webViewFrame.addView(webView, params);
		}
	}

	private void openMonitor() {
		MonitorUtil.openMonitor(this);
		ClickAgent.clickRemote(this, ClickEnum.ClickRemote.web);
	}

	/**
	 * Static, so the episode hint toast appears once per process, not once per screen.
	 */
	private static boolean tipShown = false;

	/**
	 * Needs a successful parse (canPost) and a current URL. In add-video mode each tap toggles the
	 * URL's presence in AddVideoCache. Otherwise the page is pushed with its title, URL, source
	 * name, skyRsId and segment. History is posted whenever yingdanId is above zero, whether or
	 * not the push succeeded.
	 */
	private void pushOrAddVideo() {
		if (canPost && !TextUtils.isEmpty(currentUrl)) {
			if (!TextUtils.isEmpty(addType) && "video".equals(addType)) {
				if (!AddVideoCache.getInsance().isExistVideo(currentUrl)) {
					VideoBean video = new VideoBean();
					video.setTitle(titleText.getText().toString());
					// The cover field holds the page URL, and the cache checks and removes entries
					// by that URL.
					video.setCover(currentUrl);
					if (AddVideoCache.getInsance().addVideo(video)) {
						pushButton.showAddedState();
						ToastUtil.showToast(this, "添加成功");
					} else {
						ToastUtil.showToast(this, "视频数量达到上限");
					}
				} else {
					AddVideoCache.getInsance().removeVideo(currentUrl);
					pushButton.showAddState();
					ToastUtil.showToast(this, "取消添加成功");
				}
			} else {
				ClickAgent.onEvent(UMEventId.event_web_push_click);
				String rsName = CommonUtil
						.getSourceName(WebActivity.this, currentUrl);
				boolean isSuc = PushUtil.getInstance(this).pushOnline(
						"",
						titleText.getText().toString(), 0L, currentUrl,
						rsName, skyRsId, currentSegment);
				if (yingdanId > 0) {
					addPushHistory();
				}
				if (isSuc) {
					showPushSuccess();
					if (!tipShown) {
						Toast.makeText(activityContext, "选集不对时，请尝试刷新网页",
								Toast.LENGTH_LONG).show();
						tipShown = true;
					}
				} else {
					ToastUtil.showToast(this, "推送失败");
				}
			}
		}
	}

	
	/**
	 * The header key is user_id, access_token and yingdanId joined as strings. For example, user
	 * "u1", token "t9" and id 7 give "u1t97".
	 */
	private void addPushHistory() {
		final String key = userDomain.user_id + userDomain.access_token + yingdanId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userDomain.user_id);
		params.put("moduleId", yingdanId);
		httpClient.sendJsonWithHeader(
				TVPUrls.ADD_PUSH_YINGDAN_HISTORY, params,
				key, "");
	}

	/**
	 * Animates from the push button to the monitor icon over 1000 ms. The monitor guide shows only
	 * while its key is not yet marked as shown.
	 */
	private void showPushSuccess() {
		// 推送成功弹出动画
		pushAnimalView.playAnimation(pushButton,
				findViewById(R.id.monitor_web_iv), 1000L);
		// 未显示过时显示遥控器引导
		if (!OnePicGuide.isGuideShown(this,
				"KEY_BOTTOM_MID_MONITOR")) {
			OnePicGuide
					.newInstance(this,
							"KEY_BOTTOM_MID_MONITOR",
							R.drawable.tips_control_prompt).show(monitorButton,
							0.5f, -0.5f, 0.5f, 1.0f);
		}
		ToastUtil.showPushToast(this);
	}

	@Override
	public void onBackPressed() {
		handleBack();
		super.onBackPressed();
	}

	/**
	 * The launch URL loads on the first resume only, once the web view and home page are ready.
	 * The ad resumes every time.
	 */
	@Override
	protected void onResume() {
		if (!launchLoaded) {
			launchLoaded = true;
			loadIntentUrl();
		}
		if (adView != null) {
			adView.resume();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onStart() {
		// saveLastUrl sends this action, and the receiver refreshes the home page's last-visited
		// entry.
		registerReceiver(lastUrlReceiver, new IntentFilter(
				StringUtils.webLastRecordAction));
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The web view is detached from its frame before being handed back to the manager. Both
	 * receivers and the collect observer are unregistered here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpClient != null) {
			httpClient.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		webViewFrame.removeView(webView);
		WebViewManager.recycleWebView(webView, this.getApplicationContext());
		launchUrl = null;
		unregisterReceiver(lastUrlReceiver);
		unregisterReceiver(urlUpdateReceiver);
		getContentResolver().unregisterContentObserver(collectObserver);
	}

	class LastUrlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			homePageView.updateLastUrlView();
		}

	}

	/**
	 * Request codes 1 and 1001 with RESULT_OK retry the push, but only while a device is
	 * connected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (deviceController.isDeviceConnected()) {
			switch (requestCode) {
			case 1:
			case 1001:
				if (resultCode == RESULT_OK) {
					pushOrAddVideo();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Success shows the push button, blank view and ad. In add-video mode the button also shows
	 * whether the URL is already added. Failure makes the push button INVISIBLE, which keeps its
	 * space, and removes the blank view and ad with GONE. onProgress marks the button busy while
	 * parsing runs.
	 */
	private ParseUrlAsyncTask.OnParseUrlListener parseListener = new ParseUrlAsyncTask.OnParseUrlListener() {
		@Override
		public void onParsed(boolean success, String url, String skyRsId,
				String currentSegment) {
			DebugLog.log("canPost:" + success + " videoToken:" + url
					+ " skyRsId:" + skyRsId + " currentSegment:"
					+ currentSegment);
			WebActivity.this.skyRsId = skyRsId;
			WebActivity.this.currentSegment = currentSegment;
			canPost = success;
			if (success) {
				if (!TextUtils.isEmpty(addType) && "video".equals(addType)) {
					if (AddVideoCache.getInsance().isExistVideo(currentUrl)) {
						pushButton.showAddedState();
					} else {
						pushButton.showAddState();
					}
				}
				pushButton.clearBusy();
				adView.setVisibility(View.VISIBLE);
				blankView.setVisibility(View.VISIBLE);
				pushButton.setVisibility(View.VISIBLE);
			} else {
				pushButton.setVisibility(View.INVISIBLE);
				blankView.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTitle(String title) {
			DebugLog.log("title" + title);
			// Clearing clickPending stops the delayed reload that checkVideoRedirect schedules.
			clickPending = false;
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
				topLayer.setTitle(title);
			}
		}

		@Override
		public void onProgress(int value) {
			pushButton.setBusy();
			pushButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * While the home page is visible, more, collect, back and forward are dimmed to 0.6 and made
	 * unclickable. When it hides, more and collect are restored, back follows updateBackButton,
	 * and forward waits for the next state change to reach updateForwardButton.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			moreButton.setAlpha(0.6f);
			moreButton.setClickable(false);
			collectButton.setAlpha(0.6f);
			collectButton.setClickable(false);
			goBackButton.setAlpha(0.6f);
			goBackButton.setClickable(false);
			goForwardButton.setAlpha(0.6f);
			goForwardButton.setClickable(false);
		} else {
			moreButton.setAlpha(1.0f);
			moreButton.setClickable(true);
			collectButton.setAlpha(1.0f);
			collectButton.setClickable(true);
			updateBackButton();
		}
	}

	private void updateBackButton() {
		if (webView != null && canNavigateBack()) {
			goBackButton.setAlpha(1.0f);
			goBackButton.setClickable(true);
		} else {
			goBackButton.setAlpha(0.6f);
			goBackButton.setClickable(false);
		}
	}

	/**
	 * A main entrance can always go back, since back may return to the home page. A third-party
	 * entry needs at least one history entry and canGoBack. If reading the list throws, the result
	 * is true only for a main entrance with a list already obtained.
	 */
	private boolean canNavigateBack() {
		if (webView != null) {
			WebBackForwardList list = null;
			int currentIndex;
			try {
				list = webView.copyBackForwardList();
				currentIndex = list.getSize();
				if (list == null) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (list != null) {
					return WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance;
				} else {
					return false;
				}
			} catch (Throwable e) {
				if (list != null) {
					return WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance;
				} else {
					return false;
				}
			}
			// 主页进入时总可以返回主页
			if (WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance) {
				return true;
			}
			if (currentIndex <= 0) {
				return false;
			} else {
				return webView.canGoBack();
			}
		} else {
			if (WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always consumes the back key and finishes the activity when handleBack has nothing left to
	 * do; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!handleBack()) {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Progress from 0 to 99 shows the bar. 100 or any out-of-range value hides it; for example 45
	 * shows the bar and -1 hides it.
	 */
	@Override
	public void onProgressChanged(int progress) {
		if (progress < 100 && progress >= 0) {
			progressFrame.setVisibility(View.VISIBLE);
		} else {
			progressFrame.setVisibility(View.INVISIBLE);
		}
		webLoadProgress.setProgress(progress);

	}

	/**
	 * Leaving launchUrl drops yingdanId, so later pushes from other pages post no history. The
	 * steps run in order: hide the home page, then parse, then set the push type, then refresh the
	 * collect icon and strip ads.
	 */
	private void onWebLoadStarted(String url) {
		if (url != null && !url.equals(launchUrl)) {
			yingdanId = 0;
		}
		hideHomePage();
		parseUrl(url);
		setPushType(url);
		updateCollectState(url);
		removeAds(url);
	}

	/**
	 * url must not be null. A finish URL that differs from lastUrl, such as after a redirect, is
	 * parsed again. The web view's own title then replaces the bar title when it is non-empty. The
	 * isCollected call here only feeds the log.
	 */
	private void onWebLoadFinished(String url) {
		updateCollectState(url);
		saveLastUrl();
		if (!url.equals(lastUrl)) {
			parseUrl(url);
		}
		if (!titleText.getText().toString().equals(webView.getTitle())) {
		}
		if (!TextUtils.isEmpty(webView.getTitle())) {
			DebugLog.log(titleText.getText().toString() + " is not "
					+ webView.getTitle());
			titleText.setText(webView.getTitle());
			topLayer.setTitle(titleText.getText().toString());
		}
		removeAds(url);
		updateBackButton();
		boolean isContain = WebCollectUtil.isCollected(this, url);
		Log.v("SYW", "url = " + url + " isContain ?" + isContain);
	}

	@Override
	public void onStateChanged(BaseWebView.WebState state, String url) {
		if (state == BaseWebView.WebState.STARTED) {
			onWebLoadStarted(url);
		} else if (state == BaseWebView.WebState.FINISHED) {
			onWebLoadFinished(url);
		}
		// The forward button is refreshed after every state change, including states other than
		// started and finished.
		updateForwardButton();
	}

	private void removeAds(String url) {
		WebAdsKiller.getInstance(this).removeWebAd(webView, url);
	}

	/**
	 * Writes last_url and last_url_name only when both are non-empty, then broadcasts so
	 * LastUrlReceiver refreshes the home page.
	 */
	private void saveLastUrl() {
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())
				&& !TextUtils.isEmpty(webView.getTitle())) {
			String url = webView.getUrl();
			String title = webView.getTitle();
			prefs = getSharedPreferences("SP", MODE_PRIVATE);
			if (prefs != null) {
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
					prefs.edit().putString("last_url", url).commit();
					prefs.edit().putString("last_url_name", title).commit();
					sendBroadcast(new Intent(StringUtils.webLastRecordAction));
				}
			} else {
				DebugLog.warn("sharedPreferences is null !!! check");
			}
		}
	}

	/**
	 * url must be non-null, because contains is called on it directly.
	 */
	private void setPushType(String url) {
		if (url.contains("t.m.cctv.com")) {
			pushType = PushType.LIVE;
		} else {
			pushType = PushType.MOVIE;
		}
	}

	private void parseUrl(String url) {
		// A blacklisted URL is ignored completely: lastUrl, currentUrl and the previous parse
		// result all stay as they were.
		if (!BlackListCheckUtil.getInstance().isBlacklisted(url)) {
			lastUrl = url;
			currentUrl = url;
			if (parseTask != null) {
				parseTask.cancel(true);
				parseTask = null;
			}
			parseTask = new ParseUrlAsyncTask();
			parseTask.setListener(parseListener);
			parseTask.execute(new String[] { url });
		}
	}

	/**
	 * An empty or null URL always gets the not-collected icon.
	 */
	private void updateCollectState(String url) {
		if (!TextUtils.isEmpty(url) && isCollected(url)) {
			DebugLog.log("web_collect_ok");
			collectIcon.setImageResource(R.drawable.web_collect_ok);
		} else {
			DebugLog.log("web_collect_no");
			collectIcon.setImageResource(R.drawable.web_collect_no);
		}
	}

	private boolean isCollected( String url) {
		return WebCollectUtil.isCollected(this, url);
	}

	
	private void updateForwardButton() {
		if (homePageView.getVisibility() != View.VISIBLE && webView != null
				&& webView.canGoForward()) {
			goForwardButton.setAlpha(1.0f);
			goForwardButton.setClickable(true);
		} else {
			goForwardButton.setAlpha(0.6f);
			goForwardButton.setClickable(false);
		}
	}

	/**
	 * Set by the parse listener and passed to pushOnline along with skyRsId.
	 */
	private String currentSegment = "";
	private Runnable idleTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Created on the main thread, so both its messages and checkVideoRedirect's delayed runnable
	 * run there. Message 1 refreshes the collect icon.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateCollectIcon();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Mirrors launch's slide-in with a slide-out to the bottom each time the activity closes.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_none_300ms,
				R.anim.from_bottom_out);
	}

	/**
	 * Applies the same entry-state rule as readIntent but leaves button visibility alone, then
	 * loads the new URL if it counts as a third-party entry.
	 */
	private BroadcastReceiver urlUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			launchUrl = intent.getStringExtra("url");
			if (TextUtils.isEmpty(launchUrl)) {
				WebEntranceState.setCurrentState(WebEntranceState.State.MainEntrance);
			} else {
				WebEntranceState.setCurrentState(WebEntranceState.State.ThirdEntrance);
			}
			loadIntentUrl();
		}
	};
}
