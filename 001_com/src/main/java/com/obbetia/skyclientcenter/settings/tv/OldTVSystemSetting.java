/*
 * Shows a TV's system settings (volume, picture, sound, sources, name) and sends the user's
 * changes back through SKYSystemManager. onCreate wires every row to one of three shared
 * listeners: clicks, switch changes or slider changes. It registers with the shared
 * SKYDeviceController and then calls getSettingData, which sends a query and starts a 5000 timeout
 * that hides the loading panel and shows a failure toast if no reply comes. A reply of type
 * "SKY_SYSTEM_SETTING" is parsed into settingDataGot, which fills the views, hides rows the reply
 * leaves empty, and rebuilds the label-to-index maps that the picker screens use. Picker and name
 * results return through onActivityResult, which writes the chosen value to the TV.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.Device;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OldTVSystemSetting extends NewMobileActivity {
	/**
	 * Created in onCreate and used for the query and for every write; onDestroy calls destory on
	 * it, so nothing may use it after that.
	 */
	private SKYSystemManager mSystemManager;
	/**
	 * The shared controller; both listeners registered on it in onCreate must be removed in
	 * onDestroy, or they outlive this activity.
	 */
	private SKYDeviceController mSkyDeviceController;

	/**
	 * Only muteItem is assigned; it is hidden when the reported mute state is neither on nor off.
	 */
	private View wallSoundItem, muteItem, subwooferItem, surroundItem,
			voiceReaderItem;

	/**
	 * Each slider is paired with the text view below it, which shows its progress number while
	 * dragging.
	 */
	private SeekBar volumeBar, lightBar, contrastBar, colorBar, sharpnessBar;
	private TextView volumeText, lightText, contrastText, colorText,
			sharpnessText;
	private TextView tvNameView;
	/**
	 * Each shows the localized label of the current choice; that text is compared with picker
	 * results and is also the key into the matching map.
	 */
	private TextView colorTemperatureText, pictureDnrText, pictureModeText,
			soundModeText, soundSpdifText, sourceSelectText, bootSourceText;

	private MySwitchButton wallSoundView, surroundView, muteView,
			subwooferView, voiceReaderView;

	/**
	 * Visible from a query until a reply or the timeout calls getSettingDataDone.
	 */
	private View loadingView;
	private AnimationDrawable loadingAnim;
	/**
	 * Recreated on every show; the confirm and cancel handlers dismiss through these fields, so
	 * each field must point at the dialog currently on screen.
	 */
	private Dialog hDialog, rDialog, fDialog;
	/**
	 * Timeout for the latest query only; it is cancelled on any reply, on a new query and in
	 * onDestroy.
	 */
	private Timer getSettingTimer;

	/**
	 * These request codes are also the cases in onActivityResult.
	 */
	private final int TV_NAME = 0, COLOR_TEMPERATURE = 1, PICTURE_DNR = 2,
			PICTURE_MODE = 3, SOUND_MODE = 4, SOUND_SPDIF = 5,
			SOURCE_SELECT = 6, BOOT_SOURCE = 7;

	/**
	 * Maps the localized label to its position in the TV's items list. LinkedHashMap keeps list
	 * order, so getItems lists labels in TV order: items [A, B, C] give {labelA=0, labelB=1,
	 * labelC=2}. Two items that resolve to the same label keep the first position but take the
	 * later index. All maps stay empty until the first reply fills them.
	 */
	private Map<String, Integer> colorTemperatureMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> pictureDnrMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> pictureModeMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> soundModeMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> soundSpdifMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> sourceSelectMap = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> bootSourceMap = new LinkedHashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.tv_system_setting);

		// Back and refresh share clickListener, which tells them apart by the ids
		// R.id.titlebar_left and R.id.titlebar_right.
		ImageView back = (ImageView) this.getTBLeftItem();
		back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				this, R.drawable.titlebar_icon_back));
		back.setOnClickListener(clickListener);
		ImageView refresh = (ImageView) this.getTBRightItem();
		refresh.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				this, R.drawable.titlebar_iconrefresh));
		refresh.setOnClickListener(clickListener);
		TextView titlebar = (TextView) this.getTBMiddleText();
		titlebar.setText(R.string.dongle_attribute);

		loadingView = findViewById(R.id.loading_pan);
		// The cast requires the loading image's drawable to be an AnimationDrawable, or onCreate
		// throws ClassCastException.
		loadingAnim = (AnimationDrawable) ((ImageView) loadingView
				.findViewById(R.id.loading)).getDrawable();

		tvNameView = (TextView) findViewById(R.id.tv_name);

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

		// Name and choice rows open an edit or picker screen; the three clear/restore rows open
		// confirmation dialogs.
		findViewById(R.id.tv_name_item).setOnClickListener(clickListener);
		findViewById(R.id.color_temperature_item).setOnClickListener(
				clickListener);
		findViewById(R.id.picture_dnr_item).setOnClickListener(clickListener);
		findViewById(R.id.picture_mode_item).setOnClickListener(clickListener);
		findViewById(R.id.sound_mode_item).setOnClickListener(clickListener);
		findViewById(R.id.sound_spdif_item).setOnClickListener(clickListener);
		findViewById(R.id.source_select_item).setOnClickListener(clickListener);
		findViewById(R.id.boot_source_item).setOnClickListener(clickListener);
		findViewById(R.id.clear_history_item).setOnClickListener(clickListener);
		findViewById(R.id.clear_favorite_item).setOnClickListener(
				clickListener);
		findViewById(R.id.restore_factory_item).setOnClickListener(
				clickListener);

		mSystemManager = new SKYSystemManager();

		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		// deviceListener closes this screen when the device is deactivated.
		mSkyDeviceController.registerControllerListener(deviceListener);
		// The listener is keyed by this class, and onDestroy removes it with the same key.
		mSkyDeviceController
				.addInfoListener(OldTVSystemSetting.class, listener);

		// Issued after both listeners are registered, so the reply cannot arrive before someone is
		// listening.
		getSettingData();
	}

	@Override
	public void onDestroy() {
		// Listeners go first so a late reply cannot reach settingDataGot. Then the timer is
		// cancelled and the handler queue cleared, so a timeout already posted cannot show its
		// toast after destruction. The manager is destroyed last.
		mSkyDeviceController.unregisterControllerListener(deviceListener);
		mSkyDeviceController.removeInfoListener(OldTVSystemSetting.class);
		if (getSettingTimer != null) {
			getSettingTimer.cancel();
		}
		myHandler.removeCallbacksAndMessages(null);
		mSystemManager.destory();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or edit leaves everything unchanged; with RESULT_OK, data is assumed
		// non-null.
		if (resultCode != RESULT_OK)
			return;
		String result;
		// Each case reads the "text" extra. A null result, or one equal to the label already
		// shown, returns early, so picking the current value again sends nothing. Otherwise the
		// label is updated first and the value is then written to the TV.
		switch (requestCode) {
		case TV_NAME:
			result = data.getStringExtra("text");
			if (result == null || result.equals(tvNameView.getText()))
				return;
			tvNameView.setText(result);
			// The TV name is sent as typed, not through a map.
			setTVConfig("SKY_CFG_TV_TVNAME", result);
			break;
		case COLOR_TEMPERATURE:
			result = data.getStringExtra("text");
			if (result == null || result.equals(colorTemperatureText.getText()))
				return;
			colorTemperatureText.setText(result);
			// The label is turned back into the TV's item index. A label absent from the map gives
			// null, which String.valueOf turns into the text "null".
			setTVConfig("SKY_CFG_TV_COLOR_TEMPERATURE",
					String.valueOf(colorTemperatureMap.get(result)));
			ClickAgent.clickColorTemperature(this, result);
			break;
		case PICTURE_DNR:
			result = data.getStringExtra("text");
			if (result == null || result.equals(pictureDnrText.getText()))
				return;
			pictureDnrText.setText(result);
			// This case passes the Integer to the int overload by unboxing, so the label must be
			// present in pictureDnrMap.
			setTVConfig("SKY_CFG_TV_DNR", pictureDnrMap.get(result));
			ClickAgent.clickPictureDnr(this, result);
			break;
		case PICTURE_MODE:
			result = data.getStringExtra("text");
			if (result == null || result.equals(pictureModeText.getText()))
				return;
			pictureModeText.setText(result);
			setTVConfig("SKY_CFG_TV_PICTURE_MODE",
					String.valueOf(pictureModeMap.get(result)));
			ClickAgent.clickPictureMode(this, result);
			break;
		case SOUND_MODE:
			result = data.getStringExtra("text");
			if (result == null || result.equals(soundModeText.getText()))
				return;
			soundModeText.setText(result);
			setTVConfig("SKY_CFG_TV_SOUND_MODE",
					String.valueOf(soundModeMap.get(result)));
			ClickAgent.clickSoundMode(this, result);
			break;
		case SOUND_SPDIF:
			result = data.getStringExtra("text");
			if (result == null || result.equals(soundSpdifText.getText()))
				return;
			soundSpdifText.setText(result);
			setTVConfig("SKY_CFG_TV_SOUND_SPDIF",
					String.valueOf(soundSpdifMap.get(result)));
			break;
		case SOURCE_SELECT:
			result = data.getStringExtra("text");
			if (result == null || result.equals(sourceSelectText.getText()))
				return;
			sourceSelectText.setText(result);
			setTVConfig("SKY_CFG_TV_SOURCE_SELECT",
					String.valueOf(sourceSelectMap.get(result)));
			ClickAgent.clickSourceSelect(this, result);
			break;
		case BOOT_SOURCE:
			result = data.getStringExtra("text");
			if (result == null || result.equals(bootSourceText.getText()))
				return;
			bootSourceText.setText(result);
			setTVConfig("SKY_CFG_TV_BOOT_SOURCE",
					String.valueOf(bootSourceMap.get(result)));
			ClickAgent.clickBootSource(this, result);
			break;
		}
	}

	/**
	 * Two overloads: choices and switches send strings, while slider positions and the DNR index
	 * send ints.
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
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.titlebar_left:
				OldTVSystemSetting.this.onBackPressed();
				break;
			case R.id.tv_name_item:
				// The extra keys "tittle" and "text" must match what EditTextActivity reads; its
				// result comes back as TV_NAME.
				Intent intent = new Intent(OldTVSystemSetting.this,
						EditTextActivity.class);
				intent.putExtra("tittle", getString(R.string.tv_name));
				intent.putExtra("text",tvNameView.getText() );
				startActivityForResult(intent, TV_NAME);
				OldTVSystemSetting.this.overridePendingTransition(
						R.anim.activity_right_in, R.anim.activity_left_out);
				break;
			case R.id.titlebar_right:
				// Refresh simply reruns the query, which also restarts the timeout.
				getSettingData();
				break;
			case R.id.clear_history_item:
				showHistoryDialog();
				break;
			// These confirm buttons live inside dialogs built by the show*Dialog methods, which
			// attach this same listener; each dismisses its dialog before running the action.
			case R.id.clear_history_conform:
				hDialog.dismiss();
				mSystemManager.clearUserHistories();
				ClickAgent.clearPropertyHistory(OldTVSystemSetting.this);
				break;
			case R.id.clear_favorite_item:
				showFavoriteDialog();
				break;
			case R.id.clear_favorite_conform:
				fDialog.dismiss();
				mSystemManager.clearUserFavorites();
				ClickAgent.clearPropertyFavorite(OldTVSystemSetting.this);
				break;
			case R.id.restore_factory_item:
				showRestoreDialog();
				break;
			case R.id.restore_factory_conform:
				rDialog.dismiss();
				mSystemManager.resetFactorySetting("");
				ClickAgent.restoreFactory(OldTVSystemSetting.this);
				break;
			case R.id.color_temperature_item:
				// Each picker gets its title, the shown label and the map's labels joined by
				// getItems; the request code routes the answer in onActivityResult.
				startPickerActivity(getString(R.string.color_temperature),
						colorTemperatureText.getText(),
						getItems(colorTemperatureMap), COLOR_TEMPERATURE);
				break;
			case R.id.picture_dnr_item:
				startPickerActivity(getString(R.string.picture_dnr),
						pictureDnrText.getText(), getItems(pictureDnrMap),
						PICTURE_DNR);
				break;
			case R.id.picture_mode_item:
				startPickerActivity(getString(R.string.picture_mode),
						pictureModeText.getText(), getItems(pictureModeMap),
						PICTURE_MODE);
				break;
			case R.id.sound_mode_item:
				startPickerActivity(getString(R.string.sound_mode),
						soundModeText.getText(), getItems(soundModeMap),
						SOUND_MODE);
				break;
			case R.id.sound_spdif_item:
				startPickerActivity(getString(R.string.sound_spdif),
						soundSpdifText.getText(), getItems(soundSpdifMap),
						SOUND_SPDIF);
				break;
			case R.id.source_select_item:
				startPickerActivity(getString(R.string.source_select),
						sourceSelectText.getText(), getItems(sourceSelectMap),
						SOURCE_SELECT);
				break;
			case R.id.boot_source_item:
				startPickerActivity(getString(R.string.boot_source),
						bootSourceText.getText(), getItems(bootSourceMap),
						BOOT_SOURCE);
				break;
			}
		}
	};

	/**
	 * Each call inflates a new layout and a new Dialog and overwrites hDialog. The layout params
	 * exist only after setContentView, and the cast assumes the content's parent is a FrameLayout.
	 * The width is set to the screen width before show, so the first layout uses it.
	 */
	private void showHistoryDialog() {
		View contentView = View.inflate(this, R.layout.clear_history, null);
		hDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(hDialog);
		hDialog.setContentView(contentView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		params.width = CommonUtil.getScreenWidth(this);
		hDialog.show();
		contentView.findViewById(R.id.clear_history_conform).setOnClickListener(
				clickListener);
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hDialog.dismiss();
					}
				});
	}

	/**
	 * Same steps as showHistoryDialog, using the favorites layout and fDialog.
	 */
	private void showFavoriteDialog() {
		View contentView = View.inflate(this, R.layout.clear_favorite, null);
		fDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(fDialog);
		fDialog.setContentView(contentView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		params.width = CommonUtil.getScreenWidth(this);
		fDialog.show();
		contentView.findViewById(R.id.clear_favorite_conform).setOnClickListener(
				clickListener);
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fDialog.dismiss();
					}
				});
	}

	/**
	 * Same steps as showHistoryDialog, using the factory-restore layout and rDialog.
	 */
	private void showRestoreDialog() {
		View contentView = View.inflate(this, R.layout.restore_factory, null);
		rDialog = new Dialog(this, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(contentView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		params.width = CommonUtil.getScreenWidth(this);
		rDialog.show();
		contentView.findViewById(R.id.restore_factory_conform).setOnClickListener(
				clickListener);
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rDialog.dismiss();
					}
				});
	}

	/**
	 * Anchors the dialog to the bottom of the screen with a heavy dim behind it; touching outside
	 * dismisses it like the cancel button does.
	 */
	private void initDialog(Dialog dialog) {
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(p); // 设置生效
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Joins the map's labels in insertion order, each followed by ";": {Warm=0, Cool=1} gives
	 * "Warm;Cool;". An empty map, as before the first reply, gives an empty string.
	 */
	private String getItems(Map<String, Integer> map) {
		StringBuffer buff = new StringBuffer();
		for (String item : map.keySet()) {
			buff.append(item);
			buff.append(";");
		}
		return buff.toString();
	}

	/**
	 * StringPicker receives the extras "tittle", "current" and "items"; its chosen label returns
	 * as "text" under requestCode.
	 */
	private void startPickerActivity(String title, CharSequence curItem,
			String items, int requestCode) {
		Intent intent = new Intent(OldTVSystemSetting.this, StringPicker.class);
		intent.putExtra("tittle", title);
		intent.putExtra("current", curItem);
		intent.putExtra("items", items);
		startActivityForResult(intent, requestCode);
		OldTVSystemSetting.this.overridePendingTransition(
				R.anim.activity_right_in, R.anim.activity_left_out);
	}

	/**
	 * Each case writes only when the new state differs from the cached boolean, so a callback that
	 * matches the known TV state sends nothing. settingDataGot updates these booleans together
	 * with the views, which keeps the comparison in step with the TV.
	 */
	private MySwitchButton.OnCheckedChangeListener checkedChanged = new MySwitchButton.OnCheckedChangeListener() {
		@Override
		public void checkedChange(View view, boolean checked) {
			switch (view.getId()) {
			case R.id.real_mute:
				if (muteValue != checked) {
					muteValue = checked;
					setTVConfig("SKY_CFG_TV_AUDIO_MUTE",
							getSwitchBaseValue(checked));
					// The analytics label is chosen from the new state.
					ClickAgent.clickMute(OldTVSystemSetting.this, muteValue ? "开"
							: "关");
				}
				break;
			case R.id.real_surround:
				if (surroundValue != checked) {
					surroundValue = checked;
					setTVConfig("SKY_CFG_TV_SURROUND",
							getSwitchBaseValue(checked));
					ClickAgent.clickSurround(OldTVSystemSetting.this,
							surroundValue ? "开" : "关");
				}
				break;
			case R.id.real_wall_sound:
				if (wallSoundValue != checked) {
					wallSoundValue = checked;
					setTVConfig("SKY_CFG_TV_WALL_SOUND_EFFECTS",
							getSwitchBaseValue(checked));
				}
				break;
			case R.id.real_subwoofer:
				if (subwooferValue != checked) {
					subwooferValue = checked;
					setTVConfig("SKY_CFG_TV_SUBWOOFER",
							getSwitchBaseValue(checked));
					ClickAgent.clickSubwoofer(OldTVSystemSetting.this,
							subwooferValue ? "开" : "关");
				}
				break;
			case R.id.real_voice_reader:
				if (voiceReaderValue != checked) {
					voiceReaderValue = checked;
					setTVConfig("SKY_CFG_TV_VOICE_READER",
							getSwitchBaseValue(checked));
				}
				break;
			}
		}
	};
	/**
	 * Cached switch states; false until a reply sets them.
	 */
	private boolean wallSoundValue, muteValue, subwooferValue, surroundValue,
			voiceReaderValue;

	/**
	 * Only updates the number label, including when settingDataGot calls setProgress; nothing is
	 * sent while dragging.
	 */
	private SeekBar.OnSeekBarChangeListener progressChanged = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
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

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Sends the final position once per drag, as an int, together with an analytics event.
		public void onStopTrackingTouch(SeekBar seekBar) {
			int id = seekBar.getId(), progress = seekBar.getProgress();
			switch (id) {
				case R.id.control_volumeBar:
					setTVConfig("SKY_CFG_TV_VOLUME", progress);
					ClickAgent.clickModifyTvVolume(OldTVSystemSetting.this,
							String.valueOf(progress));
					break;
				case R.id.control_lightBar:
					setTVConfig("SKY_CFG_TV_BRIGHTNESS", progress);
					ClickAgent.clickModifyTvBrightness(OldTVSystemSetting.this,
							String.valueOf(progress));
					break;
				case R.id.control_contrastBar:
					setTVConfig("SKY_CFG_TV_CONTRAST", progress);
					ClickAgent.clickContrast(OldTVSystemSetting.this,
							String.valueOf(progress));
					break;
				case R.id.control_colorBar:
					setTVConfig("SKY_CFG_TV_COLOR", progress);
					ClickAgent.clickColor(OldTVSystemSetting.this,
							String.valueOf(progress));
					break;
				case R.id.control_sharpnessBar:
					setTVConfig("SKY_CFG_TV_SHARPNESS", progress);
					ClickAgent.clickSharpness(OldTVSystemSetting.this,
							String.valueOf(progress));
					break;
			}
		}
	};

	/**
	 * Returns the toString of the off constant, or of the on constant when checked.
	 */
	private String getSwitchBaseValue(boolean checked) {
		String state = SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_OFF_MODE
				.toString();
		if (checked) {
			state = SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_ON_MODE
					.toString();
		}
		return state;
	}

	/**
	 * Parses a reported state through the enum's valueOf: 0 for the off constant, 1 for the on
	 * constant, -1 for any other constant. valueOf throws on null or an unknown name, and the
	 * catch turns that into -1 as well.
	 */
	private int getSwitchValue(String key) {
		SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE type;
		try {
			type = SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.valueOf(key);
		} catch (Exception e) {
			return -1;
		}
		int value = -1;
		switch (type) {
		case SKY_CFG_TV_OFF_MODE:
			value = 0;
			break;
		case SKY_CFG_TV_ON_MODE:
			value = 1;
			break;
		}
		return value;
	}

	/**
	 * Looks up a string resource in this app's package whose resource name is the TV's key.
	 * getIdentifier returns 0 when none exists, and then the label is an empty string.
	 */
	private String getStringFromConfig(String name) {
		int id = getResources().getIdentifier(getPackageName() + ":string/"
				+ name, null, null);
		if (id > 0) {
			return getString(id);
		} else {
			return "";
		}
	}

	/**
	 * Each setting key's value is itself an SRTUIData holding "current" and, for choices, "items".
	 * A value that is empty or missing hides its row, and nothing here makes a hidden row visible
	 * again. Slider rows read "current" as an int, switch rows map it through getSwitchValue, and
	 * choice rows show its localized label and rebuild their map.
	 */
	private void settingDataGot(String setting) {
		SRTUIData srtData = new SRTUIData(setting);

		String data = srtData.getString("SKY_CFG_TV_VOLUME");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.volume_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			int value = sub.getInt("current");
			volumeText.setText(String.valueOf(value));
			volumeBar.setProgress(value);
		}
		data = srtData.getString("SKY_CFG_TV_AUDIO_MUTE");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.mute_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			String current = sub.getString("current");
			int value = getSwitchValue(current);
			if (value == 0) {
				muteValue = false;
				muteView.setCheckedQuiet(false);
			} else if (value == 1) {
				muteValue = true;
				muteView.setCheckedQuiet(true);
			} else {
				// Only mute hides its row on an unrecognized state; the other switches keep their
				// previous state in that case.
				muteItem.setVisibility(View.GONE);
			}
		}
		data = srtData.getString("SKY_CFG_TV_BRIGHTNESS");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.brightness_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			int value = sub.getInt("current");
			lightText.setText(String.valueOf(value));
			lightBar.setProgress(value);
		}
		data = srtData.getString("SKY_CFG_TV_CONTRAST");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.contras_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			int value = sub.getInt("current");
			contrastText.setText(String.valueOf(value));
			contrastBar.setProgress(value);
		}
		data = srtData.getString("SKY_CFG_TV_COLOR");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.color_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			int value = sub.getInt("current");
			colorText.setText(String.valueOf(value));
			colorBar.setProgress(value);
		}
		data = srtData.getString("SKY_CFG_TV_HUE");
		if (!TextUtils.isEmpty(data)) {
			new SkyData(data);
		}
		data = srtData.getString("SKY_CFG_TV_SHARPNESS");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.sharpness_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			int value = sub.getInt("current");
			sharpnessText.setText(String.valueOf(value));
			sharpnessBar.setProgress(value);
		}
		data = srtData.getString("SKY_CFG_TV_COLOR_TEMPERATURE");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.color_temperature_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			// The label comes from a resource named by the TV's key; a key with no resource shows
			// an empty label.
			colorTemperatureText.setText(getStringFromConfig(value));

			// Cleared before refilling so that options from an earlier reply do not linger. A
			// later reply without this key hides the row but leaves the map as it was.
			colorTemperatureMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				// i is the value onActivityResult later sends for this label.
				colorTemperatureMap.put(name, i);
			}
		}
		// Same rebuild as color temperature; the DNR index is later sent as an int.
		data = srtData.getString("SKY_CFG_TV_DNR");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.picture_dnr_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			pictureDnrText.setText(getStringFromConfig(value));

			pictureDnrMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				pictureDnrMap.put(name, i);
			}
		}
		data = srtData.getString("SKY_CFG_TV_PICTURE_MODE");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.picture_mode_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			pictureModeText.setText(getStringFromConfig(value));

			pictureModeMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				pictureModeMap.put(name, i);
			}
		}
		// No state is cached or shown when the reported value is not recognized.
		data = srtData.getString("SKY_CFG_TV_SURROUND");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.surround_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			String current = sub.getString("current");
			int value = getSwitchValue(current);
			if (value == 0) {
				surroundValue = false;
				surroundView.setCheckedQuiet(false);
			} else if (value == 1) {
				surroundValue = true;
				surroundView.setCheckedQuiet(true);
			}
		}
		data = srtData.getString("SKY_CFG_TV_SUBWOOFER");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.subwoofer_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			String current = sub.getString("current");
			int value = getSwitchValue(current);
			if (value == 0) {
				subwooferValue = false;
				subwooferView.setCheckedQuiet(false);
			} else if (value == 1) {
				subwooferValue = true;
				subwooferView.setCheckedQuiet(true);
			}
		}
		data = srtData.getString("SKY_CFG_TV_SUBWOOFER_VOLUME");
		if (!TextUtils.isEmpty(data)) {
			SkyData sub = new SkyData(data);
			String value = sub.getString("current");
		}
		data = srtData.getString("SKY_CFG_TV_SOUND_MODE");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.sound_mode_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			soundModeText.setText(getStringFromConfig(value));

			soundModeMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				soundModeMap.put(name, i);
			}
		}
		data = srtData.getString("SKY_CFG_TV_WALL_SOUND_EFFECTS");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.wall_sound_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			String current = sub.getString("current");
			int value = getSwitchValue(current);
			if (value == 0) {
				wallSoundValue = false;
				wallSoundView.setCheckedQuiet(false);
			} else if (value == 1) {
				wallSoundValue = true;
				wallSoundView.setCheckedQuiet(true);
			}
		}
		data = srtData.getString("SKY_CFG_TV_SOUND_SPDIF");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.sound_spdif_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			soundSpdifText.setText(getStringFromConfig(value));

			soundSpdifMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				soundSpdifMap.put(name, i);
			}
		}
		data = srtData.getString("SKY_CFG_TV_TVNAME");
		if (!TextUtils.isEmpty(data)) {
			SRTUIData sub = new SRTUIData(data);
			String value = sub.getString("current");
			// The name is shown as received, with no resource lookup; if the key is missing, the
			// row stays visible with its previous text.
			tvNameView.setText(value);
		}
		data = srtData.getString("SKY_CFG_TV_SLEEP_TIMER");
		if (!TextUtils.isEmpty(data)) {
			SkyData sub = new SkyData(data);
			String value = sub.getString("current");
		}
		data = srtData.getString("SKY_CFG_TV_SOURCE_SELECT");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.source_select_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			sourceSelectText.setText(getStringFromConfig(value));

			sourceSelectMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				sourceSelectMap.put(name, i);
			}
		}
		data = srtData.getString("SKY_CFG_TV_VOICE_READER");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.voice_reader_item).setVisibility(View.GONE);
		} else {
			SRTUIData sub = new SRTUIData(data);
			String current = sub.getString("current");
			int value = getSwitchValue(current);
			if (value == 0) {
				voiceReaderValue = false;
				voiceReaderView.setCheckedQuiet(false);
			} else if (value == 1) {
				voiceReaderValue = true;
				voiceReaderView.setCheckedQuiet(true);
			}
		}
		// Same rebuild pattern as the other choice rows, here for the boot source.
		data = srtData.getString("SKY_CFG_TV_BOOT_SOURCE");
		if (TextUtils.isEmpty(data)) {
			findViewById(R.id.boot_source_item).setVisibility(View.GONE);
		} else {
			SRTUIData colorSub = new SRTUIData(data);
			String value = colorSub.getString("current");
			bootSourceText.setText(getStringFromConfig(value));

			bootSourceMap.clear();
			List<SRTUIData> items = SRTUIData.parseList(colorSub
					.getString("items"));
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				String nameKey = items.get(i).getString("item");
				String name = getStringFromConfig(nameKey);
				bootSourceMap.put(name, i);
			}
		}
	}

	private SKYDeviceController.SKYInfoListener listener = new SKYDeviceController.SKYInfoListener() {
		@Override
		public void onReceiveNotifyInfo(String source, String type, String data) {
			if (getSettingTimer != null) {
				getSettingTimer.cancel();
			}
			if ("SKY_SYSTEM_SETTING".equals(type)) {
				data = OldDetaManager.parse(type, data);
				if (!TextUtils.isEmpty(data)) {
					settingDataGot(data);
				}
			}
			getSettingDataDone();
		}
	};

	private void getSettingData() {
		// The query is sent before the panel is shown; a previous timer is cancelled so only the
		// latest query's timeout can fire.
		mSystemManager.querySystemSettingInfo();
		loadingView.setVisibility(View.VISIBLE);
		loadingAnim.start();
		if (getSettingTimer != null) {
			getSettingTimer.cancel();
		}
		// The TimerTask runs off the main thread, so it posts through myHandler to touch views and
		// show the toast.
		getSettingTimer = TimerUtil.schedule(new TimerTask() {
			@Override
			public void run() {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						getSettingDataDone();
						Toast.makeText(OldTVSystemSetting.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, 5000);
	}

	/**
	 * Safe to call repeatedly; both the reply path and the timeout path end here.
	 */
	private void getSettingDataDone() {
		loadingAnim.stop();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread; onDestroy clears
	 * its pending posts.
	 */
	private Handler myHandler = new Handler();

	DeviceDeSKYDeviceListener deviceListener = new DeviceDeSKYDeviceListener() {
		@Override
		public void onDeviceDeActive(Device device, boolean state) {
			finish();
		}
	};
}
