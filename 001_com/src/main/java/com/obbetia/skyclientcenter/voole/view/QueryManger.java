/*
 * Collects the device's MAC address and router IP from the system manager and hands them to a
 * callback through a handler. queryInfo or queryMac resets the flags, cancels any earlier poll
 * thread and calls startQuery. startQuery starts a new QueryThread and sends one query for each
 * value, and the listener stores each value as its reply arrives. The thread asks again each
 * second until both flags are set, then posts 0, or posts 1 once elapsed reaches the timeout.
 * After destroy no query can start, since running is never set back to true.
 */
package com.obbetia.skyclientcenter.voole.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryManger {
	/**
	 * Replies are matched by key. If the field is empty or the JSON fails to parse, the flag stays
	 * unset and the poll thread keeps asking.
	 */
	private SRTAPIManagerBase.OnQueryListener queryListener = new SRTAPIManagerBase.OnQueryListener() {
		@Override
		public void onReceive(String key, String value) {
			if ("SKY_INFO_GET_IPINFO".equals(key)) {
				Log.i("QueryManger", key + "|" + "value=" + value);
				JSONObject obj;
				try {
					obj = new JSONObject(value);
					String ip = obj.optString("routerIp");
					if (!TextUtils.isEmpty(ip)) {
						routerIpReceived = true;
						routerIp = ip;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("SKY_INFO_GET_UPGRADEDATA".equals(key)) {
				Log.i("QueryManger", key + "|" + "value=" + value);
				JSONObject obj;
				try {
					obj = new JSONObject(value);
					String mac2 = obj.optString("mac");
					if (!TextUtils.isEmpty(mac2)) {
						macReceived = true;
						mac = mac2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private SKYDeviceController deviceController = SKYDeviceController
			.sharedDevicesController();
	private SKYSystemManager systemManager = new SKYSystemManager();
	private volatile boolean running = true;

	public void destroy() {
		running = false;
		systemManager.destory();
	}

	public interface QueryCallBack {
		public void onInfoResult(String mac, String rounterIp);
	}

	public interface QueryMacCallBack {
		public void onMacResult(String mac, boolean result);
	}

	private QueryCallBack queryCallBack;
	private QueryMacCallBack queryMacCallBack;
	private QueryThread queryThread;
	private volatile boolean macReceived = false;
	private volatile boolean routerIpReceived = false;
	private volatile String routerIp = "";
	private volatile String mac = "";
	/**
	 * Both values are in milliseconds. With the default, the thread polls at elapsed 0, 1000 and
	 * so on up to 5000, which is six polls, before posting the timeout.
	 */
	private volatile int timeout = 1000 * 6;
	private volatile int elapsed = 0;

	/**
	 * Unlike queryMac, this keeps the current timeout value.
	 */
	public void queryInfo(QueryCallBack queryCallBack) {
		elapsed = 0;
		macReceived = false;
		routerIpReceived = false;
		this.queryCallBack = queryCallBack;
		if (queryThread != null) {
			queryThread.cancel();
		}
		startQuery();
	}

	public void startQuery() {
		if (running) {
			queryThread = new QueryThread();
			queryThread.start();
			systemManager.queryDeviceInfo(queryListener);
			systemManager.queryIpInfo(queryListener);
		}
	}

	public void queryMac(QueryMacCallBack queryMacCallBack, int timeout) {
		elapsed = 0;
		this.timeout = timeout;
		macReceived = false;
		// Marking the router IP as received makes the thread wait only for the MAC.
		routerIpReceived = true;
		this.queryMacCallBack = queryMacCallBack;
		if (queryThread != null) {
			queryThread.cancel();
		}
		startQuery();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 means both values arrived and 1 means the timeout was reached. Each callback
			// that is set gets whatever mac and routerIp currently hold, even on timeout.
			boolean result = msg.what == 0;
			if (queryCallBack != null) {
				queryCallBack.onInfoResult(mac, routerIp);
			}
			if (queryMacCallBack != null) {
				queryMacCallBack.onMacResult(mac, result);
			}
		};
	};

	// Polls once per second until both values arrive or the timeout elapses
	private class QueryThread extends Thread {
		private volatile boolean stop = false;

		public void cancel() {
			stop = true;
		}

		@Override
		public void run() {
			while (!stop && running) {
				if (elapsed < timeout) {
					if (!macReceived) {
						systemManager.queryDeviceInfo(null);
					}
					if (!routerIpReceived) {
						// When the current device's id is non-empty, it is taken as the router IP
						// and no IP query is sent.
						Device device = deviceController.getCurrentDevice();
						if (device != null) {
							String str = device.getId();
							if (!TextUtils.isEmpty(str)) {
								routerIp = str;
								routerIpReceived = true;
							}
						}
						if (!routerIpReceived) {
							systemManager.queryIpInfo(null);
						}
					}
					if (macReceived && routerIpReceived) {
						handler.sendEmptyMessage(0);
						break;
					} else {
						try {
							Thread.sleep(1000);
							// A cancelled thread doesn't add to elapsed. The field is shared and
							// may already have been reset for the thread that replaced this one.
							if (!stop) {
								elapsed += 1000;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					handler.sendEmptyMessage(1);
					break;
				}
			}
		}
	}
}
