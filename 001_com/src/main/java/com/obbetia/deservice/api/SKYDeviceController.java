/*
 * Singleton front end for finding devices, connecting to them and receiving their data. A UDP
 * service client does the searching and connecting and reports back through three inner listeners.
 * These listeners update the connecting and connected device fields and post the device events
 * onto a Handler, which passes each one to every registered SKYDeviceListener. Incoming service
 * payloads are parsed as the old or the new data format and dispatched, also through the Handler,
 * to info listeners keyed by class name or string and to query-info listeners. The system, media
 * and RC managers are rebuilt on access once they report isDestory.
 */
package com.obbetia.deservice.api;

import android.os.Handler;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEExecutor;
import com.obbetia.deservice.SRTDENewServiceListener;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.SRTDEServiceClient;
import com.obbetia.deservice.SRTDEUDPServiceClient;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.data.MonitorCacheTest;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SRTOldDEData;
import com.obbetia.deservice.util.SKYLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SKYDeviceController {
	/**
	 * 接收DE部件通过SDK转发的设备信息
	 */
	public interface SKYInfoListener {
		public void onReceiveNotifyInfo(String session, String action, String param);
	}
	
	/**
	 * 接收DE部件通过SDK转发的设备信息
	 */
	public interface SRTDEQueryInfoListener {
		public void onReceiveNotifyInfo(String session, String action, String param);
		public void onReceiveQueryInfo(String session, String action, String param);
	}
	
	/**
	 * 设备事件回掉接口
	 */
	public interface SKYDeviceListener {
		public void onDeviceFound(Device device);

		public void onDeviceFinishedSearching(List<Device> devices);

		public void onDeviceConnectResult(Device device, ConnectResponse result);

		public void onDeviceActive(Device device);

		public void onDeviceDeActive(Device device, boolean note);
	}

	/**
	 * 提供DE客户端、执行器及查询信息监听器的访问
	 */
	public class ControllerClient {
		/**
		 * Reads the client field at call time, so after resetController this returns the new
		 * client.
		 */
		public SRTDEServiceClient getDEClient() {
			return client;
		}
		
		public SRTDEExecutor getDEExecutor() {
			return executor;
		}
		
		public void addSRTDEQueryInfoListener(SRTDEQueryInfoListener listener) {
			// The contains check stops a listener from being added twice, so each event reaches it
			// once.
			if(!queryInfoListeners.contains(listener)) {
				queryInfoListeners.add(listener);
			}
		}
		
		public void removeListener(SRTDEQueryInfoListener listener) {
			queryInfoListeners.remove(listener);
		}
	}

	/**
	 * Copy-on-write, so every fan-out loop iterates a snapshot, and a listener that registers or
	 * unregisters inside a callback does not disturb the loop in progress.
	 */
	private List<SKYDeviceListener> mDeviceListenerList = new CopyOnWriteArrayList<SKYDeviceController.SKYDeviceListener>();
	
	/**
	 * One listener per key: a second put under the same key replaces the first, and only the
	 * surviving listener gets notify events.
	 */
	private Map<String, SKYInfoListener> mInfoListenerMap = new HashMap<String, SKYInfoListener>();

	private static SKYDeviceController instance = null;

	private Device connectingDevice = null;
	/**
	 * 已连接设备
	 */
	private Device connectedDevice = null;
	
	/**
	 * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
	 * the first sharedDevicesController call needs a thread with a Looper, and all listener
	 * callbacks below run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	// 查询设备超时时间
	private long mSearchTime = 8000;
	private SRTDEServiceClient client;
	
	private SRTDEExecutor executor;
	private OnDeviceSearchListener searchListener = new OnDeviceSearchListener();
	private OnConnectedListener connectListener = new OnConnectedListener();
	private OnNewDEServiceListener mNewServiceListener = new OnNewDEServiceListener();

	// TV与DE之间通信的Manager
	private SKYSystemManager mSystemManager;
	private SKYMediaManager mMediaManager;
	private SKYRCManager mRCManager;
	
	/**
	 * Filled through ControllerClient. It gets notify events alongside the info-listener map and
	 * is the only target of query and response events.
	 */
	private List<SRTDEQueryInfoListener> queryInfoListeners = new CopyOnWriteArrayList<SKYDeviceController.SRTDEQueryInfoListener>();

	/**
	 * The first call builds the instance, then wires the executor, which is handed this
	 * controller, and the three managers. Later calls return the same object.
	 */
	public static SKYDeviceController sharedDevicesController() {
		if (instance == null) {
			instance = new SKYDeviceController();
			instance.initExecutor();
			instance.initManager();
		}
		
		return instance;
	}
	
	private SKYDeviceController() {
		super();
		client = new SRTDEUDPServiceClient(searchListener, mSearchTime);
		client.setNewServiceListener(mNewServiceListener);
		new MonitorCacheTest();
	}
	
	private void initExecutor() {
		executor = SRTDEExecutor.getInstance(this);
	}
	
	private void initManager() {
		mMediaManager = new SKYMediaManager(false);
		mSystemManager = new SKYSystemManager(false);
		mRCManager = new SKYRCManager(false);
	}
	
	public SKYSystemManager getSystemManager() {
		// A destroyed manager is replaced by a fresh one built with the same false argument as in
		// initManager.
		if (mSystemManager == null || mSystemManager.isDestory) {
			mSystemManager = new SKYSystemManager(false);
		}
		return mSystemManager;
	}
	
	public SKYMediaManager getMediaManager() {
		if (mMediaManager == null || mMediaManager.isDestory) {
			mMediaManager = new SKYMediaManager(false);
		}
		return mMediaManager;
	}
	
	public SKYRCManager getRCManager() {
		if (mRCManager == null || mRCManager.isDestory) {
			mRCManager = new SKYRCManager(false);
		}
		
		return mRCManager;
	}
	
	
	/**
	 * 清理搜索的设备、停止搜索
	 */
	public void resetController() {
		// The replacement client uses the current mSearchTime. As in the constructor, the service
		// listener is set on it.
		if (client != null) {
			client.resetServices();
			client = new SRTDEUDPServiceClient(searchListener, mSearchTime);
			client.setNewServiceListener(mNewServiceListener);
		}
	}
	
	/* 搜索超时时间 */
	public void setSearchTime(long time) {
		// The current client keeps the timeout it was built with (8000 by default). The new value
		// only reaches a client built later.
		mSearchTime = time;
	}

	/**
	 * 搜索网络设备
	 */
	public void searchDevices() {
		// Results arrive asynchronously through OnDeviceSearchListener: onDeviceFound once per new
		// name and id pair, then onDeviceFinishedSearching when the client calls end.
		client.requestSearch();
	}
	
	/**
	 * 连接网络设备
	 */
	public void connect(final Device device, long waitT, String tag) {
		// A null device is ignored here. Clearing connectedDevice while setting connectingDevice
		// makes isIdle and isDeviceConnected false until OnConnectedListener reports the outcome.
		if (device != null) {
			SKYLog.logInfo("Try to connect " + device.getId());

			client.connect(connectListener, device, waitT, tag);
			connectingDevice = device;
			connectedDevice = null;
		}
	}
	
	/**
	 * 连接网络设备
	 */
	public void connect(final Device device, String tag) {
		// Same as the three-argument connect, with a fixed wait of 3000 and no null check on the
		// device.
		client.connect(connectListener, device, 3000, tag);
		connectingDevice = device;
		connectedDevice = null;
	}
	
	/**
	 * 搜索Dongle或Dongle TV设备
	 */
	public Device searchDongle() {
		return client.getDevice();
	}
	
	/**
	 * 断开连接，清理连接设备和设备连接相关数据及服务
	 */
	public void disconnect() {
		// Acts only once a connection has completed, so a connection still in progress is left
		// untouched.
		if (connectedDevice != null) {
			// What a screen queued just before (the power-off of DialogUtil) goes out before the goodbye.
			executor.awaitSent(1000);
			client.resetServices();

			connectingDevice = null;
			connectedDevice = null;
			
			// Listeners get onDeviceDeActive with a null device and note true, while a link
			// dropped on the device side arrives through onDeAlive with the device and note false.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<SKYDeviceListener> iterator = mDeviceListenerList
							.iterator();
					while (iterator.hasNext()) {
						SKYDeviceListener listener = iterator.next();
						if (listener == null) {
							iterator.remove();
						} else {
							listener.onDeviceDeActive(null, true);
						}
					}
				}
			});
		}
	}
	/**
	 * 注册设备回调监听器，为避免干扰，此监听器不会自动解除，使用后请取消注册
	 * @param listener
	 */
	public void registerControllerListener(SKYDeviceListener listener) {
		mDeviceListenerList.add(listener);
	}
	/**
	 * 注销设备回调监听器，解除后将无法获取设备回调数据
	 * @param listener
	 */
	public void unregisterControllerListener(SKYDeviceListener listener) {
		mDeviceListenerList.remove(listener);
	}
	
	/**
	 * 添加接收TV发送的自定义信息，以类名为key注册，同一类型重复添加时会被覆盖，
	 * 使用完成后请注销接口
	 * @param cls
	 * @param listener
	 */
	public void addInfoListener(Class<?> cls, SKYInfoListener listener) {
		// getName gives the fully qualified name, e.g. a.b.Foo. Registering the same class again,
		// or that string through the other overload, replaces the earlier listener.
		String classname = cls.getName();
		mInfoListenerMap.put(classname, listener);
	}
	/**
	 * 注销根据类型注册的回调监听器
	 * @param clas
	 */
	public void removeInfoListener(Class<?> clas) {
		String classname = clas.getName();
		mInfoListenerMap.remove(classname);
	}
	/**
	 * 添加接收TV发送自定义信息，根据key信息可以重复添加，添加相同的key信息时会被覆盖，
	 * 使用后请使用removeInfoListener解除
	 * @param key
	 * @param listener
	 */
	public void addInfoListener(String key, SKYInfoListener listener) {
		mInfoListenerMap.put(key, listener);
	}
	/**
	 * 注销添加根据key信息注册的监听器，
	 * @param key
	 */
	public void removeInfoListener(String key) {
		mInfoListenerMap.remove(key);
	}
	
	/**
	 * 注销所有的根据key值注册的键值对信息
	 */
	public void removeAllInfoListener() {
		mInfoListenerMap.clear();
	}
	
	/**
	 * 注销所有的设备回调监听器
	 */
	public void removeAllControllerListener() {
		mDeviceListenerList.clear();
	}
	
	/**
	 * 是否有连接的设备
	 */
	public boolean isDeviceConnected() {
		return connectedDevice != null;
	}
	
	public boolean isDeviceConnecting() {
		return connectingDevice != null;
	}
	
	/**
	 * 设备是否空闲，非连接非连接中
	 */
	public boolean isIdle() {
		return (connectedDevice == null && connectingDevice == null);
	}
	
	/**
	 * 返回最近连接上的设备
	 */
	public Device getCurrentDevice() {
		return connectedDevice;
	}

	/**
	 * 当前连接的设备类型
	 */
	public String getDeviceType() {
		// Empty string rather than null when nothing is connected.
		String type = "";
		
		if (connectedDevice != null) 
			type = connectedDevice.getType();
		
		return type;
	}

	/**
	 * 是否是Dongle或Dongle TV方案设备
	 */
	public boolean isDeviceDongleOrDongleTV() {
		// Only the exact types "skycast" and "skydgtv" count, and the result is false with no
		// connected device.
		boolean result = false;

		if (connectedDevice != null) {
			String type = connectedDevice.getType();
			if (type.equals("skycast")
					|| type.equals("skydgtv")) {
				result = true;
			}
		}

		return result;
	}

	public Device getConnectingDevice() {
		return connectingDevice;
	}
	
	/**
	 * 已连接设备名称
	 */
	public String getDeviceName() {
		// Placeholder meaning "not connected", returned when no device is connected.
		String name = "未连接";

		if (connectedDevice != null) {
			name = connectedDevice.getName();
		}

		return name;
	}

	/**
	 * 已连接设备IP
	 */
	public String getDeviceIp() {
		String ip = "unknown";
		if(connectedDevice != null) {
			// The device id serves as its IP, the same id that onDeAlive compares with the target
			// host.
			ip = connectedDevice.getId();
		}
		return ip;
	}
	
	/**
	 * 是否连接上了Dongle TV
	 */
	public boolean isDongleTVConnected() {
		return connectedDevice != null && connectedDevice.getType().equals("skydgtv");
	}
	
	/**
	 * 是否连接上了Dongle
	 */
	public boolean isDongleConnected() {
		return connectedDevice != null && connectedDevice.getType().equals("skycast");
	}

	
	public void setCoocaaRouterListener(final SRTDEServiceClient.CoocaaRouterListener coocaaRouterListener) {
		client.setRouterListener(coocaaRouterListener);
	}
	
	/**
	 * 是否为CoocaaRouter
	 */
	public boolean isCoocaaRouter() {
		return client.isRouterActive();
	}

	/**
	 * 获取CoocaaRouter名称
	 */
	public String getRouterName() {
		String name = "unknown";
		
		// The router URL is returned as the name. While the router is inactive the result is
		// "unknown".
		if (client.isRouterActive()) {
			name = client.getRouterUrl();
		}
		
		return name;
	}
	
	/**
	 * 与CoocaaRouter断开连接
	 */
	public void notifyRouterDisconnect() {
		client.disconnectRouter();
	}

	////////////////////////////////////////////////////////

	/**
	 * 处理数据
	 */
	private void dispatchOldData(final SRTOldDEData json) {
		// Old-format messages carry action, attr and value. Every message is cached in
		// MonitorCache before any filtering by action.
		String action = json.getValue("action");
		String attr = json.getValue("attr");
		String value = json.getValue("value");
		
		MonitorCache.getINSTANCE().setData(attr, value, action);
		
		// Only the first SKY_INFO_SYSTEM_NAME since the last SRTDEVersion.setVersion is acted on.
		// tvosWithChannel becomes true only for the name SKY_TVOS_WITH_CHANNEL, and is cleared
		// only by setVersion.
		if (!SRTDEVersion.systemNameReceived && "SKY_INFO_SYSTEM_NAME".equals(attr)) {
			SRTDEVersion.systemNameReceived = true;
			
			SKYLog.logInfo("now, set channel, system name = " + value);
			
			if ("SKY_TVOS_WITH_CHANNEL".equals(value)) {
				SRTDEVersion.tvosWithChannel = true;
			}
		}
		
		// Old data has no session, so listeners get an empty session. Notify goes to both listener
		// groups, query goes only to query-info listeners, and any other action reaches only the
		// cache.
		if ("notify".equals(action)) {
			
			 for (SKYInfoListener listener : mInfoListenerMap.values()) {
			 if (listener != null) {
				 listener.onReceiveNotifyInfo("", attr, value);
			 }
			 }
			
			 for (SRTDEQueryInfoListener listener : queryInfoListeners) {
			 if (listener != null) {
				 listener.onReceiveNotifyInfo("", attr, value);
			 }
			 }
		} else if ("query".equals(action)) {
			 for (SRTDEQueryInfoListener listener : queryInfoListeners) {
			 	if (listener != null) {
				 listener.onReceiveQueryInfo("", attr, value);
			 	}
			 }
		}
	}

	private void dispatchNewData(final SRTDEData data) {
		String type = data.getString("type");
		
		String session = data.getString("session");
		// A missing or empty session becomes "", so listeners here never receive a null session.
		if (session == null || session.length() == 0) {
			session = "";
		}
		String cmd = data.getString("cmd");
		String param = data.getString("param");
		
		MonitorCache.getINSTANCE().setData(cmd, param, type);
		
		// The new format uses type notify or response instead of action notify or query. A
		// response is delivered through onReceiveQueryInfo.
		if ("notify".equals(type)) {
			for (SKYInfoListener listener : mInfoListenerMap.values()) {
				if (listener != null) {
					listener.onReceiveNotifyInfo(session, cmd, param);
				}
			}
			
			for (SRTDEQueryInfoListener listener : queryInfoListeners) {
				if (listener != null) {
					listener.onReceiveNotifyInfo(session, cmd, param);
				}
			}
		} else if("response".equals(type)) {
			for (SRTDEQueryInfoListener listener : queryInfoListeners) {
				if (listener != null) {
					listener.onReceiveQueryInfo(session, cmd, param);
				}
			}
		}
		
	}
	/////////////////////////////////////////////////////////////////////////////
	
	private class OnDeviceSearchListener implements SRTDEServiceClient.OnSearchListener {

		ConcurrentHashMap<String, Device> deviceMap = null;
		List<Device> devices = null;

		public OnDeviceSearchListener() {
			deviceMap = new ConcurrentHashMap<String, Device>();
			devices = new ArrayList<Device>();
		}

		@Override
		public void DeviceSearched(final Device device) {
			// Devices are deduplicated by name plus id. For example, name TV and id abc give the
			// key TV_abc, so a device seen twice in one search fires onDeviceFound once.
			String devName = device.getName() + "_"  + device.getId();
			if (!deviceMap.containsKey(devName)) {
				deviceMap.put(devName, device);
				SKYLog.logInfo("add device " + device.getName());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<SKYDeviceListener> iterator = mDeviceListenerList
								.iterator();
						while (iterator.hasNext()) {
							SKYDeviceListener listener = iterator.next();
							if (listener == null) {
								iterator.remove();
							} else {
								listener.onDeviceFound(device);
							}
						}
					}
				});
			}
		}

		@Override
		public void end() {
			// Rebuilds devices from the map and then clears the map, so the next search starts
			// empty and can report the same devices again. The same list object is handed to
			// listeners on every search, so its contents change when a later search ends.
			devices.clear();
			Set<String> keys = deviceMap.keySet();
			for (String key : keys) {
				Device device = deviceMap.get(key);
				devices.add(device);
				SKYLog.logInfo("final add device " + device.getName());
			}
			
			deviceMap.clear();
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<SKYDeviceListener> iterator = mDeviceListenerList
							.iterator();
					while (iterator.hasNext()) {
						SKYDeviceListener listener = iterator.next();
						if (listener == null) {
							iterator.remove();
						} else {
							listener.onDeviceFinishedSearching(devices);
						}
					}
				}
			});
		}
	}
	
	private class OnConnectedListener implements SRTDEServiceClient.OnDeviceConnectedListener {

		@Override
		public void onDeviceSuccess(final Device device) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<SKYDeviceListener> iterator = mDeviceListenerList
							.iterator();
					while (iterator.hasNext()) {
						SKYDeviceListener listener = iterator.next();
						if (listener == null) {
							iterator.remove();
						} else {
							listener.onDeviceConnectResult(device, ConnectResponse.CONNECTED);
						} 
					}
				}
			});
			
			// Fields are set on the calling thread after the post. The mode follows the device
			// type, e.g. type TVPiTV turns it on and any other type turns it off.
			if (device != null) {
				SRTDEVersion.setTvPiTvMode(device.getType());
			}
			
			connectedDevice = device;
			connectingDevice = null;
		}

		@Override
		public void onDeviceFailed(final Device device) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<SKYDeviceListener> iterator = mDeviceListenerList
							.iterator();
					while (iterator.hasNext()) {
						SKYDeviceListener listener = iterator.next();
						if (listener == null) {
							iterator.remove();
						} else {
							listener.onDeviceConnectResult(device, ConnectResponse.FAILED);
						}
					}
				}
			});
			// Failure and refusal both leave the controller idle. Only the ConnectResponse sent to
			// listeners differs.
			connectedDevice = null;
			connectingDevice = null;
		}

		@Override
		public void onDeviceRefused(final Device device) {
			 mHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<SKYDeviceListener> iterator = mDeviceListenerList
							.iterator();
					while (iterator.hasNext()) {
						SKYDeviceListener listener = iterator.next();
						if (listener == null) {
							iterator.remove();
						} else {
							listener.onDeviceConnectResult(device, ConnectResponse.REFUSED);
						}
					}
				}
			 });
			
			 connectedDevice = null;
			 connectingDevice = null;
		}
		
	}
	
	/**
	 * 监听DE部件类型
	 */
	private class OnNewDEServiceListener implements SRTDENewServiceListener {
		
		@Override
		public void onServiceActived(SRTDEService s, SRTDEConnector.ConnTarget target) {
		}

		@Override
		public void onServiceDeactived(final SRTDEService srtdeService, final SRTDEConnector.ConnTarget target) {
			SKYLog.logInfo("onServiceDeactived");
		}
 
		@Override
		public void onAlive(final SRTDEService srtdeService, final SRTDEConnector.ConnTarget target) {
			// A heartbeat becomes onDeviceActive only while a device is connected. The runnable
			// reads connectedDevice when it runs, so it passes whichever device is connected at
			// that moment.
			if (connectedDevice != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<SKYDeviceListener> iterator = mDeviceListenerList
								.iterator();
						while (iterator.hasNext()) {
							SKYDeviceListener listener = iterator.next();
							if (listener == null) {
								iterator.remove();
							} else {
								listener.onDeviceActive(connectedDevice);
							}
						}
					}
				});
			}
		}

		@Override
		public void onDeAlive(final SRTDEService srtdeService, final SRTDEConnector.ConnTarget target) {
			// Only a drop of the connected device's own host, compared by id, clears the state.
			// The device is captured before the fields are cleared, so listeners still receive it.
			if (connectedDevice != null
					&& connectedDevice.getId().equals(target.host)) {
				
				final Device device = connectedDevice;
				connectedDevice = null;
				connectingDevice = null;
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<SKYDeviceListener> iterator = mDeviceListenerList
								.iterator();
						while (iterator.hasNext()) {
							SKYDeviceListener listener = iterator.next();
							if (listener == null) {
								iterator.remove();
							} else {
								listener.onDeviceDeActive(device, false);
							}
						}
					}
				});
			}
		}

		@Override
		public void onDEServiceReceived(SRTDEService service, SRTDEConnector.ConnTarget target, byte[] buffer, int size) {
			// InfoService payloads are parsed as the new format first and parsed again as the old
			// format when there is no session key. ServerService payloads always count as new
			// format, and other services are ignored.
			if (service.getName().equals("InfoService")) {
				// Parsing happens on the receiving thread. Only the dispatch is moved to the
				// Handler thread.
				final SRTDEData newData = new SRTDEData(buffer, size);
				
				// 老版本数据
				if (newData == null || !newData.hasKey("session")) {
					final SRTOldDEData oldData = new SRTOldDEData(buffer, size);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dispatchOldData(oldData);
						}
					});
				
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dispatchNewData(newData);
						}
					});
				}
			} else if(service.getName().equals("ServerService")){
				final SRTDEData data = new SRTDEData(buffer, size);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dispatchNewData(data);
					}
				});
			}
		}
	}
}
