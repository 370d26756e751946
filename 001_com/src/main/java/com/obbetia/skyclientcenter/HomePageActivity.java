/*
 * Builds a home screen from a server site list: a banner pager with position dots, a two-column
 * grid of web sites, two fixed tiles for "voole" entries, a search bar and a last-browse button.
 * GetWebsite fetches the list through the web SDK, and its onPostExecute sorts each entry into the
 * static webSites grid list, a tile, or the ztSites banner list. When a banner entry points to a
 * further list, GetZtList fetches it, and HandleZtSite then sizes the dots and refills the banner
 * adapter. A Timer posts to viewHandler every three seconds to advance the banner; scrolling and
 * onPause stop it, and scroll idle and onResume start it again. Broadcasts for network changes,
 * last-browse updates and TV Wi-Fi trigger refetches, and fetchingSites keeps the receiver from
 * starting one while another is running.
 */
package com.obbetia.skyclientcenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.EPG.LiveWebActivity;
import com.obbetia.skyclientcenter.activity.MainSubActivity;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.OnePicGuide;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.base.view.ScrollViewExtend;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.local.LocalResourceView;
import com.obbetia.skyclientcenter.local.ZtWebsite;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.voole.VooleLiveActivity;
import com.obbetia.skyclientcenter.voole.VooleVODActivity;
import com.obbetia.skyclientcenter.voole.activity.FreeTasteActivity;
import com.obbetia.skyclientcenter.voole.activity.OpenServiceActivity;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Resource;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class HomePageActivity extends MainSubActivity {
	/**
	 * Used both as the domain handed to the web SDK and as the prefix of the path that routes a
	 * grid site to LiveWebActivity in OnViewClick.
	 */
	private static final String SOURCE_URL = "tvos.skysrt.com";
	private Context mContext = this;
	private SharedPreferences mSP;
	/**
	 * Static, so it is shared by every instance and outlives the activity; onDestroy leaves it
	 * filled, and a new instance shows the old sites until its own fetch replaces them.
	 */
	public static List<WebSite> webSites = new ArrayList<WebSite>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView imageView;
	private ImageView[] imageViews = null;
	private ViewPager topicPager;
	private MyPagerAdapter mAdapter;
	private NoScrollGridview appGridView;
	private MyAppAdapter appAdater;
	private View vSearchBar;
	private View vLastBrowse;

	/**
	 * Static. It sizes the dot array and is the modulo used by the pager, the auto-advance handler
	 * and onPageSelected. It starts at 1, changes only in HandleZtSite when ztSites is non-empty,
	 * and onDestroy sets it back to 1.
	 */
	private static int nBannerCount = 1;// 轮播图的个数
	/**
	 * Index of the last selected banner page; viewHandler moves it forward and wraps it to 0 at
	 * nBannerCount.
	 */
	private static int nCurBanner = 0;
	private LinkedList<ZtWebsite> ztSites = new LinkedList<ZtWebsite>();
	public ZtWebsite ztWebsite;
	/**
	 * Set in GetWebsite.onPreExecute. In mode 1 it stays set until HandleZtSite runs after
	 * GetZtList; other exits of onPostExecute clear it themselves. The receiver reads it to skip
	 * overlapping fetches.
	 */
	private boolean fetchingSites = false;
	/**
	 * Null means no timer is running; start and stop keep that rule, so at most one timer posts
	 * banner changes.
	 */
	private Timer mBannerSwitchTimer = null;
	private static final int INTERVAL_BANNER_CHANGE = 3000;
	private static final int MESSAGE_TOPIC_AUTO_CHANGE = 0;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private SKYDeviceController mDeviceController;

	private View layoutVoole;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to resume the flow that
	 * was waiting on login or device connection.
	 */
	private static final int LOGIN_REQUESTCODE = 11;
	private static final int CONNECT_REQUEST_OPENSERVICE = 12;
	private static final int REQUEST_OPEN_SERVCE = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_activity);

		// The search bar, both "more" buttons and the last-browse view share myOnClickListener,
		// which routes by view id.
		vSearchBar = findViewById(R.id.vSearch);
		vSearchBar.setOnClickListener(myOnClickListener);

		mLeftScrollView = (ScrollViewExtend) findViewById(R.id.home_scroll);
		mLeftScrollView.setOnScrollViewSideListener(homeOnScrollViewSideListener);

		layoutVoole = findViewById(R.id.layoutVoole);

		mSP = getSharedPreferences("SP", Context.MODE_PRIVATE);

		mDeviceController = SKYDeviceController.sharedDevicesController();

		/** 初始化轮播图 **/
		initViewPagerPoint();
		initViewPager();

		// initGridView must run before onStart, because onStart reads vLastBrowse, which is set
		// here.
		initGridView();

		initLocalView();

		// imageLoader and options must exist before the grid's first layout pass calls getView,
		// because the static webSites may already hold entries from an earlier instance.
		InitImageDisplayConfig();

		// On HONEYCOMB and later, the task runs on a fresh cached pool instead of the default
		// serial executor, so it does not wait behind other AsyncTasks.
		if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
			new GetWebsite().executeOnExecutor(Executors.newCachedThreadPool());
		else
			new GetWebsite().execute();

		/** 添加广播监听器 */
		IntentFilter intentFilter = new IntentFilter();
		// Connectivity changes refetch only while the grid is empty. Last-browse and TV Wi-Fi
		// events refetch whenever no fetch is running. The two MAINACTIVITY actions only toggle
		// isContentShow.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(StringUtils.webLastRecordAction);
		intentFilter.addAction("DEVICE_CONNECTED");
		intentFilter.addAction("dongle_wifi_connected");

		intentFilter.addAction("MAINACTIVITY_CONTENT_HIDE");
		intentFilter.addAction("MAINACTIVITY_CONTENT_SHOW");

		registerReceiver(mReceiver, intentFilter);
	}

	private void InitImageDisplayConfig() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_pic)
				.showImageForEmptyUri(R.drawable.home_pic).showImageOnFail(R.drawable.home_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onStart() {

		// Hides the last-browse button when no last_url has been stored, so a return from a web
		// page can show it again.
		if (mSP.getString("last_url", "").equals("")) {
			vLastBrowse.setVisibility(View.INVISIBLE);
		} else
			vLastBrowse.setVisibility(View.VISIBLE);
		super.onStart();
	}

	private LocalResourceView<HomePageActivity> localResourceView;

	/** local sites **/
	private void initLocalView() {
		localResourceView = new LocalResourceView<HomePageActivity>(this);
	}

	/**
	 * The guide is keyed by a fixed string and points at the text_resource view.
	 */
	private void showTips() {
		/** 提示效果 **/
		OnePicGuide.newInstance(mContext, "TIPS_KEY_HOME_WEB_ICON", R.drawable.tips_prompt_pic)
				.show(findViewById(R.id.text_resource), 0f, 1f);
	}

	/**
	 * Set from the MAINACTIVITY_CONTENT_HIDE and MAINACTIVITY_CONTENT_SHOW broadcasts. Tips show
	 * only while it is true, so no bubble appears over a hidden page.
	 */
	private boolean isContentShow = true; // mainActivity的内容页是否展示

	private void handlerShowTipsAction(String action) {
		if ("DEVICE_CONNECTED".equals(action)) { // 终端设备的连接
			// Tips need both loaded sites and a visible page; a device connection alone is not
			// enough.
			if (webSites.size() > 0 && isContentShow) {
				showTips();
			}
		} else if ("MAINACTIVITY_CONTENT_HIDE".equals(action)) {
			isContentShow = false;
		} else if ("MAINACTIVITY_CONTENT_SHOW".equals(action)) {
			isContentShow = true;
			if (webSites.size() > 0 && SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
				// The 300 ms delay lets the page finish appearing before the bubble is anchored to
				// its view.
				appGridView.postDelayed(new Runnable() {

					@Override
					public void run() {
						showTips();
					}
				}, 300);
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Logs every broadcast, not only connectivity ones.
			Log.i("dvlee", "CONNECTIVITY_ACTION fetchingSites=" + fetchingSites);

			String action = intent.getAction();

			// 处理 MainActivity通过ViewPager隐藏内容页面后的气泡提示信息
			handlerShowTipsAction(action);

			/** 网络切换 **/
			if (webSites.size() == 0 && !fetchingSites && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
					new GetWebsite().executeOnExecutor(Executors.newCachedThreadPool());
				else
					new GetWebsite().execute();
			}
			/** 最后浏览记录处理 **/
			if (!fetchingSites && StringUtils.webLastRecordAction.equals(intent.getAction())) {
				if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
					new GetWebsite().executeOnExecutor(Executors.newCachedThreadPool());
				else
					new GetWebsite().execute();
			}
			/** 电视连接上wifi **/
			if (!fetchingSites && "dongle_wifi_connected".equals(intent.getAction())) {
				if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
					new GetWebsite().executeOnExecutor(Executors.newCachedThreadPool());
				else
					new GetWebsite().execute();

			}
		}

	};

	private ScrollViewExtend.OnScrollViewSideListener homeOnScrollViewSideListener = new ScrollViewExtend.OnScrollViewSideListener() {

		@Override
		public void onSlideRight() {

		}

		@Override
		public void onSlideLeft() {
			// Swiping left over the scroll view, like the grid listener below, hands the gesture
			// to the hosting activity through setIntercept.
			setIntercept();
		}
	};

	private NoScrollGridview.OnGridViewSideListener homeOnGridViewSideListener = new NoScrollGridview.OnGridViewSideListener() {

		@Override
		public void onSwipeRight() {

		}

		@Override
		public void onSwipeLeft() {
			setIntercept();
		}
	};

	private ScrollViewExtend mLeftScrollView;

	/** GridView **/
	private void initGridView() {

		findViewById(R.id.vMenu1More).setOnClickListener(myOnClickListener);
		ViewUtil.addAlphaEffect(findViewById(R.id.vMenu1More), 0.25f);

		findViewById(R.id.vMenu2More).setOnClickListener(myOnClickListener);
		ViewUtil.addAlphaEffect(findViewById(R.id.vMenu2More), 0.25f);

		// movice picture music
		ViewUtil.addAlphaEffect(findViewById(R.id.layout_movice), 0.25f);

		// picture

		ViewUtil.addAlphaEffect(findViewById(R.id.layout_picture), 0.25f);

		// music

		ViewUtil.addAlphaEffect(findViewById(R.id.layout_music), 0.25f);

		// The same view as vMenu2More, so its listener is set twice with the same object; onStart
		// toggles its visibility.
		vLastBrowse = findViewById(R.id.vMenu2More);
		vLastBrowse.setOnClickListener(myOnClickListener);

		appGridView = (NoScrollGridview) findViewById(R.id.applist);
		appGridView.setOnGridViewSideListener(homeOnGridViewSideListener);
		appGridView.setNumColumns(2);
		appAdater = new MyAppAdapter();
		appGridView.setAdapter(appAdater);

	}

	/**
	 * Adapter over the static webSites list, so a change to that list shows only after
	 * notifyDataSetChanged, which HandleZtSite calls.
	 */
	private class MyAppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return webSites.size();
		}

		@Override
		public Object getItem(int position) {
			return webSites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			int count;
			ItemHold item;
			// Inflates a new view on every call and ignores convertView, so each row gets its own
			// ItemHold whose pos matches the row it was built for.
			view = LayoutInflater.from(HomePageActivity.this).inflate(R.layout.item_website, null);
			item = new ItemHold();
			item.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			item.tvName = (TextView) view.findViewById(R.id.tvName);
			item.vLine = view.findViewById(R.id.vLine);

			item.pos = position;
			view.setTag(item);
			view.setOnTouchListener(mOntouchWebIconListener);
			WebSite appWebsite = (WebSite) getItem(position);
			if ("local_extend".equals(appWebsite.extend)) {
				// For local entries, logo is a drawable resource name; getIdentifier returns 0
				// when no drawable has that name, and home_pic is used instead.
				int id = getResources().getIdentifier(appWebsite.logo, "drawable", getPackageName());
				if (id == 0) {
					item.ivIcon.setImageResource(R.drawable.home_pic);
				} else
					item.ivIcon.setImageResource(id);
			} else {
				imageLoader.displayImage(appWebsite.logo, item.ivIcon, options, animateFirstListener);
			}
			item.tvName.setText(appWebsite.name);

			count = getCount();
			// Hides the divider on the last row of the two-column grid. With 6 items, positions 4
			// and 5 hide it; with 5 items, only position 4 does.
			if ((count % 2 == 0 && (position == count - 1 || position == count - 2))
					|| (count % 2 == 1 && position == count - 1)) {
				item.vLine.setVisibility(View.GONE);
			} else {
				item.vLine.setVisibility(View.VISIBLE);
			}

			// Runs every time row 0 is drawn, so the tip can be requested repeatedly while the
			// device stays connected.
			if (position == 0 && isContentShow && mDeviceController.isDeviceConnected()) {
				showTips();
			}
			return view;
		}

		/**
		 * Handles taps on grid icons by hand: it dims the icon on press, hands rightward swipes to
		 * the parent, and treats a lift as a click.
		 */
		private View.OnTouchListener mOntouchWebIconListener = new View.OnTouchListener() {
			float downX = 0;
			float downY = 0;
			private int scrollSpaceValue = 10;

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = x;
					downY = y;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						v.setAlpha((float) 0.4);
					}
					// Returning true on DOWN is what makes this view receive the MOVE and UP
					// events that follow.
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// moveX is signed, so only rightward motion counts. Pressing at (100, 50) and
					// moving to (115, 55) gives moveX 15 and moveY 5, which calls setIntercept.
					int moveX = (int) (x - downX);
					int moveY = (int) Math.abs(y - downY);

					if (moveY <= scrollSpaceValue && moveX >= scrollSpaceValue) {
						// 由MAINACTIVITY处理
						setIntercept();
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						v.setAlpha((float) 1);
					}
					// The row position comes from the tag set in getView, not from the view's
					// place in the grid.
					ItemHold itemHold = (ItemHold) v.getTag();
					if (itemHold != null) {
						int pos = itemHold.pos;
						OnViewClick(pos);
					} else {
						LogUtil.e("dvlee", "itemhold is null");
					}
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						v.setAlpha((float) 1);
					}
					return false;
				}

				return false;
			}
		};

		/**
		 * Opens a site by its grid position: local entries open WebActivity, and server entries go
		 * to LiveWebActivity or WebActivity depending on their url.
		 */
		private void OnViewClick(int pos) {

			// webSites is static and refilled by each fetch, so a position from an earlier draw
			// can be past the end by the time the tap arrives.
			if (pos >= webSites.size()) {
				LogUtil.e("dvlee", "Try to click website " + pos + ", but out of bounds website " + webSites.size());
				return;
			}
			WebSite appWebsite = (WebSite) getItem(pos);
			if (appWebsite != null) {
				if ("local_extend".equals(appWebsite.extend)) {
					Intent intent = new Intent(HomePageActivity.this, WebActivity.class);
					// The last-record entry opens the URL stored in the preferences rather than
					// the entry's own url.
					if ("last_record_id".equals(appWebsite.id)) {
						String lastUrl = mSP.getString("last_url", "");
						intent.putExtra("url", lastUrl);
					} else {
						intent.putExtra("url", appWebsite.url);
					}
					intent.putExtra("rsName", appWebsite.name);

					intent.putExtra("isFirstPage", true); // 首页进入网页
					ClickAgent.homeLastBrowse(HomePageActivity.this);

					// Started through the parent activity, so the parent applies the slide-up
					// transition.
					getParent().startActivity(intent);
					getParent().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none);
				} else {
					System.out.println("url=" + appWebsite.url);
					Intent intent = null;
					// A url containing SOURCE_URL plus the live TV path opens the live page; any
					// other url opens the plain web page marked as entered from the home page.
					if (appWebsite.url.contains(SOURCE_URL + "/website/live/tv")) {
						intent = new Intent(HomePageActivity.this, LiveWebActivity.class);
						intent.putExtra("url", appWebsite.url);
						intent.putExtra("rsName", appWebsite.name);
						getParent().startActivity(intent);
						getParent().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none);
					} else {
						intent = new Intent(HomePageActivity.this, WebActivity.class);
						intent.putExtra("url", appWebsite.url);
						intent.putExtra("rsName", appWebsite.name);
						intent.putExtra("isFirstPage", true); // 首页进入网页
						getParent().startActivity(intent);
						getParent().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none);
					}
					ClickAgent.clickHomeSite(HomePageActivity.this, appWebsite.name);
					LogSubmitUtil.submitHit(1, appWebsite.name, 1);
				}
			}

		}

		public class ItemHold {
			public ImageView ivIcon;
			public TextView tvName;
			public View vLine;
			// 在list中的位置
			public int pos = 0;
		}
	}

	private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is SCROLL_STATE_IDLE. Together with onPageScrolled this stops the timer
			// while a page moves and starts it again once it settles, so each change waits a full
			// interval.
			if (arg0 == 0) {
				startBannerSwitchTimer();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			stopBannerSwitchTimer();
		}

		@Override
		public void onPageSelected(int arg0) {
			// nCurBanner stores the raw page, and only the dot index is taken modulo nBannerCount.
			nCurBanner = arg0;
			arg0 %= nBannerCount;
			for (int i = 0; i < nBannerCount; i++) {

				if (arg0 == i) {
					imageViews[i].setSelected(true);
				} else {
					imageViews[i].setSelected(false);
				}
			}
		}

	}

	private void initViewPager() {

		// 轮播图
		topicPager = (ViewPager) findViewById(R.id.adv_pager);

		FrameLayout.LayoutParams paramsFrame = (FrameLayout.LayoutParams) topicPager.getLayoutParams();
		// Sets the pager height to half the screen width, which gives banners a 2:1 shape.
		paramsFrame.height = CommonUtil.getScreenWidth(this) / 2;
		topicPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mAdapter = new MyPagerAdapter();
		topicPager.setAdapter(mAdapter);

	}

	// 根据轮播图的个数，初始化显示轮播图位置的底部圆点
	private void initViewPagerPoint() {

		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		imageViews = new ImageView[nBannerCount];
		LinearLayout ssLayout = new LinearLayout(this);
		for (int i = 0; i < nBannerCount; i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dpToPx(this, 5),
					CommonUtil.dpToPx(this, 5));
			if (i != 0)
				params.leftMargin = CommonUtil.dpToPx(this, 4);
			imageView.setLayoutParams(params);// 设置圆点宽高
			imageView.setImageResource(R.drawable.indicator_st);

			imageViews[i] = imageView;

			if (i == 0) {
				imageView.setSelected(true);
			}
			ssLayout.addView(imageViews[i]);
		}
		if (group != null) {
			// Clears the previous dots so that HandleZtSite's second call does not stack a new row
			// beside the old one.
			group.removeAllViews();
		}
		group.addView(ssLayout);

		// A single banner needs no position indicator, so the row stays laid out but invisible.
		if (nBannerCount == 1) {

			ssLayout.setVisibility(View.INVISIBLE);
		}

	}

	private final class MyPagerAdapter extends PagerAdapter {
		/**
		 * A separate copy filled from ztSites in HandleZtSite, so clearing ztSites on a new fetch
		 * does not empty the pager until HandleZtSite runs.
		 */
		private LinkedList<ZtWebsite> list = new LinkedList<ZtWebsite>();

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public LinkedList<ZtWebsite> getList() {
			return list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ViewGroup mView = (ViewGroup) LayoutInflater.from(HomePageActivity.this).inflate(
					R.layout.viewpager_imageview, null);
			ImageView mImageView = (ImageView) mView.findViewById(R.id.image_id);

			if (list.size() > 0) {
				// Type 1 entries carry no image and show the fixed home_pic1 drawable; type 0
				// entries load ImageUrl.
				if (list.get(position % nBannerCount).type == 1) {
					mImageView.setImageResource(R.drawable.home_pic1);
				} else {
					imageLoader.displayImage(list.get(position % nBannerCount).ImageUrl, mImageView, options,
							animateFirstListener);

				}

				final ZtWebsite mWebsite = list.get(position % nBannerCount);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("skyjia://skipToNavtiveVooleServicePage".equals(mWebsite.url)) {
							// 开通七天免费体验
							openSevenDaysFree();
						} else if (mWebsite.url != null && mWebsite.url.indexOf("skyjia://skipToUpengDetail") != -1) {
							Uri uri = Uri.parse(mWebsite.url);
							String params = uri.getPath();
							if (params.startsWith("/"))
								params = params.substring(1);

							openMediaDetail(params);

						} else if (mWebsite.browser_type == 1) {
							Intent mIntent = new Intent(HomePageActivity.this, AdvWebActivity.class);
							mIntent.putExtra("url", mWebsite.url);
							mIntent.putExtra("title", "酷开影棒");
							startActivity(mIntent);
						} else {

							Intent intent = new Intent(HomePageActivity.this, WebActivity.class);
							intent.putExtra("url", mWebsite.url);
							intent.putExtra("rsName", "专题");
							startActivity(intent);
							getParent().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none);
						}
						ClickAgent.homeAdv(HomePageActivity.this);
					}
				});
			}
			((ViewPager) container).addView(mView, 0);
			return mView;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Fetches the site list off the UI thread, then sorts it on the UI thread into grid entries,
	 * tiles and banner entries.
	 */
	private class GetWebsite extends AsyncTask<Void, Void, List<WebSite>> {

		private String length;
		private String preUrl;
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.i("hq", "GetWebsite");
			fetchingSites = true;

		}

		@Override
		protected List<WebSite> doInBackground(Void... args) {
			List<WebSite> list = null;
			try {

				// Category filter sent as a JSON string to listSources.
				String category = "{\"category\":\"10005\"}";
				WebComplexFactory sdk = WebComplexFactory.getInstance(SOURCE_URL); // sdk
																				   // 域名
				Resource<WebSite> rs = sdk.getClassInstance(Resource.class, WebSite.class);

				ResultList<WebSite> resultList = rs.listSources(category, UtilClass.getVersionName(mContext), 0, 30, "",
						new String[] { "" });
				// A null result or any exception leaves list null, which onPostExecute treats as a
				// failed fetch.
				list = resultList != null ? resultList.result : null;
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<WebSite> list) {
			super.onPostExecute(list);
			// onDestroy sets ztSites to null, so a task that finishes after the activity is gone
			// stops here without touching views.
			if (webSites == null || ztSites == null) {
				fetchingSites = false;
				return;
			}

			int mode = 0;
			// A failed fetch returns before the lists are emptied, so the grid and banner source
			// keep what they showed.
			if (null == list) {
				fetchingSites = false;
				return;
			}
			webSites.clear();
			ztSites.clear();

			int size = list == null ? 0 : list.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					try {
						WebSite webSite = list.get(i);
						Log.d("Website", "name = " + webSite.name + "\t title = " + webSite.title + "\t url = "
								+ webSite.url);

						// Entries with an empty extend go to the grid. "voole" entries fill one of
						// two tiles by name, or go to the grid under any other name. Any other
						// extend is parsed as JSON, and only a skyzt tagname adds banner entries;
						// other tags are dropped.
						String extend = webSite.extend;
						if (TextUtils.isEmpty(extend)) {
							webSites.add(list.get(i));
						} else if (extend.equals("voole")) {
							String name = webSite.name;

							// Shows the tile area once any voole entry arrives; it is never hidden
							// here again.
							layoutVoole.setVisibility(View.VISIBLE);
							if (name.equals("频道")) {

								imageLoader.displayImage(webSite.logo, (ImageView) findViewById(R.id.ivItem1), options,
										animateFirstListener);
								((TextView) findViewById(R.id.tvItem1)).setText(webSite.title);

								View voole = findViewById(R.id.vVooleItem1);
								voole.setOnTouchListener(mOntouchVooleIconListener);

							} else if (name.equals("优朋影视")) {
								imageLoader.displayImage(webSite.logo, (ImageView) findViewById(R.id.ivItem2), options,
										animateFirstListener);
								((TextView) findViewById(R.id.tvItem2)).setText(webSite.title);
								View voole = findViewById(R.id.vVooleItem2);
								voole.setOnTouchListener(mOntouchVooleIconListener);
							} else
								webSites.add(list.get(i));

						} else {
							JSONObject object = JSON.parseObject(list.get(i).extend);
							String tagname = object.getString("tagname");
							// With skyztlist, latestzt items set the url, preUrl and length for
							// GetZtList, and zt items become type 0 banners (mode 1). Without it,
							// the site's url becomes a type 1 banner (mode 2). Each skyzt entry
							// overwrites mode, so the last one decides.
							if (tagname != null && tagname.equals("skyzt")) {
								String ztObject = object.getString("skyztlist");
								if (ztObject != null) {
									mode = 1;
									JSONArray jsonArray = JSONArray.parseArray(ztObject);
									for (int j = 0; j < jsonArray.size(); j++) {
										JSONObject object2 = jsonArray.getJSONObject(j);
										String type = object2.getString("type");
										if (type != null && type.equals("latestzt")) {
											preUrl = object2.getString("preUrl");
											length = object2.getString("length");
											url = object2.getString("url");
										} else if (type != null && type.equals("zt")) {
											ztWebsite = new ZtWebsite();
											ztWebsite.ImageUrl = object2.getString("imgurl");
											ztWebsite.url = object2.getString("url");
											ztWebsite.type = 0;
											ztSites.add(ztWebsite);
										}
									}
								} else {
									mode = 2;
									ztWebsite = new ZtWebsite();
									ztWebsite.url = list.get(i).url;
									ztWebsite.type = 1;
									ztSites.add(ztWebsite);
								}
							} else
								fetchingSites = false;
						}
					} catch (Exception e) {
						// An entry that fails, for example an extend that is not JSON, is skipped
						// and the loop moves on to the next one.
						fetchingSites = false;
					}
				}

				// Only mode 1 needs the second request; fetchingSites stays true until GetZtList ends and
				// calls HandleZtSite. Modes 0 and 2 rebuild the banner from what was collected
				// here.
				if (mode == 1) {
					if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
						new GetZtList(url, preUrl, length).executeOnExecutor(Executors.newCachedThreadPool());
					else
						new GetZtList(url, preUrl, length).execute();
				} else
					HandleZtSite();
			} else
				fetchingSites = false;
		}
	}

	/**
	 * Second request for banner entries. Results build up in fetched on the background thread and
	 * are merged into ztSites only in onPostExecute on the UI thread.
	 */
	private class GetZtList extends AsyncTask<Void, Void, Void> {

		private String length;
		private String preUrl;
		private String url;

		private final List<ZtWebsite> fetched = new ArrayList<ZtWebsite>();

		public GetZtList(String u, String p, String l) {
			url = u;
			preUrl = p;
			length = l;
		}

		@Override
		protected Void doInBackground(Void... args) {

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(this.url);
				HttpResponse response = httpClient.execute(request);

				// The response body is decoded as UTF-8 whatever the server declares.
				String result_get = EntityUtils.toString(response.getEntity(), "utf-8");

				JSONObject json = JSON.parseObject(result_get);

				if (json != null) {
					String result = json.getString("result");
					if (result != null) {
						JSONArray jsonArray = JSONArray.parseArray(result);
						// Reads exactly length entries from the result array. A length that is not
						// a number, or a shorter array, throws; the exception is caught and the
						// entries added so far stay in fetched.
						for (int i = 0; i < Integer.parseInt(this.length); i++) {

							JSONObject object = jsonArray.getJSONObject(i);
							ZtWebsite wes = new ZtWebsite();
							wes.ImageUrl = object.getString("big_logo");
							// Each banner url is preUrl followed by the entry's category_id, so
							// preUrl "P" with category_id "7" gives "P7".
							wes.url = this.preUrl + object.getString("category_id");
							wes.type = 0;
							fetched.add(wes);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the client's connections are released either
				// way.
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void list) {
			super.onPostExecute(list);
			// Fetched entries go after the zt entries collected in GetWebsite, so those appear
			// first in the banner.
			if (ztSites != null)
				ztSites.addAll(fetched);

			HandleZtSite();
		}
	}

	/**
	 * Final step of a fetch: it clears fetchingSites, takes the banner count from ztSites,
	 * rebuilds the dots, copies ztSites into the pager adapter and redraws the banner and the
	 * grid.
	 */
	private void HandleZtSite() {
		Log.i("hq", "HandleZtSite");
		fetchingSites = false;

		if (ztSites != null && ztSites.size() > 0) {
			// An empty ztSites leaves nBannerCount at its previous value.
			nBannerCount = ztSites.size();
		}
		initViewPagerPoint();

		mAdapter.getList().clear();
		if (ztSites != null)
			mAdapter.getList().addAll(ztSites);
		mAdapter.notifyDataSetChanged();
		appAdater.notifyDataSetChanged();

	}

	/**
	 * Without a connected device, it asks for a connection first, and onActivityResult calls this
	 * again on RESULT_OK. Otherwise it starts the trial page with the device IP and MainActivity's
	 * dongle MAC.
	 */
	private void openSevenDaysFree() {
		// 开通七天免费体验
		if (!SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
			CommonUtils.startActivityForResultWithAnim(this, new Intent(this, ConnectActivity.class),
					CONNECT_REQUEST_OPENSERVICE);
		} else {
			Intent intent = new Intent(this, FreeTasteActivity.class);
			intent.putExtra("ip", SKYDeviceController.sharedDevicesController().getDeviceIp());
			intent.putExtra("mac", MainActivity.dongleMac);
			intent.putExtra("type", "home");
			CommonUtils.startActivityWithAnim(this, intent);
		}

	}

	private void openMediaDetail(String params) {
		// 跳转影片详情页面
		VooleMediaDetailActivity.launch(this, params, "", 1);
	}

	/**
	 * 轮播图切换时将更新下标ui
	 */
	private void startBannerSwitchTimer() {
		// The first tick comes after 3000 ms and then every 3000 ms. TimerTask runs off the UI
		// thread, so it posts to viewHandler instead of moving the pager, and sends nothing when
		// there is at most one banner.
		if (null == mBannerSwitchTimer) {

			mBannerSwitchTimer = new Timer();
			mBannerSwitchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (null != topicPager && nBannerCount > 1)
						viewHandler.sendEmptyMessage(MESSAGE_TOPIC_AUTO_CHANGE);
				}
			}, INTERVAL_BANNER_CHANGE, INTERVAL_BANNER_CHANGE);
		}
	}

	private void stopBannerSwitchTimer() {
		if (null != mBannerSwitchTimer) {
			mBannerSwitchTimer.cancel();
			mBannerSwitchTimer = null;
		}
	}

	@Override
	protected void onResume() {
		// Paired with onPause, so the banner rotates only while the page is in the foreground.
		startBannerSwitchTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopBannerSwitchTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// After ztSites is set to null, any GetWebsite or GetZtList that finishes later skips its
		// list work.
		unregisterReceiver(mReceiver);
		localResourceView.destroy();
		ztSites = null;
		ztWebsite = null;
		// Static, so it is reset here, or the next instance would build dots for the old banner
		// count.
		nBannerCount = 1;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TOPIC_AUTO_CHANGE:
				// Wraps to the first page. With 3 banners, nCurBanner 2 becomes 3 and then 0.
				nCurBanner++;
				nCurBanner = (nCurBanner >= nBannerCount) ? 0 : nCurBanner;
				topicPager.setCurrentItem(nCurBanner);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Touch handling for the two voole tiles. It works like the grid listener, but once vertical
	 * movement exceeds 10 px, horizontal moves no longer intercept until the next press.
	 */
	private View.OnTouchListener mOntouchVooleIconListener = new View.OnTouchListener() {
		float downX = 0;
		float downY = 0;
		int scrollSpaceValue = 10;

		boolean isOutOfScrollZoom = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isOutOfScrollZoom = false;
				downX = x;
				downY = y;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					v.setAlpha((float) 0.4);
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int moveX = (int) (x - downX);
				int moveY = (int) Math.abs(y - downY);
				if ((!isOutOfScrollZoom) && moveY <= scrollSpaceValue && moveX >= scrollSpaceValue) {
					setIntercept();

				} else if (moveY > scrollSpaceValue) {
					isOutOfScrollZoom = true;
				}
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setAlpha((float) 1);
				}
				// The view id picks the page: vVooleItem1 opens live channels and vVooleItem2
				// opens on-demand video.
				if (v.getId() == R.id.vVooleItem1) {

					Intent intent = new Intent(mContext, VooleLiveActivity.class);
					startActivity(intent);
					ClickAgent.homPageClickChannel();
				} else if (v.getId() == R.id.vVooleItem2) { // 电影

					Intent intent = new Intent(mContext, VooleVODActivity.class);
					startActivity(intent);
					ClickAgent.homePageClickMovies();
				}

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setAlpha((float) 1);
				}
			}
			return false;
		}
	};

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.vSearch:
				Intent intent = new Intent(getParentMain(), NewSearchActivity.class);
				startActivity(intent);
				ClickAgent.clickHomeSearch(HomePageActivity.this);
				getParent().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

				break;
			case R.id.vMenu1More:
				openService();
				break;
			case R.id.vMenu2More: // 最后浏览

				// Read from the preferences on each click, so it sees updates made elsewhere since
				// onStart.
				String lastUrl = mSP.getString("last_url", "");

				if (lastUrl.equals("")) {
					Toast.makeText(mContext, "没有上次浏览记录", Toast.LENGTH_SHORT).show();
					// A missing record also hides the button, so it stays hidden until onStart
					// finds a stored url.
					vLastBrowse.setVisibility(View.INVISIBLE);
				} else {
					Intent intent2 = new Intent(HomePageActivity.this, WebActivity.class);
					intent2.putExtra("url", lastUrl);
					getParent().startActivity(intent2);
					getParent().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none);

				}

				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case LOGIN_REQUESTCODE:
			// A successful login runs openService again, which then moves on to the device check.
			if (resultCode == RESULT_OK) {

				openService();
			}

			break;

		// openService starts ConnectActivity with REQUEST_OPEN_SERVCE and openSevenDaysFree with
		// CONNECT_REQUEST_OPENSERVICE; a successful return continues the flow that started it.
		case REQUEST_OPEN_SERVCE:
			if (resultCode == RESULT_OK) {
				openService();
			}
			break;

		case CONNECT_REQUEST_OPENSERVICE:
			if (resultCode == RESULT_OK) {
				openSevenDaysFree();

			}
			break;
		}
	}

	/**
	 * A chain of three steps: without an openId it asks for login, without a connected device it
	 * asks for a connection, and once both hold it opens the service page with the phone number,
	 * or the email when no phone is stored.
	 */
	private void openService() {
		Intent mIntent;
		if (TextUtils.isEmpty(SkyUserDomain.getInstance(mContext).openId)) {
			mIntent = new Intent(mContext, UserLogin.class);
			mIntent.putExtra("ISSHOWTOAST", true);

			startActivityForResult(mIntent, LOGIN_REQUESTCODE);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);

		} else {
			if (!mDeviceController.isDeviceConnected()) {
				startActivityForResult(new Intent(mContext, ConnectActivity.class), REQUEST_OPEN_SERVCE);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
			} else {
				Device mDevice = mDeviceController.getCurrentDevice();
				String phone = SkyUserDomain.getInstance(mContext).phoneNo;
				if (TextUtils.isEmpty(phone)) {
					phone = SkyUserDomain.getInstance(mContext).email;
				}
				OpenServiceActivity.homeLauchActivity(HomePageActivity.this, MainActivity.dongleMac, mDevice.getId(),
						mDeviceController.getDeviceName(), phone);
			}
		}
	}

	/**
	 * The URI list is static and synchronized, shared by all instances and image loader threads,
	 * so each URI fades in over 500 ms only the first time it is shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
