/*
 * Shows a user's profile page, for either the viewer's own profile or another user's, as a pull
 * grid. A scrolling header holds the avatar, a blurred background, the name, sex, slogan and three
 * counts, and the grid below switches between videos, followed users and fans. All requests go
 * through one TVPHttp instance, and its single handler routes each response by URL to a parser.
 * Paged requests pass an isRefresh Boolean as the tag, and the handler hands it back so the parser
 * knows whether to replace the list or append to it. The field num holds the selected tab and is
 * shared by tab clicks, the pull listener, onResume and the follow broadcasts. onCreate must build
 * the title bar and views before the first request, because the handlers write straight into those
 * views.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.adapter.PersonalAttentionAdapter;
import com.obbetia.skyclientcenter.home.bean.MyDataBean;
import com.obbetia.skyclientcenter.home.bean.UserVideoAlbumBean;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.ImageLoadingDialog.ImageLoadingDialog;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.videolist.view.RelationshipLittleButton;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.view.SkyPullGridview;
import com.obbetia.utils.FastBlur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMainPageActivity extends NewMobileActivity {
	/**
	 * Request code used when the edit button opens UserCenter; onActivityResult closes this page
	 * when that screen returns RESULT_OK under this code.
	 */
	private final int USER_CENTER_REQUEST_CODE = 101;
	// 获取其他人或自己ID
	private String muserid;
	/**
	 * Id of the profile being shown. The value "0", or a value equal to muserid, is treated as the
	 * viewer's own page by initTitleBar, changeTitleAlpha and handleData.
	 */
	private String otherid;
	/**
	 * Relation value from the profile response. Only 0, 1 and 2 bind the follow button; any other
	 * value leaves it as it was.
	 */
	private int association;
	private String picUrl;
	private String user_name_;
	private int sex;
	/**
	 * URL handed to the avatar dialog on tap; it stays null until a profile response has been
	 * parsed.
	 */
	private String highDefinitionHeadPic;
	private ImageView bgImgView;
	private ImageView headphotoImgView;
	private ImageView maskImgView;
	private TextView movieCount, attCount, fansCount, movie, attention, fans;
	private RelativeLayout relaMovies, relaAttention, relaFans, relaNoMoviesBg,
			relaNoAttBg, relaNoFansBg;
	private TextView personTitletView, sign;
	private RelativeLayout relaSign;
	private View vTitleBarBg, vBtnlist;
	private ImageView imgBack, imgEdit;
	private ImageView ivSex;
	private SkyUserDomain mSkyUserDomain;
	private SkyPullGridview skyPullGridView;
	private View gridHead;
	private View blankView;
	private GridView gridView;
	private FoundVideoListAdapter adapter;
	private PersonalAttentionAdapter adapterAtt, adapterFans;
	private TVPHttp tvpHttp;
	/**
	 * Recomputed on every onScroll from the measured title background, together with bgHeight and
	 * scrollHeight.
	 */
	private int titleHeight;
	private TextView userName;
	// 首页头像
	private ImageView ivHeadPhotoS;
	private SharedPreferences mSp;
	/**
	 * Page size for video requests, and the threshold the handlers use to detect a short last
	 * page; the attention and fans requests send the matching literal "30".
	 */
	private final static int COUNT_ONE_PAGE = 30;
	/**
	 * Next page index for load-more on each tab. It is reset to 0 on tab selection and on refresh,
	 * and a handler increments it only when a response carries at least one item.
	 */
	private int pageMovie = 0;
	private int pageAtt = 0;
	private int pageFans = 0;
	private int bgHeight;
	/**
	 * scrollHeight is bgHeight minus titleHeight and serves as the denominator of the title fade
	 * in changeTitleAlpha.
	 */
	private int scrollHeight;
	private Context mContext;
	/**
	 * Selected tab: 0 is videos, 1 is followed users, 2 is fans. It comes from the "number" extra
	 * and defaults to 0 when that extra is absent.
	 */
	private int num;
	// 是否关注
	private RelationshipLittleButton relationImgView;
	/**
	 * Counts are kept as the raw strings from the response and put into the count views unchanged.
	 */
	private String movies_count, attention_count, fans_count;

	private ViewGroup head;
	private LoadingWidget loadingWidget;
	// dialog
	private ImageLoadingDialog headphotoDialog;
	/**
	 * Integer forms of the two ids, passed to relationImgView.bind; Integer.parseInt throws
	 * NumberFormatException for a null or non-numeric extra, which would end onCreate.
	 */
	private int imuserid;
	private int iotherid;
	private String slogan;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * On success it sets the avatar bitmap, and for a URI not shown before it also fades the
	 * avatar in and starts the background blur. On failure it shows the default avatar.
	 */
	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		// Records URIs already displayed, so later loads of the same URI skip both the fade and
		// the repeat blur; the synchronized wrapper guards the list against concurrent access.
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				headphotoImgView.setImageBitmap(loadedImage);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(headphotoImgView, 500);
					displayedImages.add(imageUri);
					setBackgroundPhoto(loadedImage);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			headphotoImgView.setImageResource(R.drawable.head_default);
			super.onLoadingFailed(imageUri, view, failReason);
		}
	};
	/**
	 * Opens the page for otherId as seen by museridString. With no "number" extra, getIntExtra
	 * returns its default of 0 and the page opens on the videos tab.
	 */
	public static void start(Context context, String otherId,
			String museridString) {
		Intent intent = new Intent(context, PersonalMainPageActivity.class);
		intent.putExtra("otherId", otherId);
		intent.putExtra("muserid", museridString);
		context.startActivity(intent);
	}
	/**
	 * On a login or logout broadcast it re-reads the current user id from SkyUserDomain and
	 * reloads only the profile header; the selected list is not requested again here.
	 */
	BroadcastReceiver mReceiverLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obbetia.login_success")) {
				//监听接收到登陆广播
				muserid = ""+SkyUserDomain.getInstance(mContext).user_id;
				imuserid = Integer.parseInt(muserid);
				requestData();
			} else if (intent.getAction().equals("com.obbetia.logout_success")) {
				
				//监听接收到注销广播
				muserid = ""+ SkyUserDomain.getInstance(mContext).user_id;
				imuserid = Integer.parseInt(muserid);
				requestData();
			}
		}
	};
	/**
	 * Same as the other start overload, but number picks the tab that opens first (0, 1 or 2).
	 */
	public static void start(Context context, String otherId,
			String museridString, int number) {
		Intent intent = new Intent(context, PersonalMainPageActivity.class);
		intent.putExtra("otherId", otherId);
		intent.putExtra("muserid", museridString);
		intent.putExtra("number", number);
		context.startActivity(intent);
	}

	/**
	 * Backing lists for the three tabs. Both attention-type adapters receive their list reference
	 * at construction, so the handlers change these lists in place with clear and addAll instead
	 * of replacing them; the video adapter is handed its list through setAlbums.
	 */
	private List<UserVideoAlbumBean> data = new ArrayList<UserVideoAlbumBean>();
	private List<MyDataBean> mlistAtt = new ArrayList<MyDataBean>();
	private List<MyDataBean> mlistFans = new ArrayList<MyDataBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_personal_main_page);

		mContext = this;
		mSkyUserDomain = SkyUserDomain.getInstance(mContext);
		mSp = DSPAplication.getPreferences();
		// Both id extras must be present and numeric, because both are parsed with
		// Integer.parseInt below.
		muserid = getIntent().getStringExtra("muserid");
		// 获取其他人userId
		otherid = getIntent().getStringExtra("otherId");

		// Analytics events tagged with the viewed user id and the current user id.
		ClickAgent.onEventWithType(UMEventId.event_hot_person, "用户ID_" + otherid);
		ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"
				+ mSkyUserDomain.user_id);

		num = getIntent().getIntExtra("number", 0);
		adapter = new FoundVideoListAdapter(mContext);
		adapterAtt = new PersonalAttentionAdapter(mContext, mlistAtt);
		adapterFans = new PersonalAttentionAdapter(mContext, mlistFans);
		// Parsed here, before any request is sent or the title bar is built.
		imuserid = Integer.parseInt(muserid);
		iotherid = Integer.parseInt(otherid);

		// 注册广播
		registcast();
		// 访问数据
		tvpHttp = TVPHttp.create(handler);

		// 加载图片
		loadImg();

		// Both initTitleBar and initView must run before requestData and setTabSelection, because
		// the response handlers and the tab setup write into the views they look up.
		initTitleBar();

		initView();

		requestData();
		// setTabSelection itself sends the first page request for the chosen tab.
		setTabSelection(num);

		initEvent();
		// The dialog is dismissed in onTVPHttpResponse after the first successful response;
		// onTVPHttpError does not call dismissDialog.
		loadingWidget.showDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first launch the profile and page 0 of
		// the current tab are requested again here.
		requestData();
		chooseRequest(num);
	}

	// 监听广播
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (SkyBroadcast.SkyAction.UNFOLLOW_RESULT.toString().equals(action)) {
				requestData();
				chooseRequest(num);
			} else if (SkyBroadcast.SkyAction.FOLLOW_RESULT.toString().equals(action)) {
				requestData();
				chooseRequest(num);
			}
		}
	};

	/**
	 * Both receivers registered here are unregistered in onDestroy; mReceiverLogin is registered
	 * on mContext, which is this activity.
	 */
	private void registcast() {
		SkyBroadcast.register(mContext, mReceiver, SkyBroadcast.SkyAction.UNFOLLOW_RESULT,
				SkyBroadcast.SkyAction.FOLLOW_RESULT);
		//登陆状态注册广播
		IntentFilter filter = new IntentFilter("com.obbetia.login_success");
		//添加一条Action
		filter.addAction("com.obbetia.logout_success");
		mContext.registerReceiver(mReceiverLogin, filter);
	}

	/**
	 * Resets the selected tab's page counter and requests page 0 as a refresh. A number outside 0
	 * to 2 sends nothing, though the grid still gets stopRefresh.
	 */
	private void chooseRequest(int number) {
		skyPullGridView.stopRefresh();

		switch (number) {
		// 视频列表
		case 0:
			pageMovie = 0;
			requestMovieData(pageMovie, true);
			break;
		// 关注列表
		case 1:
			pageAtt = 0;
			requestAttentionData(pageAtt, true);
			break;
		// 粉丝
		case 2:
			pageFans = 0;
			requestFansData(pageFans, true);
			break;
		}

	}

	/**
	 * The response arrives in handleData through the PERSONAL_MAIN_PAGE branch of the handler.
	 */
	private void requestData() {
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"loginUserId", "" + muserid), new BasicNameValuePair(
				"otherUserId", "" + otherid));
		tvpHttp.sendWithParams(TVPUrls.PERSONAL_MAIN_PAGE, params);
	}

	/**
	 * Sends the current user id from SkyUserDomain as loginUserId, not muserid. isRefresh travels
	 * as the request tag and comes back in the handler, where it is cast to Boolean.
	 */
	public void requestMovieData(int pageNumber, boolean isRefresh) {

		// A page-0 request first stops load-more on the grid.
		if (pageNumber == 0) {
			skyPullGridView.stopLoadMore();
		}
		TVPHttpParams params = new TVPHttpParams();
		params.addPair("loginUserId",
				mSkyUserDomain.user_id);
		params.addPair("otherUserId", otherid);
		params.addPair("pageNumber", pageNumber);
		params.addPair("pageSize", COUNT_ONE_PAGE);
		params.addPair("type", 4);
		params.addPair("orderType", "date");
		tvpHttp.send(TVPUrls.VIDEOLIST_GET_SELF, params, isRefresh);
	}

	// 获取关注列表
	public void requestAttentionData(int pageNuber, boolean isRefresh) {

		// Same page-0 handling as the video request. Attention requests send type "1", and fans
		// requests send type "2" with the same fixed yingdanId.
		if (pageNuber == 0) {
			skyPullGridView.stopLoadMore();
		}
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"loginUserId", "" + muserid), new BasicNameValuePair(
				"otherUserId", "" + otherid),
				new BasicNameValuePair("yingdanId", "98"),
				new BasicNameValuePair("type", "1"), new BasicNameValuePair(
						"pageNumber", "" + pageNuber),
				new BasicNameValuePair("pageSize", "30"));
		tvpHttp.send(TVPUrls.PERSONAL_ATTTION_GET, params, isRefresh);
	}

	// 获取粉丝列表
	public void requestFansData(int pageNuber, boolean isRefresh) {

		if (pageNuber == 0) {
			skyPullGridView.stopLoadMore();
		}
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"loginUserId", "" + muserid), new BasicNameValuePair(
				"otherUserId", "" + otherid),
				new BasicNameValuePair("yingdanId", "98"),
				new BasicNameValuePair("type", "2"), new BasicNameValuePair(
						"pageNumber", "" + pageNuber),
				new BasicNameValuePair("pageSize", "30"));
		tvpHttp.send(TVPUrls.PERSONAL_FANS_GET, params, isRefresh);
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar in favour of this layout's own overlay bar, whose
		// background starts fully transparent and is faded in by changeTitleAlpha.
		setTitleBarVisible(false);

		vTitleBarBg = findViewById(R.id.vTitleBarBg);
		imgBack = (ImageView) findViewById(R.id.imgClose);
		personTitletView = (TextView) findViewById(R.id.person_title_tView);
		imgEdit = (ImageView) findViewById(R.id.imgEdit);

		// 注册OnClick事件
		imgBack.setOnClickListener(mOnclickLisener);
		imgEdit.setOnClickListener(mOnclickLisener);

		vTitleBarBg.setAlpha(0f);
		relationImgView = (RelationshipLittleButton) findViewById(R.id.relation_img_view);
		// 是否是本人
		if (otherid.equals(muserid) || otherid.equals("0")) {
			imgEdit.setVisibility(View.VISIBLE);
			relationImgView.setVisibility(View.GONE);
		} else {
			imgEdit.setVisibility(View.GONE);
			relationImgView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载url图片
	 */
	private void loadImg() {
		imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading, caches in memory and on disk, and respects EXIF
		// orientation; RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		skyPullGridView = (SkyPullGridview) findViewById(R.id.personal_skypullgridview);

		// The header is inflated separately and added as a grid header so it scrolls with the
		// items. The tab bar and counts come from the activity layout and are moved by
		// setLocation.
		gridHead = LayoutInflater.from(mContext).inflate(
				R.layout.view_personal_main_head, null);
		skyPullGridView.setPullRefreshEnable(false);
		gridView = skyPullGridView.getGridView();

		// Depends on the header layout order: head is the first child of the header root, and
		// blankView is the third child of head. blankView's screen position drives both the tab
		// bar position and the title fade.
		head = (ViewGroup) ((ViewGroup) gridHead).getChildAt(0);
		blankView = head.getChildAt(2);

		loadingWidget = new LoadingWidget(this);

		bgImgView = (ImageView) gridHead.findViewById(R.id.personal_bg_Imgview);
		headphotoImgView = (ImageView) gridHead
				.findViewById(R.id.personal_headphoto);
		headphotoImgView.setOnClickListener(mOnclickLisener);
		// 头像遮罩
		maskImgView = (ImageView) gridHead
				.findViewById(R.id.personal_mask_Imgview);

		userName = (TextView) gridHead.findViewById(R.id.user_name);
		ivSex = (ImageView) gridHead.findViewById(R.id.iv_sex);
		sign = (TextView) gridHead.findViewById(R.id.iv_sign);
		relaSign = (RelativeLayout) gridHead.findViewById(R.id.rela_sign);

		vBtnlist = findViewById(R.id.linearBtnList);

		// 数量
		movieCount = (TextView) findViewById(R.id.personal_moviescount);
		attCount = (TextView) findViewById(R.id.personal_attentioncount);
		fansCount = (TextView) findViewById(R.id.personal_fanscount);
		// title
		movie = (TextView) findViewById(R.id.personal_movies);
		attention = (TextView) findViewById(R.id.personal_attention);
		fans = (TextView) findViewById(R.id.personal_fans);
		// 布局
		relaMovies = (RelativeLayout) findViewById(R.id.rela_movies);
		relaMovies.setOnClickListener(mOnclickLisener);

		relaAttention = (RelativeLayout) findViewById(R.id.rela_attention);
		relaAttention.setOnClickListener(mOnclickLisener);

		relaFans = (RelativeLayout) findViewById(R.id.rela_fans);
		relaFans.setOnClickListener(mOnclickLisener);

		/**
		 * 无视频、关注、粉丝背景
		 */
		relaNoMoviesBg = (RelativeLayout) gridHead
				.findViewById(R.id.no_movies_bg);
		relaNoAttBg = (RelativeLayout) gridHead.findViewById(R.id.no_attent_bg);
		relaNoFansBg = (RelativeLayout) gridHead.findViewById(R.id.no_fans_bg);

		clearSelection();

		setDefaultNoMovAttFans();

		// Added after the header views are found and reset, so the header is complete before it
		// enters the grid.
		skyPullGridView.addHeaderView(gridHead);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// don't care
			}

			/**
			 * on scroll changes
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing is positioned until blankView exists.
				if (blankView == null) {
					return;
				}
				/**
				 * 获取到空白论的位置
				 */
				int[] location = new int[2];

				int height = CommonUtil.getStatusBarHeight(getWindow());

				blankView.getLocationOnScreen(location);
				// y is the blank view's top measured from below the status bar; for example, a
				// screen top of 500 with a 60 px status bar gives y = 440.
				int y = location[1] - height;
				titleHeight = vTitleBarBg.getMeasuredHeight();
				bgHeight = bgImgView.getMeasuredHeight();
				scrollHeight = bgHeight - titleHeight;

				setLocation(y);
				changeTitleAlpha(y);
			}
		});
	}

	// 按钮栏不高于标题栏
	private void setLocation(float y) {
		// Keeps the tab bar from moving above the title bar. With titleHeight 150, a y of 90
		// places the bar at 150, while a y of 400 places it at 400.
		if (y < titleHeight) {
			vBtnlist.setY(titleHeight);
		} else {
			vBtnlist.setY(y);
		}
	}

	// 改变标题栏透明度
	private void changeTitleAlpha(float y) {
		// 录入高度
		float offset = 0f;
		// When y is above the title bar, offset becomes scrollHeight, so f is 1.
		if (y < titleHeight) {
			offset = scrollHeight;
		} else {
			offset = y - bgHeight;
		}
		// With bgHeight 600 and titleHeight 150 (scrollHeight 450): y 100 gives f 1; y 600 gives f
		// 0; y 375 gives f -0.5.
		float f = offset / scrollHeight;

		if (otherid.equals(muserid) || otherid.equals("0")) {
			// At f of 0.7 or more the back and edit icons switch to their alternate images; a
			// negative f falls into the else branch.
			if (f >= 0.7) { // other to pure color
				imgBack.setImageResource(R.drawable.titlebar_icon_back);
				imgEdit.setImageResource(R.drawable.personal_info_editor2);
			} else {
				imgBack.setImageResource(R.drawable.titlebar_icon_back_1);
				imgEdit.setImageResource(R.drawable.personal_info_editor1);
			}
		} else {
			// On another user's page, the follow button's selected state is toggled at the same
			// 0.7 threshold.
			if (f >= 0.7) { // other to pure color
				imgBack.setImageResource(R.drawable.titlebar_icon_back);
				relationImgView.setSelected(false);
			} else {
				imgBack.setImageResource(R.drawable.titlebar_icon_back_1);
				relationImgView.setSelected(true);
			}
		}

		// 标题栏渐变幅度减小
		float alpha = (float) Math.pow(f, 2);
		personTitletView.setAlpha(alpha);
		vTitleBarBg.setAlpha(alpha);
		gridView.invalidate();
	}

	/**
	 * Hides all three empty-state backgrounds; it runs before each tab change and whenever a
	 * non-empty result arrives.
	 */
	private void setDefaultNoMovAttFans() {
		relaNoMoviesBg.setVisibility(View.GONE);
		relaNoAttBg.setVisibility(View.GONE);
		relaNoFansBg.setVisibility(View.GONE);
	}

	/**
	 * 设置刷新与加载更多的监听
	 */
	private void initEvent() {

		// onRefresh reloads page 0 of the current tab. onLoadMore requests the stored page
		// counter, which the handlers advanced after each non-empty page.
		skyPullGridView.setPullListener(new SkyPullGridview.SkyPullListener() {
			@Override
			public void onRefresh() {
				if (num == 0) {
					requestMovieData(0, true);
				} else if (num == 1) {
					requestAttentionData(0, true);
				} else if (num == 2) {
					requestFansData(0, true);
				}
			}

			@Override
			public void onLoadMore() {
				if (num == 0) {
					requestMovieData(pageMovie, false);
				} else if (num == 1) {
					requestAttentionData(pageAtt, false);
				} else if (num == 2) {
					requestFansData(pageFans, false);
				}
			}
		});
	}

	/**
	 * Routes each response by URL. For the paged lists the tag is the isRefresh Boolean given to
	 * send; the profile response ignores it.
	 */
	TVPHttpResponseHandler handler = new TVPHttpResponseHandler() {

		@Override
		public void onTVPHttpResponse(TVPUrls urls, String response, Object tag) {

			if (TVPUrls.VIDEOLIST_GET_SELF.equals(urls)) {
				handleMovieData(response, (Boolean) tag);
			} else if (urls.equals(TVPUrls.PERSONAL_ATTTION_GET)) {
				handleAttList(response, (Boolean) tag);
			} else if (urls.equals(TVPUrls.PERSONAL_FANS_GET)) {
				handleFansList(response, (Boolean) tag);
			} else if (urls.equals(TVPUrls.PERSONAL_MAIN_PAGE)) {
				handleData(response);
			}
			// Runs after any successful response, whichever URL it came from.
			loadingWidget.dismissDialog();
		}

		@Override
		public void onTVPHttpError(TVPUrls urls, String response, String reason) {
			// Failures of the video and fans requests show a toast and hide their empty state. A
			// profile failure shows a toast and the video empty state. An attention failure shows
			// nothing, and every failure then resets the footer and triggers autoRefresh.
			if (TVPUrls.VIDEOLIST_GET_SELF.equals(urls)) {
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_LONG).show();
				relaNoMoviesBg.setVisibility(View.GONE);
			}
			if (urls.equals(TVPUrls.PERSONAL_FANS_GET)) {
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_LONG).show();
				relaNoFansBg.setVisibility(View.GONE);
			}
			if (urls.equals(TVPUrls.PERSONAL_MAIN_PAGE)) {
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_LONG).show();
			}
			if (urls.equals(TVPUrls.PERSONAL_MAIN_PAGE)) {
				relaNoMoviesBg.setVisibility(View.VISIBLE);
			}
			skyPullGridView.resetFooter();
			skyPullGridView.autoRefresh();
		}
	};

	/**
	 * Any missing key throws JSONException, which is caught and printed. Fields assigned before
	 * the missing key keep their new values, and the view updates after it are skipped.
	 */
	private void handleData(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject jsonObject = json.getJSONObject("data");
			association = jsonObject.getInt("association");
			picUrl = jsonObject.getString("picUrl");
			user_name_ = jsonObject.getString("name");
			sex = jsonObject.getInt("sex");
			slogan = jsonObject.getString("slogan");

			movies_count = jsonObject.getString("yingdanCount");
			attention_count = jsonObject.getString("attentionCount");
			fans_count = jsonObject.getString("fansCount");
			highDefinitionHeadPic = jsonObject.getString("highDefinitionHeadPic");
			// The own-page check is repeated here because a login or logout broadcast can change
			// muserid after initTitleBar ran.
			if (otherid.equals(muserid) || otherid.equals("0")) {
				relationImgView.setVisibility(View.GONE);
				imgEdit.setVisibility(View.VISIBLE);
			} else {
				// Each of the three relation values selects the button and binds it with the two
				// numeric ids and that value.
				switch (association) {
				case 0:
					relationImgView.setSelected(true);
					relationImgView.bind(imuserid, iotherid, 0);
					break;
				case 1:
					relationImgView.setSelected(true);
					relationImgView.bind(imuserid, iotherid, 1);
					break;
				case 2:
					relationImgView.setSelected(true);
					relationImgView.bind(imuserid, iotherid, 2);
					break;
				default:
					break;
				}
			}
			// Dims the background image to 30% opacity so the header text stays readable over the
			// blur.
			bgImgView.setAlpha(0.3f);
			userName.setText(user_name_);
			personTitletView.setText(user_name_);
			// An empty slogan hides the signature row.
			if (slogan.equals("")) {
				relaSign.setVisibility(View.GONE);
			} else {
				sign.setText(slogan);
			}
			
			// With no avatar URL, the sex picks a local image: 2 gets the woman image and anything
			// else gets the default. Otherwise the image loads asynchronously through
			// imageLoadingListener, which also starts the background blur.
			if (picUrl.equals(null) || picUrl.equals("")) {
				if (sex == 1) {
					headphotoImgView.setImageResource(R.drawable.head_default);
				} else if (sex == 2) {
					headphotoImgView
							.setImageResource(R.drawable.personal_circle_woman);
				} else {
					headphotoImgView.setImageResource(R.drawable.head_default);
				}
			} else {
				imageLoader.loadImage(picUrl, options, imageLoadingListener);
			}
			// Sex icon: 2 shows the woman icon, and every other value shows the man icon.
			if (sex == 1) {
				ivSex.setImageResource(R.drawable.person_man);
			} else if (sex == 2) {
				ivSex.setImageResource(R.drawable.person_woman);
			} else {
				ivSex.setImageResource(R.drawable.person_man);
			}
			movieCount.setText(movies_count);
			attCount.setText(attention_count);
			fansCount.setText(fans_count);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty refresh clears the list and shows the empty state. Any other result resets the list
	 * on refresh, caches the raw response in preferences, and appends the parsed items.
	 */
	private void handleMovieData(String response, Boolean isRefresh) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject2.getJSONArray("yingdanList");
			int totalCount = jsonObject2.getInt("totalCount");
			int length = jsonArray.length();
			if (length == 0 && isRefresh) {
				gridView.setBackgroundColor(Color.WHITE);
				relaNoMoviesBg.setVisibility(View.VISIBLE);
				skyPullGridView.stopRefresh();
				data.clear();
				adapter.setAlbums(data);
				adapter.notifyDataSetChanged();
			} else {
				setDefaultNoMovAttFans();
				// Only a refresh replaces the list and stores the raw response under
				// "DATA_PERSONAL_MOVIES"; load-more pages are not cached.
				if (isRefresh) {
					data.clear();
					pageMovie = 0;
					mSp.edit().putString("DATA_PERSONAL_MOVIES", response)
							.commit();
				}
				// The counter advances only on a non-empty page, so an empty load-more result asks
				// for the same page next time.
				if (length > 0) {
					pageMovie++;
				}

				// The size check uses the list before this page is appended. With totalCount 45,
				// the first page of 30 items does not stop, and pageMovie becomes 1; the second
				// page of 15 is short and stops.
				if (length < COUNT_ONE_PAGE || data.size() >= totalCount) {
					skyPullGridView.stopRefresh();
				}

				// Each item needs title, postMinUrl, yingdan_id, likeCount and commentCount. A
				// missing key jumps to the catch, and items already added stay in data.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					UserVideoAlbumBean album = new UserVideoAlbumBean();
					album.setTitle(object.getString("title"));
					album.setPicUrl(object.getString("postMinUrl"));
					album.setId(object.getInt("yingdan_id"));

					album.setCountLike(object.getInt("likeCount"));
					album.setCountComment(object.getInt("commentCount"));
					data.add(album);
				}
				adapter.setAlbums(data);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception here, including a failed Boolean cast of the tag, shows the video
			// empty state.
			e.printStackTrace();
			relaNoMoviesBg.setVisibility(View.VISIBLE);
			skyPullGridView.autoRefresh();
			skyPullGridView.resetFooter();
		}
		// Runs after both the success and the error path, so an error resets the footer twice.
		skyPullGridView.autoRefresh();
		skyPullGridView.resetFooter();
	}

	// 处理关注列表
	private void handleAttList(String response, Boolean isRefresh) {
		// Unlike the video handler, this one decides the empty state by the server's totalCount,
		// not by the length of the page.
		List<MyDataBean> list = new ArrayList<MyDataBean>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			// fastjson maps each entry of "users" onto MyDataBean by field name.
			list = JSON.parseArray(jsonObject2.getJSONArray("users").toString(),
					MyDataBean.class);
			int totalCount = jsonObject2.getInt("totalCount");
			int length = list.size();
			if (totalCount == 0) {
				gridView.setBackgroundColor(Color.WHITE);
				relaNoAttBg.setVisibility(View.VISIBLE);
				skyPullGridView.stopRefresh();
				if (isRefresh) {
					mlistAtt.clear();
					pageAtt = 0;
				}
			} else {
				setDefaultNoMovAttFans();
				// A refresh clears the list in place and caches the raw response under
				// "DATA_PERSONAL_ATTENTION".
				if (isRefresh) {
					mlistAtt.clear();
					pageAtt = 0;
					mSp.edit().putString("DATA_PERSONAL_ATTENTION", response)
							.commit();
				}
				if (length > 0) {
					pageAtt++;
				}

				// As with videos, this compares the list size before the new page is added: a
				// totalCount of 30 with a full first page does not stop here.
				if (length < COUNT_ONE_PAGE || mlistAtt.size() >= totalCount) {
					skyPullGridView.stopRefresh();
				}
				// addAll on the shared list instance is what the attention adapter sees when it is
				// notified.
				mlistAtt.addAll(list);
				adapterAtt.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			relaNoAttBg.setVisibility(View.VISIBLE);
			skyPullGridView.autoRefresh();
			skyPullGridView.resetFooter();
		}
		skyPullGridView.autoRefresh();
		skyPullGridView.resetFooter();
	}

	// 处理粉丝列表
	private void handleFansList(String response, Boolean isRefresh) {
		// Mirrors handleAttList for fans, with its own list, page counter, empty background and
		// cache key.
		List<MyDataBean> list = new ArrayList<MyDataBean>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			list = JSON.parseArray(jsonObject2.getJSONArray("users").toString(),
					MyDataBean.class);
			int totalCount = jsonObject2.getInt("totalCount");
			int length = list.size();
			// A totalCount of 0 shows the fans empty state and clears the list only when this is a
			// refresh.
			if (totalCount == 0) {
				gridView.setBackgroundColor(Color.WHITE);
				relaNoFansBg.setVisibility(View.VISIBLE);
				skyPullGridView.stopRefresh();
				if (isRefresh) {
					mlistFans.clear();
					pageFans = 0;
				}
			} else {
				setDefaultNoMovAttFans();
				if (isRefresh) {
					mlistFans.clear();
					pageFans = 0;
					mSp.edit()
							.putString("DATA_PERSONAL_FANS", response)
							.commit();
				}
				if (length > 0) {
					pageFans++;
				}

				// Stops when the page is short or the list before this page already reaches
				// totalCount.
				if (length < COUNT_ONE_PAGE || mlistFans.size() >= totalCount) {
					skyPullGridView.stopRefresh();
				}
				mlistFans.addAll(list);
				adapterFans.notifyDataSetChanged();
			}
		} catch (Exception e) {
			relaNoFansBg.setVisibility(View.VISIBLE);
			skyPullGridView.autoRefresh();
			skyPullGridView.resetFooter();
			e.printStackTrace();
		}
		skyPullGridView.autoRefresh();
		skyPullGridView.resetFooter();
	}

	/**
	 * The blur runs on a new background thread so decoding and blurring stay off the UI thread;
	 * blur posts its result back with runOnUiThread.
	 */
	private void setBackgroundPhoto(final Bitmap bmp) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				blur(bmp, bgImgView);
			}
		}).start();

	}

	/**
	 * Draws the vertical middle half of the source, from height/4 to 3*height/4, stretched over
	 * the view's measured size. It then blurs that with radius 70 and fades it into the view. For
	 * a 400x400 avatar, rows 100 to 300 fill the whole background. createBitmap requires a width
	 * and height above zero, so the view must already be measured.
	 */
	private void blur(Bitmap bitmap, final ImageView view) {

		final float BITMAP_SCALE = 1.0f;
		final int BLUR_RADIUS = 70;

		// A BITMAP_SCALE of 1.0 means the working bitmap has exactly the view's size, with no
		// downscaling.
		int width = (int) (view.getMeasuredWidth() / BITMAP_SCALE);
		int height = (int) (view.getMeasuredHeight() / BITMAP_SCALE);
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		// 取原图中间一半画到背景大小上
		canvas.drawBitmap(bitmap, new Rect(0, bitmap.getHeight() / 4,
				bitmap.getWidth(), bitmap.getHeight() * 3 / 4), new Rect(0, 0,
				view.getMeasuredWidth(), view.getMeasuredHeight()), paint);

		final Bitmap overlay = FastBlur.doBlur(scaled, BLUR_RADIUS, true);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				FadeInBitmapDisplayer.animate(view, 500);
				view.setImageBitmap(overlay);

			}
		});
	}

	/**
	 * 设置图片的分辨率
	 */
	private void setImgHeightWidth() {
		// Must run after headphotoDialog is created. It removes the window padding and makes the
		// dialog a square with sides equal to the display width, e.g. 1080x1080 on a display 1080
		// wide.
		Window window = headphotoDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = (int) (display.getWidth() * 1.0); // 高度设置为屏幕的1.0
		lp.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕的1.0
		window.setAttributes(lp);

	}

	/**
	 * Tab clicks store the new num before calling setTabSelection, so later refresh, load-more and
	 * broadcast reloads follow the new tab. An avatar tap builds a new dialog each time from the
	 * high-definition URL and the sex.
	 */
	public View.OnClickListener mOnclickLisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgClose:
				onBackPressed();
				break;
			case R.id.imgEdit:
				Intent intent = new Intent(mContext, UserCenter.class);
				startActivityForResult(intent, USER_CENTER_REQUEST_CODE);
				break;
			case R.id.rela_movies:
				num = 0;
				setTabSelection(num);
				break;
			case R.id.rela_attention:
				num = 1;
				setTabSelection(num);
				break;
			case R.id.rela_fans:
				num = 2;
				setTabSelection(num);
				break;
			case R.id.personal_headphoto:
				headphotoDialog = new ImageLoadingDialog(mContext);
				headphotoDialog.setHeadUrl(highDefinitionHeadPic, sex);
				headphotoDialog.setCanceledOnTouchOutside(true);
				setImgHeightWidth();
				headphotoDialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets the tab colours and empty states, then configures the shared grid for the chosen tab
	 * and requests its first page. Videos use two white columns with no spacing. The two user
	 * lists use a single grey column with 2 px spacing, so the gaps show as divider lines.
	 */
	private void setTabSelection(int number) {
		clearSelection();
		setDefaultNoMovAttFans();
		skyPullGridView.stopRefresh();
		switch (number) {
		// 视频列表
		case 0:
			pageMovie = 0;
			movieCount.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			movie.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			gridView.setBackgroundColor(Color.WHITE);
			gridView.setVerticalSpacing(0);
			gridView.setNumColumns(2);
			gridView.setAdapter(adapter);
			// The item listener is replaced on every tab change, so each tab opens its own kind of
			// detail.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(gridView.getContext(),
							VideoListDetailActivity.class);
					intent.putExtra("id", adapter.getAlbum(position)
							.getId());
					startActivity(intent);
				}
			});
			requestMovieData(0, true);

			break;
		// 关注
		case 1:
			pageAtt = 0;
			attCount.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			attention.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			gridView.setBackgroundColor(Color.parseColor("#FFEAEAEA"));
			gridView.setVerticalSpacing(2);
			gridView.setNumColumns(1);
			gridView.setAdapter(adapterAtt);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens another profile page for the tapped user, keeping the same viewer id.
					PersonalMainPageActivity.start(mContext, mlistAtt.get(
							position).getUser_id(), muserid);
				}
			});
			// Requests page 0 as a refresh; the handler then clears mlistAtt and refills it.
			requestAttentionData(0, true);
			break;
		// 粉丝
		case 2:
			pageFans = 0;
			fansCount.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			fans.setTextColor(getResources().getColor(
					R.color.personal_fragment_select));
			gridView.setBackgroundColor(Color.parseColor("#FFEAEAEA"));
			gridView.setVerticalSpacing(2);
			gridView.setNumColumns(1);
			gridView.setAdapter(adapterFans);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PersonalMainPageActivity.start(mContext, mlistFans.get(
							position).getUser_id(), muserid);
				}
			});
			// Same as the attention tab, but for the fans list and adapter.
			requestFansData(0, true);

			break;
		default:
			break;
		}
	}

	/**
	 * 清除
	 */
	private void clearSelection() {
		movieCount.setTextColor(getResources().getColor(
				R.color.personal_count_defaultcolor));
		attCount.setTextColor(getResources().getColor(
				R.color.personal_count_defaultcolor));
		fansCount.setTextColor(getResources().getColor(
				R.color.personal_count_defaultcolor));
		movie.setTextColor(getResources().getColor(
				R.color.personal_tab_defaultcolor));
		attention.setTextColor(getResources().getColor(
				R.color.personal_tab_defaultcolor));
		fans.setTextColor(getResources().getColor(
				R.color.personal_tab_defaultcolor));
	}

	/**
	 * 清除广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers that registcast registered.
		SkyBroadcast.unregister(mContext, mReceiver);
		mContext.unregisterReceiver(mReceiverLogin);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this page when UserCenter, opened by the edit button, reports RESULT_OK.
		if (requestCode == USER_CENTER_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			finish();
		}
	}
}
