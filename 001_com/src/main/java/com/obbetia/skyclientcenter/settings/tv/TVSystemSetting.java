/*
 * An Android screen that loads a connected TV's system settings, shows them, and sends each change
 * back to the TV. onCreate wires every view and registers a device listener and an info listener,
 * then calls getSettingData. getSettingData sends a query through SKYSystemManager, shows a
 * loading overlay and arms a 5-second timeout. The reply comes either to myQueryListener or as a
 * pushed SKY_INFO_SYSTEM_SETTING notice; both cancel the timeout, pass the payload to
 * settingDataGot and hide the overlay. User edits leave through seek bars, switches, and picker or
 * edit screens whose results return in onActivityResult, and each one ends in setTVConfig.
 */
package com.obbetia.skyclientcenter.settings.tv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.olddata.SkyData;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skysdk.SkyConfigDefs;
import com.obbetia.torberel.utils.TimerUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps state shared between the load path (settingDataGot) and the edit paths: the boolean fields
 * mirror the switches, and the maps turn picker labels back into device values.
 */
public class TVSystemSetting extends NewMobileActivity {

	private TextView volumeText, lightText, contrastText, colorText, sharpnessText, tvNameView,
			colorTemperatureText, pictureDnrText, pictureModeText, soundModeText, soundSpdifText,
			sourceSelectText, bootSourceText;
	private MySwitchButton muteView, surroundView, subwooferView, wallSoundView, voiceReaderView;
	private SeekBar volumeBar, lightBar, contrastBar, colorBar, sharpnessBar;
	/**
	 * Last known state of each switch. checkedChanged sends a config only when a new state differs
	 * from this field, so settingDataGot sets the field together with the switch to keep the two
	 * in step.
	 */
	private boolean surroundValue, subwooferValue, wallSoundValue, voiceReaderValue, muteValue;
	private View voiceReaderItem, muteItem, wallSoundItem, subwooferItem, surroundItem, loadingView;
	/**
	 * Each map keys a display label, localized by getStringFromConfig when a string resource
	 * exists, to the raw value the device reported. LinkedHashMap keeps the device's enum order,
	 * and getItems passes that order to the picker. Two raw values with the same label share one
	 * entry, and the later value wins.
	 */
	private Map<String, String> colorTemperatureMap = new LinkedHashMap<String, String>();
	private Map<String, String> pictureDnrMap = new LinkedHashMap<String, String>();
	private Map<String, String> pictureModeMap = new LinkedHashMap<String, String>();
	private Map<String, String> soundModeMap = new LinkedHashMap<String, String>();
	private Map<String, String> soundSpdifMap = new LinkedHashMap<String, String>();
	private Map<String, String> sourceSelectMap = new LinkedHashMap<String, String>();
	private Map<String, String> bootSourceMap = new LinkedHashMap<String, String>();

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell which
	 * setting a returned "text" extra belongs to.
	 */
	private final int TV_NAME = 0, COLOR_TEMPERATURE = 1, PICTURE_DNR = 2, PICTURE_MODE = 3, SOUND_MODE = 4,
			SOUND_SPDIF = 5, SOURCE_SELECT = 6, BOOT_SOURCE = 7;

	/**
	 * The three confirmation dialogs. Each show method puts a new dialog in its field, and
	 * clickListener dismisses through that field. The field must therefore hold the dialog whose
	 * confirm button was tapped.
	 */
	private Dialog fDialog, hDialog, rDialog;
	private SKYDeviceController mSkyDeviceController;
	private SKYSystemManager mSystemManager;
	private AnimationDrawable loadingAnim;
	/**
	 * Timeout for the pending settings query. getSettingData replaces it on every call. It is
	 * cancelled when a reply arrives or in onDestroy.
	 */
	private Timer getSettingTimer;
	/**
	 * Created during field initialization on the thread that builds the activity, which is the
	 * main thread. Runnables posted from the timer thread therefore run UI work on the main
	 * thread.
	 */
	private Handler myHandler = new Handler();

	/**
	 * Closes the screen whenever the controller reports a device deactivated, whatever the self
	 * flag says.
	 */
	DeviceDeSKYDeviceListener deviceListener = new DeviceDeSKYDeviceListener() {

		@Override
		public void onDeviceDeActive(Device device, boolean self) {
			finish();
		}
	};

	/**
	 * Second route for the settings reply. A pushed notice of type SKY_INFO_SYSTEM_SETTING is
	 * handled like the query callback; other info types are ignored.
	 */
	private SKYDeviceController.SKYInfoListener listener = new SKYDeviceController.SKYInfoListener() {

		@Override
		public void onReceiveNotifyInfo(String uid, String infoType, String infoContent) {
			if ("SKY_INFO_SYSTEM_SETTING".equals(infoType)) {
				// Cancelling first stops the 5-second timeout from later hiding the overlay again
				// and showing its failure toast over loaded data.
				if (getSettingTimer != null) {
					getSettingTimer.cancel();
				}
				// An empty payload leaves every row as it was, but the loading overlay is still
				// hidden.
				if (!TextUtils.isEmpty(infoContent)) {
					settingDataGot(infoContent);
				}
				getSettingDataDone();
			}
		}
	};

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContent(R.layout.tv_system_setting);
		// Both title bar icons send clicks to clickListener, which tells them apart by the ids
		// titlebar_left and titlebar_right.
		ImageView tbLeft = (ImageView) getTBLeftItem();
		tbLeft.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		tbLeft.setOnClickListener(clickListener);
		ImageView tbRight = (ImageView) getTBRightItem();
		tbRight.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_iconrefresh));
		tbRight.setOnClickListener(clickListener);
		((TextView) getTBMiddleText()).setText(R.string.dongle_attribute);

		// The loading_pan overlay and its animation are started by getSettingData and stopped by
		// getSettingDataDone. The cast requires the loading image's drawable to be an
		// AnimationDrawable.
		loadingView = findViewById(R.id.loading_pan);
		loadingAnim = (AnimationDrawable) ((ImageView) loadingView.findViewById(R.id.loading)).getDrawable();

		tvNameView = (TextView) findViewById(R.id.tv_name);
		// All five seek bars share progressChanged and all five switches share checkedChanged.
		// Both listeners tell views apart only by id, so a new control needs a matching case
		// there.
		volumeBar = (SeekBar) findViewById(R.id.control_volumeBar);
		volumeText = (TextView) findViewById(R.id.real_volume);
		volumeBar.setOnSeekBarChangeListener(progressChanged);
		muteView = (MySwitchButton) findViewById(R.id.real_mute);
		muteItem = findViewById(R.id.mute_item);
		muteView.setOnCheckedChangeListener(checkedChanged);
		lightBar = (SeekBar) findViewById(R.id.control_lightBar);
		lightBar.setOnSeekBarChangeListener(progressChanged);
		lightText = (TextView) findViewById(R.id.real_brightness);
		contrastBar = (SeekBar) findViewById(R.id.control_contrastBar);
		contrastBar.setOnSeekBarChangeListener(progressChanged);
		contrastText = (TextView) findViewById(R.id.real_contras);
		colorBar = (SeekBar) findViewById(R.id.control_colorBar);
		colorBar.setOnSeekBarChangeListener(progressChanged);
		colorText = (TextView) findViewById(R.id.real_color);
		sharpnessBar = (SeekBar) findViewById(R.id.control_sharpnessBar);
		sharpnessBar.setOnSeekBarChangeListener(progressChanged);
		sharpnessText = (TextView) findViewById(R.id.real_sharpness);
		colorTemperatureText = (TextView) findViewById(R.id.color_temperature);
		pictureDnrText = (TextView) findViewById(R.id.picture_dnr);
		pictureModeText = (TextView) findViewById(R.id.picture_mode);
		soundModeText = (TextView) findViewById(R.id.sound_mode);
		soundSpdifText = (TextView) findViewById(R.id.sound_spdif);
		sourceSelectText = (TextView) findViewById(R.id.source_select);
		bootSourceText = (TextView) findViewById(R.id.boot_source);

		surroundView = (MySwitchButton) findViewById(R.id.real_surround);
		surroundView.setOnCheckedChangeListener(checkedChanged);
		subwooferView = (MySwitchButton) findViewById(R.id.real_subwoofer);
		subwooferView.setOnCheckedChangeListener(checkedChanged);
		wallSoundView = (MySwitchButton) findViewById(R.id.real_wall_sound);
		wallSoundView.setOnCheckedChangeListener(checkedChanged);
		voiceReaderView = (MySwitchButton) findViewById(R.id.real_voice_reader);
		voiceReaderView.setOnCheckedChangeListener(checkedChanged);

		// Row clicks open pickers, the name editor or the dialogs. A picker row only offers
		// choices once settingDataGot has filled its map; before that the items string is empty.
		findViewById(R.id.tv_name_item).setOnClickListener(clickListener);
		findViewById(R.id.color_temperature_item).setOnClickListener(clickListener);
		findViewById(R.id.picture_dnr_item).setOnClickListener(clickListener);
		findViewById(R.id.picture_mode_item).setOnClickListener(clickListener);
		findViewById(R.id.sound_mode_item).setOnClickListener(clickListener);
		findViewById(R.id.sound_spdif_item).setOnClickListener(clickListener);
		findViewById(R.id.source_select_item).setOnClickListener(clickListener);
		findViewById(R.id.boot_source_item).setOnClickListener(clickListener);
		findViewById(R.id.clear_history_item).setOnClickListener(clickListener);
		findViewById(R.id.clear_favorite_item).setOnClickListener(clickListener);
		findViewById(R.id.restore_factory_item).setOnClickListener(clickListener);

		// Both listeners are registered before getSettingData runs, so a reply pushed through the
		// info listener can already be handled. onDestroy removes both registrations.
		mSystemManager = new SKYSystemManager();
		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		mSkyDeviceController.registerControllerListener(deviceListener);
		mSkyDeviceController.addInfoListener(TVSystemSetting.class, listener);
		getSettingData();
	}

	@Override
	public void onDestroy() {
		// Stopping the timer and clearing queued posts keeps the failure toast from running after
		// the activity is destroyed.
		if (getSettingTimer != null) {
			getSettingTimer.cancel();
		}
		myHandler.removeCallbacksAndMessages(null);
		mSystemManager.destory();
		// The info listener is removed under the same class key used to add it in onCreate.
		mSkyDeviceController.removeInfoListener(TVSystemSetting.class);
		mSkyDeviceController.unregisterControllerListener(deviceListener);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String value;
		switch (requestCode) {
		case TV_NAME:
			if (resultCode == RESULT_OK) {
				// For TV_NAME the edited text itself is the device value, so no map lookup is
				// needed.
				value = data.getStringExtra("text");
				if (value != null && !value.equals(tvNameView.getText())) {
					tvNameView.setText(value);
					setTVConfig("SKY_CFG_TV_TVNAME", value);
				}
			}
			break;
		case COLOR_TEMPERATURE:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(colorTemperatureText.getText())) {
					colorTemperatureText.setText(value);
					// The picker returns a label, and the map turns it back into the raw value the
					// device listed in its enum entries.
					setTVConfig("SKY_CFG_TV_COLOR_TEMPERATURE", String.valueOf(colorTemperatureMap.get(value)));
					ClickAgent.clickColorTemperature(this, value);
				}
			}
			break;
		case PICTURE_DNR:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(pictureDnrText.getText())) {
					pictureDnrText.setText(value);
					setTVConfig("SKY_CFG_TV_DNR", pictureDnrMap.get(value));
					ClickAgent.clickPictureDnr(this, value);
				}
			}
			break;
		case PICTURE_MODE:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(pictureModeText.getText())) {
					pictureModeText.setText(value);
					setTVConfig("SKY_CFG_TV_PICTURE_MODE", String.valueOf(pictureModeMap.get(value)));
					ClickAgent.clickPictureMode(this, value);
				}
			}
			break;
		case SOUND_MODE:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(soundModeText.getText())) {
					soundModeText.setText(value);
					setTVConfig("SKY_CFG_TV_SOUND_MODE", String.valueOf(soundModeMap.get(value)));
					ClickAgent.clickSoundMode(this, value);
				}
			}
			break;
		case SOUND_SPDIF:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(soundSpdifText.getText())) {
					soundSpdifText.setText(value);
					setTVConfig("SKY_CFG_TV_SOUND_SPDIF", String.valueOf(soundSpdifMap.get(value)));
				}
			}
			break;
		case SOURCE_SELECT:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(sourceSelectText.getText())) {
					// Source and boot-source maps key each raw value to itself, so the returned
					// text already is the device value.
					sourceSelectText.setText(value);
					setTVConfig("SKY_CFG_TV_SOURCE_SELECT", String.valueOf(sourceSelectMap.get(value)));
					ClickAgent.clickSourceSelect(this, value);
				}
			}
			break;
		case BOOT_SOURCE:
			if (resultCode == RESULT_OK) {
				value = data.getStringExtra("text");
				if (value != null && !value.equals(bootSourceText.getText())) {
					bootSourceText.setText(value);
					setTVConfig("SKY_CFG_TV_BOOT_SOURCE", String.valueOf(bootSourceMap.get(value)));
					ClickAgent.clickBootSource(this, value);
				}
			}
			break;
		}
	}

	/**
	 * Two overloads exist: seek bars send int progress, while switches, pickers and the name
	 * editor send strings. Both reach SKYSystemManager.setTvConfig under the same key names that
	 * settingDataGot reads.
	 */
	private void setTVConfig(String key, String value) {
		mSystemManager.setTvConfig(key, value);
	}

	private void setTVConfig(String key, int value) {
		mSystemManager.setTvConfig(key, value);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide used when child screens open.
		this.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	/**
	 * Callback for querySystemSettingInfo. A reply whose id is SKY_INFO_SYSTEM_SETTING is handled
	 * the same way as the pushed notice.
	 */
	private SRTAPIManagerBase.OnQueryListener myQueryListener = new SRTAPIManagerBase.OnQueryListener() {

		@Override
		public void onReceive(String dataId, String dataResult) {
			if (getSettingTimer != null) {
				getSettingTimer.cancel();
			}
			if ("SKY_INFO_SYSTEM_SETTING".equals(dataId)) {
				if (!TextUtils.isEmpty(dataResult)) {
					settingDataGot(dataResult);
				}
				getSettingDataDone();
			}
		}
	};

	/**
	 * One handler serves the title bar, every settings row and the three dialog confirm buttons.
	 * Confirm cases dismiss through the dialog field first, then call the system manager.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titlebar_left:
				onBackPressed();
				break;
			case R.id.titlebar_right:
				getSettingData();
				break;
			case R.id.tv_name_item:
				// EditTextActivity receives the title under "tittle" and the current name under
				// "text". The new name must come back under "text" for the TV_NAME branch.
				Intent intent = new Intent(TVSystemSetting.this, EditTextActivity.class);
				intent.putExtra("tittle", getString(R.string.tv_name));
				intent.putExtra("text", tvNameView.getText());
				startActivityForResult(intent, TV_NAME);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
				break;
			case R.id.color_temperature_item:
				startPickerActivity(getString(R.string.color_temperature), colorTemperatureText.getText(),
						getItems(colorTemperatureMap), COLOR_TEMPERATURE);
				break;
			case R.id.picture_dnr_item:
				startPickerActivity(getString(R.string.picture_dnr), pictureDnrText.getText(),
						getItems(pictureDnrMap), PICTURE_DNR);
				break;
			case R.id.picture_mode_item:
				startPickerActivity(getString(R.string.picture_mode), pictureModeText.getText(),
						getItems(pictureModeMap), PICTURE_MODE);
				break;
			case R.id.sound_mode_item:
				startPickerActivity(getString(R.string.sound_mode), soundModeText.getText(), getItems(soundModeMap),
						SOUND_MODE);
				break;
			case R.id.sound_spdif_item:
				startPickerActivity(getString(R.string.sound_spdif), soundSpdifText.getText(),
						getItems(soundSpdifMap), SOUND_SPDIF);
				break;
			case R.id.source_select_item:
				startPickerActivity(getString(R.string.source_select), sourceSelectText.getText(),
						getItems(sourceSelectMap), SOURCE_SELECT);
				break;
			case R.id.boot_source_item:
				startPickerActivity(getString(R.string.boot_source), bootSourceText.getText(),
						getItems(bootSourceMap), BOOT_SOURCE);
				break;
			case R.id.clear_history_item:
				showHistoryDialog();
				break;
			case R.id.clear_favorite_item:
				showFavoriteDialog();
				break;
			case R.id.restore_factory_item:
				showRestoreDialog();
				break;
			// These ids exist only inside the dialogs. The show methods attach this listener after
			// setting the field, so the field is never null when one of these cases runs.
			case R.id.clear_favorite_conform:
				fDialog.dismiss();
				mSystemManager.clearUserFavorites();
				ClickAgent.clearPropertyFavorite(TVSystemSetting.this);
				break;
			case R.id.clear_history_conform:
				hDialog.dismiss();
				mSystemManager.clearUserHistories();
				ClickAgent.clearPropertyHistory(TVSystemSetting.this);
				break;
			case R.id.restore_factory_conform:
				rDialog.dismiss();
				mSystemManager.resetFactorySetting("");
				ClickAgent.restoreFactory(TVSystemSetting.this);
				break;
			}
		}
	};

	private void showHistoryDialog() {
		// Every call builds a new dialog. Confirm routes to clickListener, and cancel only
		// dismisses.
		View dialogView = View.inflate(this, R.layout.clear_history, null);
		hDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(hDialog);
		hDialog.setContentView(dialogView);
		// Layout params exist only after setContentView has placed the view in the window's
		// content frame, so the cast to FrameLayout params comes after that call. The width is set
		// to the screen width before show.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		lp.width = CommonUtil.getScreenWidth(this);
		hDialog.show();
		dialogView.findViewById(R.id.clear_history_conform).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hDialog.dismiss();
			}
		});
	}

	private void showFavoriteDialog() {
		// Same construction as showHistoryDialog, with the favorites layout and fDialog.
		View dialogView = View.inflate(this, R.layout.clear_favorite, null);
		fDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(fDialog);
		fDialog.setContentView(dialogView);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		lp.width = CommonUtil.getScreenWidth(this);
		fDialog.show();
		dialogView.findViewById(R.id.clear_favorite_conform).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fDialog.dismiss();
			}
		});
	}

	private void showRestoreDialog() {
		// Same construction as showHistoryDialog, with the factory-restore layout and rDialog.
		View dialogView = View.inflate(this, R.layout.restore_factory, null);
		rDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(dialogView);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		lp.width = CommonUtil.getScreenWidth(this);
		rDialog.show();
		dialogView.findViewById(R.id.restore_factory_conform).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
	}

	/**
	 * Anchors the window at the bottom of the screen and dims what lies behind it by 0.9 on a 0 to
	 * 1 scale. A tap outside cancels it. Each show method calls this before setContentView.
	 */
	private void initDialog(Dialog dialog) {
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(wlp);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Each case sends only when the new state differs from the stored field, then stores it. The
	 * value sent is the on or off enum name from getSwitchBaseValue. Mute, surround and subwoofer
	 * also report to ClickAgent; wall sound and voice reader do not.
	 */
	private MySwitchButton.OnCheckedChangeListener checkedChanged = new MySwitchButton.OnCheckedChangeListener() {

		@Override
		public void checkedChange(View switchbutton, boolean checked) {
			switch (switchbutton.getId()) {
			case R.id.real_mute:
				if (muteValue != checked) {
					muteValue = checked;
					setTVConfig("SKY_CFG_TV_AUDIO_MUTE", getSwitchBaseValue(checked));
					// The label passed to ClickAgent follows the new state, with one label for on
					// and another for off.
					ClickAgent.clickMute(TVSystemSetting.this, muteValue ? "开" : "关");
				}
				break;
			case R.id.real_surround:
				if (surroundValue != checked) {
					surroundValue = checked;
					setTVConfig("SKY_CFG_TV_SURROUND", getSwitchBaseValue(checked));
					ClickAgent.clickSurround(TVSystemSetting.this, surroundValue ? "开" : "关");
				}
				break;
			case R.id.real_wall_sound:
				if (wallSoundValue != checked) {
					wallSoundValue = checked;
					setTVConfig("SKY_CFG_TV_WALL_SOUND_EFFECTS", getSwitchBaseValue(checked));
				}
				break;
			case R.id.real_subwoofer:
				if (subwooferValue != checked) {
					subwooferValue = checked;
					setTVConfig("SKY_CFG_TV_SUBWOOFER", getSwitchBaseValue(checked));
					ClickAgent.clickSubwoofer(TVSystemSetting.this, subwooferValue ? "开" : "关");
				}
				break;
			case R.id.real_voice_reader:
				if (voiceReaderValue != checked) {
					voiceReaderValue = checked;
					setTVConfig("SKY_CFG_TV_VOICE_READER", getSwitchBaseValue(checked));
				}
				break;
			}
		}
	};

	/**
	 * Config is sent once, when the finger lifts. A drag from 20 through to 35 sends only 35,
	 * while the label follows every step.
	 */
	private SeekBar.OnSeekBarChangeListener progressChanged = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			final int progress = seekBar.getProgress();
			switch (seekBar.getId()) {
			case R.id.control_volumeBar:
				setTVConfig("SKY_CFG_TV_VOLUME", progress);
				ClickAgent.clickModifyTvVolume(TVSystemSetting.this, String.valueOf(progress));
				break;
			case R.id.control_lightBar:
				setTVConfig("SKY_CFG_TV_BRIGHTNESS", progress);
				ClickAgent.clickModifyTvBrightness(TVSystemSetting.this, String.valueOf(progress));
				break;
			case R.id.control_contrastBar:
				setTVConfig("SKY_CFG_TV_CONTRAST", progress);
				ClickAgent.clickContrast(TVSystemSetting.this, String.valueOf(progress));
				break;
			case R.id.control_colorBar:
				setTVConfig("SKY_CFG_TV_COLOR", progress);
				ClickAgent.clickColor(TVSystemSetting.this, String.valueOf(progress));
				break;
			case R.id.control_sharpnessBar:
				setTVConfig("SKY_CFG_TV_SHARPNESS", progress);
				ClickAgent.clickSharpness(TVSystemSetting.this, String.valueOf(progress));
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.control_volumeBar:
				volumeText.setText(String.valueOf(progress));
				break;
			case R.id.control_lightBar:
				lightText.setText(String.valueOf(progress));
				break;
			case R.id.control_contrastBar:
				contrastText.setText(String.valueOf(progress));
				break;
			case R.id.control_colorBar:
				colorText.setText(String.valueOf(progress));
				break;
			case R.id.control_sharpnessBar:
				sharpnessText.setText(String.valueOf(progress));
				break;
			}
		}
	};

	/**
	 * Joins keys in map order, each followed by a semicolon. Labels A and B give "A;B;", and an
	 * empty map gives an empty string. StringPicker receives the result under "items".
	 */
	private String getItems(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		for (String key : map.keySet()) {
			sb.append(key);
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Sends the title, current label and items string to StringPicker. The action value becomes
	 * the request code that onActivityResult switches on.
	 */
	private void startPickerActivity(String tittle, CharSequence current, String items, int action) {
		Intent intent = new Intent(this, StringPicker.class);
		intent.putExtra("tittle", tittle);
		intent.putExtra("current", current);
		intent.putExtra("items", items);
		startActivityForResult(intent, action);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	/**
	 * Turns a switch state into the on or off enum constant name sent to the device.
	 * getSwitchValue does the reverse.
	 */
	private String getSwitchBaseValue(boolean checked) {
		return checked ? SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_ON_MODE.toString()
				: SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_OFF_MODE.toString();
	}

	/**
	 * Parses an enum constant name: the off name gives 0 and the on name gives 1. Null or an
	 * unknown name makes valueOf throw, which is caught, so the result is -1. Callers read -1 as
	 * not an on/off name.
	 */
	private int getSwitchValue(String value) {
		try {
			SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE mode = SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE
					.valueOf(value);
			switch (mode) {
			case SKY_CFG_TV_OFF_MODE:
				return 0;

			case SKY_CFG_TV_ON_MODE:
				return 1;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	// Localized label for a config value, or the value itself if no string resource exists
	private String getStringFromConfig(String key) {
		// The raw value itself is used as the resource name, so it must match a string resource
		// name exactly to get a label. getIdentifier returns 0 when nothing matches.
		int resId = getResources().getIdentifier(getPackageName() + ":string/" + key, null, null);
		return resId > 0 ? getString(resId) : key;
	}

	/**
	 * Parses the reply as SRTUIData with one nested entry per setting key. Each entry holds
	 * "current" and, for enum settings, "enumCount" and "enum0" up to "enumN-1". A missing or
	 * empty entry hides the row. Rows are hidden here but never made visible again, so a row
	 * hidden by one reply stays hidden after a refresh.
	 */
	private void settingDataGot(String settingStr) {
		SRTUIData settingData = new SRTUIData(settingStr);
		String valueStr = settingData.getString("SKY_CFG_TV_VOLUME");
		SRTUIData valueData;
		String value;
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.volume_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			int volume = valueData.getInt("current");
			volumeText.setText(String.valueOf(volume));
			// setProgress also fires onProgressChanged, which rewrites the same label.
			// onStopTrackingTouch does not run, so no config is sent back.
			volumeBar.setProgress(volume);
		}
		valueStr = settingData.getString("SKY_CFG_TV_AUDIO_MUTE");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.mute_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Enum names are tried first. Any other text falls back to Boolean.parseBoolean:
			// "true" in any case checks the switch, and anything else unchecks it.
			int result = getSwitchValue(value);
			if (result == 0) {
				muteValue = false;
				muteView.setCheckedQuiet(false);
			} else if (result == 1) {
				muteValue = true;
				muteView.setCheckedQuiet(true);
			} else {
				try {
					muteValue = Boolean.parseBoolean(value);
					muteView.setCheckedQuiet(muteValue);
				} catch (Exception e) {
				}
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_BRIGHTNESS");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.brightness_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			int brightness = valueData.getInt("current");
			lightText.setText(String.valueOf(brightness));
			lightBar.setProgress(brightness);
		}
		valueStr = settingData.getString("SKY_CFG_TV_CONTRAST");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.contras_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			int contrast = valueData.getInt("current");
			contrastText.setText(String.valueOf(contrast));
			contrastBar.setProgress(contrast);
		}
		valueStr = settingData.getString("SKY_CFG_TV_COLOR");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.color_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			int color = valueData.getInt("current");
			colorText.setText(String.valueOf(color));
			colorBar.setProgress(color);
		}
		valueStr = settingData.getString("SKY_CFG_TV_HUE");
		if (!TextUtils.isEmpty(valueStr)) {
			new SkyData(valueStr);
		}
		valueStr = settingData.getString("SKY_CFG_TV_SHARPNESS");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.sharpness_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			int sharpness = valueData.getInt("current");
			sharpnessText.setText(String.valueOf(sharpness));
			sharpnessBar.setProgress(sharpness);
		}
		valueStr = settingData.getString("SKY_CFG_TV_COLOR_TEMPERATURE");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.color_temperature_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			colorTemperatureText.setText(getStringFromConfig(value));
			// Clearing before the refill drops choices left from an earlier reply. Example:
			// enumCount 2 adds entries for enum0 and then enum1, keyed by their labels, in that
			// order.
			colorTemperatureMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				colorTemperatureMap.put(getStringFromConfig(itemValue), itemValue);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_DNR");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.picture_dnr_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			pictureDnrText.setText(getStringFromConfig(value));
			pictureDnrMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				pictureDnrMap.put(getStringFromConfig(itemValue), itemValue);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_PICTURE_MODE");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.picture_mode_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			pictureModeText.setText(getStringFromConfig(value));
			pictureModeMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				pictureModeMap.put(getStringFromConfig(itemValue), itemValue);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_SURROUND");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.surround_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Surround uses the same enum-then-boolean fallback as mute.
			int result = getSwitchValue(value);
			if (result == 0) {
				surroundValue = false;
				surroundView.setCheckedQuiet(false);
			} else if (result == 1) {
				surroundValue = true;
				surroundView.setCheckedQuiet(true);
			} else {
				try {
					surroundValue = Boolean.parseBoolean(value);
					surroundView.setCheckedQuiet(surroundValue);
				} catch (Exception e) {
				}
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_SUBWOOFER");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.subwoofer_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Subwoofer has no fallback: text that is neither enum name leaves the field and the
			// switch as they were.
			int result = getSwitchValue(value);
			if (result == 0) {
				subwooferValue = false;
				subwooferView.setCheckedQuiet(false);
			} else if (result == 1) {
				subwooferValue = true;
				subwooferView.setCheckedQuiet(true);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_SUBWOOFER_VOLUME");
		if (!TextUtils.isEmpty(valueStr)) {
			new SkyData(valueStr).getString("current");
		}
		valueStr = settingData.getString("SKY_CFG_TV_SOUND_MODE");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.sound_mode_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			soundModeText.setText(getStringFromConfig(value));
			soundModeMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				soundModeMap.put(getStringFromConfig(itemValue), itemValue);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_WALL_SOUND_EFFECTS");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.wall_sound_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Like subwoofer, wall sound changes nothing when the text is not an on/off name.
			int result = getSwitchValue(value);
			if (result == 0) {
				wallSoundValue = false;
				wallSoundView.setCheckedQuiet(false);
			} else if (result == 1) {
				wallSoundValue = true;
				wallSoundView.setCheckedQuiet(true);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_SOUND_SPDIF");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.sound_spdif_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			soundSpdifText.setText(getStringFromConfig(value));
			soundSpdifMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				soundSpdifMap.put(getStringFromConfig(itemValue), itemValue);
			}
		}
		// The name has no row to hide. With no entry, the label keeps whatever text it had.
		valueStr = settingData.getString("SKY_CFG_TV_TVNAME");
		if (!TextUtils.isEmpty(valueStr)) {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			tvNameView.setText(value);
		}
		valueStr = settingData.getString("SKY_CFG_TV_SLEEP_TIMER");
		if (!TextUtils.isEmpty(valueStr)) {
			new SkyData(valueStr).getString("current");
		}
		valueStr = settingData.getString("SKY_CFG_TV_SOURCE_SELECT");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.source_select_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Source values are shown and listed raw, with label and value the same, so the picker
			// returns the exact device value.
			sourceSelectText.setText(value);
			sourceSelectMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				sourceSelectMap.put(itemValue, itemValue);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_VOICE_READER");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.voice_reader_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Voice reader follows the subwoofer rule: only the two enum names change the switch.
			int result = getSwitchValue(value);
			if (result == 0) {
				voiceReaderValue = false;
				voiceReaderView.setCheckedQuiet(false);
			} else if (result == 1) {
				voiceReaderValue = true;
				voiceReaderView.setCheckedQuiet(true);
			}
		}
		valueStr = settingData.getString("SKY_CFG_TV_BOOT_SOURCE");
		if (TextUtils.isEmpty(valueStr)) {
			findViewById(R.id.boot_source_item).setVisibility(View.GONE);
		} else {
			valueData = new SRTUIData(valueStr);
			value = valueData.getString("current");
			// Boot sources, like sources, are shown and listed raw, without localization.
			bootSourceText.setText(value);
			bootSourceMap.clear();
			int count = valueData.getInt("enumCount");
			String itemValue;
			for (int i = 0; i < count; i++) {
				itemValue = valueData.getString("enum" + i);
				bootSourceMap.put(itemValue, itemValue);
			}
		}
	}

	/**
	 * Starts the query, shows the loading overlay and arms a fresh 5-second timeout. Any earlier
	 * timer is cancelled first, so repeated refreshes leave only one timer.
	 */
	private void getSettingData() {
		mSystemManager.querySystemSettingInfo(myQueryListener);
		loadingView.setVisibility(View.VISIBLE);
		loadingAnim.start();
		if (getSettingTimer != null) {
			getSettingTimer.cancel();
		}
		// Reports failure if no reply arrives within 5 seconds
		getSettingTimer = TimerUtil.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on a timer thread. Posting to myHandler moves the overlay change
				// and the toast onto the main thread.
				myHandler.post(new Runnable() {

					@Override
					public void run() {
						getSettingDataDone();
						// The failure toast text is a fixed literal, not a string resource.
						Toast.makeText(TVSystemSetting.this, "获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		}, 5000);
	}

	/**
	 * Only stops the animation and hides the overlay. It does not touch the timer; the reply paths
	 * cancel it before calling here.
	 */
	private void getSettingDataDone() {
		loadingAnim.stop();
		loadingView.setVisibility(View.GONE);
	}
}
