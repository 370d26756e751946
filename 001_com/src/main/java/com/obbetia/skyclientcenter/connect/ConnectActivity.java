/*
 * On create it registers a listener with the shared device controller, seeds the list with a TV
 * header row and any current device, asks to join a hot spot when one is given, and starts a
 * search. Found devices flow through the listener into items via addDevice, which drops duplicates
 * and refreshes the adapter. A row tap goes to connect, whose outcome comes back in
 * onDeviceConnectResult. Success, or a tap on the device already current, ends in onConnected,
 * which sets the result and finishes. The listener is removed in onDestroy, and the searching flag
 * keeps one search running at a time.
 */
package com.obbetia.skyclientcenter.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The connect screen: searches the network for TVs and dongles, lists them, and connects the one
 * tapped. Callers that open it for a result get RESULT_OK once a device is connected, with the
 * extras they passed in (url, title, data, number ...) handed back. "PURPOSE_FOR_CONNECTING" =
 * "PURPOSE_TO_MONITOR" opens the remote after connecting. "ssid"/"pass" (from an NFC tag) first
 * join the phone to that dongle's hot spot.
 */
public class ConnectActivity extends NewMobileActivity {

	/**
	 * Intent extra key; of its values only PURPOSE_TO_MONITOR changes what this screen does after
	 * connecting.
	 */
	public static final String PURPOSE_FOR_CONNECTING = "PURPOSE_FOR_CONNECTING";
	public static final String PURPOSE_TO_PUSH = "PURPOSE_TO_PUSH";
	public static final String PURPOSE_TO_PUSH_FROM_HISTORY = "PURPOSE_TO_PUSH_FROM_HISTORY";
	public static final String PURPOSE_TO_MONITOR = "PURPOSE_TO_MONITOR";

	private SKYDeviceController deviceController;
	/**
	 * Rows for the adapter: index 0 is the TV title header, then one row per distinct device.
	 */
	private final List<DeviceItem> items = new ArrayList<DeviceItem>();
	private DeviceAdapter adapter;
	private TextView statusText;
	private Button searchButton;
	/**
	 * Set by search and cleared only when the controller reports the search finished, so repeated
	 * taps during a search do nothing.
	 */
	private boolean searching = false;

	private SKYDeviceController.SKYDeviceListener deviceListener = new SKYDeviceController.SKYDeviceListener() {
		@Override
		public void onDeviceFound(Device device) {
			addDevice(device);
		}

		@Override
		public void onDeviceFinishedSearching(List<Device> devices) {
			// The final list is merged through addDevice, so devices already added by
			// onDeviceFound are not listed twice.
			for (Device device : devices) {
				addDevice(device);
			}
			searching = false;
			searchButton.setEnabled(true);
			int count = countDevices();
			// While a connect is pending, the status line keeps the connecting text instead of the
			// found count.
			if (deviceController.isDeviceConnecting()) {
				return;
			}
			statusText.setText(count == 0 ? getString(R.string.connect_none_found)
					: getString(R.string.connect_found, count));
		}

		@Override
		public void onDeviceConnectResult(Device device, ConnectResponse result) {
			// Clears the row highlight that connect set, whatever the result.
			adapter.setSelectedKey("");
			if (result == ConnectResponse.CONNECTED) {
				ToastUtil.showToast(ConnectActivity.this, getString(R.string.connect_success, device.getName()));
				onConnected();
			} else if (result == ConnectResponse.REFUSED) {
				statusText.setText(R.string.connect_refused_msg);
				ToastUtil.showToast(ConnectActivity.this, R.string.connect_refused_msg);
			} else {
				statusText.setText(R.string.connect_no_answer_msg);
				ToastUtil.showToast(ConnectActivity.this, R.string.connect_no_answer_msg);
			}
		}

		@Override
		public void onDeviceActive(Device device) {
		}

		@Override
		public void onDeviceDeActive(Device device, boolean note) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.connect_activity);
		((TextView) getTBMiddleText()).setText(R.string.connect_title);

		deviceController = SKYDeviceController.sharedDevicesController();
		deviceController.registerControllerListener(deviceListener);

		statusText = (TextView) findViewById(R.id.connect_status);
		searchButton = (Button) findViewById(R.id.connect_search_btn);
		ListView listView = (ListView) findViewById(R.id.connect_device_list);

		// The header row has no device, so countDevices and the duplicate check skip it.
		items.add(new DeviceItem(DeviceItem.FalgEnum.FLAG_TV_TITLE));
		// The connected device is listed at once, before any search result arrives.
		if (deviceController.getCurrentDevice() != null) {
			addDevice(deviceController.getCurrentDevice());
		}
		adapter = new DeviceAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);
				if (item != null && item.getDevice() != null) {
					connect(item.getDevice());
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		// Returns at once when there is no ssid extra; otherwise the join is requested before the
		// first search.
		joinDongleHotspot(getIntent().getStringExtra("ssid"), getIntent().getStringExtra("pass"));
		search();
	}

	@Override
	public void onDestroy() {
		deviceController.unregisterControllerListener(deviceListener);
		super.onDestroy();
	}

	private void search() {
		// The button also stays disabled until onDeviceFinishedSearching re-enables it.
		if (searching) {
			return;
		}
		searching = true;
		searchButton.setEnabled(false);
		statusText.setText(R.string.connect_searching);
		deviceController.searchDevices();
	}

	private void connect(Device device) {
		Device current = deviceController.getCurrentDevice();
		// A tap on the current device, matched by id and name, skips reconnecting and hands back
		// straight away.
		if (current != null && current.getId().equals(device.getId()) && current.getName().equals(device.getName())) {
			ToastUtil.showToast(this, getString(R.string.connect_success, device.getName()));
			onConnected();
			return;
		}
		// Taps during a pending connect are dropped before the current device is disconnected, so
		// it is only dropped when a new connect will start.
		if (deviceController.isDeviceConnecting()) {
			return;
		}
		if (current != null) {
			deviceController.disconnect();
		}
		statusText.setText(getString(R.string.connect_connecting, device.getName()));
		// Passes 3000L and the phone's model name; the outcome arrives later in
		// onDeviceConnectResult.
		deviceController.connect(device, 3000L, Build.MODEL);
		// Highlights the row by device name until the connect result clears it.
		adapter.setSelectedKey(device.getName());
	}

	/** Hands back to the caller, or opens the remote when that was the purpose. */
	private void onConnected() {
		Intent data = new Intent();
		// Copies every extra the caller passed, such as url and title, so the caller gets its own
		// data back with the result.
		if (getIntent().getExtras() != null) {
			data.putExtras(getIntent().getExtras());
		}
		setResult(Activity.RESULT_OK, data);
		if (PURPOSE_TO_MONITOR.equals(getIntent().getStringExtra(PURPOSE_FOR_CONNECTING))) {
			MonitorUtil.openMonitor(this);
		}
		finish();
	}

	private void addDevice(Device device) {
		for (DeviceItem item : items) {
			Device d = item.getDevice();
			// A duplicate needs both the same id and the same name: a device with a known id but a
			// new name gets a row of its own.
			if (d != null && d.getId().equals(device.getId()) && d.getName().equals(device.getName())) {
				return;
			}
		}
		items.add(new DeviceItem(device));
		// The adapter is still null when onCreate adds the current device, so there is nothing to
		// notify yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private int countDevices() {
		int n = 0;
		for (DeviceItem item : items) {
			if (item.getDevice() != null) {
				n++;
			}
		}
		return n;
	}

	/** Joins the phone to a dongle's hot spot named by an NFC tag, so the search finds the dongle. */
	private void joinDongleHotspot(String ssid, String pass) {
		if (TextUtils.isEmpty(ssid)) {
			return;
		}
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration wants the SSID and key in double quotes, so an ssid of MyTV is stored
		// as "MyTV".
		config.SSID = "\"" + ssid + "\"";
		if (TextUtils.isEmpty(pass)) {
			// Without a password the network is set up as open, with no key management.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pass + "\"";
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork returns -1 when the system rejects the configuration, and then nothing is
		// enabled.
		if (netId != -1) {
			// Passing true disables the other saved networks, so the phone moves to this hot spot.
			wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
		}
		statusText.setText(getString(R.string.connect_joining_hotspot, ssid));
	}
}
