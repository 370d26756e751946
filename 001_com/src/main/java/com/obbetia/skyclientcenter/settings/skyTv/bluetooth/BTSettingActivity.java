/*
 * Runs a Bluetooth settings screen that works only through SKYSystemManager commands: each request
 * is a command string plus a device name and type. Every answer comes back to one OnQueryListener,
 * which dispatches on the command name. While a switch request is outstanding, the header switch
 * is replaced by a spinner, and a 20-second handler timeout brings the switch back if no reply
 * arrives. Device actions start a BtTimeManger timeout whose expiry clears the adapter's
 * connecting mark. Connect-state messages feed updated beans back to both the manager and the list
 * adapter.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obbetia.deservice.SRTAPIManagerBase.OnQueryListener;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.base.view.MySwitchButton.OnCheckedChangeListener;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BtTimeManger.BTOpt;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BtTimeManger.BTOptenum;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BtTimeManger.BtListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTSettingActivity extends NewMobileActivity implements
		OnClickListener {
	private final static String tag = "BTSettingActivity";
	/**
	 * Initial switch position that initData applies quietly; initViewData fills it from the "isOn"
	 * extra.
	 */
	private boolean isOn = false;
	private MySwitchButton swich;
	private SwipeMenuListView listView;
	private BTSettingAdapter mAdapter;
	private List<BTBean> hisList = new ArrayList<BTBean>();
	private List<BTBean> doList = new ArrayList<BTBean>();

	private View headView;
	private ImageView loadImg;
	private SKYSystemManager mSkySystemManager;
	/**
	 * Set true on the first STATE_ON result, so the automatic discovery in updateView runs once
	 * per activity instance; refresh can still start later searches.
	 */
	private boolean isSeach = false;

	private BtTimeManger manger;
	private boolean ignoreDev = false;
	private boolean isDisConnect = false;
	/**
	 * True while a switch request awaits its reply. headToSwich clears it, so a reply that has
	 * already arrived stops the timeout runnable from showing its toast.
	 */
	private boolean isOnclickHeadSwich = false;
	/**
	 * Bound to the looper of the thread that creates the activity. It only ever holds the header
	 * timeout, so removeCallbacksAndMessages(null) clears exactly that.
	 */
	private final Handler mHeadHandler = new Handler();

	/**
	 * Command names used both as setBlueTooth requests and as keys for incoming messages;
	 * onReceive matches them with equals, so each must equal exactly the string the manager sends.
	 */
	private static final String SKY_SETTING_BLUETOOTH_IS_ENABLED = "SKY_SETTING_BLUETOOTH_IS_ENABLED";
	private static final String SKY_SETTING_BLUETOOTH_SET_ENABLE = "SKY_SETTING_BLUETOOTH_SET_ENABLE";
	private static final String SKY_SETTING_BLUETOOTH_SET_DISABLE = "SKY_SETTING_BLUETOOTH_SET_DISABLE";
	private static final String SKY_SETTING_BLUETOOTH_PAIR_DEVICE = "SKY_SETTING_BLUETOOTH_PAIR_DEVICE";
	private static final String SKY_SETTING_BLUETOOTH_UNPAIR_DEVICE = "SKY_SETTING_BLUETOOTH_UNPAIR_DEVICE";
	private static final String SKY_SETTING_BLUETOOTH_CONNECT_DEVICE = "SKY_SETTING_BLUETOOTH_CONNECT_DEVICE";
	private static final String SKY_SETTING_BLUETOOTH_START_DISCOVERY = "SKY_SETTING_BLUETOOTH_START_DISCOVERY";
	private static final String SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED = "SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED";
	private static final String SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED = "SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED";
	private static final String SKY_SETTING_BLUETOOTH_DISCONNECT_DEVICE = "SKY_SETTING_BLUETOOTH_DISCONNECT_DEVICE";
	private static final String SKY_SETTING_BLUETOOTH_A2DP_CONNECTSTATE_CHANGED = "SKY_SETTING_BLUETOOTH_A2DP_CONNECTSTATE_CHANGED";
	private static final String SKY_SETTING_BLUETOOTH_HID_CONNECTSTATE_CHANGED = "SKY_SETTING_BLUETOOTH_HID_CONNECTSTATE_CHANGED ";
	private static final String SKY_SETTING_BLUETOOTH_ERROR_RESULT = "SKY_SETTING_BLUETOOTH_ERROR_RESULT";

	/**
	 * The single callback for direct replies and registered broadcasts. It dispatches on cmd and
	 * only logs commands it does not recognise.
	 */
	private OnQueryListener mOnQueryListener = new OnQueryListener() {

		@Override
		public void onReceive(String cmd, String value) {
			Log.i(tag, "[cmd=" + cmd + "][value=" + value + "]");
			if ("SKY_SETTING_BLUETOOTH_RESULT".equals(cmd)) {
				// A null parse result is skipped instead of being passed on to updateView.
				BTData data = JSON.parseObject(value, BTData.class);
				if (data != null) {
					updateView(data);
				}
			} else if (SKY_SETTING_BLUETOOTH_START_DISCOVERY.equals(cmd)) {// 搜索到设备广播
				handleDiscovery(value);
			} else if (SKY_SETTING_BLUETOOTH_ERROR_RESULT.equals(cmd)) {// 错误广播
				handleError(value);
			} else if (SKY_SETTING_BLUETOOTH_PAIR_DEVICE.equals(cmd)) {// 配对信息返回
				handlerPair(value);
			} else if (SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED.equals(cmd)) {// 连接广播
				handlerConnect(value);
			} else if (SKY_SETTING_BLUETOOTH_A2DP_CONNECTSTATE_CHANGED
					.equals(cmd)) {// 音响连接广播
				handlerConnect(value);
			} else if (SKY_SETTING_BLUETOOTH_HID_CONNECTSTATE_CHANGED
					.equals(cmd)) {// hid连接广播
				handlerConnect(value);
			} else if (SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED.equals(cmd)) {// 状态变化广播
				bondstateChanged(value);
			}
		}
	};

	/**
	 * Kept in a field so that the click listener inside disConnectDev can dismiss the dialog that
	 * showDialg returned.
	 */
	Dialog dialog;

	/**
	 * 搜索处理
	 * 
	 * @param value
	 */
	private void handleDiscovery(String value) {
		// Each discovery message describes one device, except searchFlag 2, which marks the end of
		// the scan and goes to endSearch instead of being added. The parsed bean is used without a
		// null check.
		if (!TextUtils.isEmpty(value)) {
			BTBean bean = JSON.parseObject(value, BTBean.class);
			if (bean.getSearchFlag() == 2) {// 搜索完成广播
				mAdapter.endSearch();
			} else {
				mAdapter.addSearchDev(bean);
			}
		}
	}

	/**
	 * 异常处理
	 * 
	 * @param value
	 */
	private void handleError(String value) {
		if (!TextUtils.isEmpty(value)) {
			BtErrorBean bean = JSON.parseObject(value, BtErrorBean.class);
			// The error flag picks a string resource named bt_error_<flag>; for example, flag 3
			// looks up bt_error_3 and uses the device name as its format argument.
			int id = getResources().getIdentifier(
					"bt_error_" + bean.getErrorFlag(), "string",
					getPackageName());
			// An unknown flag gives id 0, and then neither the toast nor the reset of the
			// connecting device happens.
			if (id != 0) {
				ToastUtil.showToast(this, getResources().getString(id,
						bean.getDevName()));
				mAdapter.setConnectIngBean(null);
			}
		}
	}

	/**
	 * 配对返回
	 * 
	 * @param value
	 */
	private void handlerPair(String value) {
		if (!TextUtils.isEmpty(value)) {
		}
	}

	/**
	 * 连接返回
	 * 
	 * @param value
	 */
	private void handlerConnect(String value) {
		if (!TextUtils.isEmpty(value)) {
			// handlerCallBack asks manger for the operation pending on this bean before updateBean
			// is passed the same bean.
			BTBean bean = JSON.parseObject(value, BTBean.class);
			handlerCallBack(bean);
			manger.updateBean(bean);
			int connect = bean.getConnectState();
			// Connect state 0 marks the device disconnected and 2 marks success; any other value
			// changes nothing in the list.
			if (connect == 0) {
				mAdapter.setDisconnected(bean);
			} else if (connect == 2) {
				ToastUtil.showToast(this, "连接成功");
				mAdapter.setConnectSuccess(bean.getDevName(), bean.getDevType());
			}
		}
	}

	/**
	 * 回调处理
	 * 
	 * @param bean
	 */
	private void handlerCallBack(BTBean bean) {
		// Only a pending UNBOND is acted on: once the reported bond state is no longer
		// BOND_BONDED, the device is marked ignored in the adapter. A pending BOND, any other
		// operation, or none does nothing.
		BTOptenum btOptenum = manger.getBeanType(bean);
		if (btOptenum != null) {
			switch (btOptenum) {
			case BOND:
				break;
			case UNBOND:
				if (bean.getBondState() != BluetoothDevice.BOND_BONDED) {
					mAdapter.setIgnored(bean);
				}
				break;
			default:
				break;
			}
		}
	}

	protected void a2dpConnectStateChanged(String value) {

	}

	private void hipConnectStateChanged(String value) {

	}

	/**
	 * 配对状态变化
	 * 
	 * @param value
	 */
	private void bondstateChanged(String value) {
		Log.i("bondstateChanged", value);
		// Bond changes go straight to the adapter without passing through manger, so they leave
		// any pending timeout untouched.
		if (!TextUtils.isEmpty(value)) {
			BTBean btBean = JSON.parseObject(value, BTBean.class);
			mAdapter.setBoundState(btBean);
		}
	}

	private void initView() {
		initHead();
		listView = (SwipeMenuListView) findViewById(R.id.list);
		// The header must be inflated before addHeaderView, and it is added before setAdapter,
		// which older ListView versions require. Passing false makes it unselectable.
		listView.addHeaderView(headView, null, false);
		mAdapter = new BTSettingAdapter(this, listView);
		listView.setAdapter(mAdapter);
		// manger is created here, before initEvent registers the listener that can call
		// handlerConnect.
		manger = new BtTimeManger();
	}

	private void initHead() {
		headView = LayoutInflater.from(this).inflate(R.layout.head_bt, null);
		swich = (MySwitchButton) headView.findViewById(R.id.swich);
		loadImg = (ImageView) headView.findViewById(R.id.loadImg);
	}

	/**
	 * 请求时转换为加载
	 */
	private void headToLoading() {
		isOnclickHeadSwich = true;
		swich.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		BtViewUtil.setLoading(this, loadImg);
		// Any earlier timeout is cancelled first, so repeated toggles leave a single 20000 ms
		// timer counted from the latest toggle.
		mHeadHandler.removeCallbacksAndMessages(null);
		mHeadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isOnclickHeadSwich) {
					isOnclickHeadSwich = false;
					// On timeout the switch is shown again with its checked state unchanged.
					swich.setVisibility(View.VISIBLE);
					loadImg.setVisibility(View.GONE);
					ToastUtil.showToast(BTSettingActivity.this, "请求超时！");
				}
			}
		}, 20000);
	}

	/**
	 * 反馈时转换为开关
	 */
	private void headToSwich(boolean isON) {
		isOnclickHeadSwich = false;
		// Clearing the flag and removing the callbacks together means the pending timeout can
		// neither show its toast nor change visibility later.
		mHeadHandler.removeCallbacksAndMessages(null);
		swich.setVisibility(View.VISIBLE);
		swich.setChecked(isON);
		loadImg.setVisibility(View.GONE);
	}

	public static void lauchActivity(Context context, boolean isOnclickHeadSwich) {
		Intent intent = new Intent(context, BTSettingActivity.class);
		// Stored under the "isOn" extra that initViewData reads back.
		intent.putExtra("isOn", isOnclickHeadSwich);
		context.startActivity(intent);
	}

	public void initViewData() {
		Intent i = getIntent();
		// getBooleanExtra returns false when the extra is absent.
		isOn = i.getBooleanExtra("isOn", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.act_bt_setting);
		initTitleBar();
		// initView must come before initDe, initEvent and initData, which use swich and the
		// adapter. initDe must come before the last two, which call mSkySystemManager.
		initView();
		initDe();
		initEvent();
		initData();
	}

	private void initData() {
		// Asks for the current enabled state; the reply arrives as the result command and goes
		// through updateView, which sets the switch again.
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_IS_ENABLED, "", 0,
				mOnQueryListener);
		swich.setCheckedQuiet(isOn);
		Log.i(tag, "initData->setBlueTooth(SKY_SETTING_BLUETOOTH_IS_ENABLED)");
	}

	private void initDe() {
		mSkySystemManager = new SKYSystemManager();
	}

	private void initEvent() {
		swich.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void checkedChange(View view, boolean isChecked) {
				// Every user toggle shows the spinner first, then sends enable or disable;
				// headToSwich restores the switch when the reply reaches updateView.
				headToLoading();
				if (isChecked) {
					openBt();
				} else {
					closeBt();
				}
			}
		});
		// Registers the shared listener for broadcasts. The result and discovery commands are not
		// in this map; they reach mOnQueryListener because it is passed directly to setBlueTooth
		// and discoveryBt.
		HashMap<String, OnQueryListener> listener = new HashMap<String, OnQueryListener>();
		listener.put(SKY_SETTING_BLUETOOTH_ERROR_RESULT, mOnQueryListener);
		listener.put(SKY_SETTING_BLUETOOTH_PAIR_DEVICE, mOnQueryListener);
		listener.put(SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED,
				mOnQueryListener);
		listener.put(SKY_SETTING_BLUETOOTH_A2DP_CONNECTSTATE_CHANGED,
				mOnQueryListener);
		listener.put(SKY_SETTING_BLUETOOTH_HID_CONNECTSTATE_CHANGED,
				mOnQueryListener);
		listener.put(SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED, mOnQueryListener);
		mSkySystemManager.setBlueToothListener(listener);
	}

	public void connectDev(BTBean bean) {
		// A bonded device gets a connect command and any other device a pair command. Unlike
		// connectHis and connectDo, this path starts no BtTimeManger timeout.
		if (bean.getBondState() == BluetoothDevice.BOND_BONDED) {// 已配对点击后为连接
			mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_CONNECT_DEVICE,
					bean.getDevName(), bean.getDevType(), mOnQueryListener);
			Log.i(tag, "connectDev->setBlueTooth(SKY_SETTING_BLUETOOTH_CONNECT_DEVICE)");
		} else {// 未配对连接为配对
			mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_PAIR_DEVICE,
					bean.getDevName(), bean.getDevType(), mOnQueryListener);
			Log.i(tag, "connectDev->setBlueTooth(SKY_SETTING_BLUETOOTH_PAIR_DEVICE)");
		}
		showConnectingDev(bean);
	}

	/**
	 * 显示连接中的设备
	 * 
	 * @param bean
	 */
	private void showConnectingDev(BTBean bean) {
	}

	private void openBt() {
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_SET_ENABLE, "", 0,
				mOnQueryListener);
	}

	private void closeBt() {
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_SET_DISABLE, "", 0,
				mOnQueryListener);
	}

	private void clearData() {
		doList.clear();
		hisList.clear();
		mAdapter.clearData();
	}

	private void startSearch() {
		Log.i(tag, "startSearch()");
		// The adapter is told first, then discovery is requested; devices and the end marker come
		// back through handleDiscovery.
		mAdapter.startSearch();
		mSkySystemManager.discoveryBt(mOnQueryListener);
	}

	private void refresh() {
		// With the switch on, a new scan starts. With it off, the enabled state is queried again,
		// and updateView starts a scan itself only if the adapter reports on and no automatic scan
		// has run yet.
		if (swich.isChecked()) {
			startSearch();
		} else {
			initData();
		}
	}

	private void updateView(BTData data) {
		if (data != null) {
			// STATE_ON shows the switch as on, replaces the list and starts discovery once. Any
			// other adapter state, including a transition to on or off, shows the switch as off
			// and empties both local lists and the adapter.
			if (data.getAdapterState() == BluetoothAdapter.STATE_ON) {// 蓝牙开关状态
				headToSwich(true);
				mAdapter.setList(data.getDevListInfo());
				if (!isSeach) {// 开启自动搜索
					isSeach = true;
					startSearch();
				}
			} else {
				headToSwich(false);
				clearData();
			}
		}
	}

	/**
	 * BtTimeManger calls this when an operation's timeout expires. BOND and CONNECT clear the
	 * adapter's connecting device; UNBOND and DISCONNECT do nothing.
	 */
	private BtListener mBtListener = new BtListener() {

		@Override
		public void onDelayed(BTOpt opt) {
			switch (opt.btenum) {
			case BOND:// 配对或者连接超时
				mAdapter.setConnectIngBean(null);
				break;
			case UNBOND:
				break;
			case CONNECT:// 配对或者连接超时
				mAdapter.setConnectIngBean(null);
				break;
			case DISCONNECT:// 断开连接超时
				break;
			default:
				break;
			}
		}
	};

	public void connectHis(BTBean bean) {
		// Sends connect whatever the bond state, whereas connectDo sends pair. Both start a
		// timeout and both hide loadImg, even if a switch request is outstanding.
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_CONNECT_DEVICE,
				bean.getDevName(), bean.getDevType(), mOnQueryListener);
		manger.startTimeout(new BTOpt(BTOptenum.CONNECT, bean), mBtListener);
		loadImg.setVisibility(View.GONE);
	}

	public void connectDo(BTBean bean) {
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_PAIR_DEVICE,
				bean.getDevName(), bean.getDevType(), mOnQueryListener);
		manger.startTimeout(new BTOpt(BTOptenum.BOND, bean), mBtListener);
		loadImg.setVisibility(View.GONE);
	}

	public void ignoreDev(BTBean bean) {
		// Sends unpair and starts an UNBOND timeout; handlerCallBack detects success when a later
		// connect-state message shows the bond gone.
		mSkySystemManager.setBlueTooth(SKY_SETTING_BLUETOOTH_UNPAIR_DEVICE,
				bean.getDevName(), bean.getDevType(), mOnQueryListener);
		manger.startTimeout(new BTOpt(BTOptenum.UNBOND, bean), mBtListener);
	}

	public void disConnectDev(final BTBean bean) {
		// Nothing is sent until the dialog's click listener runs; it dismisses the dialog, sends
		// disconnect and starts a DISCONNECT timeout whose expiry does nothing in mBtListener.
		dialog = BtDailgUtil.showDialg(this, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mSkySystemManager.setBlueTooth(
						SKY_SETTING_BLUETOOTH_DISCONNECT_DEVICE,
						bean.getDevName(), bean.getDevType(), mOnQueryListener);
				isDisConnect = true;
				manger.startTimeout(new BTOpt(BTOptenum.DISCONNECT, bean),
						mBtListener);
			}
		}, "是否断开当前连接？", "取消", "确定");
	}

	private void initTitleBar() {
		ImageView back = (ImageView) getTBLeftItem();
		// The back icon gets a pressed-state drawable from BitmapGray, and its clicks go through
		// onClick.
		back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
				R.drawable.titlebar_icon_back));
		back.setOnClickListener(this);
		((TextView) getTBMiddleText()).setText("蓝牙");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			// Goes through onBackPressed so that RESULT_OK is set here as well.
			onBackPressed();
			break;
		case R.id.titlebar_right:
			refresh();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Removing the header timeout keeps its runnable from touching views or showing a toast
		// after the activity is destroyed.
		mHeadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set on every back press, whether it comes from the title bar or the system
		// back button.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
