/*
 * Shows and edits the settings of a connected TV device: it queries device, network, settings,
 * upgrade and Bluetooth data through SKYSystemManager and renders each reply in myOnQueryListener
 * by its info name. Pushed notices from SKYDeviceController take the same settings path through
 * mInfoListener. Every edit made with a picker, slider or switch is sent back with commit(), and
 * its reply comes back through the same listener. mSettingBean holds the last parsed settings, and
 * most handlers return early while it is null. isTimeOut, isClickQueryUpdada and isMyUpdateCheck
 * link the retry loop and the manual upgrade check to the replies that end them.
 */
package com.obbetia.skyclientcenter.settings.skyTv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.settings.dongle.ApList;
import com.obbetia.skyclientcenter.settings.dongle.DonglePwd;
import com.obbetia.skyclientcenter.settings.skyTv.bean.Range;
import com.obbetia.skyclientcenter.settings.skyTv.bean.SettingBean;
import com.obbetia.skyclientcenter.settings.skyTv.bean.SettingEnums;
import com.obbetia.skyclientcenter.settings.skyTv.bean.Switch;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BTData;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BTSettingActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.AutoDownActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.ConfigureActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.ContactActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.settings.skyTv.view.StringListPickerE;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class A55TVSystemSetting extends NewMobileActivity implements
		View.OnClickListener {

	/**
	 * Shared controller; onDestroy unregisters the device listener and the info listener keyed by
	 * this class.
	 */
	private SKYDeviceController mSkyDeviceController;
	private View loadingView;
	private AnimationDrawable loadingAnim;

	// 设备名称
	private TextView hotNameTv;
	// IP
	private TextView ipTv;
	// MAC
	private TextView macTv;
	// BT
	private TextView btText;
	// 版本更新
	private ImageView update_tip;

	private RelativeLayout auto_suspend;
	private TextView auto_suspend_tv;
	private RelativeLayout ipLayout;
	private TextView wifiTextView;

	/**
	 * Replaced as a whole by each parsed settings reply; stays null until the first non-empty one
	 * arrives.
	 */
	private SettingBean mSettingBean;
	private SKYSystemManager mSkySystemManager;
	private RelativeLayout image_mode;
	private RelativeLayout audio_mode;
	private RelativeLayout signal_source;
	private RelativeLayout auto_shutdown;
	private View layoutDonglePwd;

	private RelativeLayout btLayout;

	private TextView tvApPwd;

	private RelativeLayout cityLayout;
	private TextView cityText;
	/**
	 * ARGB colour given to the city text in initView.
	 */
	private int cityColor = 0xff3eaf5a;
	private int getCityColor = 0xff999999;

	private TextView image_mode_tv;
	private LinearLayout imageLayout;
	private TextView auto_shutdown_tv;

	private TextView signal_source_tv;
	private RelativeLayout bassLayout;
	private RelativeLayout loudLayout;
	private TextView audio_mode_tv;
	private LinearLayout audioLayout;
	private SeekBar brightness;
	private TextView brightness_tv;
	private SeekBar contrast;
	private TextView contrast_tv;
	private SeekBar color;
	private TextView color_tv;
	private SeekBar definition;
	private TextView definition_tv;
	private SeekBar backlight;
	private TextView backlight_tv;
	private MySwitchButton bass;
	private MySwitchButton srs;
	private TextView srs_tv;
	private MySwitchButton loud;
	private MySwitchButton switch_image_scenechange;

	private MySwitchButton sw_call_pause;

	/**
	 * SSID of the phone's own Wi-Fi connection, read once in initManger and checked again on the
	 * Wi-Fi and password rows.
	 */
	private String ssid;

	/**
	 * Set from mSettingBean in updateDevice and read by updateAllView and the SRS switch handler
	 * to decide whether the bass and loudness rows may appear.
	 */
	private boolean isa43;
	private boolean isabox;

	// 更新
	private ImageView check_loading;
	private AnimationDrawable animationDrawable;
	private RelativeLayout check_dongle_version;
	private TextView update_tips;
	private ImageView update_rigth_image;
	private View tvBtLoading;

	/**
	 * Request codes 100 to 104 are matched in onActivityResult to tell apart the pickers started
	 * from onClick.
	 */
	private final int SKY_CFG_TV_ENUM_AUTO_SUSPEND = 100;
	private final int SKY_CFG_TV_ENUM_IMAGE_MODE = 101;
	private final int SKY_CFG_TV_ENUM_AUDIO_MODE = 102;

	private final int SKY_CFG_TV_ENUM_WIFI_SETTING = 103;

	private final int REQUEST_CODE_BT = 104;

	private final int delayMillis = 20000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must find the views before initEvent and initManger use
		// them, and initData needs both the manager and the loading panel.
		super.onCreate(savedInstanceState);
		setContent(R.layout.a55_tv_system_setting);
		initTitleBar();
		initView();
		initEvent();
		initManger();
		initData();
		registerCast();
	}

	private void initManger() {
		// The info listener is registered under this class as its key, and onDestroy removes it
		// with the same key.
		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		mSkyDeviceController.registerControllerListener(mDeSKYDeviceListener);

		mSkyDeviceController.addInfoListener(A55TVSystemSetting.class,
				mInfoListener);
		mSkySystemManager = new SKYSystemManager();
		ssid = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getSSID();

		// On an SSID that AdaptateUtil rejects, the password row is hidden and the Wi-Fi row loses
		// its click handler, its arrow and its left alignment; setWifiArrow does the same for a
		// wired link.
		if (!AdaptateUtil.isAdaptateSsid(ssid)) {
			findViewById(R.id.pwd_setting).setVisibility(View.GONE);
			findViewById(R.id.wifi_setting).setOnClickListener(null);
			findViewById(R.id.wifi_setting_arrow1)
					.setVisibility(View.GONE);

			((RelativeLayout.LayoutParams) wifiTextView
					.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			wifiTextView.setTextColor(getResources().getColor(
					R.color.tabtext));
		}
	}

	/**
	 * Sends all six queries, shows the loading panel and checks again after 6000 ms. Only
	 * getSettingDataDone() and onDestroy() clear isTimeOut, so the whole batch is re-sent every
	 * 6 s until a non-empty settings reply has been parsed and shown, or the screen is destroyed.
	 */
	private void initData() {
		try {

			// Each query answers through myOnQueryListener, which dispatches on the info name, so
			// the replies may arrive in any order.
			mSkySystemManager.queryDeviceInfo(myOnQueryListener);
			mSkySystemManager.querySystemSettingInfo(myOnQueryListener);
			mSkySystemManager.queryConnectedWifi(myOnQueryListener);
			mSkySystemManager.querySystemInfo(myOnQueryListener);
			mSkySystemManager.queryIpInfo(myOnQueryListener);
			mSkySystemManager.setBlueTooth(
					"SKY_SETTING_BLUETOOTH_IS_ENABLED", "", 0, myOnQueryListener);

			loadingView.setVisibility(View.VISIBLE);
			loadingAnim.start();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// isTimeOut is still true here only if no settings reply has been parsed yet,
					// so the whole batch is sent again.
					if (isTimeOut && mSkySystemManager != null)
						initData();

				}
			}, 6000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {

		((ImageView) getTBLeftItem())
				.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
						this, R.drawable.titlebar_icon_back));

		((ImageView) getTBLeftItem()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((ImageView) getTBRightItem()).setVisibility(View.GONE);
		((TextView) getTBMiddleText()).setText("设备属性");
	}

	private void initView() {
		loadingView = findViewById(R.id.loading_pan);
		ImageView loading = (ImageView) loadingView.findViewById(R.id.loading);
		// The loading image's drawable must be an AnimationDrawable, or this cast fails in
		// onCreate.
		loadingAnim = (AnimationDrawable) loading.getDrawable();

		auto_suspend = (RelativeLayout) findViewById(R.id.auto_suspend);
		auto_suspend_tv = (TextView) findViewById(R.id.auto_suspend_tv);

		image_mode = (RelativeLayout) findViewById(R.id.image_mode);
		image_mode_tv = (TextView) findViewById(R.id.image_mode_tv);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		brightness = (SeekBar) findViewById(R.id.brightness);
		brightness_tv = (TextView) findViewById(R.id.brightness_tv);
		contrast = (SeekBar) findViewById(R.id.contrast);
		contrast_tv = (TextView) findViewById(R.id.contrast_tv);
		color = (SeekBar) findViewById(R.id.color);
		color_tv = (TextView) findViewById(R.id.color_tv);
		definition = (SeekBar) findViewById(R.id.definition);
		definition_tv = (TextView) findViewById(R.id.definition_tv);
		backlight = (SeekBar) findViewById(R.id.backlight);
		backlight_tv = (TextView) findViewById(R.id.backlight_tv);
		switch_image_scenechange = (MySwitchButton) findViewById(R.id.switch_image_scenechange);

		audio_mode = (RelativeLayout) findViewById(R.id.audio_mode);
		audio_mode_tv = (TextView) findViewById(R.id.audio_mode_tv);
		audioLayout = (LinearLayout) findViewById(R.id.voicLayout);
		srs = (MySwitchButton) findViewById(R.id.srs);
		bass = (MySwitchButton) findViewById(R.id.bass);
		srs_tv = (TextView) findViewById(R.id.srs_tv);
		loud = (MySwitchButton) findViewById(R.id.loud);

		signal_source = (RelativeLayout) findViewById(R.id.signal_source);
		signal_source_tv = (TextView) findViewById(R.id.signal_source_tv);
		auto_shutdown = (RelativeLayout) findViewById(R.id.auto_shutdown);
		auto_shutdown_tv = (TextView) findViewById(R.id.auto_shutdown_tv);

		cityLayout = (RelativeLayout) findViewById(R.id.city_setting);
		cityText = (TextView) findViewById(R.id.city_setting_text);
		cityText.setText("获取当前位置");
		cityText.setTextColor(cityColor);

		sw_call_pause = (MySwitchButton) findViewById(R.id.sw_call_pause);
		// The call-pause switch is kept only in local preferences and defaults to on;
		// checkedChanged writes it under the same key.
		sw_call_pause.setCheckedQuiet(PreferencesUtil.getInstance(this)
				.getBooleanOrDefault("phone_call_pause_paly", true));

		wifiTextView = (TextView) findViewById(R.id.wifi_setting_text1);
		ipTv = (TextView) findViewById(R.id.IP);
		macTv = (TextView) findViewById(R.id.MAC);
		hotNameTv = (TextView) findViewById(R.id.hot_name);

		check_loading = (ImageView) findViewById(R.id.check_loading);
		animationDrawable = (AnimationDrawable) check_loading.getDrawable();
		check_dongle_version = (RelativeLayout) findViewById(R.id.check_dongle_version);
		update_tip = (ImageView) findViewById(R.id.update_tip);

		ipLayout = (RelativeLayout) findViewById(R.id.ipLayout);

		bassLayout = (RelativeLayout) findViewById(R.id.bassLayout);
		loudLayout = (RelativeLayout) findViewById(R.id.loudLayout);
		update_rigth_image = (ImageView) findViewById(R.id.update_rigth_image);
		update_tips = (TextView) findViewById(R.id.update_tips);

		btLayout = (RelativeLayout) findViewById(R.id.btLayout);
		tvBtLoading = findViewById(R.id.tvBtLoading);
		btText = (TextView) findViewById(R.id.btText);

		layoutDonglePwd = findViewById(R.id.pwd_show);
	}

	private void initEvent() {

		auto_suspend.setOnClickListener(this);
		image_mode.setOnClickListener(this);
		audio_mode.setOnClickListener(this);

		signal_source.setOnClickListener(this);
		auto_shutdown.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		findViewById(R.id.configure).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
		findViewById(R.id.restart).setOnClickListener(this);
		check_dongle_version.setOnClickListener(this);
		findViewById(R.id.restore).setOnClickListener(this);

		findViewById(R.id.pwd_setting).setOnClickListener(this);
		findViewById(R.id.wifi_setting).setOnClickListener(this);
		tvApPwd = (TextView) findViewById(R.id.tvApPwd);

		brightness.setOnSeekBarChangeListener(seekBarChange);
		contrast.setOnSeekBarChangeListener(seekBarChange);
		color.setOnSeekBarChangeListener(seekBarChange);
		definition.setOnSeekBarChangeListener(seekBarChange);
		backlight.setOnSeekBarChangeListener(seekBarChange);

		switch_image_scenechange.setOnCheckedChangeListener(checkedChanged);
		srs.setOnCheckedChangeListener(checkedChanged);
		bass.setOnCheckedChangeListener(checkedChanged);
		loud.setOnCheckedChangeListener(checkedChanged);
		sw_call_pause.setOnCheckedChangeListener(checkedChanged);

	}

	/**
	 * Handles a pushed network-state notice; a state other than connected or disconnected leaves
	 * the Wi-Fi text unchanged.
	 */
	private void handleNetStateChange(String info) {

		SRTDEData data = new SRTDEData(info);
		String state = data.getString("state");
		String ssid = data.getString("ssid");
		if (state.equals("connected")) {
			// An ssid of "LAN" means a wired link: the row becomes a fixed label and isHasLine
			// makes onClick ignore taps on the Wi-Fi row.
			if ("LAN".equals(ssid)) {
				wifiTextView.setText("有线连接");
				setWifiArrow();
				isHasLine = true;
			} else {
				isHasLine = false;
				wifiTextView.setText(ssid);
			}

		} else if (state.equals("disconnected")) {
			wifiTextView.setText(R.string.dongle_wifi_unset);
		}
	}

	/**
	 * Makes the Wi-Fi row read-only: it clears the click handler, hides the arrow and aligns the
	 * text to the right edge in the place of the arrow.
	 */
	private void setWifiArrow() {
		findViewById(R.id.wifi_setting).setOnClickListener(null);
		findViewById(R.id.wifi_setting_arrow1)
				.setVisibility(View.GONE);

		((RelativeLayout.LayoutParams) wifiTextView
				.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		wifiTextView.setTextColor(getResources().getColor(
				R.color.tabtext));

	}

	private SKYDeviceController.SKYInfoListener mInfoListener = new SKYDeviceController.SKYInfoListener() {
		@Override
		public void onReceiveNotifyInfo(String device, String infoName,
				String infoContent) {

			// Pushed notices are handled like query replies; only the network-state and settings
			// notices are acted on.
			if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_NET_STATE_CHANGED
					.toString().equals(infoName))

			{
				handleNetStateChange(infoContent);
			} else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING
					.toString().equals(infoName)) {
				if (!TextUtils.isEmpty(infoContent)) {
					mSettingBean = JSON.parseObject(infoContent,
							SettingBean.class);
					updateView();
				}
			}
		}
	};

	/**
	 * updateDevice runs first because updateAllView reads the isa43 flag it sets.
	 */
	private void updateView() {
		updateDevice();

		if (mSettingBean != null) {

			if (mSettingBean.getSKY_CFG_TV_ENUM_AUTO_SUSPEND() != null) {
				updateSusPend(mSettingBean.getSKY_CFG_TV_ENUM_AUTO_SUSPEND()
						.getCurrent());
			}

			if (mSettingBean.getSKY_CFG_TV_ENUM_IMAGE_MODE() != null)
				updateImageMode(mSettingBean.getSKY_CFG_TV_ENUM_IMAGE_MODE()
						.getCurrent());
			if (mSettingBean.getSKY_CFG_TV_ENUM_AUDIO_MODE() != null)
				updateAudioMode(mSettingBean.getSKY_CFG_TV_ENUM_AUDIO_MODE()
						.getCurrent());
			updateAutoPowerOff();
			updateSource();
			updateAllView();
			// Clearing isTimeOut here is what stops the 6 s re-query loop started in initData.
			getSettingDataDone();
		}

	}

	/**
	 * The auto power-off row is shown only when the settings carry that entry, and it shows the
	 * display text for the current value.
	 */
	private void updateAutoPowerOff() {
		SettingEnums AutoPowerOff = mSettingBean
				.getSKY_CFG_TV_ENUM_AUTO_POWEROFF();
		if (AutoPowerOff == null)
			auto_shutdown.setVisibility(View.GONE);
		else {
			auto_shutdown.setVisibility(View.VISIBLE);
			auto_shutdown_tv.setText(SettingEnums.getValue(AutoPowerOff
					.getCurrent()));
		}
	}

	private void updateSource() {

		SettingEnums sky_CFG_TV_ENUM_SOURCE = mSettingBean
				.getSKY_CFG_TV_ENUM_SOURCE();
		if (sky_CFG_TV_ENUM_SOURCE == null)
			signal_source.setVisibility(View.GONE);
		else {
			signal_source.setVisibility(View.VISIBLE);
			signal_source_tv.setText(SettingEnums
					.getValue(sky_CFG_TV_ENUM_SOURCE.getCurrent()));
		}

	}

	/**
	 * Each setProgress call fires onProgressChanged, which refreshes the number label, but no
	 * commit is made because only onStopTrackingTouch commits.
	 */
	private void updateAllView() {
		try {
			Range RANGE_IMAGE_BACKLIGHT = mSettingBean
					.getSKY_CFG_TV_RANGE_IMAGE_BACKLIGHT();
			Range SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS = mSettingBean
					.getSKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS();
			Range SKY_CFG_TV_RANGE_IMAGE_COLOR = mSettingBean
					.getSKY_CFG_TV_RANGE_IMAGE_COLOR();
			Range SKY_CFG_TV_RANGE_IMAGE_CONTRAST = mSettingBean
					.getSKY_CFG_TV_RANGE_IMAGE_CONTRAST();
			Range SKY_CFG_TV_RANGE_IMAGE_DEFINITION = mSettingBean
					.getSKY_CFG_TV_RANGE_IMAGE_DEFINITION();
			// A missing Range or Switch throws here, and the catch ends the method, so the
			// controls after it keep their previous values.
			backlight.setProgress(RANGE_IMAGE_BACKLIGHT.getCurrent());
			brightness
					.setProgress(SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS.getCurrent());
			color.setProgress(SKY_CFG_TV_RANGE_IMAGE_COLOR.getCurrent());
			contrast.setProgress(SKY_CFG_TV_RANGE_IMAGE_CONTRAST.getCurrent());
			definition
					.setProgress(SKY_CFG_TV_RANGE_IMAGE_DEFINITION.getCurrent());

			Switch switch_audio_srs = mSettingBean
					.getSKY_CFG_TV_SWITCH_AUDIO_SRS();
			Switch switch_image_scenechange = mSettingBean
					.getSKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE();
			srs.setCheckedQuiet(switch_audio_srs.getCurrent() == 1);

			// Without the a43 flag the SRS state decides the bass and loudness rows; for example
			// an SRS current of 0 hides both rows even if bass is 1.
			if (!isa43) {
				Switch bass_switch = mSettingBean
						.getSKY_CFG_TV_SWITCH_AUDIO_BASS();
				Switch loud_loud = mSettingBean
						.getSKY_CFG_TV_SWITCH_AUDIO_LOUD();
				bass.setCheckedQuiet(bass_switch.getCurrent() == 1);

				srs_tv.setText("SRS环绕声");
				loud.setCheckedQuiet(loud_loud.getCurrent() == 1);

				if (switch_audio_srs.getCurrent() == 1) {
					bassLayout.setVisibility(View.VISIBLE);
					loudLayout.setVisibility(View.VISIBLE);
				} else {
					bassLayout.setVisibility(View.GONE);
					loudLayout.setVisibility(View.GONE);
				}
			} else {
				srs_tv.setText("环绕声");
				bassLayout.setVisibility(View.GONE);
				loudLayout.setVisibility(View.GONE);
			}

			this.switch_image_scenechange.setCheckedQuiet(switch_image_scenechange
					.getCurrent() == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateImageMode(String imageMode) {
		image_mode_tv.setText(SettingEnums.getValue(imageMode));

		// Only the custom image mode shows the per-value sliders; any other mode hides them.
		if ("SKY_CFG_TV_ENUM_IMAGE_MODE_CUSTOM".equals(imageMode))
			imageLayout.setVisibility(View.VISIBLE);
		else
			imageLayout.setVisibility(View.GONE);

	}

	private void updateAudioMode(String audioMode) {
		audio_mode_tv.setText(SettingEnums.getValue(audioMode));
		if ("SKY_CFG_TV_ENUM_AUDIO_MODE_CUSTOM".equals(audioMode))
			audioLayout.setVisibility(View.VISIBLE);
		else
			audioLayout.setVisibility(View.GONE);

	}

	private void updateSusPend(String autoSusPend) {
		auto_suspend_tv.setText(SettingEnums.getValue(autoSusPend));
	}

	@Override
	public void onDestroy() {
		// Pending retry runnables still fire after destruction, and clearing isTimeOut stops them
		// from re-sending.
		isTimeOut = false;
		mSkySystemManager.destory();
		mSkyDeviceController.unregisterControllerListener(mDeSKYDeviceListener);
		mSkyDeviceController.removeInfoListener(A55TVSystemSetting.class);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerCast() {
		IntentFilter filter = new IntentFilter();
		// A "dongle_wifi_connected" broadcast re-queries the device info; because isMyUpdateCheck
		// stays false then, the 10 s timer in getDongleInfo ends without a toast.
		filter.addAction("dongle_wifi_connected");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 监听电视是否连接wifi
			if ("dongle_wifi_connected".equals(action)) {
				getDongleInfo();
			}

		}
	};
	/**
	 * Receives the reply to every query and commit made from this screen and updates the matching
	 * views on the info name.
	 */
	private SRTAPIManagerBase.OnQueryListener myOnQueryListener = new SRTAPIManagerBase.OnQueryListener() {

		@Override
		public void onReceive(final String infoName, String infoContent) {

			if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING
					.toString().equals(infoName)) {
				if (!TextUtils.isEmpty(infoContent)) {
					mSettingBean = JSON.parseObject(infoContent,
							SettingBean.class);
					updateView();
				}

			} else if ("SKY_INFO_GET_CONNECTINFO".equals(infoName)) {
				// A reply that does not parse leaves mJsonObject null and the Wi-Fi text
				// unchanged; optString gives "" for a missing key.
				JSONObject mJsonObject = null;
				try {
					mJsonObject = new JSONObject(infoContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mJsonObject != null) {

					String connectState = mJsonObject
							.optString("connectState");
					if ("disconnected".equals(connectState)) {
						wifiTextView.setText(R.string.dongle_wifi_unset);
					} else {
						String wifiName = mJsonObject
								.optString("connectSsid");
						if ("LAN".equals(wifiName)) {
							wifiName = "有线连接";
							setWifiArrow();
							isHasLine = true;
						} else {
							isHasLine = false;
						}
						wifiTextView.setText(wifiName);
					}
				}

			} else if ("SKY_INFO_GET_UPGRADEDATA".equals(infoName)) {
				// isClickQueryUpdada tells a reply to a manual check apart from a background one;
				// a manual reply also clears isMyUpdateCheck so the 10 s timer does not report a
				// failure.
				if (isClickQueryUpdada) {
					isMyUpdateCheck = false;
					check_dongle_version.setClickable(true);
					hideLoading();
					isClickQueryUpdada = false;
					try {
						JSONObject json = new JSONObject(infoContent);
						String status = json.optString("status");
						String desc = json.optString("desc");
						// An unknown status still stops the spinner and enables the row, but shows
						// no message.
						if ("STATUS_UNDOWNLOAD".equals(status)) {
							ToastUtil.showToast(A55TVSystemSetting.this,
									"已是最新，无需升级");
							update_tips.setText("已是最新");
						} else if ("STATUS_FINISH".equals(status)) {
							// 弹出升级对话框
							DialogUtil.showUpdateDialog(
									A55TVSystemSetting.this, mSkySystemManager,
									desc, null);
						} else if ("STATUS_DOWNLOADING".equals(status)) {
							ToastUtil.showToast(A55TVSystemSetting.this,
									"电视正在下载最新版本");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					try {
						JSONObject json = new JSONObject(infoContent);
						String status = json.optString("status");
						// Background replies only toggle the update dot: STATUS_FINISH shows it
						// and every other status hides it.
						if ("STATUS_FINISH".equals(status)) {
							update_tip.setVisibility(View.VISIBLE);
						} else {
							if ("STATUS_UNDOWNLOAD".equals(status)) {
								update_tips.setText("已是最新");
							}
							update_tip.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if ("SKY_INFO_GET_IPINFO".equals(infoName)) {
				try {
					JSONObject json = new JSONObject(infoContent);
					String routerIp = json.optString("routerIp");
					// An empty or missing routerIp hides the IP row altogether.
					if (TextUtils.isEmpty(routerIp)) {
						ipLayout.setVisibility(View.GONE);
					} else {
						ipLayout.setVisibility(View.VISIBLE);
						ipTv.setText(routerIp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("SKY_INFO_GET_ABOUT".equals(infoName)) {

				try {
					JSONObject mJsonObject = new JSONObject(infoContent);
					hotNameTv.setText(mJsonObject.optString("APName"));
					macTv.setText(mJsonObject.optString("mac"));
					String devPwd = mJsonObject.optString("devPwd");
					String model = mJsonObject.optString("model");
					// The password row appears only when the reply carries a non-empty devPwd.
					if (!TextUtils.isEmpty(devPwd)) {

						tvApPwd.setText(devPwd);
						if (layoutDonglePwd != null)
							layoutDonglePwd.setVisibility(View.VISIBLE);
					} else {

						if (layoutDonglePwd != null)
							layoutDonglePwd.setVisibility(View.GONE);
					}
					// The model decides which rows stay visible; see showSettingForDiffModel.
					showSettingForDiffModel(model);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if ("SKY_SETTING_BLUETOOTH_RESULT".equals(infoName)) {
				// A reply that parses to a bean reveals the Bluetooth row whatever updateDevice
				// chose for it, and shows on or off by comparing the adapter state with 12.
				BTData bean = JSON.parseObject(infoContent, BTData.class);
				if (bean != null) {
					tvBtLoading.setVisibility(View.GONE);
					btText.setVisibility(View.VISIBLE);
					btLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.bt_arrow).setVisibility(
							View.VISIBLE);
					if (bean.getAdapterState() == 12) {
						btText.setText("打开");
					} else {
						btText.setText("关闭");
					}
					// A new click handler is set on each reply; it captures that reply's bean, so
					// the last reply decides what BTSettingActivity is told.
					btLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							BTSettingActivity.lauchActivity(
									A55TVSystemSetting.this,
									bean.getAdapterState() == 12);
						}
					});
				}

			}
		}
	};

	/**
	 * Starts true so that the first 6 s check in initData sends the queries again; only
	 * getSettingDataDone and onDestroy set it false.
	 */
	private boolean isTimeOut = true;

	private void getSettingDataDone() {
		this.isTimeOut = false;
		loadingAnim.stop();
		loadingView.setVisibility(View.GONE);
	}

	private void updateDevice() {

		// The restart row is shown in both branches; only the Bluetooth row depends on the model
		// flags, and the abox flag hides it too.
		this.isa43 = mSettingBean.isA43();
		this.isabox = mSettingBean.isABox();
		if (isa43) {
			findViewById(R.id.restart).setVisibility(View.VISIBLE);
			btLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.restart).setVisibility(View.VISIBLE);
			btLayout.setVisibility(View.VISIBLE);
		}

		if (isabox) {
			btLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After Bluetooth settings return with RESULT_OK the adapter state is queried again, so
		// the row text comes from the device and not from the result data.
		if (REQUEST_CODE_BT == requestCode) {
			if (resultCode == RESULT_OK) {
				mSkySystemManager
						.setBlueTooth("SKY_SETTING_BLUETOOTH_IS_ENABLED",
								"", 0, myOnQueryListener);
			}
		} else {
			if (resultCode == RESULT_OK) {
				String type = "";
				String value = "";
				SettingEnums settingEnums = null;
				// The pickers for signal source and auto power-off use request code 0, which
				// matches no branch here, so settingEnums stays null and no commit is made.
				if (requestCode == SKY_CFG_TV_ENUM_AUTO_SUSPEND) {
					// The picker returns the chosen value in the "type" extra; the label is
					// updated at once, before the device confirms.
					value = data.getStringExtra("type");
					if (!TextUtils.isEmpty(value)) {
						auto_suspend_tv.setText(SettingEnums.getValue(value));
					}
					type = "SKY_CFG_TV_ENUM_AUTO_SUSPEND";
					settingEnums = mSettingBean
							.getSKY_CFG_TV_ENUM_AUTO_SUSPEND();
				} else if (requestCode == SKY_CFG_TV_ENUM_IMAGE_MODE) {
					value = data.getStringExtra("type");
					if (!TextUtils.isEmpty(value)) {
						image_mode_tv.setText(SettingEnums.getValue(value));
						updateImageMode(value);
					}
					type = "SKY_CFG_TV_ENUM_IMAGE_MODE";
					settingEnums = mSettingBean
							.getSKY_CFG_TV_ENUM_IMAGE_MODE();
				} else if (requestCode == SKY_CFG_TV_ENUM_AUDIO_MODE) {
					value = data.getStringExtra("type");
					if (!TextUtils.isEmpty(value)) {
						audio_mode_tv.setText(SettingEnums.getValue(value));
						updateAudioMode(value);
					}
					type = "SKY_CFG_TV_ENUM_AUDIO_MODE";
					settingEnums = mSettingBean
							.getSKY_CFG_TV_ENUM_AUDIO_MODE();
				} else if (requestCode == SKY_CFG_TV_ENUM_WIFI_SETTING) {
					// The connected Wi-Fi is queried again on every OK result; a non-empty
					// WIFI_NAME also closes this screen.
					mSkySystemManager.queryConnectedWifi(myOnQueryListener);
					if (resultCode == RESULT_OK) {
						String name = data.getStringExtra("WIFI_NAME");
						if (name != null && !name.equals("")) {
							wifiTextView.setText(name);
							finish();
						} else {
							wifiTextView.setText(R.string.dongle_wifi_unset);
						}
					}
				}
				// settingEnums is null when the current settings lack that entry, and then no
				// commit is made.
				if (settingEnums != null)
					commit(type, value, settingEnums.getType());
			}
		}

	}

	@Override
	public void onClick(View v) {
		// These five rows read entries from mSettingBean, so taps on them are ignored until the
		// settings have arrived.
		if (mSettingBean == null
				&& (v.getId() == R.id.signal_source
						|| v.getId() == R.id.auto_suspend
						|| v.getId() == R.id.auto_shutdown
						|| v.getId() == R.id.image_mode
						|| v.getId() == R.id.audio_mode))
			return;
		switch (v.getId()) {
		case R.id.wifi_setting:
			// A wired link, a set isHasLine, makes the Wi-Fi row do nothing; otherwise an SSID
			// that AdaptateUtil rejects gets a toast instead of the network list.
			if(!isHasLine){
				if (AdaptateUtil.isAdaptateSsid(ssid)) {
					Intent intent = new Intent(this, ApList.class);
					intent.putExtra("ssid", ssid);
					startActivityForResult(intent, SKY_CFG_TV_ENUM_WIFI_SETTING);
					A55TVSystemSetting.this.overridePendingTransition(
							R.anim.activity_right_in, R.anim.activity_left_out);
				} else {
					Toast.makeText(A55TVSystemSetting.this,
							R.string.change_wifi_tips, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btLayout:
			
			startActivityForResult(new Intent(this, BTSettingActivity.class),
					REQUEST_CODE_BT);
			break;
		case R.id.pwd_setting:
			if (AdaptateUtil.isAdaptateSsid(ssid)) {
				Intent wifi = new Intent(this, DonglePwd.class);
				wifi.putExtra("type", "skydgtv");
				this.startActivity(wifi);
				
				A55TVSystemSetting.this.overridePendingTransition(
						R.anim.activity_right_in, R.anim.activity_left_out);
			}
			// The click is recorded even when the SSID check skips opening the password screen.
			ClickAgent.clickChangePassword(this);
			break;
		case R.id.signal_source:
			SettingEnums signale = mSettingBean.getSKY_CFG_TV_ENUM_SOURCE();
			if (signale != null)
				StringListPickerE.lauchActivity(this, "信号源",
						signale.getCurrent(), "SKY_CFG_TV_ENUM_SOURCE",
						signale.getType(),
						(ArrayList<String>) signale.getEnums(), 0);
			break;
		case R.id.auto_suspend:
			SettingEnums auto_suspends = mSettingBean
					.getSKY_CFG_TV_ENUM_AUTO_SUSPEND();
			// The "_NONE" key passed here is the value AutoDownActivity receives for the off
			// choice; only the auto-suspend result comes back with its own request code.
			if (auto_suspends != null)
				AutoDownActivity.lauchActivity(this, "待机",
						auto_suspends.getCurrent(),
						"SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE",
						"SKY_CFG_TV_ENUM_AUTO_SUSPEND", auto_suspends.getType(),
						(ArrayList<String>) auto_suspends.getEnums(),
						SKY_CFG_TV_ENUM_AUTO_SUSPEND);
			break;
		case R.id.auto_shutdown:
			SettingEnums auto_shutdown = mSettingBean
					.getSKY_CFG_TV_ENUM_AUTO_POWEROFF();

			if (auto_shutdown != null)
				AutoDownActivity.lauchActivity(this, "自动关机",
						auto_shutdown.getCurrent(),
						"SKY_CFG_TV_ENUM_AUTO_POWEROFF_NONE",
						"SKY_CFG_TV_ENUM_AUTO_POWEROFF", auto_shutdown.getType(),
						(ArrayList<String>) auto_shutdown.getEnums(), 0);
			break;
		case R.id.city_setting:
			getCity();
			break;
		case R.id.image_mode:
			SettingEnums image_modes = mSettingBean
					.getSKY_CFG_TV_ENUM_IMAGE_MODE();
			if (image_modes != null) {
				StringListPickerE.lauchActivity(this, "图像",
						image_modes.getCurrent(), "SKY_CFG_TV_ENUM_IMAGE_MODE",
						image_modes.getType(),
						(ArrayList<String>) image_modes.getEnums(),
						SKY_CFG_TV_ENUM_IMAGE_MODE);
			}
			break;
		case R.id.audio_mode:
			SettingEnums audio_modes = mSettingBean
					.getSKY_CFG_TV_ENUM_AUDIO_MODE();
			if (audio_modes != null) {
				StringListPickerE.lauchActivity(this, "声音",
						audio_modes.getCurrent(),
						"SKY_CFG_TV_ENUM_AUDIO_MODE", audio_modes.getType(),
						(ArrayList<String>) audio_modes.getEnums(),
						SKY_CFG_TV_ENUM_AUDIO_MODE);
			}
			break;
		case R.id.check_dongle_version:
			// The flags are set before the query so that an upgrade reply arriving at any point
			// finds the manual check in progress; the row is disabled until a reply or the 10 s
			// timeout enables it again.
			isClickQueryUpdada = true;
			showLoading();

			check_dongle_version.setClickable(false);

			isMyUpdateCheck = true;

			getDongleInfo();
			break;
		case R.id.configure:
			Intent configureIntent = new Intent(this, ConfigureActivity.class);
			CommonUtils.startActivityWithAnim(this, configureIntent);
			break;
		case R.id.restart:
			reStartTV();
			break;
		case R.id.restore:
			DialogUtil.showRestoreDialog(this, mSkySystemManager);
			break;
		case R.id.contact:
			Intent contact = new Intent(this, ContactActivity.class);
			CommonUtils.startActivityWithAnim(this, contact);
			break;

		}

	}

	private boolean isHasLine=false;
	private void getCity() {

	}

	private void reStartTV() {
		DialogUtil.showReStartTVDialog(this, mSkySystemManager);
	}

	// 手动检查更新是否仍在等待结果
	private boolean isMyUpdateCheck = false;
	private boolean isClickQueryUpdada = false;

	// 启动异步任务，10s限时
	private void getDongleInfo() {

		// Device info is requested before the timer starts; the timer does not stop the query, it
		// only reports when no upgrade reply cleared isMyUpdateCheck in 10 s.
		mSkySystemManager.queryDeviceInfo(myOnQueryListener);
		// The sleep runs on a thread from a new cached pool, and onPostExecute runs on the main
		// thread, so it may touch the views.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Still true after 10 s means no SKY_INFO_GET_UPGRADEDATA reply came for the
				// manual check, so the spinner stops, the row is enabled and a failure toast is
				// shown.
				if (isMyUpdateCheck) {

					isMyUpdateCheck = false;

					hideLoading();
					check_dongle_version.setClickable(true);
					Toast.makeText(A55TVSystemSetting.this,
							"电视信息获取失败，请重新获取！", Toast.LENGTH_LONG).show();
				}

			}
		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	/**
	 * Swaps the spinner back for the tip text; showLoading does the reverse.
	 */
	private void hideLoading() {
		update_tips.setVisibility(View.VISIBLE);
		check_loading.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	private void showLoading() {
		update_tips.setVisibility(View.GONE);
		check_loading.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	

	/**
	 * Shared by the five image sliders; the slider's view id picks the settings key and its Range
	 * entry.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// Changes made before the settings arrive are not sent.
			if (mSettingBean == null)
				return;
			Range range = null;
			String key = "";
			switch (arg0.getId()) {
			case R.id.brightness:
				range = mSettingBean.getSKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS();
				key = "SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS";
				break;
			case R.id.contrast:
				range = mSettingBean.getSKY_CFG_TV_RANGE_IMAGE_CONTRAST();
				key = "SKY_CFG_TV_RANGE_IMAGE_CONTRAST";
				break;
			case R.id.color:
				range = mSettingBean.getSKY_CFG_TV_RANGE_IMAGE_COLOR();
				key = "SKY_CFG_TV_RANGE_IMAGE_COLOR";
				break;
			case R.id.definition:
				range = mSettingBean.getSKY_CFG_TV_RANGE_IMAGE_DEFINITION();
				key = "SKY_CFG_TV_RANGE_IMAGE_DEFINITION";
				break;
			case R.id.backlight:
				range = mSettingBean.getSKY_CFG_TV_RANGE_IMAGE_BACKLIGHT();
				key = "SKY_CFG_TV_RANGE_IMAGE_BACKLIGHT";
				break;
			}
			// For example, releasing the brightness slider at 42 sends config
			// SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS with value 42 and the Range's type; a missing
			// Range sends nothing.
			if (range != null) {
				int progress = arg0.getProgress();
				commit(key, progress, range.getType());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// Runs for user drags and for setProgress calls in updateAllView alike, keeping each
			// number label equal to its slider.
			switch (arg0.getId()) {
			case R.id.brightness:
				brightness_tv.setText(String.valueOf(arg1));
				break;
			case R.id.contrast:
				contrast_tv.setText(String.valueOf(arg1));
				break;
			case R.id.color:
				color_tv.setText(String.valueOf(arg1));
				break;
			case R.id.definition:
				definition_tv.setText(String.valueOf(arg1));
				break;
			case R.id.backlight:
				backlight_tv.setText(String.valueOf(arg1));
				break;
			}

		}
	};

	/**
	 * Shared by the five switches; the call-pause switch is the only one handled before the
	 * settings have arrived, because it is stored locally.
	 */
	private MySwitchButton.OnCheckedChangeListener checkedChanged = new MySwitchButton.OnCheckedChangeListener() {

		@Override
		public void checkedChange(View arg0, boolean arg1) {
			if (mSettingBean == null && arg0.getId() != R.id.sw_call_pause)
				return;
			Switch switchValue = null;
			String key = "";
			switch (arg0.getId()) {
			case R.id.switch_image_scenechange:
				switchValue = mSettingBean
						.getSKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE();
				key = "SKY_CFG_TV_SWITCH_IMAGE_SCENECHANGE";
				break;
			case R.id.srs:
				switchValue = mSettingBean.getSKY_CFG_TV_SWITCH_AUDIO_SRS();
				key = "SKY_CFG_TV_SWITCH_AUDIO_SRS";
				// The bass and loudness rows follow the new SRS state at once, and the a43 flag
				// keeps them hidden.
				if (arg1) {
					if (isa43) {
						bassLayout.setVisibility(View.GONE);
						loudLayout.setVisibility(View.GONE);
					} else {
						bassLayout.setVisibility(View.VISIBLE);
						loudLayout.setVisibility(View.VISIBLE);
					}
				} else {
					bassLayout.setVisibility(View.GONE);
					loudLayout.setVisibility(View.GONE);
				}
				final MySwitchButton m = (MySwitchButton) arg0;
				// Touch on the SRS switch is blocked for 1000 ms after each change, so it sends at
				// most one change per second.
				m.setEnTouch(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						m.setEnTouch(true);

					}
				}, 1000);
				break;
			case R.id.loud:
				switchValue = mSettingBean.getSKY_CFG_TV_SWITCH_AUDIO_LOUD();
				key = "SKY_CFG_TV_SWITCH_AUDIO_LOUD";
				break;
			case R.id.bass:
				switchValue = mSettingBean.getSKY_CFG_TV_SWITCH_AUDIO_BASS();
				key = "SKY_CFG_TV_SWITCH_AUDIO_BASS";
				break;
			// switchValue stays null for this switch, so nothing is sent to the device.
			case R.id.sw_call_pause:
				PreferencesUtil.getInstance(A55TVSystemSetting.this)
						.putBoolean("phone_call_pause_paly", arg1);
				break;
			}
			if (switchValue != null) {
				// A switch is sent as 1 for on and 0 for off, matching the == 1 tests in
				// updateAllView.
				commit(key, (arg1 ? 1 : 0), switchValue.getType());
			}

		}
	};

	private DeviceDeSKYDeviceListener mDeSKYDeviceListener = new DeviceDeSKYDeviceListener() {
		@Override
		public void onDeviceDeActive(Device device, boolean is) {
			// The screen closes as soon as the controller reports the device inactive.
			A55TVSystemSetting.this.finish();
		}

	};

	/**
	 * Builds the request as config, type and value, for example
	 * {"config":"SKY_CFG_TV_SWITCH_AUDIO_BASS","type":t,"value":1}; a settings reply to it is
	 * parsed and rendered by myOnQueryListener.
	 */
	private void commit(String key, int value, String type) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("config", key);
			mJsonObject.put("type", type);
			mJsonObject.put("value", value);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mSkySystemManager.queryDongleTVSetting(mJsonObject.toString(),
				myOnQueryListener);

	}

	/**
	 * Same request as the int overload, for values chosen in the pickers, such as a mode key
	 * string.
	 */
	private void commit(String key, String value, String type) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("config", key);
			mJsonObject.put("type", type);
			mJsonObject.put("value", value);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mSkySystemManager.queryDongleTVSetting(mJsonObject.toString(),
				myOnQueryListener);

	}

	/**
	 * For model HDD200K the source, image and audio rows are hidden; later settings replies run
	 * updateSource and updateImageMode again, which may show the source row and the image panel
	 * again.
	 */
	private void showSettingForDiffModel(String model) {
		if ("HDD200K".equals(model)) {
			signal_source.setVisibility(View.GONE);
			image_mode.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			audio_mode.setVisibility(View.GONE);

		}

	}

}
