/*
 * Keeps the phone connected to a device and reconnects to the last one automatically. onCreate
 * loads preferences, registers the controller listeners, starts the HTTP server and managers, then
 * the connectivity receiver, the reconnect thread and a first search. startDeviceDetector relies
 * on connectedDevice, which loadPreferences sets earlier in that sequence. Controller events are
 * forwarded on EventBus and as SkyBroadcast actions, and connect outcomes raise notifications. The
 * DeviceDetector thread retries the saved device every five seconds, while queryListener drives
 * dongle Wi-Fi setup after a connection; onDestroy undoes the registrations.
 */
package com.obbetia.skyclientcenter.base.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase.OnQueryListener;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.a55.PhoneManger;
import com.obbetia.skyclientcenter.a55.ShakeManagerImly;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.dlna.SkyHttpServer;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.SkyNotification;
import com.obbetia.skyclientcenter.connect.DeviceEvent;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.VolumeManager;
import com.obbetia.skyclientcenter.settings.dongle.ApList;
import com.obbetia.skyclientcenter.settings.dongle.SetDongleWifi;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.wifi.WifiUtil;
import com.obbetia.torberel.app.de.DECenter;
import com.obbetia.torberel.tools.SoundManager;
import com.obbetia.torberel.utils.NetworkUtil;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.utils.SkyBroadcast.SkyAction;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainService extends Service {
	/**
	 * Lets anonymous listeners and inner threads reach the service, where this refers to the inner
	 * object.
	 */
	private Context context = this;
	private SKYDeviceController deviceController;
	private SKYSystemManager systemManager;
	private SKYMediaManager mediaManager;
	private ShakeManagerImly shakeManager;
	private VolumeManager volumeManager;
	private SkyHttpServer httpServer;
	private SharedPreferences preferences;
	private SoundManager soundManager;
	private ConnectivityManager connectivityManager;
	private PhoneManger phoneManager;
	private DECenter deCenter;
	DeviceDetector deviceDetector;

	/**
	 * Loaded from the "DEVICE_CONNECTED" preference at start and replaced on each successful
	 * connect; it is the reconnect target and is also read by the detector thread.
	 */
	private Device connectedDevice = null;
	/**
	 * wifiSsid follows the current network; savedWifiSsid starts equal to it and afterwards
	 * changes only to SSIDs that AdaptateUtil.isAdaptateSsid rejects, see handleNetworkChange.
	 */
	private String wifiSsid;
	private String savedWifiSsid;
	/**
	 * Set by queryConnectedWifi; the GET_CONNECTINFO reply acts only while it is true and then
	 * resets it.
	 */
	private boolean queryingWifi = false;
	/**
	 * While this activity is on top, automatic connects from search results and from the detector
	 * are skipped.
	 */
	private String connectActivityName = "com.obbetia.skyclientcenter.connect.ConnectActivity";

    private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener() {
        @Override
        public void onReceiveNotifyInfo(String cmd, String info, String data) {

        }
    };

	private SKYDeviceController.SKYDeviceListener deviceListener = new SKYDeviceController.SKYDeviceListener() {
		@Override
		public void onDeviceFound(Device device) {
			EventBus.getDefault().post(device);
			deCenter.addDevice(device);

			// A found device whose id matches the saved one is reconnected at once, provided the
			// controller is idle.
			reconnectDevice(device);
			if (CommonUtil.getTopActivityClassName(context).equals(connectActivityName)) {
			}
		}

		@Override
		public void onDeviceFinishedSearching(List<Device> list) {
			EventBus.getDefault().post(new DeviceEvent.SearchFinishResult(list));

			if (!CommonUtil.getTopActivityClassName(context).equals(connectActivityName)) {
				// Connects only when exactly one device was found, see connectFirstFoundDevice.
				connectFirstFoundDevice();
			}
		}

		@Override
		public void onDeviceDeActive(Device device, boolean isPlayingRemoteMedia) {
			// Reloaded from preferences instead of cleared, so after a disconnect the detector
			// still has a target to reconnect to.
			connectedDevice = Device.fromJson(preferences.getString("DEVICE_CONNECTED", ""));

			EventBus.getDefault().post(new DeviceEvent.DisconnectResult(device, isPlayingRemoteMedia));
			SkyBroadcast.send(context, SkyAction.DEVICE_DISCONNECTED);

			clearDeviceState();
			if (device != null) {
				LogUtil.debug("dvlee", device.getName() + " disconnected");
			}
			// No disconnect notification is shown when the device was playing remote media.
			if (!isPlayingRemoteMedia) {
				showNotification(R.drawable.icon_break_notification,
						context.getResources().getString(R.string.disconnected),
						context.getResources().getString(R.string.disconnected), context.getResources().getString(R.string.disconnect_info), 2000L);
			}
		}

		@Override
		public void onDeviceConnectResult(Device device, ConnectResponse response) {
			EventBus.getDefault().post(new DeviceEvent.ConnectResult(device, response));
			if (response.equals(ConnectResponse.CONNECTED)) {
				// Saves the device and starts the status queries before the analytics calls,
				// sound, notification and broadcast that follow.
				onDeviceConnected(device);
				ClickAgent.connectDevice(SKYDeviceType.getChineseType(device.getType()));
				ClickAgent.clickConnectSuccess(context);
				soundManager.play();
				showNotification(R.drawable.icon_success_notification, getResources().getString(R.string.connected),
						getResources().getString(R.string.connected), getResources().getString(R.string.connected_info), 2000L);
				SkyBroadcast.send(context, SkyAction.DEVICE_CONNECTED);
				
			} else if (response.equals(ConnectResponse.FAILED)) {
				// The failure notice is skipped when the failed device is the saved one, so failed
				// reconnects by the detector, which may retry every five seconds, raise no
				// notification.
				if (connectedDevice == null || !device.getId().equals(connectedDevice.getId())) {
					ClickAgent.clickConnectFailed(context);
					showNotification(R.drawable.icon_fail_notification, getResources().getString(R.string.connect_fail_ticket),
							getResources().getString(R.string.connect_failed),
							getResources().getString(R.string.connect_failed_info), 5000L);
				}
			} else if (response.equals(ConnectResponse.REFUSED)) {
				if (connectedDevice == null || !device.getId().equals(connectedDevice.getId())) {
					showNotification(R.drawable.icon_fail_notification, getResources().getString(R.string.connect_refuse_ticket),
							getResources().getString(R.string.connect_refused),
							getResources().getString(R.string.connect_refused_info), 5000L);
				}
			}

		}

		@Override
		public void onDeviceActive(Device device) {
		}

	};
      /**
       * Stop flag for DeviceDetector; volatile so that the write in stopDetecting from another
       * thread is seen by the loop.
       */
      volatile boolean running=true;
	private class DeviceDetector extends Thread {
		private DeviceDetector(String threadName) {
			super(threadName);
		}

		@Override
		public void run() {
			while (running) {
				// A pass tries to connect only if the controller is idle, a device is saved, the
				// connect screen is not on top, the app is in the foreground, and the device id
				// answers a reachability check within 500 ms.
				if (deviceController != null && deviceController.isIdle() && connectedDevice != null) {
					if (!CommonUtil.getTopActivityClassName(context).equals(connectActivityName)) {
						if (DSPAplication.getInstance().isAppInForeground()) {
							try {
								if (NetworkUtil.isReachable(connectedDevice.getId(), 500)) {
									LogUtil.debug("Can ping. Auto connect");
									connectDevice(connectedDevice);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				try {
					sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}

		@Override
		public synchronized void start() {
			super.start();
		}

		/**
		 * Only clears the flag, so the thread ends after its current sleep, up to five seconds
		 * later.
		 */
		public void stopDetecting() {
			running=false;
		}
	}

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// Without an active network the controller disconnects and is told the router is
				// gone; with one, only Wi-Fi changes are handled.
				if (networkInfo != null) {
					handleNetworkChange(networkInfo);
				} else {
					deviceController.disconnect();
					deviceController.notifyRouterDisconnect();
				}
			} else if (SkyAction.SUBMIT_VIDEOLIST.toString().equals(action)) {
			}
		}
	};

	private OnQueryListener queryListener = new OnQueryListener() {
		@Override
		public void onReceive(String cmd, String msg) {
			if (SkyDEServiceInfoEnum.SKY_INFO_GET_CONNECTINFO.toString().equals(cmd)) {
				final SRTUIData data = new SRTUIData(msg);
				// When the dongle reports "disconnected" and the phone is on an adaptate SSID, the
				// AP list opens if no other SSID is saved; otherwise the dongle is told to join
				// the saved SSID, and its reply comes back here as CONNECTAP_STATE.
				if ("disconnected".equals(data.getString("connectState"))) {
					wifiSsid = WifiUtil.getCurrentSsid(context);
					if (AdaptateUtil.isAdaptateSsid(wifiSsid)) {
						if (TextUtils.isEmpty(savedWifiSsid) || AdaptateUtil.isAdaptateSsid(savedWifiSsid)) {
							if (queryingWifi) {
								Intent intent = new Intent(MainService.this, ApList.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("ssid", wifiSsid);
								intent.putExtra("from", "auto_popup");
								startActivity(intent);
							}
						} else {
							if (queryingWifi) {
								systemManager.setDongleWifi(savedWifiSsid, null, null, false,
										0, queryListener);
							}
						}
					}
				}

				// Reset on every GET_CONNECTINFO reply, so a reply that no new query asked for
				// changes nothing.
				queryingWifi = false;
			} else if (SkyDEServiceInfoEnum.SKY_INFO_CONNECTAP_STATE.toString().equals(cmd)) {
				// Any result other than "succeed" opens SetDongleWifi with the saved SSID passed
				// as the first choice.
				if (!"succeed".equals(msg)) {
					Intent intent = new Intent(MainService.this, SetDongleWifi.class);
					intent.putExtra("firstSsid", savedWifiSsid);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("ssid", wifiSsid);
					startActivity(intent);
				}
			}
		}
	};
    


	@Override
	public void onCreate() {
		super.onCreate();
		loadPreferences();
		initDeviceController();
		initHttpServer();
		initManagers();
		
		registerConnectivityReceiver();
		startDeviceDetector();
		startSearch();
	}
	
	private void startDeviceDetector(){
		// A device already connected before the service started is adopted first; connectDevice
		// then does nothing unless the controller is idle.
		if (deviceController.isDeviceConnected()) {// 服务启动前（首次引导中）已连上的设备
			onDeviceConnected(deviceController.getCurrentDevice());
		}
		connectDevice(connectedDevice);
        deviceDetector=new DeviceDetector("DeviceDetector");
		deviceDetector.start();
	}

	private void loadPreferences() {
		preferences = getSharedPreferences("SP", MODE_PRIVATE);
		connectedDevice = Device.fromJson(preferences.getString("DEVICE_CONNECTED", ""));

		wifiSsid = WifiUtil.getCurrentSsid(this);
		savedWifiSsid = wifiSsid;

		LogUtil.setDebugMode(preferences.getBoolean("IS_DEBUG_MODE", false));
	}

	private void initDeviceController() {
		deCenter = DECenter.getInstance();
		deviceController = SKYDeviceController.sharedDevicesController();
		deviceController.registerControllerListener(deviceListener);
		// MainService.class is the key here and in removeInfoListener in onDestroy.
		deviceController.addInfoListener(MainService.class, infoListener);

		systemManager = new SKYSystemManager();
		mediaManager = deviceController.getMediaManager();
	}

	private void initManagers() {	
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		phoneManager = new PhoneManger(this);

		shakeManager = new ShakeManagerImly(this);
		shakeManager.register();

		volumeManager = VolumeManager.getInstance(this);
		volumeManager.refresh();

		soundManager = new SoundManager(this);
	}

	private void initHttpServer() {
		httpServer = SkyHttpServer.create(context);
		httpServer.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding clients get a plain Binder that exposes no methods.
		return new Binder();
	}

	@Override
	public void onDestroy() {
		LogUtil.info("################ MainService onDestory ################");
		// Only clears the flag; the detector thread may still run one more pass after the other
		// components below are released.
		deviceDetector.stopDetecting();
		phoneManager.destroy();
		deviceController.unregisterControllerListener(deviceListener);
		deviceController.removeInfoListener(MainService.class);

		systemManager.destory();
		httpServer.stop();
		deviceController.disconnect();

		if (shakeManager != null) {
			shakeManager.unregister();
		}

		// The receiver was registered in two ways in registerConnectivityReceiver, so it is
		// removed in both ways here.
		unregisterReceiver(connectivityReceiver);
		SkyBroadcast.unregister(context, connectivityReceiver);

		super.onDestroy();
	}

	/**
	 * Each notification opens HomeActivity when tapped; the timeout is passed to
	 * SkyNotification.setDelay.
	 */
	private void showNotification(int icon, String message, String title, String content, long timeout) {
		Intent intent = new Intent(context, HomeActivity.class);
		SkyNotification notification = new SkyNotification(context, intent, 0, icon);
		notification.setTicker(message);
		notification.setContentTitle(title);
		notification.setContentText(content);
		notification.setDelay(timeout);
		notification.show();
	}

	/* 事件处理 */
	private void onDeviceConnected(Device device) {
		// Stored with toString and read back with Device.fromJson in loadPreferences and
		// onDeviceDeActive; commit writes synchronously.
		preferences.edit().putString("DEVICE_CONNECTED", device.toString()).commit();
		connectedDevice = device;
		queryDeviceStatus();
		AppManager.getInstance().initVersion(context);
		// The Wi-Fi query runs only for devices that SRTDEVersion reports as new while the phone
		// is on adaptate Wi-Fi.
		if (SRTDEVersion.isNewVersion() && AdaptateUtil.isAdaptateWifi(this)) {
			queryConnectedWifi();
		}
	}

	private void queryDeviceStatus() {
		mediaManager.queryPlayerStatues();// 查询播放状态
		// Device info is queried only for dongle or dongle-TV devices.
		if (deviceController.isDeviceDongleOrDongleTV()) {
			systemManager.queryDeviceInfo(null);// 查询设备信息
		}
		systemManager.querySystemSettingInfo();// 查询系统设置
	}

	private void clearDeviceState() {
		MonitorCache.clear();// 清理缓存和设置为Not playing
		MonitorCache.getINSTANCE().setNotPlaying();
		AppManager.getInstance().clear();
	}

	private void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		SkyBroadcast.register(context, connectivityReceiver, SkyAction.SUBMIT_VIDEOLIST);
	}

	private void handleNetworkChange(NetworkInfo networkInfo) {

		String type = networkInfo.getTypeName();
		State state = networkInfo.getState();

		// Only WIFI network changes are handled; other network types are ignored here.
		if (type.equals("WIFI")) {
			LogUtil.info("wifi state:" + state);
			if (state == State.CONNECTED) {
				String ssid = WifiUtil.getCurrentSsid(MainService.this);
				if (ssid != null) {
					wifiSsid = ssid;
					// An adaptate SSID updates wifiSsid only, so savedWifiSsid keeps the last SSID
					// that is not adaptate.
					if (!AdaptateUtil.isAdaptateSsid(ssid)) {
						savedWifiSsid = ssid;
					}
				}
			} else {// wifi 未连接
				Log.i("sky", "wifi disconnected");
				deviceController.disconnect();
				deviceController.notifyRouterDisconnect();
			}
		}
	}

	private void queryConnectedWifi() {
		queryingWifi = true;
		systemManager.queryConnectedWifi(queryListener);
	}

	/* 设备连接相关 */
	private void startSearch() {
		Log.i(LogUtil.TAG, "############ MainService start to search device");
		// On adaptate Wi-Fi the dongle is searched on its own thread and connected directly;
		// otherwise DECenter is refreshed and results arrive through deviceListener.
		if (AdaptateUtil.isAdaptateWifi(context)) {
			new connectDongleThread().start();
		} else {
			deCenter.refresh();
		}
	}

	private class connectDongleThread extends Thread {
		@Override
		public void run() {
			Device device = deviceController.searchDongle();
			if (device != null) {
				connectDevice(device);
			} else {
				LogUtil.info("dvlee", "auto connect dongle failed");
			}
		}
	}

	private void connectFirstFoundDevice() {
		// Example: with two devices found nothing happens, and the user has to choose one.
		if (deCenter.getCount() == 1 && deviceController.isIdle()) {
			connectDevice(deCenter.getDevice(0));
		}
	}

	private void reconnectDevice(Device device) {
		if (deviceController.isIdle() && connectedDevice != null && connectedDevice.getId().equals(device.getId())) {
			connectDevice(connectedDevice);
		}
	}

	private void connectDevice(Device device) {
		// Every connect path goes through here; the idle check keeps attempts from overlapping,
		// and each attempt has a 3000 ms timeout and passes Build.MODEL.
		if (deviceController.isIdle()) {
			deviceController.connect(device, 3000L, Build.MODEL);
		}
	}
}
