/*
 * Process-wide singleton that turns the phone's volume keys into remote volume-up and volume-down
 * key codes for a connected device, then asks the monitor cache to refresh. handleVolumeKey is the
 * entry point from an activity's key handling and delegates to volumeUp or volumeDown. Those
 * methods throttle presses to one per 100 ms and schedule a data request 300 ms after the latest
 * press. The cache listener installed in init writes the reported volume back into currentVolume.
 */
package com.obbetia.skyclientcenter.monitor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.ObbetiaKeyMap;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控音量加减处理逻辑
 */
public class VolumeManager {
	private Context context = null;
	private static VolumeManager instance = null;
	private SKYDeviceController deviceController = null;
	private SKYRCManager rcManager = null;
	private MonitorCache monitorCache = null;
	private AudioManager audioManager = null;
	private int maxVolume = 0;// 手机媒体音量最大值
	private int currentVolume = -1;// 电视当前音量，非手机
	private boolean keyHeld = false;
	private boolean canSendKey = true;// 防连点
	/**
	 * Created while the singleton is built, so it posts to the looper of that thread; the first
	 * getInstance call must run on a thread with a looper, such as the main thread.
	 */
	private Handler handler = new Handler();

	// timer用于判断结束长按键
	private Timer resetTimer = null;
	/**
	 * Posted 100 ms after each sent key to reopen the gate; presses that arrive before then are
	 * swallowed.
	 */
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			canSendKey = true;
		}
	};
	/**
	 * 监控回调函数
	 */
	private MonitorCache.OnMonitorCacheChangeListener monitorListener = new MonitorCache.OnMonitorCacheChangeListener() {

		@Override
		public void onChanged(String key, String value) {
			// Only the volumeValue key is used; a non-numeric value is logged and currentVolume
			// keeps its previous value.
			if (key.equals("volumeValue") && !TextUtils.isEmpty(value)) {
				try {
					currentVolume = Integer.parseInt(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private VolumeManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the application context of the first Context ever passed is kept. Later calls return the same instance and ignore
	 * their argument.
	 */
	public static VolumeManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolumeManager(context);
			instance.init();
		}
		return instance;
	}

	private void init() {
		deviceController = SKYDeviceController.sharedDevicesController();
		rcManager = deviceController.getRCManager();
		monitorCache = MonitorCache.getINSTANCE();
		monitorCache.setOnChangeListener(monitorListener);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void refresh() {
	}

	/**
	 * Returns true when the key was handled remotely, so the caller can consume it. Without a
	 * device connection, or when the activity routes volume keys to STREAM_MUSIC, nothing is sent
	 * and false is returned. The context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public static boolean handleVolumeKey(Context context, int key) {
		if (!SKYDeviceController.sharedDevicesController()
				.isDeviceConnected()) {
			return false;
		}
		if (key == KeyEvent.KEYCODE_VOLUME_DOWN) {
			
			if ((((Activity) context).getVolumeControlStream() != AudioManager.STREAM_MUSIC)) {
				return getInstance(context).volumeDown();
			}
		} else if (key == KeyEvent.KEYCODE_VOLUME_UP) {
			if ((((Activity) context).getVolumeControlStream() != AudioManager.STREAM_MUSIC) ) {
				return getInstance(context).volumeUp();
			} 
		}
		return false;
	}

	public boolean volumeUp() {
		boolean ret = false;
		if (deviceController.isDeviceConnected()) {
			// Returning true while throttled still consumes the key, so the phone's own volume
			// does not change on a swallowed press.
			if (!canSendKey) {
				return true;
			}
			rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_VOLUME_UP);
			ClickAgent.volumePhone();
			// Cancelling the previous timer gives a burst of presses a single refresh, 300 ms
			// after the last press; presses at 0 and 200 ms refresh once, at about 500 ms. The
			// request runs on the Timer's own thread, not the main thread.
			if (resetTimer != null) {
				resetTimer.cancel();
			}
			resetTimer = new Timer();
			resetTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					requestMonitorData();
				}
			}, 300);
			canSendKey = false;
			handler.postDelayed(resetRunnable, 100);
			ret = true;
		}
		return ret;
	}

	public boolean volumeDown() {
		boolean ret = false;
		if (deviceController.isDeviceConnected()) {
			if (!canSendKey) {
				return true;
			}
			rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_VOLUME_DOWN);
			ClickAgent.volumePhone();
			if (resetTimer != null) {
				resetTimer.cancel();
			}
			resetTimer = new Timer();
			resetTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					requestMonitorData();
				}
			}, 300);
			canSendKey = false;
			handler.postDelayed(resetRunnable, 100);
			ret = true;
		}
		return ret;
	}

	private void requestMonitorData() {
		if (SRTDEVersion.isNewVersion()) {
			monitorCache.requestPlayData();
		} else {
			monitorCache.requrestSettingData();
		}
	}

}
