/*
 * Runs an in-app browser screen that switches between a home page of website tiles and a shared
 * web view. The entrance URL comes from the launching intent. Each page start or finish goes
 * through onStateChanged, which hands the URL to ParseUrlAsyncTask; its listener stores the values
 * pushVideo later sends and shows or hides the push button. Collect (bookmark) writes run on
 * CollectThread, and a content observer repaints the collect icon when the collect table changes.
 * Toolbar buttons are dimmed or enabled from home page visibility and web history, and the last
 * finished page is saved to preferences and broadcast so the home page can show it.
 */
package com.obbetia.skyclientcenter.activity;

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

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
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
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.PushUtil;
import com.obbetia.skyclientcenter.web.BaseWebView;
import com.obbetia.skyclientcenter.web.ParseUrlAsyncTask;
import com.obbetia.skyclientcenter.web.WebEntranceState;
import com.obbetia.skyclientcenter.web.WebHomePageView;
import com.obbetia.skyclientcenter.web.WebTopLayer;
import com.obbetia.skyclientcenter.web.WebViewManager;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.utils.WebUtils;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for web view progress, title and load state, for home page visibility,
 * and for the website-list HTTP reply. Each callback updates the toolbar views held below.
 */
public class WebActivity extends NewMobileActivity implements
		BaseWebView.OnWebLoadingProgressListener, BaseWebView.OnWebStateListener,
		BaseWebView.OnWebTitleChangeListener, WebHomePageView.OnVisibilityChangeListener,
		TVPHttpResponseHandler {

	FrameLayout webContainer;
	FrameLayout homePageContainer;
	FrameLayout topLayerContainer;
	LinearLayout backButton;
	LinearLayout forwardButton;
	LinearLayout closeButton;
	LinearLayout topMenuButton;
	LinearLayout homeButton;
	LinearLayout showHomeButton;
	LinearLayout collectButton;
	LinearLayout remoteButton;
	FrameLayout progressContainer;
	ProgressBar progressBar;
	PushButton pushButton;
	TextView titleView;
	ImageView collectIcon;

	/**
	 * Entrance URL from the intent's "url" extra. Empty or missing means the main entrance, and
	 * handleBack then falls back to the home page instead of leaving. It is cleared in onDestroy.
	 */
	private String url;
	/** Set on the first onResume, which alone loads the entrance URL; later ones keep the page. */
	private boolean launchLoaded;
	private BaseWebView webView;
	private WebHomePageView homePageView;
	private WebTopLayer topLayer;
	private SkyUserDomain userDomain;
	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;
	private TVPHttp httpClient;
	SharedPreferences preferences;
	/**
	 * The latest add or remove worker. toggleCollect ignores taps while it is alive, so only one
	 * collect write runs at a time.
	 */
	private CollectThread collectThread;
	/**
	 * URL last handed to parseUrl. On FINISHED the page is parsed again only when its URL differs
	 * from this, so a page that starts and finishes at the same URL is parsed once.
	 */
	private String lastUrl;

	private PushAnimalView pushAnimalView;

	/**
	 * Receives ParseUrlAsyncTask results for the latest page. The push button stays visible only
	 * when the page is accepted.
	 */
	private ParseUrlAsyncTask.OnParseUrlListener parseListener = new ParseUrlAsyncTask.OnParseUrlListener() {
		@Override
		public void onParsed(boolean isAccept, String token,
				String name, String segment) {
			DebugLog.log("canPost:" + isAccept + " videoToken:" + token
					+ " skyRsId:" + name + " currentSegment:" + segment);
			// Kept for pushVideo, which sends skyRsId and currentSegment and refuses to push while
			// canPost is false.
			skyRsId = name;
			currentSegment = segment;
			canPost = isAccept;

			if (isAccept) {
				pushButton.clearBusy();
				pushButton.setVisibility(View.VISIBLE);
			} else {
				pushButton.setVisibility(View.INVISIBLE);
			}
			
		}

		@Override
		public void onTitle(String title) {
			DebugLog.log("title" + title);
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
				topLayer.setTitle(title);
			}
		}

		// While the page is parsed the button shows busy.
		@Override
		public void onProgress(int code) {
			pushButton.setBusy();
			pushButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Empty titles are ignored so the toolbar keeps the previous title. A non-empty one goes to
	 * both the toolbar and the top layer.
	 */
	@Override
	public void onTitleChanged(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			topLayer.setTitle(title);
		}
	}

	/**
	 * Registered in onStart for webLastRecordAction, which saveLastUrl broadcasts after storing
	 * the page. The home page then rereads its last-visited entry.
	 */
	class LastUrlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			homePageView.updateLastUrlView();
		}

	}
	
	/**
	 * Only WEB_WEBSITE replies are handled. They go through the same parseWebsites used for the
	 * cached copy. Errors are ignored, so the cached list stays on screen.
	 */
	@Override
	public void onTVPHttpResponse(TVPUrls requestUrl, String response, Object extra) {
		if(requestUrl == TVPUrls.WEB_WEBSITE) {
			parseWebsites(response);
		}
	}



	@Override
	public void onTVPHttpError(TVPUrls requestUrl, String response, String error) {}

	/**
	 * Order matters here. Preferences and services must exist before initHomePage reads the cached
	 * list and sends its request, and initWebView must run before the home page and top layer
	 * receive the web view. showInitialView comes after both, because it toggles home page
	 * visibility.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		ButterKnife.inject(this);
		initPreferences();
		initServices();
		initEntranceState();
		initPushAnimal();
		initWebView();
		initHomePage();
		initTopLayer();
		bindClickListeners();
		showInitialView();
		startIdleThread();
		placeholder();
		registerCollectObserver();
	}
	
	private void initPreferences() {
		preferences = getSharedPreferences("SP", MODE_PRIVATE);
	}

	private void placeholder() {

	}

	/**
	 * With notifyForDescendants set to true, changes to any URI under the collect content URI also
	 * reach the observer. It is unregistered in onDestroy.
	 */
	private void registerCollectObserver() {
		getContentResolver().registerContentObserver(
				DataBaseHelper.VideoCollect.contentUri, true, contentObserver);
	}

	/**
	 * Sets the shared entrance state that reloadUrl and canGoBackInHistory read. Any non-empty URL
	 * marks a third-party entrance; an empty or missing one marks the main entrance.
	 */
	private void initEntranceState() {
		url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			WebEntranceState.setCurrentState(WebEntranceState.State.MainEntrance);
		} else {
			WebEntranceState.setCurrentState(WebEntranceState.State.ThirdEntrance);
		}
	}

	private void initTopLayer() {
		topLayer = new WebTopLayer(this);
		topLayer.setWebView(webView);
		topLayerContainer.addView(topLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * setIntent comes first so initEntranceState reads the new intent's URL. The page is then
	 * loaded at once, because onResume loads only on its first call.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		initEntranceState();
		reloadUrl();
		super.onNewIntent(intent);
	}

	/**
	 * Runs on a new intent and on the first onResume only, so the page the user went on to stays
	 * when the activity returns to the foreground. Only http and https URLs are loaded.
	 */
	private void reloadUrl() {
		if (webView != null
				&& WebEntranceState.getCurrentState() == WebEntranceState.State.ThirdEntrance) {
			if (!isWebUrl(url)) {
				return;
			}
			showWebView();
			webView.loadUrl(url);
		} else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(webView.getUrl())) {
		}
	}

	/**
	 * Only the scheme is checked, case-insensitively and after trimming spaces. An "HTTPS" scheme
	 * passes, while a "javascript:" or "file:" string fails, as do null and empty input.
	 */
	private static boolean isWebUrl(String target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		}
		String scheme = Uri.parse(target.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private void initServices() {
		userDomain = SkyUserDomain.getInstance(this);
		deviceController = SKYDeviceController.sharedDevicesController();
		mediaManager = new SKYMediaManager();
		httpClient = TVPHttp.create(WebActivity.this);
	}

	/**
	 * The web view is obtained from WebViewManager rather than built here. The activity registers
	 * itself for progress, title and state callbacks. recreateWebView calls this again so a
	 * replacement view gets the same listeners and script bridge.
	 */
	private void initWebView() {
		webView = WebViewManager.getInstance(this).getWebView(this);
		webView.setProgressListener(this);
		webView.setTitleChangeListener(this);
		webView.setStateListener(this);
		setupWebViewListeners();
	}

	private void setupWebViewListeners() {
		// The bridge name "clickJs" must match the object named in jsClickTemplate.
		webView.addJavascriptInterface(new ClickJsObject(), "clickJs");
		// A short tap asks the page for the link under the touched point
		webView.setOnTouchListener(new View.OnTouchListener() {
			float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Divides by screen density to turn touch pixels into the page units the script
				// uses. For example, at density 2 a touch at 400 px becomes 200. A tap counts only
				// when both axes moved less than 10/density units, which at density 2 means under
				// 5. Returning false lets the web view still handle the touch itself.
				float density = getResources().getDisplayMetrics().density;
				float pointX = event.getX() / density;
				float pointY = event.getY() / density;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = pointX;
					downY = pointY;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float pointXMove = Math.abs(pointX - downX);
					float pointYMove = Math.abs(pointY - downY);
					if (pointXMove < (10.0 / density)
							&& pointYMove < (10.0 / density)) {
						evaluateClickAt(pointX, pointY);
					}
				}
				return false;
			}
		});
	}

	/**
	 * setClickUrl is called by page script on a thread other than the UI thread, so the work is
	 * posted to the web view before it touches the view or starts a parse.
	 */
	class ClickJsObject {

		@JavascriptInterface
		public void setClickUrl(final String clickUrl) {
			webView.post(new Runnable() {

				@Override
				public void run() {
					// Drops the "null" and "undefined" strings that script yields for an element
					// with no href ("null" in any case), links equal to the current page, and
					// anything WebUtils does not accept as a URL. Only a different link is parsed.
					if (!TextUtils.isEmpty(clickUrl)
							&& !clickUrl.toLowerCase().equals("null")
							&& !clickUrl.equals("undefined") && webView != null
							&& !TextUtils.isEmpty(webView.getUrl())
							&& !webView.getUrl().equals(clickUrl)
							&& WebUtils.isUrl(clickUrl)) {
						parseUrl(clickUrl);
					}
				}
			});
		}
	}

	/**
	 * The two %f slots take the x and y from evaluateClickAt. The page then calls back setClickUrl
	 * with the href of the element at that point.
	 */
	String jsClickTemplate = "javascript:clickJs.setClickUrl(document.elementFromPoint(%f,%f).href)";

	private void evaluateClickAt(float x, float y) {
		String js = String.format(jsClickTemplate, x, y);
		webView.loadRawUrl(js);
	}

	/**
	 * Fills the tiles from the cached "WEBSITE_DATA" copy first, so the page has content before
	 * the network answers. It then requests a fresh list of up to 30 sites; the reply arrives in
	 * onTVPHttpResponse.
	 */
	private void initHomePage() {
		homePageView = new WebHomePageView(this);
		homePageView.setVisibilityListener(this);
		homePageView.setWebView(webView);
		String data = preferences.getString("WEBSITE_DATA", "");
		parseWebsites(data);
		
		homePageContainer.addView(homePageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		TVPHttpParams params = new TVPHttpParams();
		params.addPair("_r", "aggregation/Api/ListSource");
		params.addPair("condition", "{\"category\":\"10005\"}");
		params.addPair("page", "0");
		params.addPair("pagesize", "30");
		params.addPair("topCate", "0010");
		params.addPair("version", UtilClass.getVersionName(this));
		httpClient.sendWithParams(TVPUrls.WEB_WEBSITE, params);
	}
	
	/**
	 * Expects a JSON object with a "result" array; any other answer leaves the list as it is. Sites
	 * with no "extend" are kept. "voole" sites are kept except the two listed names. Any other
	 * "extend" value is dropped.
	 */
	private void parseWebsites(String data) {
		// Bad JSON, or a missing "result" array, throws inside the try and is swallowed, leaving
		// the current list. For example, three entries whose extend values are empty, "voole" with
		// another name, and anything else yield two sites.
		if(!TextUtils.isEmpty(data)) {
			try {
				JSONObject object = JSONObject.parseObject(data);
				JSONArray array = object.getJSONArray("result");
				int count = array.size();
				List<WebSite> list = new ArrayList<WebSite>();
				for (int i = 0; i < count; i++) {
					JSONObject result = array.getJSONObject(i);
					WebSite site = new WebSite();
					site.id = result.getString("id");
					site.name = result.getString("name");
					site.url = result.getString("url");
					site.logo = result.getString("logo");
					site.logo_b = result.getString("logo_b");
					site.extend = result.getString("extend");
					site.title = result.getString("title");
					Log.d("Website", "name = " + site.name + "\t title = " + site.title + "\t url = " + site.url);
					String extend = site.extend;
					if(TextUtils.isEmpty(extend)) {
						list.add(site);
					} else if(extend.equals("voole")) {
						String name = site.name;
						if("频道".equals(name) || "优朋影视".equals(name)) continue;
						list.add(site);
					}
				}
				// The raw reply is cached only when at least one site survives the filter, so an
				// empty or fully filtered answer never replaces a good cache.
				if (list.size() > 0) {
					preferences.edit().putString("WEBSITE_DATA", data).commit();
					homePageView.setSites(list);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A web view that already holds a page is shown directly; otherwise the home page is shown.
	 */
	private void showInitialView() {
		if (TextUtils.isEmpty(webView.getUrl())) {
			showHomePage();
		} else {
			showWebView();
		}
	}

	private void initPushAnimal() {
		pushAnimalView = new PushAnimalView(this);
		((ViewGroup) findViewById(R.id.web_browser)).addView(pushAnimalView);
	}

	/**
	 * homeButton opens the top layer's share panel and does nothing while the home page is
	 * visible.
	 */
	private void bindClickListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLayer.show();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homePageView.getVisibility() == View.VISIBLE)
					return;
				topLayer.showSharePanel();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goForward();
			}
		});
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollect();
			}
		});
		showHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHomePage();
			}
		});
		remoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRemote();
			}
		});
		pushButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushVideo();
			}
		});
	}

	private Runnable idleTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	private void startIdleThread() {
		new Thread(idleTask).start();
	}

	/**
	 * Returns whether back was consumed. The order is: close the top layer, step back in web
	 * history, then show the home page when the entrance is the main one. A third-party entrance
	 * with no history returns false, and onKeyDown then finishes. showHomePage returns false when
	 * the home page is already visible, so back from there also returns false.
	 */
	private boolean handleBack() {
		boolean handled = true;
		if (topLayer.dismissIfShown()) {
			// the top layer consumes the back action
		} else {
			if (webView != null && webView.canGoBack()) {
				try {
					webView.goBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TextUtils.isEmpty(url)) {
				handled = showHomePage();
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Shows the web view when the home page is INVISIBLE; otherwise it steps forward only if
	 * history allows.
	 */
	private void goForward() {
		if (homePageView.getVisibility() == View.INVISIBLE) {
			showWebView();
		} else {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
	}

	/**
	 * Ignores the tap when there is no page URL, when the home page is shown, or while an earlier
	 * write is still running. The toast appears before the background write completes.
	 */
	private void toggleCollect() {
		String collectUrl = webView.getUrl();
		String collectTitle = titleView.getText().toString();
		if (TextUtils.isEmpty(collectUrl)) return;
		if (homePageView.getVisibility() == View.VISIBLE) return;
		if (collectThread != null && collectThread.isAlive()) return;
		
		if (isCollected(collectUrl)) {
			removeCollect(collectUrl, collectTitle);
		} else {
			addCollect(collectUrl, collectTitle);
		}
	}

	private void addCollect(String collectUrl, String collectTitle) {
		collectThread = new CollectThread();
		collectThread.isAdd = true;
		collectThread.collectUrl = collectUrl;
		collectThread.collectTitle = collectTitle;
		collectThread.start();
		ToastUtil.showToast(this, "收藏成功");
	}

	private void removeCollect(String collectUrl, String collectTitle) {
		collectThread =  new CollectThread();
		collectThread.isAdd = false;
		collectThread.collectUrl = collectUrl;
		collectThread.collectTitle = collectTitle;
		collectThread.start();
		ToastUtil.showToast(this, "取消收藏");
	}



	/**
	 * While the home page is visible the icon always shows the not-collected state, whatever the
	 * web view holds.
	 */
	private synchronized void refreshCollectIcon() {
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
	 * Returns true only when it actually switched to the home page. An attached web view is
	 * detached and replaced, so the old page and its history are dropped and the title is reset.
	 */
	private boolean showHomePage() {
		boolean result = false;
		if (homePageView.getVisibility() != View.VISIBLE) {
			homePageView.setVisibility(View.VISIBLE);

			if (webView.getParent() != null) {
				webContainer.removeView(webView);
				recreateWebView();
				titleView.setText("浏览器");
			}

			refreshCollectIcon();
			topLayer.dismissIfShown();
			result = true;
		}
		return result;
	}

	/**
	 * The new view from initWebView must be passed to the home page and top layer, which would
	 * otherwise keep the recycled instance.
	 */
	private void recreateWebView() {
		WebViewManager.getInstance(this);
		WebViewManager.recycleWebView(webView, getApplicationContext());
		initWebView();
		reattachWebView();
	}

	private void reattachWebView() {
		homePageView.setWebView(webView);
		topLayer.setWebView(webView);
	}

	/**
	 * Adds the view only when it has no parent, because addView on a view that already has a
	 * parent throws, and this runs on every page start.
	 */
	private void showWebView() {
		homePageView.setVisibility(View.GONE);
		if (webView.getParent() == null) {
			webContainer.addView(webView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void openRemote() {
		MonitorUtil.openMonitor(this);
		ClickAgent.clickRemote(this, ClickEnum.ClickRemote.web);
	}

	/**
	 * Set by parseUrl; this is the URL pushVideo sends.
	 */
	private String currentUrl;
	private String skyRsId = "";
	private String currentSegment = "";
	private boolean canPost = false;
	private PushType pushType = PushType.MOVIE;

	public enum PushType {
		LIVE, MOVIE
	}

	/**
	 * Needs an accepted parse and a current URL. It sends the toolbar title, the URL, its source
	 * name, and the parse's id and segment. A failed push shows a toast instead of the guide.
	 */
	private void pushVideo() {
		if (!canPost) {
			return;
		}
		if (TextUtils.isEmpty(currentUrl)) {
			return;
		}
		String source = CommonUtil.getSourceName(this, currentUrl);
		boolean result = PushUtil.getInstance(this).pushOnline("",
				titleView.getText().toString(), 0L, currentUrl, source, skyRsId,
				currentSegment);
		if (result) {
			showPushGuide();
		} else {
			ToastUtil.showToast(WebActivity.this, "推送失败");
		}
	}

	/**
	 * Plays the push animation from the push button toward the monitor icon over 1000 ms. The
	 * one-time guide, keyed "KEY_BOTTOM_MID_MONITOR", is anchored on remoteButton.
	 */
	private void showPushGuide() {
		pushAnimalView.playAnimation(pushButton, findViewById(R.id.monitor_web_iv), 1000L);
		if (!OnePicGuide.isGuideShown(this, "KEY_BOTTOM_MID_MONITOR")) {
			OnePicGuide.newInstance(this, "KEY_BOTTOM_MID_MONITOR",
					R.drawable.tips_control_prompt).show(remoteButton, 0.5f,
					-0.5f, 0.5f, 1.0f);
		}
		ToastUtil.showPushToast(this);
	}

	@Override
	public void onBackPressed() {
		handleBack();
		super.onBackPressed();
	}

	/**
	 * Loads the entrance URL once, before super.onResume.
	 */
	@Override
	protected void onResume() {
		if (!launchLoaded) {
			launchLoaded = true;
			reloadUrl();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		registerReceiver(lastUrlReceiver, new IntentFilter(
				StringUtils.webLastRecordAction));
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Detaches the web view and returns it to WebViewManager, then removes the receiver and the
	 * content observer.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		httpClient.destroy();
		webContainer.removeView(webView);
		WebViewManager
				.recycleWebView(webView, getApplicationContext());
		url = null;
		unregisterReceiver(lastUrlReceiver);
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	/**
	 * Request codes 1 and 1001 retry the push on RESULT_OK, but only while a device is connected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (deviceController.isDeviceConnected()) {
			switch (requestCode) {
			case 1:
			case 1001:
				if (resultCode == RESULT_OK) {
					pushVideo();
				}
				break;
			}
		}
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so onChange
	 * runs there and may touch views.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {

		@Override
		public boolean deliverSelfNotifications() {
			DebugLog.log("mObserver");
			return super.deliverSelfNotifications();
		}

		// The two-argument onChange below reaches this one through its super call, so every change
		// under the collect URI repaints the icon for the current page.
		@Override
		public void onChange(boolean selfChange) {
			DebugLog.log("mObserver " + selfChange);
			updateCollectIcon(webView.getUrl());
			super.onChange(selfChange);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			DebugLog.log("mObserver " + selfChange + " " + uri);
			super.onChange(selfChange, uri);
		}

	};

	/**
	 * With the home page visible, the home, collect, back and forward buttons are dimmed to 0.6
	 * and disabled. When it is hidden, home and collect are re-enabled and back depends on
	 * history; forward waits for the next state change.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			homeButton.setAlpha(0.6f);
			homeButton.setClickable(false);
			collectButton.setAlpha(0.6f);
			collectButton.setClickable(false);
			backButton.setAlpha(0.6f);
			backButton.setClickable(false);
			forwardButton.setAlpha(0.6f);
			forwardButton.setClickable(false);
		} else {
			homeButton.setAlpha(1f);
			homeButton.setClickable(true);
			collectButton.setAlpha(1f);
			collectButton.setClickable(true);
			updateBackButton();
		}
	}

	private void updateBackButton() {
		if (webView != null && canGoBackInHistory()) {
			backButton.setAlpha(1f);
			backButton.setClickable(true);
		} else {
			backButton.setAlpha(0.6f);
			backButton.setClickable(false);
		}
	}

	/**
	 * For the main entrance it returns true whenever the history list could be copied, keeping
	 * back enabled so it can reach the home page. For a third-party entrance it follows canGoBack
	 * when the history is non-empty. If copying throws, the result is true only for the main
	 * entrance with a list already obtained.
	 */
	private boolean canGoBackInHistory() {

		boolean result = false;
		if (webView != null) {
			WebBackForwardList list = null;
			int size;
			try {
				list = webView.copyBackForwardList();
				size = list.getSize();
				if (list == null) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return list != null
						&& WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance;
			} catch (Throwable e) {
				return list != null
						&& WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance;
			}
			if (WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance) {
				result = true;
			} else if (size > 0) {
				result = webView.canGoBack();
			}

		} else {
			if (WebEntranceState.getCurrentState() == WebEntranceState.State.MainEntrance) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Back is always consumed. When handleBack declines, finish runs, which also plays the exit
	 * animation.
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
	 * Message 1 refreshes the collect icon on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshCollectIcon();
				break;
			}
		};
	};

	/**
	 * Progress from 0 to 99 shows the bar; 100 or any value out of range hides it. For example, 45
	 * shows the bar and 100 hides it. The bar value is set either way.
	 */
	@Override
	public void onProgressChanged(int progress) {
		if (progress < 100 && progress >= 0) {
			progressContainer.setVisibility(View.VISIBLE);
		} else {
			progressContainer.setVisibility(View.INVISIBLE);
		}
		progressBar.setProgress(progress);
	}

	/**
	 * STARTED switches to the web view and parses the new page. FINISHED saves the page, parses
	 * again only when the URL changed since the last parse (for example, a start at one URL that
	 * finishes at another after a redirect), and copies the web view's title. Forward is
	 * re-evaluated on every state.
	 */
	@Override
	public void onStateChanged(BaseWebView.WebState state, String url) {
		if (state == BaseWebView.WebState.STARTED) {
			showWebView();
			parseUrl(url);
			updatePushType(url);
			updateCollectIcon(url);
		} else if (state == BaseWebView.WebState.FINISHED) {
			updateCollectIcon(url);
			saveLastUrl();
			if (!url.equals(lastUrl)) {
				parseUrl(url);
			}
			if (!titleView.getText().toString().equals(webView.getTitle())) {
			}

			if (!TextUtils.isEmpty(webView.getTitle())) {
				DebugLog.log(titleView.getText().toString() + " is not "
						+ webView.getTitle());
				titleView.setText(webView.getTitle());
				topLayer.setTitle(titleView.getText().toString());
			}

			updateBackButton();
			Log.v("WebActivity",
					"url = " + url + " isContain ?"
							+ WebCollectUtil.isCollected(this, url));
		}
		updateForwardButton();
	}

	/**
	 * Saves only when both URL and title are non-empty, writing "last_url" and "last_url_name" to
	 * the "SP" preferences. It then broadcasts the action that LastUrlReceiver listens for.
	 */
	private void saveLastUrl() {
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())
				&& !TextUtils.isEmpty(webView.getTitle())) {
			String mUrl = webView.getUrl();
			String mTitle = webView.getTitle();

			preferences = getSharedPreferences("SP", MODE_PRIVATE);
			if (preferences != null) {
				if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mTitle)) {
					preferences.edit().putString("last_url", mUrl).commit();

					preferences.edit().putString("last_url_name", mTitle)
							.commit();

					sendBroadcast(new Intent(StringUtils.webLastRecordAction));
				}
			} else {
				DebugLog.warn("sharedPreferences is null !!! check");
			}

		}

	}


	/**
	 * A substring match, so any URL that contains that host text anywhere is treated as LIVE.
	 */
	private void updatePushType(String url) {
		if (url.contains("t.m.cctv.com")) {
			pushType = PushType.LIVE;
		} else {
			pushType = PushType.MOVIE;
		}
	}

	private LastUrlReceiver lastUrlReceiver = new LastUrlReceiver();
	private ParseUrlAsyncTask mParseUrlAsyncTask;
	/**
	 * Any earlier task is cancelled before a new one starts, so at most one parse is tracked at a
	 * time. lastUrl and currentUrl are set first, even when the task fails.
	 */
	private void parseUrl(String url) {
		lastUrl = url;
		currentUrl = url;
		if (mParseUrlAsyncTask != null) {
			mParseUrlAsyncTask.cancel(true);
			mParseUrlAsyncTask = null;
		}
		mParseUrlAsyncTask = new ParseUrlAsyncTask();
		mParseUrlAsyncTask.setListener(parseListener);
		mParseUrlAsyncTask.execute(url);
	}

	/**
	 * An empty URL always shows the not-collected icon.
	 */
	private void updateCollectIcon(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (isCollected(url)) {
				DebugLog.log("web_collect_ok");
				collectIcon.setImageResource(R.drawable.web_collect_ok);
			} else {
				DebugLog.log("web_collect_no");
				collectIcon.setImageResource(R.drawable.web_collect_no);
			}
		} else {
			DebugLog.log("web_collect_no");
			collectIcon.setImageResource(R.drawable.web_collect_no);
		}
	}

	private boolean isCollected(String url) {
		return WebCollectUtil.isCollected(this, url);
	}

	/**
	 * Forward is enabled only while the home page is hidden and the web history has a forward
	 * entry.
	 */
	private void updateForwardButton() {
		if (homePageView.getVisibility() != View.VISIBLE && webView != null
				&& webView.canGoForward()) {
			forwardButton.setAlpha(1f);
			forwardButton.setClickable(true);
		} else {
			forwardButton.setAlpha(0.6f);
			forwardButton.setClickable(false);
		}
	}

	/**
	 * Every finish path, including the close button and back, plays the same exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
	}

	/**
	 * Does the provider writes off the UI thread. Add stores the page, records it for the current
	 * user's openId, logs the action with type 0, and broadcasts the add action with url and
	 * title. Remove deletes it twice over, logs with type 1, and broadcasts the delete action with
	 * the url.
	 */
	class CollectThread extends Thread {

		@Override
		public void run() {
			if (TextUtils.isEmpty(collectUrl)) {
				return;
			}
			String source = CommonUtil.getSourceName(WebActivity.this, collectUrl);
			getContentResolver();
			if (isAdd) {
				Web web = new Web();
				web.setTitle(collectTitle);
				web.setLink(source);
				web.setUrl(collectUrl);
				WebCollectUtil
						.saveCollect(WebActivity.this, web);
				WebCollectUtil.addCollect(WebActivity.this,
						SkyUserDomain.getInstance(WebActivity.this).openId,
						web);
				LogSubmitUtil.submitCollection(0, collectTitle, source, collectUrl, 0);
				Intent intent = new Intent("voole_collect_change_add");
				intent.putExtra("url", collectUrl);
				intent.putExtra("title", collectTitle);
				sendBroadcast(intent);
			} else {
				WebCollectUtil
						.removeCollect(WebActivity.this, collectUrl);
				WebCollectUtil.deleteCollect(WebActivity.this,
						collectUrl);
				ClickAgent.deleteCollect(WebActivity.this, source);
				LogSubmitUtil.submitCollection(0, collectTitle, source, collectUrl, 1);
				Intent intent = new Intent("voole_collect_change_delete");
				intent.putExtra("url", collectUrl);
				sendBroadcast(intent);
			}
		}

		/**
		 * Set by addCollect or removeCollect before start(). Thread.start makes these writes
		 * visible to run.
		 */
		private boolean isAdd;
		private String collectUrl;
		private String collectTitle;
	}

}
