/*
 * Shows a web page in a WebView and treats links with the custom scheme as calls from the page,
 * dispatched by handleJsCall on the link's host. A call can push a live channel to a connected
 * device, read or toggle a list of pinned channel ids kept in preferences, or be forwarded to
 * YouPengFilter. onCreate reads the intent extras, builds the views, loads the URL and binds
 * MainService; the filter and the bottom button's listener exist only once that binding connects.
 * Page load progress goes from the chrome client through progressHandler to the progress bar. Pin
 * tasks run off the main thread and then pass the encoded list back to the page's setTopInfo
 * function.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.voole.activity.WebViewUtil;
import com.obbetia.skyclientcenter.voole.activity.YouPengFilter;
import com.obbetia.skysdk.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveWebActivity extends NewMobileActivity {

	private String logTag = LiveWebActivity.class.getSimpleName();

	private String url;// 网页链接

	private ProgressBar progressBar;
	private WebView webView;// 用于显示网页链接
	private String channelName;
	/**
	 * Links with this scheme are never loaded; shouldOverrideUrlLoading hands their host to
	 * handleJsCall as the action and their path as the data.
	 */
	private final String scheme = "skyjia";// 设置页面链接跳转screma
	private final String pushLiveAction = "jsPushLive";// 推送直播的js调用
	private final String getSavedChannelAction = "jsGetSavedChannel";
	private final String saveChannelAction = "jsSaveChannel";
	private final String getOrderInfoAction = "jsGetOrderInfo";
	private YouPengFilter youPengFilter;
	/**
	 * The connection arrives asynchronously after bindService, so until it does youPengFilter is
	 * null: handleJsCall drops actions it doesn't know, and onActivityResult skips its forwarding.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			youPengFilter = new YouPengFilter(LiveWebActivity.this, webView);
			findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MonitorUtil.openMonitor(LiveWebActivity.this);
					ClickAgent.clickRemote(LiveWebActivity.this, ClickEnum.ClickRemote.live);
				}
			});

		}
	};

	/**
	 * A missing "url" extra leaves url null, which loadUrl ignores, so the page stays blank; a
	 * missing or empty "rsName" falls back to the string resource used as the title.
	 */
	private void readIntentParams() {
		url = getIntent().getStringExtra("url");
		channelName = getIntent().getStringExtra("rsName");
		if (TextUtils.isEmpty(channelName)) {
			channelName = getResources().getString(R.string.live);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_live_web);
		readIntentParams();
		// Must be set before the first onPause or onResume, which read it; the field starts at 0,
		// which would skip the WebView pause and resume calls.
		sdkVersion = UtilClass.getSdkVersion();
		setupViews();
		loadUrl(url);
		// Unbound in onDestroy.
		bindService(new Intent(LiveWebActivity.this, MainService.class), serviceConnection,
				BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		// The WebView pause and resume calls are gated on API level 11 and up.
		if (sdkVersion >= 11) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sdkVersion >= 11) {
			webView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		unbindService(serviceConnection);
		if (webView != null) {
			// The WebView is detached from its parent before destroy(), and the field is nulled so
			// that later calls such as showResult see it as gone.
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(webView);
			}

			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * The URL is compared with the current page before normalizing. A match reloads the page;
	 * anything else is normalized and loaded, and null is ignored.
	 */
	public void loadUrl(String url) {
		if (url != null) {
			if (TextUtils.equals(url, webView.getUrl())) {
				webView.reload();
			} else {
				url = normalizeUrl(url);
				webView.loadUrl(url);
			}
		}
	}

	private String normalizeUrl(String url) {
		if (url != null && (url.startsWith("www.") || url.indexOf(":") == -1)) {
			url = "http://" + url;
		}
		return url;
	}

	private void setupViews() {
		// 返回按钮
		ImageView tbLeftItem = (ImageView) getTBLeftItem();
		tbLeftItem.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(LiveWebActivity.this, R.drawable.webicon_close));
		tbLeftItem.setOnClickListener(titleClickListener);

		// 刷新按钮
		ImageView tbRightItem = (ImageView) getTBRightItem();
		tbRightItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(LiveWebActivity.this,
				R.drawable.titlebar_iconrefresh));
		// The refresh button still gets titleClickListener, but it is hidden here.
		tbRightItem.setVisibility(View.GONE);
		tbRightItem.setOnClickListener(titleClickListener);

		// 标题内容
		TextView tbCenterItem = (TextView) getTBMiddleText();
		tbCenterItem.setText(channelName);

		// webView is first assigned here, so setupViews must run before loadUrl and before any
		// lifecycle callback that touches the view.
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		configureWebView(webView);
		progressBar = (ProgressBar) findViewById(R.id.load_progress);
		progressBar.setIndeterminate(false);
	}

	public void reload() {
		webView.reload();
	}

	/**
	 * 为webview设置类
	 */
	private void configureWebView(WebView webview) {
		if (webview != null) {
			WebSettings setting = webview.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setLoadsImagesAutomatically(true);
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(false);
			setting.setSaveFormData(true);
			setting.setSavePassword(false);
			setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			// The user agent always reports Android 4.2.1, whatever the real version, and adds
			// only the device's model and device names.
			String ua = "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; " + android.os.Build.MODEL
					+ " Build/" + android.os.Build.DEVICE
					+ ") AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
			setting.setUserAgentString(ua);
			CookieManager.getInstance().setAcceptCookie(true);
			setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
			setting.setSupportZoom(true);
			setting.setSupportMultipleWindows(false);
			setting.setAppCacheEnabled(true);
			setting.setDatabaseEnabled(true);
			setting.setDomStorageEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and only closes the activity when there is
		// nothing left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.anim_none, R.anim.from_bottom_out);
		}

	}

	private int sdkVersion = 0;

	/**
	 * The data is the Uri path, which starts with "/", so the first character is dropped. For
	 * example a link with host "jsSaveChannel" and path "/{"id":5}" gives action jsSaveChannel and
	 * data {"id":5}.
	 */
	private void handleJsCall(String action, String jsonData) {
		if (!TextUtils.isEmpty(jsonData)) {
			jsonData = jsonData.substring(1);
		}
		if (pushLiveAction.equals(action)) {
			// 推送直播
			LiveMedia data = parseLiveMedia(jsonData);
			if (data != null) {
				// When no device is connected, ConnectActivity is started with request code 2.
				// onActivityResult does not handle that code, so the push is not repeated after
				// connecting.
				if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
					SKYDeviceController.sharedDevicesController().getMediaManager()
							.pushLive(data.id, data.title, data.url, data.urlList);
					Log.d(logTag, "data.url=" + data.url);
					ClickAgent.clickPushChannel(this, data.title);
					ToastUtil.showPushToast(LiveWebActivity.this);
				} else {
					Intent intent = new Intent(LiveWebActivity.this, ConnectActivity.class);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
				}

			}
		} else if (getSavedChannelAction.equals(action)) {
			// 获取保存的直播列表信息
			StickTask task = new StickTask("STICK_GETTOP");
			// From API 11 each call gets its own new cached thread pool, so tasks run in parallel
			// instead of on AsyncTask's default serial executor. That is why toggleStick is
			// synchronized.
			if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
			} else {
				task.execute(new String[0]);
			}
		} else if (saveChannelAction.equals(action)) {
			// 保存直播信息
			StickTask task = new StickTask("STICK_SETTOP");
			if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { jsonData });
			} else {
				task.execute(new String[] { jsonData });
			}
			// The title is read only for the click statistics. The task has already started, so a
			// bad or title-less payload only logs an exception here.
			try {
				JSONObject json = new JSONObject(jsonData);
				String title = json.getString("title");//取出直播名称
				ClickAgent.onSaveChannel(this, title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (youPengFilter != null) {
			youPengFilter.dispatchJsCall(action, jsonData);
		}
	}

	/**
	 * Returns null when the text is not a JSON object, which makes the push branch do nothing.
	 */
	private LiveMedia parseLiveMedia(String json) {
		LiveMedia data = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			data = new LiveMedia(jsonObject);
		}
		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for these two request codes are forwarded, and both are ignored
		// until youPengFilter exists.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100100:
				if (youPengFilter != null) {
					youPengFilter.sendUserInfo();
				}
				break;
			case 100101:
				if (youPengFilter != null) {
					youPengFilter.pushDeviceInfo();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each key is read on its own, so a missing key only logs and leaves that field at "". urlList
	 * stays null unless "urllist" holds a JSON array.
	 */
	private class LiveMedia {

		public String title = "";
		public String id = "";
		public String url = "";
		public String urlInfo = "";
		public String urlListInfo = "";
		public String thirdResource = "";
		public List<String> urlList;

		public LiveMedia(JSONObject obj) {
			try {
				title = obj.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				id = obj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				url = obj.getString("url");
				// The raw value is passed through WebViewUtil.urlDecodeParam before it is pushed.
				url = WebViewUtil.urlDecodeParam(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String urlListJson = null;
			try {
				// getString turns an array value into its JSON text, which is then parsed again as
				// a JSONArray. Items that fail to read are skipped, so the list can be shorter
				// than the array.
				urlListJson = obj.getString("urllist");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (urlListJson != null) {
				JSONArray urlListArray = null;
				try {
					urlListArray = new JSONArray(urlListJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (urlListArray != null) {
					int count = urlListArray.length();
					urlList = new ArrayList<String>(count);
					for (int i = 0; i < count; i++) {
						try {
							String item = urlListArray.getString(i);
							urlList.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// optString returns "" for missing keys, so these three fields never throw.
			urlInfo = obj.optString("urlInfo");
			urlListInfo = obj.optString("urlListInfo");
			thirdResource = obj.optString("thirdResource");
		}
	}

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				onBackPressed();
				break;
			case R.id.titlebar_right:
				reload();
				break;
			default:
				break;
			}
		}
	};

	private android.os.Handler progressHandler;
	private WebViewClient viewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

			return super.shouldOverrideKeyEvent(view, event);
		}

		// Always returns true. Scheme links go to handleJsCall, and every other URL is loaded by
		// this same view, so navigation never leaves the activity.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url=" + url);
			Uri uri = null;
			uri = Uri.parse(url);
			if (uri != null) {
				if (scheme.equals(uri.getScheme())) {
					handleJsCall(uri.getHost(), uri.getPath());
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress is posted to progressHandler instead of updating the bar directly, so the
			// bar is changed on the handler's thread.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = newProgress;
			progressHandler.sendMessage(msg);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	{
		// The instance initializer creates the handler while the activity is being constructed, so
		// it binds to that thread's looper; chromeClient only reads the field when progress is
		// reported.
		progressHandler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					// The bar is made visible for any update and hidden again at exactly 100.
					if (!progressBar.isShown()) {
						progressBar.setVisibility(View.VISIBLE);

					}
					progressBar.setProgress(msg.arg1);
					if (msg.arg1 == 100)
						progressBar.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * CANCEL means an id was removed from the pinned list and SETTING means one was added. Reading
	 * the list sets no type, so no toast is shown.
	 */
	private enum StickType {
		CANCEL,
		SETTING
	}

	private static class Stick {
		/**
		 * Holds the Base64 form of the pinned ids as a JSON array of strings.
		 */
		String encoded;
		StickType type;
	}

	private class StickTask extends AsyncTask {

		private String action = "";

		public StickTask(String action) {
			this.action = action;
		}

		/**
		 * An unknown action returns null, and showResult then does nothing.
		 */
		protected Stick computeStick(String args[]) {
			Stick stick = null;
			if (action.equals("STICK_GETTOP")) {
				// 获取保存的置顶直播列表
				stick = StickUtil.encodeSavedChannels(LiveWebActivity.this, null);
			} else if (action.equals("STICK_SETTOP")) {
				// 保存置顶直播---取消置顶，设置置顶

				stick = StickUtil.toggleStick(LiveWebActivity.this, args[0]);
			}
			return stick;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because handleJsCall passes a String[] as the whole varargs array, so
			// params is that String[] itself.
			return computeStick((String[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			showResult((Stick) obj);
		}

		protected void showResult(Stick stick) {
			super.onPostExecute(stick);
			if (stick != null) {
				if (webView != null) {
					// The page's setTopInfo function receives the encoded list after every read or
					// toggle, whether or not the toggle parsed.
					webView.loadUrl("javascript:setTopInfo('" + stick.encoded + "')");
				}
				if (stick.type != null) {
					switch (stick.type) {
					case CANCEL:
						ToastUtil.show(LiveWebActivity.this, "取消成功");
						break;
					case SETTING:
						ToastUtil.show(LiveWebActivity.this, "置顶成功");
						break;
					}
				}
			}
		}
	}

	public static class StickUtil {
		/**
		 * Turns the ';'-separated ids into a JSON array of quoted strings. For example "7;3;"
		 * splits to 7 and 3 (split drops trailing empties) and gives ["7","3"]. A lone ";" splits
		 * to nothing, so the fallback gives [""].
		 */
		public static Stick encodeSavedChannels(Context context, Stick stick) {
			String savedChannels = PreferencesUtil.getInstance(context).getString(
					"KEY_JS_SAVE_CHANNEL");
			StringBuffer pingSb = new StringBuffer();
			String emptyEntry = "";
			int i = 0;
			String channelIds[] = savedChannels.split(";");
			while (i < channelIds.length) {
				if (i == 0)
					pingSb.append("[");
				pingSb.append("\"").append(channelIds[i]).append("\"");
				if (i == channelIds.length - 1)
					pingSb.append("]");
				else
					pingSb.append(",");
				i++;
			}
			if (pingSb.length() == 0)
				pingSb.append("[\"").append(emptyEntry).append("\"]");
			System.out.println((new StringBuilder()).append("pingSb.toString()=")
					.append(pingSb.toString()).toString());
			String encoded = Base64.encode(pingSb.toString().getBytes());
			if (stick == null) {
				stick = new Stick();
			}
			stick.encoded = encoded;
			return stick;
		}

		/**
		 * Synchronized so that parallel tasks don't interleave the read-modify-write of the stored
		 * list. On bad JSON, type stays null and nothing is stored, but the current list is still
		 * encoded. A missing "id" becomes 0 through optInt.
		 */
		public static synchronized Stick toggleStick(Context context, String jsonData) {
			Stick stick = new Stick();
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(jsonData);
				int channelId = jsonobject.optInt("id");
				String savedChannels = PreferencesUtil.getInstance(context).getString("KEY_JS_SAVE_CHANNEL");
				StringBuffer sb = new StringBuffer(savedChannels);
				StickType type = toggleChannel(channelId, sb);
				stick.type = type;
				Log.e("ai", (new StringBuilder()).append("[setTopString]sb=").append(sb.toString())
						.toString());
				PreferencesUtil.getInstance(context).putString("KEY_JS_SAVE_CHANNEL",
						sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return encodeSavedChannels(context, stick);
		}

		// 已置顶则取消，否则加到列表最前
		public static StickType toggleChannel(int channelId, StringBuffer sb) {
			String channels = sb.toString();
			StickType type = null;
			String entry = String.valueOf(channelId) + ";";
			if ((";" + channels).contains(";" + entry)) {
				String withoutEntry = (";" + channels).replaceFirst(";" + entry, ";").substring(1);
				type = StickType.CANCEL;
				channels = withoutEntry;
			} else {
				type = StickType.SETTING;
				channels = (new StringBuilder()).append(String.valueOf(channelId)).append(";")
						.append(channels).toString();

			}
			// The new list is written back into the caller's buffer, because the return value
			// already carries the type.
			sb.replace(0, sb.length(), channels);
			return type;
		}
	}

}
