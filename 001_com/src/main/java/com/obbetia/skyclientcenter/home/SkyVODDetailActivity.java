/*
 * Shows the detail screen for one on-demand video and pushes its episodes to the connected device.
 * onCreate reads the id and title from the launching Intent, builds the title bar and views, then
 * wires the episode grid. Clicking an episode stores its URL and title in fields, marks it
 * selected, pushes it and rebuilds the collect button. pushToDevice, the image click and the
 * collect button all read those fields afterwards. Pushes go through PushUtil, and only a
 * successful push plays the animation, shows the guide and submits a log.
 */
package com.obbetia.skyclientcenter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.OnePicGuide;
import com.obbetia.skyclientcenter.base.view.PushAnimalView;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.collect.CollectManger;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.adapter.SkyMediaDetailAdapter;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkyVODDetailActivity extends NewMobileFragmentActivity {

	/**
	 * Initialised with the Activity itself so the anonymous listeners can use it as a Context for
	 * intents, broadcasts and helpers.
	 */
	private Context context = SkyVODDetailActivity.this;

	private PullToRefreshScrollView refreshScrollView;
	public int videoId;
	private View contentView;
	LoadingWidget loadingWidget;

	private ImageLoader imageLoader;
	private TextView actorView;
	private TextView directorView;
	private TextView areaView;
	private TextView typeView;
	private TextView ageView;
	private TextView introduceView;
	private ImageView advImage;
	private GridView episodeGrid;
	private LinearLayout episodeLayout;
	private BottomButtonBar bottomBar;
	private PushAnimalView pushAnimalView;
	private View pushButton;
	private String episodeTitle;
	private String title;
	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;
	private String logSource;
	/**
	 * Keyed by the tag stored on each group tab view. The selection loop walks every group so that
	 * only one episode across all groups stays selected.
	 */
	private Map<String, List<SkyVodDetailEpisode>> episodeGroups = new LinkedHashMap<String, List<SkyVodDetailEpisode>>();
	private List<TextView> groupTabs = new ArrayList<TextView>();
	private SkyMediaDetailAdapter detailAdapter;
	/**
	 * URL of the last clicked episode, read by the push, the image click and the collect button.
	 * It starts empty, and the collect button ignores clicks while it is empty.
	 */
	private String episodeUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_sky_vod_detial);
		deviceController = SKYDeviceController.sharedDevicesController();
		mediaManager = deviceController.getMediaManager();
		// Order matters here. readIntent fills title before initTitleBar shows it, and initViews
		// creates episodeGrid and detailAdapter before initEpisodeListener attaches to them.
		readIntent();
		initTitleBar();
		initViews();
		initEpisodeListener();
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bottomBar != null) {
			// bottomBar is only set in initViews, so the null check covers a destroy that happens
			// before the views were built.
			bottomBar.release();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit animation applies to the finishing Activity; the title
		// bar back button also goes through here.
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	private void refreshData() {
	}

	/** readIntent reads the id as an int, so the caller's id string must be a number. */
	public static void lauchActivity(Activity activity, String id, String title) {
		Intent intent = new Intent(activity, SkyVODDetailActivity.class);
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	private void readIntent() {
		// A missing id reads as 0 and a missing title as null.
		videoId = getIntent().getIntExtra("id", 0);
		title = getIntent().getStringExtra("title");
	}

	private void initViews() {
		contentView = findViewById(R.id.vContent);

		loadingWidget = new LoadingWidget(this);
		loadingWidget.showDialog();

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		refreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		refreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("松开刷新");
		refreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
		AnimationDrawable frameAnim = (AnimationDrawable) getResources()
				.getDrawable(R.anim.loading_4);
		refreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(frameAnim);
		// Only pulling down from the top triggers a refresh, and the content can still scroll
		// while the refresh runs.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setScrollingWhileRefreshingEnabled(true);
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						refreshData();
						ClickAgent.onPullRefresh();
					}

				});

		episodeGrid = (GridView) findViewById(R.id.grid);
		detailAdapter = new SkyMediaDetailAdapter(this);
		episodeGrid.setAdapter(detailAdapter);
		// The image area and the push button share bottomClickListener, which switches on the view
		// id.
		findViewById(R.id.layoutImage).setOnClickListener(bottomClickListener);
		actorView = (TextView) findViewById(R.id.actor);
		directorView = (TextView) findViewById(R.id.director);
		areaView = (TextView) findViewById(R.id.area);
		typeView = (TextView) findViewById(R.id.type);
		ageView = (TextView) findViewById(R.id.age);
		introduceView = (TextView) findViewById(R.id.introduce);
		advImage = (ImageView) findViewById(R.id.advImg);
		imageLoader = ImageLoader.getInstance();
		episodeLayout = (LinearLayout) findViewById(R.id.episodeLayout);

		pushButton = findViewById(R.id.btnVoolePush);
		pushButton.setOnClickListener(bottomClickListener);

		bottomBar = (BottomButtonBar) findViewById(R.id.vBottom);
		// The animation view is added to the container so the push animation can travel from the
		// push button to the monitor icon across the other views.
		pushAnimalView = new PushAnimalView(this);
		((ViewGroup) findViewById(R.id.container)).addView(pushAnimalView);
	}

	private void initEpisodeListener() {
		episodeGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the adapter's current episode list, which is the group
						// last passed to setEpisodes.
						SkyVodDetailEpisode episode = detailAdapter
								.getEpisode(position);
						episodeUrl = episode.getEpisodeEpisodeUrl();
						int episodeIndex = episode.getEpisodeIndex();
						episodeTitle = buildEpisodeTitle(title, episodeIndex);
						// Clears the selection in every group, not only the one shown, so a single
						// episode stays selected; the clicked episode is matched with equals.
						for (List<SkyVodDetailEpisode> episodes : episodeGroups
								.values()) {
							for (SkyVodDetailEpisode detailEpisode : episodes) {
								if (detailEpisode.equals(episode))
									episode.setSelect(true);
								else
									detailEpisode.setSelect(false);
							}
						}
						// The push runs before the collect button is rebuilt, and both use the
						// episodeUrl and episodeTitle set above. notifyDataSetChanged then redraws
						// the selection.
						pushToDevice();
						initCollectButton(episode.getEpisodeIndex());
						detailAdapter.notifyDataSetChanged();
					}
				});
	}

	private String buildEpisodeTitle(String title, int index) {
		// Appends the episode number only after the first episode: buildEpisodeTitle("Film", 3)
		// gives "Film 第3集", while an index of 1 or lower returns "Film" unchanged.
		return index > 1 ? title + String.format(" 第%d集", index) : title;
	}

	private View.OnClickListener bottomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vBottom:
				// With a device connected, the bar opens the monitor and records the click.
				// Otherwise the user is sent to the connect screen with a slide-in transition.
				if (deviceController.isDeviceConnected()) {
					MonitorUtil.openMonitor(context);
					ClickAgent.clickRemote(context,
							ClickEnum.ClickRemote.voole_movie_detail);
				} else {
					startActivity(new Intent(context, ConnectActivity.class));
					overridePendingTransition(R.anim.activity_right_in,
							R.anim.activity_left_out_half);
				}
				break;
			case R.id.btnVoolePush:
				pushToDevice();
				break;
			case R.id.layoutImage:
				// Opens the web page for episodeUrl, the URL from the last episode click.
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", episodeUrl);
				context.startActivity(intent);
				break;
			}
		}
	};

	// highlights the clicked group tab and shows its episodes
	private View.OnClickListener groupTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked tab's tag is the key into episodeGroups. Every tab is recoloured so that
			// only the clicked one shows the highlight colour.
			String tag = (String) v.getTag();
			for (TextView tab : groupTabs) {
				if (tab == v) {
					tab.setTextColor(Color.parseColor("#3eaf5a"));
				} else {
					tab.setTextColor(Color.parseColor("#444444"));
				}
			}
			List<SkyVodDetailEpisode> episodes = episodeGroups.get(tag);
			detailAdapter.setEpisodes(episodes);
		}
	};

	public void pushToDevice() {
		// pushOnline reports whether the push went out, and the feedback below runs only when it
		// returns true.
		if (PushUtil.getInstance(context).pushOnline("", episodeTitle, videoId, episodeUrl,
				"", "", "")) {
			// Animates from the push button to the bottom bar's monitor icon over 1000 ms.
			pushAnimalView.playAnimation(pushButton, bottomBar.getMonitorIconView(),
					1000);
			// The guide is shown only while OnePicGuide reports the KEY_BOTTOM_MID_MONITOR key as
			// not yet shown.
			if (!OnePicGuide.isGuideShown(context, "KEY_BOTTOM_MID_MONITOR")) {
				OnePicGuide
						.newInstance(context, "KEY_BOTTOM_MID_MONITOR",
								R.drawable.tips_control_prompt)
						.show(bottomBar.getMonitorIconView(), 0.5f, -0.5f, 0.5f,
								1.0f);
			}
			LogSubmitUtil.submitResPush(deviceController.getDeviceType(),
					logSource, "点播", "", episodeTitle, episodeUrl);
		}
	}

	private void initTitleBar() {
		ImageView returnBtn = (ImageView) getTBLeftItem();
		returnBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
				R.drawable.titlebar_icon_back));
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView middleTextView = (TextView) getTBMiddleText();
		middleTextView.setText(title);
	}

	/**
	 * Runs on every episode click. A new CollectManger is built for the current episodeUrl and
	 * episodeTitle, and the right title bar item's click listener is replaced, so the button
	 * always acts on the latest episode.
	 */
	private void initCollectButton(int index) {
		final ImageView imageView = (ImageView) getTBRightItem();
		episodeTitle = buildEpisodeTitle(title, index);
		final CollectManger collectManager = new CollectManger(this,
				episodeUrl, episodeTitle);
		collectManager.setIsCollectCallBack(new CollectManger.IsCollectCallBack() {
			@Override
			public void onResult(boolean isCollect) {
				// When collected, the button gets the filled icon and an add broadcast with URL
				// and title; otherwise it gets the plain icon and a delete broadcast carrying only
				// the URL. The fields are read when the callback runs, so they reflect the episode
				// that is current at that moment.
				if (isCollect) {
					imageView
							.setImageResource(R.drawable.upeng_collect_already);
					Intent intent = new Intent("voole_collect_change_add");
					intent.putExtra("url", episodeUrl);
					intent.putExtra("title", episodeTitle);
					context.sendBroadcast(intent);
				} else {
					imageView.setImageResource(R.drawable.upeng_collect);
					Intent intent = new Intent("voole_collect_change_delete");
					intent.putExtra("url", episodeUrl);
					context.sendBroadcast(intent);
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks made before any episode has a URL do nothing.
				if (!TextUtils.isEmpty(episodeUrl)) {
					collectManager.toggleCollect();
				}
			}
		});
	}

}
