/*
 * Runs a phone-side remote for a connected TV: a touch controller, bottom menus, a volume bar and
 * a playback progress bar that mirror what the TV reports. onCreate builds the views and input
 * modes, registers infoListener with the shared device controller, and then calls refreshData to
 * ask for the current play data. Pushed notifications reach infoListener, which routes each info
 * code to a handle*Data method; those methods update shared fields (mediaType, positions, volume,
 * mute state, source lists) and widget visibility. User actions flow from clickListener and the
 * seek and volume bars to the RC, media and system managers. A Handler shows an OverTimeDialog
 * after 25 seconds without interaction for media types 0 and 1, and onDestroy unregisters the
 * sensors, listeners, managers and disconnect receiver.
 */
package com.obbetia.skyclientcenter.monitor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.deservice.api.def.ObbetiaKeyMap;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SkyData;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.TelecontrollerView;
import com.obbetia.skyclientcenter.base.view.VerticalSeekBar;
import com.obbetia.skyclientcenter.base.view.adapter.GravitySensor;
import com.obbetia.skyclientcenter.base.view.adapter.MouseSensor;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailBean;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;
import com.obbetia.skyclientcenter.monitor.view.OverTimeDialog;
import com.obbetia.skyclientcenter.monitor.view.SegmentView;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.skyclientcenter.voiceabouttv.VoiceDialog;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skysdk.SkyConfigDefs;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also takes three callbacks: onPress from the controller view, onDismissed from the
 * idle dialog, and the HTTP response pair that fills the episode list.
 */
public class TVMonitor extends DaActivity implements TelecontrollerView.MonitorClickListener,
		OverTimeDialog.OverTimeDialogDismissListener, TVPHttpResponseHandler {
	private static final String TAG = TVMonitor.class.getSimpleName();
	/**
	 * The field initializer runs during construction, so this holds the activity itself; it is
	 * used for dp conversion and toasts.
	 */
	private Context context = TVMonitor.this;
	private FrameLayout monitorLayout;
	private TextView titleText;
	private ImageView backImage;
	private ImageView infoImage;
	private TelecontrollerView telecontroller;
	private RelativeLayout picturePan;
	private TextView menuDisplay;

	private ImageView playControl;
	private TextView allTime;
	private TextView currentTime;
	private SeekBar mediaSeek;// 进度控制条
	private ImageView volumeImg;
	private SeekBar volumeSeekBar;// 音量控制条
	private TextView volumePanText; // 音量百分比

	private View volumeView; // 音量控制条布局

	private ImageView volumeViewImg; // 大音量图片布局
	private ImageView guideImage;
	private LinearLayout backBtn;
	private LinearLayout homeBtn;
	private LinearLayout menuBtn;

	private LinearLayout mediaControl;

	/**
	 * Filled once in initMenuItems; highlightMenuItems and hideAllMenus walk every entry, so a
	 * menu button that is not added here never gets highlighted or cleared.
	 */
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * Order matters: toggleSubMenu addresses these by position (0 quality, 1 volume, 2 text input,
	 * 3 mode, 4 display), so reordering initSubMenus changes which panel each menu button opens.
	 */
	private List<LinearLayout> subMenus = new ArrayList<LinearLayout>();
	private TextView modeKey;// 键盘模式
	private TextView modeMouse;// 鼠标模式
	private TextView modeGravity;// 重力感应模式
	/**
	 * Read by the mode buttons in clickListener: tapping the mode that is already active only
	 * closes the menus instead of switching again.
	 */
	private int inputMode = 0;// 切换模式，0表示Key，1表示Mouse

	private TextView sdQualityText;
	private TextView hdQualityText;
	private TextView udQualityText;
	private List<TextView> qualityTexts = new ArrayList<TextView>();
	private TextView resolutionText;

	// 编辑
	private EditText editText;
	private TextView editCommit;

	// 选集
	private SegmentView segmentView;

	/**
	 * Set from "resourceUrl" in handlePlayData and reused by the share dialog, the episode view
	 * and the source web page.
	 */
	private String resourceUrl = null;
	/**
	 * -1 means unknown or unparsed. Types 0 and 1 arm the idle timer, and types 0 and 4 show the
	 * info icon and trigger an extra resource-data query.
	 */
	private int mediaType = -1;

	private GetVoice voiceListener = new GetVoice();
	private VoiceDialog voiceDialog;// 语音对话框

	private SensorManager sensorManager = null; // 空气鼠标
	private MouseSensor mouseSensor = null; // 空气鼠标
	/**
	 * Guarded by the AirMouse callbacks so the gyroscope listener is registered at most once per
	 * long press and unregistered once on drag end.
	 */
	public boolean airMouseActive = false;
	private TelecontrollerView.AirMouse airMouse;

	private GravitySensor gravitySensor = null; // 重力感应
	private boolean gravityActive = false;

	/**
	 * Updated from play data, from system settings and by toggleMute; while true, updateVolumeIcon
	 * shows the muted icons whatever the level.
	 */
	private boolean isMute = false;
	private int volume;
	/**
	 * Volume saved when muting, so that unmuting in toggleMute can restore the level shown before.
	 */
	private int savedVolume = 0;
	/**
	 * Non-null only while held; acquireWakeLock and releaseWakeLock use this to avoid stacking or
	 * double-releasing the lock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private View gameView = null;
	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;
	private SKYSystemManager systemManager;
	private SKYRCManager rcManager;
	/**
	 * Reset to -1 on each play-data update; the source button opens the episode list only when
	 * this is positive.
	 */
	private int mediaId = -1;

	private int sourceCount = 0;
	/**
	 * JSON array text of source names, parsed by initQualityLayout into one button per entry.
	 */
	private String sourceList = "";
	private String currentSource = "";
	LinearLayout qingLayout = null;
	LinearLayout submenuDisplay = null;
	int displayCount;
	/**
	 * JSON array text of display-mode names, parsed by handleDisplayData into the display submenu.
	 */
	String displayList;
	String displaySource;
	int currentIndex = -1;
	private TVPHttp http;
	/**
	 * Last reported playback position and length. They are updated by the seek and time reports
	 * and passed to the idle dialog when it shows.
	 */
	private int currentPosition = 0;
	private int totalDuration = 0;
	private ShareDialog shareDialog = null;
	private OverTimeDialog overTimeDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the phone screen on for as long as this remote window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		{
			setContentView(R.layout.tv_monitor_1);

			// initViews must run first: initInputModes attaches the gameView inflated in
			// initMediaControls and sets the background on monitorLayout. showDefaultMenus runs
			// while supported is still false, so sleep and wake start hidden.
			initViews();
			initInputModes();
			showDefaultMenus();

			deviceController = SKYDeviceController.sharedDevicesController();
			// The listener is registered before refreshData, so pushes that arrive while the
			// initial query is pending still reach the handlers.
			deviceController.addInfoListener(TVMonitor.class, infoListener);
			mediaManager = new SKYMediaManager();
			rcManager = deviceController.getRCManager();
			systemManager = new SKYSystemManager();
			systemManager.querySystemSettingInfo();

			SkyBroadcast.register(this, disconnectReceiver, SkyBroadcast.SkyAction.DEVICE_DISCONNECTED);
			http = TVPHttp.create(this);
			// Needs mediaManager and systemManager from the lines above; its callback feeds
			// handlePlayData, which can rebuild the menus chosen by showDefaultMenus.
			refreshData();
			showGuideIfFirstTime();
			enableKeyMode();

			shareDialog = new ShareDialog(this, R.style.share_dialog_style);
			// Created here and again lazily by resetOverTimer and showOverTimeDialog if still
			// null. The dismiss listener restarts the idle timer through onDismissed.
			overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
			overTimeDialog.setDismissListener(this);
		}
	}

	private void showGuideIfFirstTime() {
		// The preference defaults to true, so the guide plays on the first launch only; the flag
		// is written false right after the animation starts.
		boolean isFirst = PreferencesUtil.getInstance(this).getBooleanOrDefault("key_monitor_tv_guide", true);
		if (isFirst) {
			showGuideAnimation();
			PreferencesUtil.getInstance(this).putBoolean("key_monitor_tv_guide", false);
		}
	}

	private void showGuideAnimation() {
		guideImage.setVisibility(View.VISIBLE);
		// Five keyframes over 4000 ms give about 1000 ms fading in, 2000 ms fully shown and 1000
		// ms fading out. The last value is slightly below zero so the update listener can tell
		// when the fade has reached its end.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideImage, "alpha", 0.0f, 1.0f, 1.0f, 1.0f, -0.00001f);
		objectAnimator.setDuration(4000);
		objectAnimator.start();
		// The listener is added after start but still receives every later frame. Only the final
		// frames produce a negative value, and they set the guide to GONE so it stops covering the
		// controller.
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float currentValue = (float) valueAnimator.getAnimatedValue();
				Log.d("TAG", "CURRENTVALUE" + currentValue);
				if (currentValue < 0) {
					guideImage.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private boolean paused = false;
	private boolean supported = false;

	/**
	 * Only the three named states change anything. Playing and paused flip the icon flag, and
	 * stopped also zeroes the positions, hides the progress bar, restores the default title and
	 * marks the shared cache as not playing. Any other value just redraws the icon from the
	 * current flag.
	 */
	private void handlePlayerState(String value) {
		DebugLog.log("value:" + value);
		if (value.equals("SKYPLAYER_STATE_PLAYING")) {
			paused = false;
		} else if (value.equals("SKYPLAYER_STATE_PAUSE")) {
			paused = true;
		} else if (value.equals("SKYPLAYER_STATE_STOPPED")) {
			currentPosition = 0;
			totalDuration = 0;
			mediaControl.setVisibility(View.GONE);
			titleText.setText(R.string.remote_text);
			MonitorCache.getINSTANCE().setNotPlaying();
		}
		updatePlayIcon();
	}

	private void handleMediaName(String value) {
		// The payload is parsed for a "name" field. A non-empty name replaces the title, and the
		// idle dialog's title too if it is showing; an empty or missing name leaves both
		// unchanged.
		SkyData dat = new SkyData(value);
		DebugLog.log("handlerMediaDataForOldVersion -> data = " + dat);
		try {
			String name = dat.getString("name");
			if(!TextUtils.isEmpty(name)) {
				titleText.setText(name);
				if (overTimeDialog != null && overTimeDialog.isShowing()) {
					overTimeDialog.setDialogTitle(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			String tm = "";
			if (!TextUtils.isEmpty(tm)) {
				titleText.setText(tm);
				if(overTimeDialog != null && overTimeDialog.isShowing()){
					overTimeDialog.setDialogTitle(tm);
				}
			}
		}
	}

	/**
	 * Expects "position/length", e.g. "30000/120000", which sets currentPosition 30000 and
	 * totalDuration 120000, shows the bar if no submenu is open, and sets the seek bar max to
	 * 120000. A value without "/" only zeroes totalDuration, while a non-numeric part zeroes both
	 * and hides the bar.
	 */
	private void handleSeekData(String value) {
		DebugLog.log("value:" + value);
		if(!TextUtils.isEmpty(value)){
			String[] data = value.split("/");
			totalDuration = 0;
			if (data.length > 1 && !TextUtils.isEmpty(data[1]) && !TextUtils.isEmpty(data[0])) {
				try {
					currentPosition = Integer.parseInt(data[0]);
					totalDuration = Integer.parseInt(data[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					totalDuration = 0;
					currentPosition = 0;
				}
				if (totalDuration <= 0 || isSubMenuShowing()) {
					mediaControl.setVisibility(View.GONE);
				} else {
					if (mediaControl.getVisibility() != View.VISIBLE) {
						showMediaControl();
					}
				}
				updateDurationText(totalDuration);
				mediaSeek.setMax(totalDuration);
				// 进度控制
				if (seeking) {
					if (Math.abs(seekPosition - currentPosition) < 5000) {
						mediaSeek.setProgress(currentPosition);
						seeking = false;
					}
				} else {
					mediaSeek.setProgress(currentPosition);
				}
				if(overTimeDialog != null && overTimeDialog.isShowing()){
					overTimeDialog.setProgress(currentPosition, totalDuration);
				}
			}
		}
	}

	/**
	 * Empty payloads are dropped; anything else is parsed as nested system configuration by
	 * handleSystemConfig.
	 */
	private void handleSystemSetting(String value) {
		DebugLog.log("value:" + value);
		if (!TextUtils.isEmpty(value)) {
			handleSystemConfig(value);
		}
	}

	private void handlePushStatus(String value) {
		DebugLog.log("value:" + value);
	}

	/**
	 * Set by seekBarListener when the user releases the progress thumb, and cleared by the first
	 * seek or time report close to the requested position.
	 */
	private int seekPosition = 0;
	private boolean seeking = false;
	/**
	 * Main sync point for what the TV is playing. Each field is read in its own try, so a missing
	 * field only resets its own widget. It ends by refreshing resource and display submenus and
	 * restarting the idle timer.
	 */
	private void handlePlayData(String value) {
		DebugLog.log("value:" + value);
		SRTUIData data = new SRTUIData(value);
		// Read before the menu switch below because every show*Menus method uses it to decide
		// whether the sleep or wake button appears.
		supported = data.getBoolean("support");
		try {
			mediaType = data.getInt("type");
		} catch (Exception e) {
			Log.e(TAG, "type error");
			mediaType = -1;
		}
		Log.d(TAG, "type == " + mediaType);
		// Page buttons are hidden first; only type 3 (showPagingMenus) turns them back on.
		findViewById(R.id.pre_page).setVisibility(View.GONE);
		findViewById(R.id.next_page).setVisibility(View.GONE);
		// Each known type picks a fixed menu set, and -1, 6, 7 and any other value fall back to
		// the default set.
		switch (mediaType) {
			case -1:
				showDefaultMenus();
				break;
			case 0:
				showType0Menus();
				break;
			case 1:
				showType1Menus();
				break;
			case 2:
				showType2Menus();
				break;
			case 3:
				showPagingMenus();
				break;
			case 4:
				showType4Menus();
				break;
			case 5:
				showType5Menus();
				break;
			case 8:
				showWakeMenus();
				break;
			default:
				showDefaultMenus();
				break;
		}
		try {
			String str = data.getString("resourceName");
			if(!TextUtils.isEmpty(str)) {
				titleText.setText(str);
				if (overTimeDialog != null && overTimeDialog.isShowing()) {
					overTimeDialog.setDialogTitle(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			String tm = "";
			if (!TextUtils.isEmpty(tm)) {
				titleText.setText(tm);
				if(overTimeDialog != null && overTimeDialog.isShowing()){
					overTimeDialog.setDialogTitle(tm);
				}
			}
		}
		try {
			resourceUrl = data.getString("resourceUrl");
		} catch (Exception e) {
			e.printStackTrace();
			resourceUrl = "";
		} finally {
			// The source button appears only for a non-empty URL that does not start with "{",
			// which is the same JSON-like form that isPlayableUrl rejects.
			if(!TextUtils.isEmpty(resourceUrl) && !resourceUrl.startsWith("{")){
				findViewById(R.id.source).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.source).setVisibility(View.GONE);
			}
		}
		// Reset before parsing so that a payload without "mediaID" leaves -1 and disables the
		// episode list for the source button.
		mediaId = -1;
		try {
			mediaId = data.getInt("mediaID");
		} catch (Exception e) {
		}
		String playUrl = resourceUrl;
		// The info (share) icon needs both a playable URL and type 0 or 4; every other case hides
		// it while keeping its layout space.
		if (!TextUtils.isEmpty(playUrl) && isPlayableUrl(playUrl)) {
			if(mediaType == 0 || mediaType == 4) {
				infoImage.setVisibility(View.VISIBLE);
			}else {
				infoImage.setVisibility(View.INVISIBLE);
			}
		} else {
			infoImage.setVisibility(View.INVISIBLE);
		}
		try {
			isMute = data.getBoolean("isMute");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			refreshState();
		}
		try {
			// A missing or bad "volumeValue" falls to the catch and shows zero with the
			// muted-style icon.
			int volumeValue = data.getInt("volumeValue");
			// 音量进度
			updateVolumeIcon(volumeValue);
			volumeSeekBar.setProgress(volumeValue);
		} catch (Exception e) {
			updateVolumeIcon(0);
			volumeSeekBar.setProgress(0);
		}
		int curTime = 0;
		try {
			curTime = data.getInt("curTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			int totalTime = data.getInt("totalTime");
			// A missing totalTime, a non-positive one, or an open submenu hides the progress bar.
			// The current-time text is left alone while a user seek is pending so it keeps showing
			// the requested position.
			if (totalTime <= 0 || isSubMenuShowing()) {
				mediaControl.setVisibility(View.GONE);
			} else {
				if (mediaControl.getVisibility() != View.VISIBLE) {
					showMediaControl();
				}
				updateDurationText(totalTime);
				// 进度控制
				if(!seeking){
					updateTimeText(curTime >= 0 ? curTime : 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaControl.setVisibility(View.GONE);
		}
		try {
			paused = data.getBoolean("isPausing");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			updatePlayIcon();
		}
		// The same payload is first tried as resource data. For types 0 and 4 a separate
		// resource-data query follows, and its answer rebuilds the quality buttons again.
		handleResourceData(value);
		if(mediaType == 4 || mediaType == 0) {
			mediaManager.skyQueryCmd(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new SRTAPIManagerBase.OnQueryListener() {
				@Override
				public void onReceive(String s, String s1) {
					handleResourceData(s1);
				}
			});
		}
		handleDisplayData(data);
		// New play data counts as activity: any showing idle dialog is dismissed and the 25-second
		// timer is rescheduled or cancelled depending on the new mediaType.
		resetOverTimer();
	}

	/**
	 * All three source fields must parse, or the resolution button is hidden. Two or more sources
	 * build the quality submenu, and one or zero hides the button.
	 */
	private void handleResourceData(String value) {
		DebugLog.log("value:" + value);
		SRTUIData data = new SRTUIData(value);
		try {
			sourceCount = data.getInt("sourceCount");
			sourceList = data.getString("sourceList");
			currentSource = data.getString("currentSource");
			if (sourceCount > 1) {
				initQualityLayout();
			} else {
				resolutionText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			resolutionText.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the display submenu from scratch on every call, because removeAllViews is the only
	 * thing preventing duplicate buttons. menuDisplay is the same view as R.id.menu_display, so it
	 * shows the current mode's name and is hidden when the count is zero or any field fails to
	 * parse.
	 */
	private void handleDisplayData(SRTUIData data) {
		if (data != null) {
			try {
				displayCount = data.getInt("displayCount");
				displayList = data.getString("displayList");
				displaySource = data.getString("displaySource");
				submenuDisplay.removeAllViews();
				menuDisplay.setText(displaySource);
				if (displayCount <= 0) {
					findViewById(R.id.menu_display).setVisibility(View.GONE);
				} else {
					findViewById(R.id.menu_display).setVisibility(View.VISIBLE);
					JSONArray array = JSON.parseArray(displayList);
					// One equal-weight, 45 dp high button per mode name, with a 10 dp right
					// margin. Only the entry equal to displaySource starts selected.
					for (int i = 0; i < array.size(); i++) {
						String str = array.get(i).toString();
						TextView textView = new TextView(this);
						textView.setTextSize(12);
						textView.setGravity(Gravity.CENTER);
						textView.setTextColor(Color.WHITE);
						textView.setHeight(UtilClass.dpToPx(context, 45));
						textView.setBackgroundResource(R.drawable.btn_remote_submenu_selector);
						if (displaySource.equals(str)) {
							textView.setSelected(true);
						} else {
							textView.setSelected(false);
						}
						textView.setText(str);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, UtilClass.dpToPx(context, 45));
						params.weight = 1;
						params.rightMargin = UtilClass.dpToPx(context, 10);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Tapping a mode sends it to the TV, shows it on the menu button,
								// closes the submenu and clears the highlight on every menu item.
								String str = ((TextView) view).getText().toString();
								menuDisplay.setText(str);
								rcManager.setDisplayMode(str);
								ClickAgent.clickRemoteFunction(str);
								submenuDisplay.setVisibility(View.GONE);
								highlightMenuItems(submenuDisplay.getId(), false);
							}
						});
						submenuDisplay.addView(textView, params);
					}
				}
			} catch (Exception e) {
				findViewById(R.id.menu_display).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies periodic time reports. A missing curTime keeps the previous currentPosition but
	 * still runs the seek-tolerance check, and a missing totalTime hides the bar and returns
	 * early. Only a non-zero length with no submenu open updates the max and the duration text.
	 */
	private void handleTimeData(String value) {
		int tmpCurrentPosition = 0;
		DebugLog.log("value:" + value);
		new SRTDEData(value);
		if (!TextUtils.isEmpty(value)) {
			SRTUIData data = new SRTUIData(value);
			try {
				currentPosition = tmpCurrentPosition = data.getInt("curTime");
			} catch (Exception e) {
			} finally {
				// Same pending-seek rule as in handleSeekData: the thumb moves only once a report
				// lands within 5000 of seekPosition.
				if (seeking) {
					if (Math.abs(seekPosition - currentPosition) < 5000) {
						mediaSeek.setProgress(currentPosition);
						seeking = false;
					}
				} else {
					mediaSeek.setProgress(currentPosition);
				}
			}
			int totalTime;
			try {
				totalTime = data.getInt("totalTime");
			} catch (Exception e) {
				mediaControl.setVisibility(View.GONE);
				return;
			}
			if (totalTime != 0 && !isSubMenuShowing()) {
				updateDurationText(totalTime);
				mediaSeek.setMax(totalTime);
				if (overTimeDialog != null && overTimeDialog.isShowing()) {
					overTimeDialog.setProgress(currentPosition, totalTime);
				}
			} else {
				mediaControl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Routes device notifications by exact code-string match to one handler each. Codes not listed
	 * are ignored.
	 */
	private SKYDeviceController.SKYInfoListener infoListener =
			new SKYDeviceController.SKYInfoListener() {
				@Override
				public void onReceiveNotifyInfo(String s, String code, String value) {
					DebugLog.log(code + ":" + value);
					if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString().equals(code)) {
						handleTimeData(value);
					} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString().equals(code)) {
						handleResourceData(value);
					} else if(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString().equals(code)) {
						handlePlayData(value);
					} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PUSH_STATUS.toString().equals(code)) {
						handlePushStatus(value);
					} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_SYSTEM_SETTING.toString().equals(code)) {
						handleSystemSetting(value);
					} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString().equals(code)) {
						handleSeekData(value);
					} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_MEDIA_DATA.toString().equals(code)) {
						handleMediaName(value);
					} else if(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PLAYER_STATE.toString().equals(code)) {
						handlePlayerState(value);
					}
				}
			};

	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect closes this screen and tells the user the device was lost.
			if (intent.getAction().equals(SkyBroadcast.SkyAction.DEVICE_DISCONNECTED.toString())) {
				finish();
				ToastUtil.showToast(TVMonitor.this, R.string.disconnected_ticket);
			}
		}
	};


	private void initViews() {
		monitorLayout = (FrameLayout)findViewById(R.id.tv_monitor);
		initTopBar();
		initMediaControls();
		initPicturePan();
		initMenuItems();
		initSubMenus();
	}

	private void initPicturePan() {
		picturePan = (RelativeLayout)findViewById(R.id.picture_pan);
	}

	/**
	 * The back, home and menu buttons send key codes to the TV. backImage leaves this screen and
	 * infoImage opens the share dialog, all through clickListener.
	 */
	private void initTopBar() {
		titleText = (TextView)findViewById(R.id.tittle_text);
		titleText.setText(R.string.remote_text);
		backImage = (ImageView)findViewById(R.id.back);
		backImage.setOnClickListener(clickListener);
		infoImage = (ImageView)findViewById(R.id.info);
		infoImage.setOnClickListener(clickListener);
		backBtn = (LinearLayout)findViewById(R.id.back_btn);
		homeBtn = (LinearLayout)findViewById(R.id.home_btn);
		menuBtn = (LinearLayout)findViewById(R.id.menu_btn);
		backBtn.setOnClickListener(clickListener);
		homeBtn.setOnClickListener(clickListener);
		menuBtn.setOnClickListener(clickListener);

	}

	private void initMediaControls() {
		telecontroller = (TelecontrollerView)findViewById(R.id.shuttle_monitor);
		telecontroller.setTelecontrollerListener(telecontrollerListener);
		telecontroller.setMonitorClickListener(this);
		guideImage = (ImageView)findViewById(R.id.guide_tv_universal);
		mediaControl = (LinearLayout)findViewById(R.id.media_control);
		playControl = (ImageView)findViewById(R.id.play_control);
		playControl.setOnClickListener(clickListener);

		allTime = (TextView)findViewById(R.id.all_time);
		currentTime = (TextView)findViewById(R.id.current_time);
		mediaSeek = (SeekBar) findViewById(R.id.media_seek);
		mediaSeek.setOnSeekBarChangeListener(seekBarListener);

		volumeView = findViewById(R.id.volume_view);
		volumePanText = (TextView) findViewById(R.id.volume_pan_text);
		volumeViewImg = (ImageView) findViewById(R.id.volume_view_img);

		volumeImg = (ImageView) findViewById(R.id.volume_img);
		volumeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMute();
			}
		});
		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
		// While dragging, the large overlay shows the percentage and icon. The volume is sent to
		// the TV only on release, so intermediate positions are not transmitted. The volume field
		// follows every change so toggleMute can save the latest level.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				volumeView.setVisibility(View.GONE);
				rcManager.setVolume(seekbar.getProgress());
				updateVolumeIcon(seekbar.getProgress());
				ClickAgent.clickRemoteFunction("音量调节");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				volumeView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				volumePanText.setText(CommonUtil.buildNumberSpannable(TVMonitor.this, progress));
				volume = progress;
				updateVolumeIcon(progress);
			}
		});

		// Inflated here but attached to the controller only in initInputModes, where the gravity
		// sensor also receives it.
		gameView = View.inflate(this, R.layout.game_view, null);
	}

	/**
	 * Mute overrides the level. Otherwise 100 shows the maximum icons, 1 to 99 the middle ones
	 * (e.g. 45), and 0 or below the muted ones.
	 */
	private void updateVolumeIcon(int volume) {
		Log.d(TAG, "isMute = " + isMute);
		if (isMute) {
			volumeImg.setImageResource(R.drawable.sound_off);
			volumeViewImg.setImageResource(R.drawable.volume_mute);
		} else {
			if (volume == 100) {
				volumeImg.setImageResource(R.drawable.sound_on);
				volumeViewImg.setImageResource(R.drawable.volume_max);
			}else if(volume>0){
				volumeImg.setImageResource(R.drawable.sound_on);
				volumeViewImg.setImageResource(R.drawable.volume_middle);
			} else {
				volumeImg.setImageResource(R.drawable.sound_off);
				volumeViewImg.setImageResource(R.drawable.volume_mute);
			}
		}
	}

	private void refreshState() {

	}

	private void initMenuItems() {
		menuDisplay = (TextView)findViewById(R.id.menu_display);
		// The nine menu buttons, all unselected at first, share clickListener.
		menuItems.add(new MenuItem((TextView)findViewById(R.id.source), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.resolution), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.volume), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.speech), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.mode), false));
		menuItems.add(new MenuItem(menuDisplay, false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.menu_sleep), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.menu_wake), false));
		menuItems.add(new MenuItem((TextView)findViewById(R.id.shut_down), false));

		for (int i = 0; i < menuItems.size(); i++) {
			menuItems.get(i).setClickListener(clickListener);
		}
		// Same view as the resolution entry added above; kept separately because resource and
		// quality code rewrite its text and visibility.
		resolutionText = (TextView)findViewById(R.id.resolution);
	}
	/**
	 * Every item receives the same flag, but only the one whose id matches is tinted and all
	 * others become transparent, so highlighting one button clears the rest.
	 */
	public void highlightMenuItems(int viewId, boolean selected) {
		for (MenuItem menuItem : menuItems) {
			menuItem.highlight(viewId, selected);
		}
	}

	/**
	 * Hides every submenu panel and clears every menu highlight; called when the controller is
	 * touched or an input mode changes.
	 */
	private void hideAllMenus() {
		for (View view : subMenus) {
			view.setVisibility(View.GONE);
		}
		for (MenuItem menuItem : menuItems) {
			menuItem.clearHighlight();
		}
	}

	/**
	 * True if any submenu panel is visible. The progress bar is kept hidden while this holds so
	 * the two do not overlap.
	 */
	private boolean isSubMenuShowing() {
		for (View view : subMenus) {
			if(view.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	private void initSubMenus() {
		subMenus.add((LinearLayout) findViewById(R.id.qing));
		subMenus.add((LinearLayout) findViewById(R.id.volume_control_bottom));
		subMenus.add((LinearLayout) findViewById(R.id.text_input));
		subMenus.add((LinearLayout) findViewById(R.id.mode_style));
		subMenus.add((LinearLayout) findViewById(R.id.submenu_display));

		// All panels start hidden; toggleSubMenu later keeps at most one of them visible.
		for (LinearLayout view : subMenus) {
			view.setVisibility(View.GONE);
		}

		// 三种输入模式
		modeMouse = (TextView) findViewById(R.id.mode_mouse);
		modeMouse.setOnClickListener(clickListener);
		modeGravity = (TextView) findViewById(R.id.mode_gravity_sensor);
		modeGravity.setOnClickListener(clickListener);
		modeKey = (TextView) findViewById(R.id.mode_key);
		modeKey.setOnClickListener(clickListener);

		// 标高清
		qingLayout = (LinearLayout) findViewById(R.id.qing);
		sdQualityText = (TextView) findViewById(R.id.biaoqing_text);
		hdQualityText = (TextView) findViewById(R.id.gaoqing_text);
		udQualityText = (TextView) findViewById(R.id.chaoqing_text);
		sdQualityText.setOnClickListener(clickListener);
		hdQualityText.setOnClickListener(clickListener);
		udQualityText.setOnClickListener(clickListener);
		qualityTexts.add(sdQualityText);
		qualityTexts.add(hdQualityText);
		qualityTexts.add(udQualityText);

		editText = (EditText) findViewById(R.id.edit);
		editCommit = (TextView) findViewById(R.id.edit_commit);
		editCommit.setOnClickListener(clickListener);

		segmentView = (SegmentView)findViewById(R.id.layoutSegment);

		submenuDisplay = (LinearLayout) findViewById(R.id.submenu_display);
	}

	@Override
	public void onDismissed() {
		resetOverTimer();
	}

	@Override
	public void onPress() {
		// 隐藏菜单
		hideAllMenus();
	}

	@Override
	public void onTVPHttpResponse(TVPUrls urls, String s, Object o) {
		SkyVodDetailBean skyVodDetailBean = null;
		try {
			JSONObject jsonObject = JSON.parseObject(s);
			int result = jsonObject.getIntValue("result");
			if (result == 1) {
				skyVodDetailBean = jsonObject.getObject("data", SkyVodDetailBean.class);
			}
			List<SkyVodDetailEpisode> episodes = skyVodDetailBean.getEpisodeUrlList();
			segmentView.setEpisodes(episodes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls urls, String s, String s2) {

	}

	private final int requestCodeA = 10000;
	private final int requestCodeB = 10001;
	private final int requestCodeC = 10002;
	private final int requestCodeD = 10003;
	private final int requestCodeE = 10004;
	private final int requestCodeF = 10005;

	/**
	 * Pairs a menu TextView with a selected flag. The tint is the only visible sign of selection.
	 */
	class MenuItem {
		public TextView menuView = null;
		public boolean selected = false;

		MenuItem(TextView view, boolean visible) {
			menuView = view;
			selected = visible;
		}

		/**
		 * Applies the tint only when selected is true and the id matches, so calling it with false
		 * untints every item.
		 */
		public void highlight(int viewId, boolean selected) {
			this.selected = selected;
			if (selected && (menuView.getId() == viewId)) {
				menuView.setBackgroundColor(getResources().getColor(R.color.transparent_black_20));
			} else {
				menuView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		public void clearHighlight() {
			selected = false;
			menuView.setBackgroundColor(Color.TRANSPARENT);
		}

		public void setClickListener(View.OnClickListener listener) {
			if (menuView != null && listener != null) {
				menuView.setOnClickListener(listener);
			}
		}
	}

	private TelecontrollerView.TelecontrollerListener telecontrollerListener
			= new TelecontrollerView.TelecontrollerListener() {
	};

	/**
	 * Creates the voice dialog and air-mouse callbacks, gets the sensor service, attaches gameView
	 * to the controller, and uses a stored picture as the background.
	 */
	private void initInputModes() {
		voiceDialog = new VoiceDialog(this, voiceListener);

		airMouse = new TelecontrollerView.AirMouse() {
			@Override
			public void onLongPress() {
				// A long press on the controller starts the gyroscope-driven mouse once, and the
				// end of the drag stops it.
				if (!airMouseActive) {
					airMouseActive = true;
					startMouseSensor();
				}
			}

			@Override
			public void onDragEnd() {
				if (airMouseActive) {
					airMouseActive = false;
					stopMouseSensor();
				}
			}

			@Override
			public void onTouchStart() {
				hideAllMenus();
			}
		};

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mouseSensor = new MouseSensor(this);

		telecontroller.addView(gameView);
		gravitySensor = new GravitySensor(this, gameView);

		telecontroller.setAirMouse(airMouse);

		getIntent();
		// If a picture has been stored, it is shown rotated by 90 degrees as the screen
		// background; otherwise the layout's own background stays.
		Bitmap bitmap = TempPicture.get();
		if (bitmap != null) {
			Bitmap rotated = TempPicture.rotate(bitmap, 90);
			Drawable drawable = new BitmapDrawable(getResources(), rotated);
			monitorLayout.setBackgroundDrawable(drawable);
		}
	}

	private boolean mouseModeOn = false;
	/**
	 * Hides the top key row, switches the controller to air-mouse handling and closes the menus.
	 * mouseModeOn stops clickListener from enabling the mode twice.
	 */
	private void enableMouseMode() {
		inputMode = 1;
		modeKey.setSelected(false);
		modeMouse.setSelected(true);
		modeGravity.setSelected(false);
		findViewById(R.id.menu_top).setVisibility(View.GONE);
		telecontroller.setVisibility(View.VISIBLE);
		mouseModeOn = true;
		telecontroller.setAirMouseMode();
		hideAllMenus();
	}

	/**
	 * inputMode is set before the null checks, so a call made before the mode views exist still
	 * records key mode but changes nothing on screen. Otherwise any running air mouse is stopped
	 * and the controller returns to normal key handling.
	 */
	private void enableKeyMode() {
		inputMode = 0;
		if (null == modeKey) {
			return;
		}
		modeKey.setSelected(true);
		if (null == modeMouse) {
			return;
		}
		modeMouse.setSelected(false);
		if (null == modeGravity) {
			return;
		}
		modeGravity.setSelected(false);
		if (airMouseActive) {
			airMouseActive = false;
			stopMouseSensor();
		}

		findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
		telecontroller.setVisibility(View.VISIBLE);
		mouseModeOn = false;
		telecontroller.setNormalMode();
		hideAllMenus();
	}

	/**
	 * Pauses the gravity listener if it is running so only one motion listener feeds the TV, then
	 * registers the gyroscope at game rate. getDefaultSensor returns null on devices without that
	 * sensor.
	 */
	public void startMouseSensor() {
		if (gravityActive) {
			sensorManager.unregisterListener(gravitySensor);
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sensorManager.registerListener(mouseSensor, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopMouseSensor() {
		// Re-registers the gravity listener paused by startMouseSensor before removing the mouse
		// listener.
		if (gravityActive) {
			startGravitySensor();
		}
		sensorManager.unregisterListener(mouseSensor);
	}

	/**
	 * Switches the gravity sensor into its active mode, listens to the accelerometer at game rate,
	 * and takes a full wake lock so the screen stays on while the phone is tilted.
	 */
	public void startGravitySensor() {
		gravitySensor.setMode(1);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(gravitySensor, sensor, SensorManager.SENSOR_DELAY_GAME);
		acquireWakeLock();
	}

	public void stopGravitySensor() {
		// Undoes startGravitySensor in reverse: releases the wake lock, switches the sensor mode
		// back and removes the listener.
		releaseWakeLock();
		gravitySensor.setMode(0);
		sensorManager.unregisterListener(gravitySensor);
	}

	private void acquireWakeLock() {
		// Only creates and acquires a lock when none is held, so repeated starts do not stack
		// locks.
		if (wakeLock == null) {
			PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// Clears the field after release so the next acquireWakeLock creates a fresh lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click restarts the idle timer first, so any tap on the remote postpones the
			// idle dialog by 25 seconds.
			resetOverTimer();
			switch (v.getId()) {

				case R.id.mute:
					toggleMute();
					break;
				case R.id.volume:
					handleMenuAction(v.getId());
					break;
				case R.id.info:
					shareDialog.showShare(titleText.getText().toString(), resourceUrl, "");
					break;
				case R.id.back:
					onBackPressed();
					break;
				case R.id.resolution:
					handleMenuAction(v.getId());
					ClickAgent.clickRemoteFunction("清晰度");
					break;
				case R.id.source:
					// If an episode list has already been loaded and a positive media id is known,
					// the episode view is pointed at the URL and refreshed, and handleMenuAction
					// opens the source page. Otherwise the episode view opens the URL as a web
					// page.
					if (segmentView.getCount() > 0 && mediaId > 0) {
						segmentView.setUrl(resourceUrl);
						segmentView.refreshAdapter();
						handleMenuAction(v.getId());
					} else {
						segmentView.openWebPage(resourceUrl);
					}
					ClickAgent.clickRemoteFunction("选集");
					break;
				case R.id.biaoqing_text:
					// Fixed quality buttons: each marks itself selected among the three, labels
					// the resolution button, sends its definition constant, then closes the
					// quality panel and clears the menu highlight.
					selectQualityText(v.getId(), qualityTexts);
					resolutionText.setText(R.string.SD);
					mediaManager.setDongleDefinition("SOURCE_SD");
					LogSubmitUtil.submitHit(2, "SOURCE_SD", 1);
					ClickAgent.clickRemoteFunction("标清");

					qingLayout.setVisibility(View.GONE);
					highlightMenuItems(resolutionText.getId(), false);
					break;
				case R.id.gaoqing_text:
					selectQualityText(v.getId(), qualityTexts);
					resolutionText.setText(R.string.HD);
					mediaManager.setDongleDefinition("SOURCE_HD");
					LogSubmitUtil.submitHit(2, "SOURCE_HD", 1);

					ClickAgent.clickRemoteFunction("高清");

					qingLayout.setVisibility(View.GONE);
					highlightMenuItems(resolutionText.getId(), false);
					break;
				case R.id.chaoqing_text:
					selectQualityText(v.getId(), qualityTexts);
					resolutionText.setText(R.string.UD);
					mediaManager.setDongleDefinition("SOURCE_UD");
					LogSubmitUtil.submitHit(2, "SOURCE_UD", 1);

					ClickAgent.clickRemoteFunction("超清");

					qingLayout.setVisibility(View.GONE);
					highlightMenuItems(resolutionText.getId(), false);
					break;
				case R.id.back_btn:
					rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_BACK);
					break;
				case R.id.home_btn:
					rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_HOME);
					break;
				case R.id.menu_btn:
					rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_MENU);
					break;
				case R.id.play_control:
					togglePlayPause();
					ClickAgent.clickRemoteFunction("播放暂停");
					break;
				case R.id.menu_display:
					handleMenuAction(v.getId());
					break;
				case R.id.menu_sleep:
					rcManager.skyShutDown();
					break;
				case R.id.mode_mouse:
					// Tapping mouse mode while already in it only closes menus. Otherwise mouse
					// mode is enabled once, and a hit is submitted in both of these cases.
					if (inputMode == 1) {
						hideAllMenus();
						break;
					}
					if (!mouseModeOn) {
						enableMouseMode();
						ClickAgent.clickRemoteFunction("鼠标模式");
					}
					LogSubmitUtil.submitHit(2, String.valueOf(1), 1);
					break;
				case R.id.mode_gravity_sensor:
					// Gravity mode is not run here; it closes the menus and opens the separate
					// gravity activity.
					Log.d("tvmonitor", "mode_gravity_sensor");
					hideAllMenus();
					startActivity(new Intent(TVMonitor.this, TvGravity.class));

					LogSubmitUtil.submitHit(2, String.valueOf(2), 1);
					ClickAgent.clickRemoteFunction("重力感应模式");
					break;
				case R.id.mode:
					// For the "TVPiTV" device type a toast is shown instead of the mode submenu.
					if (null != deviceController && deviceController.getDeviceType().equals("TVPiTV")) {
						ToastUtil.showToast(context, "暂不支持");
					} else {
						handleMenuAction(v.getId());
					}
					break;
				case R.id.speech:
					// Opens the voice dialog and also toggles the speech entry, which has no case
					// in handleMenuAction and so only closes the other panels.
					voiceDialog.show();
					LogSubmitUtil.submitHit(2, String.valueOf(3), 1);
					handleMenuAction(v.getId());
					break;
				case R.id.menu_wake:
					rcManager.skyWake();
					break;
				case R.id.shut_down:
					DialogUtil.showPowerOffDialog(TVMonitor.this, rcManager, deviceController);
					LogSubmitUtil.submitHit(2, String.valueOf(4), 1);
					break;
				case R.id.mode_key:
					// Switching back to key mode replays the guide animation; tapping it while
					// already in key mode only closes menus.
					if (inputMode == 0) {
						hideAllMenus();
					} else {
						enableKeyMode();
						showGuideAnimation();
					}
					break;
			}
		}
	};
	/**
	 * Maps a menu button to its subMenus position: resolution 0, volume 1, mode 3, display 4. The
	 * source button instead opens a web page for resourceUrl with its resolved name and a slide-up
	 * transition.
	 */
	private void handleMenuAction(int viewId) {
		switch (viewId) {
			case R.id.volume:
				toggleSubMenu(viewId, 1);
				break;
			case R.id.resolution:// 清晰度
				toggleSubMenu(viewId, 0);
				break;
			case R.id.source: // 播放来源
				String url = resourceUrl;
				Intent intent = new Intent(TVMonitor.this, WebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("from", "DongleMonitor");
				
				intent.putExtra("rsName",
						CommonUtil.resolveSourceName(TVMonitor.this, url, getString(R.string.rs_select)));
				startActivity(intent);
				overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
				break;

			case R.id.menu_display:
				toggleSubMenu(viewId, 4);
				break;
			case R.id.mode:// 模式
				toggleSubMenu(viewId, 3);
				break;
		}
	}

	/**
	 * Shows the chosen panel if it is hidden and hides it if it is visible; every other panel is
	 * always hidden. For example, tapping mode while the quality panel is open hides quality,
	 * shows the mode panel, hides the progress bar and tints the mode button.
	 */
	private void toggleSubMenu(int viewId, int subMenuIndex) {
		for (int i = 0; i < subMenus.size(); i++) {
			if(subMenuIndex == i) {
				if (subMenus.get(i).getVisibility() == View.GONE) {
					subMenus.get(i).setVisibility(View.VISIBLE);
					mediaControl.setVisibility(View.GONE);
					highlightMenuItems(viewId, true);
				} else if (subMenus.get(i).getVisibility() == View.VISIBLE) {
					subMenus.get(i).setVisibility(View.GONE);
					highlightMenuItems(viewId, false);
				}
			}else{
				subMenus.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * for voice
	 *
	 */
	private class GetVoice implements VoiceDialog.IGetDialogVoice {
		@Override
		public boolean onResult(final String text, boolean flag) {
			if (flag) {
				if (text.length() < 1) {
					return false;
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String textString = text.substring(0, text.length() - 1);
							LogUtil.debug(textString);
							rcManager.transmitVoiceText(textString);
						}
					}).start();

				}

			}
			if (null != voiceDialog && voiceDialog.isShowing())
				voiceDialog.dismiss();
			voiceDialog = new VoiceDialog(TVMonitor.this, voiceListener);
			return false;
		}

		@Override
		public void onCancelled() {
			// Cancelling also replaces the dialog, so clickListener always shows a new instance.
			voiceDialog = new VoiceDialog(TVMonitor.this, voiceListener);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Adds the slide-out transition; the back icon in the top bar ends here too.
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	/**
	 * Makes the list act like radio buttons: exactly the view with the matching id is selected.
	 */
	private void selectQualityText(int viewId, List<TextView> views) {
		for (TextView textView : views) {
			if (viewId == textView.getId()) {
				textView.setSelected(true);
			} else {
				textView.setSelected(false);
			}
		}
	}

	private void toggleMute() {
		// On the TV, ON_MODE of the mute setting means muted. Muting saves the current volume
		// first, and unmuting restores it into the volume field, so a later mute saves the right
		// level again. The icon is redrawn from the saved level after isMute flips.
		if (isMute) {
			isMute = false;
			volume = savedVolume;
			updateVolumeIcon(savedVolume);
			systemManager.setTvConfig("SKY_CFG_TV_AUDIO_MUTE",
					SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_OFF_MODE.toString());
			DebugLog.log("mSystemManager:SKY_CFG_TV_OFF_MODE");
		} else {
			isMute = true;
			savedVolume = volume;
			updateVolumeIcon(savedVolume);
			systemManager.setTvConfig("SKY_CFG_TV_AUDIO_MUTE",
					SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_ON_MODE.toString());
			Log.d(TAG, "mSystemManager:SKY_CFG_TV_ON_MODE");
		}
	}

	private void togglePlayPause() {
		// Sends a single toggle; the play icon changes only when the TV reports its new state
		// through play data or player state.
		rcManager.setPlayOrPause();
	}

	private void updatePlayIcon() {
		// Shows the stop icon while playing and the play icon while paused.
		if (!paused) {// 播放状态，显示暂停
			playControl.setImageResource(R.drawable.stop);
		} else {// 非播放状态，显示播放符号
			playControl.setImageResource(R.drawable.play);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void refreshData(){
		mediaManager.queryPlayData(new SRTAPIManagerBase.OnQueryListener() {
			@Override
			public void onReceive(String s, String s1) {
				DebugLog.log("cmd:" + s + "\tvalue:" + s1);
				handlePlayData(s1);
			}
		});
		mediaManager.skyQueryCmd(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString(), new SRTAPIManagerBase.OnQueryListener() {
			@Override
			public void onReceive(String s, String s1) {
				DebugLog.log("cmd = " + s + "\t value = " + s1);
			}
		});
		systemManager.querySystemSettingInfo();
		systemManager.queryWifiList(null);
		DebugLog.log(" refresh ->" + TAG);
	}

	/**
	 * Each show*Menus method sets a fixed group of buttons. Buttons it does not touch keep the
	 * visibility left by the previous media type. Sleep appears only when the TV reports support,
	 * and wake never appears here.
	 */
	private void showDefaultMenus() {
			findViewById(R.id.volume).setVisibility(View.VISIBLE);
			findViewById(R.id.speech).setVisibility(View.VISIBLE);
			findViewById(R.id.mode).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_display).setVisibility(View.GONE);
			findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
			if(supported){
				findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_wake).setVisibility(View.GONE);
			}else{
				findViewById(R.id.menu_sleep).setVisibility(View.GONE);
				findViewById(R.id.menu_wake).setVisibility(View.GONE);
			}
	}

	/**
	 * Used for type 8: the same set as the default, but a supported TV gets wake instead of sleep.
	 */
	private void showWakeMenus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.speech).setVisibility(View.VISIBLE);
		findViewById(R.id.mode).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}

	/**
	 * Type 3 menus: the page buttons hidden at the start of handlePlayData are shown again here.
	 * Sleep is forced visible and then re-decided by the supported flag.
	 */
	private void showPagingMenus() {
		findViewById(R.id.pre_page).setVisibility(View.VISIBLE);
		findViewById(R.id.next_page).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}

	private void showType2Menus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.speech).setVisibility(View.VISIBLE);
		findViewById(R.id.mode).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}

	private void showType5Menus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}
	private void showType4Menus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}
	private void showType1Menus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.GONE);
		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}

	/**
	 * Type 0 is the only set that shows the display-mode button; handleDisplayData later hides it
	 * again if no display modes are reported.
	 */
	private void showType0Menus() {
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		findViewById(R.id.shut_down).setVisibility(View.VISIBLE);
		findViewById(R.id.speech).setVisibility(View.VISIBLE);

		findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_display).setVisibility(View.VISIBLE);

		if(supported){
			findViewById(R.id.menu_sleep).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}else{
			findViewById(R.id.menu_sleep).setVisibility(View.GONE);
			findViewById(R.id.menu_wake).setVisibility(View.GONE);
		}
	}

	private boolean isPlayableUrl(String path) {
		return !TextUtils.isEmpty(path) && !path.contains("voole") && !path.startsWith("{")
				&& !path.contains("type=video") && !path.contains("type=audio")
				&& !path.contains("192.168.49");
	}

	@Override
	public void onDestroy() {
		if (airMouseActive) {
			stopMouseSensor();
		}
		if (gravityActive) {
			stopGravitySensor();
		}
		if (voiceDialog != null && voiceDialog.isShowing()) {
			voiceDialog.dismiss();
		}
		if (telecontroller != null) {
			telecontroller.stopRepeating();
		}
		if(mediaManager != null){
			mediaManager.destory();
		}
		if(systemManager != null){
			systemManager.destory();
		}
		if(deviceController != null) {
			deviceController.removeInfoListener(TVMonitor.class);
		}
		if(http != null){
			http.destroy();
		}
		SkyBroadcast.unregister(context, disconnectReceiver);
		super.onDestroy();
	}

	private VerticalSeekBar.OnSeekBarChangeListener volumeBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
			volumeView.setVisibility(View.GONE);
			systemManager.setTvConfig("SKY_CFG_TV_VOLUME", verticalSeekBar.getProgress());
			ClickAgent.clickRemoteFunction("音量调节");
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
			volumeView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The payload nests JSON strings: volume and mute each carry a "current" field. OFF_MODE
	 * unmutes and ON_MODE mutes, and any other value keeps isMute. The bar shows the volume in
	 * both cases; when muted it is also copied to savedVolume so unmuting restores it. For
	 * example, volume 30 with ON_MODE leaves the bar at 30 and savedVolume at 30.
	 */
	protected void handleSystemConfig(String value) {
		SkyData data = new SkyData(value);
		String volumeStr = data.getString("SKY_CFG_TV_VOLUME");
		if(!TextUtils.isEmpty(volumeStr)) {
			SkyData volumeData = new SkyData(volumeStr);
			Log.d(TAG, "volume:" + volumeData.getInt("current"));
			volume = volumeData.getInt("current");
		}
		String muteStr = data.getString("SKY_CFG_TV_AUDIO_MUTE");
		if(!TextUtils.isEmpty(muteStr)) {
			SkyData muteData = new SkyData(muteStr);
			String currentData = muteData.getString("current");
			Log.d(TAG, "currentSurround:" + currentData);
			if(currentData != null && currentData.equals("SKY_CFG_TV_OFF_MODE")) {
				isMute = false;
			}
			if(currentData != null && currentData.equals("SKY_CFG_TV_ON_MODE")) {
				isMute = true;
			}
		}
		if(!isMute) {
			volumeSeekBar.setProgress(volume);
		} else {
			savedVolume = volume;
			volumeSeekBar.setProgress(savedVolume);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar paramSeekBar, int progress, boolean paramBoolean) {
			updateTimeText(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar paramSeekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar paramSeekBar) {
			seekPosition = paramSeekBar.getProgress();
			rcManager.seekTo(seekPosition, true);
			seeking = true;
			updateTimeText(seekPosition);
			ClickAgent.clickRemoteFunction("进度控制");
		}
	};

	private void updateTimeText(int duration) {
		// Both time labels share the same formatting of a raw duration value.
		String timeText = UtilClass.formatDuration(duration, false, false);
		currentTime.setText(timeText);
	}

	private void updateDurationText(int duration) {
		String timeText = UtilClass.formatDuration(duration, false, false);
		allTime.setText(timeText);
	}

	/**
	 * Rebuilds the quality panel from sourceList with one button per source name, marking
	 * currentSource as selected, and shows the resolution button labelled with it. A parse or cast
	 * failure hides the button. The resolution tint is cleared first when the panel is hidden.
	 */
	private void initQualityLayout(){
		Log.i("hq","initQingLayout");
		if (qingLayout.getVisibility() == View.GONE){
			findViewById(R.id.resolution).setBackgroundColor(Color.TRANSPARENT);
		}
		if (sourceCount > 1){
			try {
				JSONArray array = JSON.parseArray(sourceList);
				DebugLog.log("sources:" + array);
				qingLayout.removeAllViews();
				int count = array.size();
				for (int i = 0; i < count; i++) {
					String str = (String) array.get(i);
					TextView textView = new TextView(this);
					textView.setTextSize(12);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.WHITE);
					textView.setHeight(UtilClass.dpToPx(context, 45));
					textView.setBackgroundResource(R.drawable.btn_remote_submenu_selector);
					if(currentSource.equals(str)){
						textView.setSelected(true);
					}else{
						textView.setSelected(false);
					}
					textView.setText(str);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilClass.dpToPx(context, 45));
					params.weight = 1;
					params.rightMargin = UtilClass.dpToPx(context, 10);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Choosing a source sends its name as the definition, shows it on the
							// resolution button, closes the panel and clears the menu highlight.
							String str = ((TextView) v).getText().toString();
							resolutionText.setText(str);
							DebugLog.log("str:" + str);
							mediaManager.setDongleDefinition(str);
							LogSubmitUtil.submitHit(2, str, 1);
							ClickAgent.clickRemoteFunction(str);

							qingLayout.setVisibility(View.GONE);
							highlightMenuItems(resolutionText.getId(), false);
						}
					});
					// 将所有的按键添加到容器中
					qingLayout.addView(textView, params);
				}
				resolutionText.setText(currentSource);
				resolutionText.setVisibility(View.VISIBLE);
			}catch (Exception e){
				e.printStackTrace();
				resolutionText.setVisibility(View.GONE);
			}
		}else{
			resolutionText.setVisibility(View.GONE);
			qingLayout.setVisibility(View.GONE);
		}
	}

	private void showMediaControl(){
		// Fades the bar in over 1000 ms; callers check that it is not already visible so the fade
		// does not replay on every report.
		mediaControl.setVisibility(View.VISIBLE);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mediaControl, "alpha", 0, 1);
		objectAnimator.setDuration(1000);
		objectAnimator.start();
	}

	private void showOverTimeDialog() {
		if (null == overTimeDialog) {
			overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
		}
		// Shown only for types 0 and 1 and only while the activity is not finishing. The title and
		// progress are set before show and the progress again after it.
		if (!overTimeDialog.isShowing() && !isFinishing()
				&& (mediaType == 0 || mediaType == 1)) {
			overTimeDialog.setDialogTitle(titleText.getText().toString());
			overTimeDialog.setProgress(currentPosition, totalDuration);
			overTimeDialog.show();
			overTimeDialog.setProgress(currentPosition, totalDuration);
		}
	}

	private void resetOverTimer() {
		// Dismisses any showing idle dialog. For types 0 and 1 it leaves exactly one pending
		// message due in 25000 ms, replacing any earlier one; for other types it cancels the
		// pending message so the dialog never appears.
		Log.d(TAG, "checkOverTask");
		if (null == overTimeDialog) {
			overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
		}
		if (overTimeDialog.isShowing()) {
			overTimeDialog.dismiss();
		}
		if (mediaType == 0 || mediaType == 1) {
			if (overTimeHandler.hasMessages(1)) {
				overTimeHandler.removeMessages(1);
				overTimeHandler.sendEmptyMessageDelayed(1, 25000);
			} else {
				overTimeHandler.sendEmptyMessageDelayed(1, 25000);
			}
		} else {
			if (overTimeHandler.hasMessages(1)) {
				overTimeHandler.removeMessages(1);
			}
		}
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so message 1
	 * runs showOverTimeDialog on that thread's looper.
	 */
	private Handler overTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showOverTimeDialog();
					break;
			}
		}
	};
}
