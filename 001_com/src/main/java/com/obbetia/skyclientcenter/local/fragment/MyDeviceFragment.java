/*
 * Shows whether the shared SKYDeviceController has a connected device: either an unconnected row,
 * or a connected row plus an attribute row. The attribute row is hidden for devices of type
 * "TVPiTV". Connect and disconnect broadcasts re-run the state refresh. A "CLICK_DONGLE_ITEM"
 * broadcast re-reads a preference flag that toggles an indicator icon. Tapping the attribute row
 * opens a settings activity chosen by the numeric device type and SRTDEVersion, and the two
 * connection rows open ConnectActivity. The receivers registered in onCreateView are unregistered
 * in onDestroy.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.settings.dongle.DongleSetting;
import com.obbetia.skyclientcenter.settings.dongle.OldDongleSetting;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;
import com.obbetia.skyclientcenter.settings.tv.OldTVSystemSetting;
import com.obbetia.skyclientcenter.settings.tv.TVSystemSetting;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.view.TitleBarFragment;

public class MyDeviceFragment extends TitleBarFragment {
	private View rootView;
	private Context context;
	private SKYDeviceController deviceController;
	/**
	 * Set only when refreshDeviceState finds a connection; showUnconnectedState does not clear it,
	 * so it keeps the last connected device after a disconnect.
	 */
	private Device currentDevice;

	private TextView deviceNameView;
	private RelativeLayout attributeLayout;
	private RelativeLayout connectLayout;
	private RelativeLayout unconnectLayout;
	/**
	 * Visible exactly when the "KEY_LEFT_ATTR_SET" preference is true, as applied by
	 * updateAttrIndex.
	 */
	private ImageView attrIndexView;

	@Override
	protected void onCreateView(View rootview) {
		this.rootView = rootview;

		setContentView(R.layout.my_device_fragment);

		context = getActivity();
		// The controller and the views must exist before refreshDeviceState, which queries the
		// first and writes to the second; receivers are registered only after the initial state is
		// drawn.
		initController();
		initView();
		refreshDeviceState();
		registerReceivers();
		updateAttrIndex();
	}

	private void initController() {
		deviceController = SKYDeviceController.sharedDevicesController();
	}

	// 设备连接状态改变时，刷新连接信息
	private void refreshDeviceState() {
		// When a device is connected, this shows its name and the connected and attribute rows,
		// then hides the attribute row again if the device type is "TVPiTV".
		if (deviceController.isDeviceConnected()) {
			currentDevice = deviceController.getCurrentDevice();
			deviceNameView.setText(currentDevice.getName());

			unconnectLayout.setVisibility(View.GONE);
			connectLayout.setVisibility(View.VISIBLE);
			attributeLayout.setVisibility(View.VISIBLE);
			// Calling equals on the literal keeps a null device type from throwing; a null type
			// simply keeps the attribute row visible.
			if ("TVPiTV".equals(currentDevice.getType())) {
				attributeLayout.setVisibility(View.GONE);
			}
		} else {
			showUnconnectedState();
		}
	}

	// 未连接
	private void showUnconnectedState() {
		unconnectLayout.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
		attributeLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	/**
	 * Uses two mechanisms: a plain context receiver for the "CLICK_DONGLE_ITEM" action, and
	 * SkyBroadcast for the connected and disconnected actions. onDestroy undoes both.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter("CLICK_DONGLE_ITEM");
		context.registerReceiver(dongleItemReceiver, filter);
		SkyBroadcast.register(context, deviceConnectionReceiver, SkyBroadcast.SkyAction.DEVICE_CONNECTED,
				SkyBroadcast.SkyAction.DEVICE_DISCONNECTED);
	}

	private BroadcastReceiver deviceConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions lead to the same refresh, which reads the live controller state rather
			// than trusting which action arrived.
			if (intent.getAction().equals(SkyBroadcast.SkyAction.DEVICE_CONNECTED.toString())
					|| intent.getAction().equals(SkyBroadcast.SkyAction.DEVICE_DISCONNECTED.toString())) {
				refreshDeviceState();
			}
		}
	};

	private BroadcastReceiver dongleItemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if (intent.getAction().equals("CLICK_DONGLE_ITEM")) {
				updateAttrIndex();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Each unregister pairs with a registration made in registerReceivers.
		context.unregisterReceiver(dongleItemReceiver);
		SkyBroadcast.unregister(context, deviceConnectionReceiver);
		super.onDestroy();
	}

	private void updateAttrIndex() {
		// The flag is re-read on every call, so another screen that changes it and broadcasts
		// "CLICK_DONGLE_ITEM" updates the icon here.
		if (PreferencesUtil.getInstance(context).getBoolean("KEY_LEFT_ATTR_SET")) {
			attrIndexView.setVisibility(View.VISIBLE);
		} else {
			attrIndexView.setVisibility(View.GONE);
		}
	}

	private void initView() {
		LogUtil.log("devlog", "MyDeviceFragment initView begin！");
		((TextView) getTBMiddleText()).setText(R.string.my_device);
		// Views are looked up on the root view passed to onCreateView, after setContentView has
		// been called.
		attrIndexView = (ImageView) rootView.findViewById(R.id.attr_left_index);

		deviceNameView = (TextView) rootView.findViewById(R.id.connected_device_name);

		unconnectLayout = (RelativeLayout) rootView.findViewById(R.id.unconnect);
		unconnectLayout.setOnClickListener(clickListener);
		connectLayout = (RelativeLayout) rootView.findViewById(R.id.connect_device);
		connectLayout.setOnClickListener(clickListener);
		attributeLayout = (RelativeLayout) rootView.findViewById(R.id.device_attribute);
		attributeLayout.setOnClickListener(clickListener);
		LogUtil.log("devlog", "MyDeviceFragment initView finished！");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_attribute: // 属性，按设备类型跳到不同的界面
				// Without a current device, no settings screen opens and only a toast appears.
				// clickDeviceAttribute is still reported in both branches.
				if (currentDevice != null) {
					switch (SKYDeviceType.getDeviceType(currentDevice)) {
					// Types 1 and 2 open the same screens and differ only in the string passed to
					// ClickAgent.clickPageItemMyinfo.
					case 1:
						if (SRTDEVersion.isNewVersion()) {
							Intent intent = new Intent(context, DongleSetting.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, OldDongleSetting.class);
							context.startActivity(intent);
						}
						ClickAgent.clickPageItemMyinfo("属性(影棒)");
						break;
					case 2:
						if (SRTDEVersion.isNewVersion()) {
							Intent intent = new Intent(context, DongleSetting.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, OldDongleSetting.class);
							context.startActivity(intent);
						}
						ClickAgent.clickPageItemMyinfo("属性(Linux电视)");
						break;
					// Types 0 and 4 share this branch, and SRTDEVersion.isNewVersion() picks the screen.
					case 0:
					case 4:
						if (SRTDEVersion.isNewVersion()) {
							Intent intent = new Intent(context, TVSystemSetting.class);
							context.startActivity(intent);
							ClickAgent.clickPageItemMyinfo("属性(新DE电视)");
						} else {
							Intent intent = new Intent(context, OldTVSystemSetting.class);
							context.startActivity(intent);
							ClickAgent.clickPageItemMyinfo("属性(老DE电视)");
						}
						break;
					// Type 3 opens A55TVSystemSetting whatever SRTDEVersion.isNewVersion() returns.
					case 3:
						Intent intent = new Intent(context, A55TVSystemSetting.class);
						context.startActivity(intent);
						ClickAgent.clickPageItemMyinfo("属性(A55)");
						break;
					default:
						break;
					}
					// Logged after every attribute click with a device, including types that match
					// no case and open nothing.
					ClickAgent.clickPageItemMyinfo("属性(全部)");
				} else {
					Toast.makeText(context, R.string.no_connect_tips, Toast.LENGTH_SHORT).show();
				}
				ClickAgent.clickDeviceAttribute(context);
				break;

			case R.id.device_setting:
				// Opens the phone-side Setting activity rather than a device-specific screen.
				startActivity(new Intent(context, Setting.class));
				ClickAgent.clickPageItemMyinfo("属性");
				break;
			// The unconnected and connected rows both open ConnectActivity and differ only in the
			// string passed to ClickAgent.clickPageItemMyinfo.
			case R.id.unconnect: // 未连接
				Intent intentSearch = new Intent(context, ConnectActivity.class);
				startActivity(intentSearch);
				ClickAgent.clickPageItemMyinfo("搜索(未连接)");
				break;
			case R.id.connect_device:
				Intent intentDeviceList = new Intent(context, ConnectActivity.class);
				startActivity(intentDeviceList);
				ClickAgent.clickPageItemMyinfo("搜索(已连接)");
				break;
			default:
				break;
			}
		}
	};
}
