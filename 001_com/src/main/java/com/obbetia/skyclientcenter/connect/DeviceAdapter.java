/*
 * Binds a list of DeviceItem rows to views for a device picker: title rows, TV and dongle device
 * rows whose icon shows a connecting, connected or idle state, and Wi-Fi access-point rows with
 * signal, lock and a slide-out delete button. Connection state comes from the shared
 * SKYDeviceController and is read again in notifyDataSetChanged before each redraw. selectedKey
 * marks the row the user picked with a spinning icon. Device and access-point rows fade in once
 * per position, using counters that resetAnimation clears. A touch on an access-point row's delete
 * button goes through a GestureDetector, whose onDown passes the row's DongleData to the
 * OnWifiClear listener.
 */
package com.obbetia.skyclientcenter.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.base.data.DongleData;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.view.RightSlip;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private Context context;

	private SharedPreferences preferences;

	private List<DeviceItem> items;

	/**
	 * Name or SSID of the row the user picked; it starts empty, so no device name or SSID matches
	 * it until it is set.
	 */
	private String selectedKey = "";

	private WifiManager wifiManager;

	private WifiInfo wifiInfo;

	private GestureDetector gestureDetector;

	private MyOnGestureListener gestureListener;

	private OnWifiClear wifiClearListener;

	private RightSlip.OnRightShow rightSlipListener;

	private SKYDeviceController deviceController;

	/**
	 * Snapshots of the controller's connecting and current devices, read once by loadDevices and
	 * again in notifyDataSetChanged; each device row's icon is chosen from them.
	 */
	private Device connectingDevice;

	private Device currentDevice;

	/**
	 * Receives the DongleData of the access-point row whose delete button was pressed.
	 */
	public interface OnWifiClear {
		public void onDeleteDongle(DongleData dongle);
	}

	public void setWifiClearListener(OnWifiClear listener) {
		this.wifiClearListener = listener;
	}

	public void setRightSlipListener(RightSlip.OnRightShow listener) {
		this.rightSlipListener = listener;
	}

	public DeviceAdapter(Context context, List<DeviceItem> items) {
		this.context = context;
		preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		this.items = items;
		gestureListener = new MyOnGestureListener();
		gestureDetector = new GestureDetector(this.context, gestureListener);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		deviceController = SKYDeviceController.sharedDevicesController();
		
		loadDevices();
		
	}
	
	private void loadDevices(){
		
		connectingDevice = deviceController.getConnectingDevice();

		currentDevice = deviceController.getCurrentDevice();
		
	}

	/**
	 * Redraws the list so the newly picked row shows the loading animation.
	 */
	public void setSelectedKey(String key) {
		this.selectedKey = key;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Android requires every value from getItemViewType to be below this count, so the ordinals of
	 * the item flags must stay under 6.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public void notifyDataSetChanged() {
		connectingDevice = deviceController.getConnectingDevice();

		currentDevice = deviceController.getCurrentDevice();
		
		wifiInfo = wifiManager.getConnectionInfo();
		
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		DeviceItem item = (DeviceItem) getItem(position);
		// The flag's ordinal is used directly as the view type, and getView maps it back with
		// values()[type].
		return item.getFlag().ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item returns the recycled view unchanged.
		DeviceItem item = (DeviceItem) getItem(position);

		if (item == null) {
			return convertView;
		}

		int type = getItemViewType(position);

		View itemView;

		switch (DeviceItem.FalgEnum.values()[type]) {
		case FLAG_TV_TITLE:
			// Title rows are inflated fresh each time and do not reuse convertView.
			itemView = View.inflate(context, R.layout.de_tittle_item, null);
			break;
		case FLAG_TV_DE:
			itemView = bindTvDeView(position, convertView, parent);
			fadeInItem(itemView, position, parent);
			break;
		case FLAG_DG_DE:
			itemView = bindDongleDeView(position, convertView, parent);
			fadeInItem(itemView, position, parent);
			break;
		case FLAG_HISTORY_TITLE:
			itemView = View.inflate(context, R.layout.history_tittle_item, null);
			break;
		case FLAG_AP_TITLE:
			// The Wi-Fi title's position is stored before its fade-in, so later access-point rows
			// compute their delay from it.
			titlePosition = position;
			itemView = View.inflate(context, R.layout.wifi_tittle_item, null);
			fadeInWifiItem(itemView, position, parent);
			break;
		case FLAG_AP:
			itemView = bindDongleApView(position, convertView, parent);
			fadeInWifiItem(itemView, position, parent);
			break;
		default:
			itemView = convertView;
			break;
		}

		return itemView;
	}

	class TVDEItemHole {
		TextView nameText;
		TextView ipText;
		ImageView iconImage;
	}

	/**
	 * Because the list only hands back a recycled view of the same type, an existing tag holds a
	 * TVDEItemHole. The icon follows a fixed priority: a connecting device shows the spinner on
	 * the row with the same name and id; otherwise the current device's row shows the connected
	 * icon; with neither present, the row named selectedKey spins. Every branch sets the icon, so
	 * a recycled row never keeps an earlier state.
	 */
	private View bindTvDeView(int position, View convertView, ViewGroup parent) {
		TVDEItemHole hole;
		View itemView;
		DeviceItem item = (DeviceItem) getItem(position);
		if (convertView == null) {
			itemView = View.inflate(context, R.layout.tv_de_item, null);
			hole = new TVDEItemHole();
			hole.nameText = (TextView) itemView.findViewById(R.id.device_text);
			hole.ipText = (TextView) itemView.findViewById(R.id.device_ip);
			hole.iconImage = (ImageView) itemView.findViewById(R.id.device_icon);

			itemView.setTag(hole);
		} else {
			itemView = convertView;
			hole = (TVDEItemHole) itemView.getTag();
		}

		Device device = item.getDevice();

		hole.nameText.setText(item.getName());
		hole.ipText.setText(item.getDevice().getId());

		if (connectingDevice != null) {
			if (connectingDevice.getName().equals(device.getName()) 
					&& connectingDevice.getId().equals(device.getId())){
				AnimationDrawable animationDrawable = getLoadingAnimation();
				hole.iconImage.setImageDrawable(animationDrawable);
				animationDrawable.start();
			} else {
				hole.iconImage.setImageResource(R.drawable.search_tv);
			}
		} else if (currentDevice != null){
			String currentName = currentDevice.getName();
			// For a name accepted by AdaptateUtil.isAdaptateSsid, a TV row counts as connected on
			// name alone; for other names the id must match too.
			if (AdaptateUtil.isAdaptateSsid(currentName)) {
				if (currentName.equals(item.getDevice().getName())) {
					hole.iconImage.setImageResource(R.drawable.search_connected);
				} else {
					hole.iconImage.setImageResource(R.drawable.search_tv);
				}
			} else {
				if (currentName.equals(item.getDevice().getName())
						&& currentDevice.getId().equals(item.getDevice().getId())) {
					hole.iconImage.setImageResource(R.drawable.search_connected);
				} else {
					hole.iconImage.setImageResource(R.drawable.search_tv);
				}
			}
		} else {
			if (device.getName().equals(selectedKey)){
				AnimationDrawable animationDrawable = getLoadingAnimation();
				hole.iconImage.setImageDrawable(animationDrawable);
				animationDrawable.start();
			} else {
				hole.iconImage.setImageResource(R.drawable.search_tv);
			}
		}
		return itemView;
	}

	class DongleDeItemHole {
		public TextView nameText;
		public TextView ipText;
		public ImageView iconImage;
	}

	/**
	 * Same holder reuse and icon priority as the TV rows, with one difference: a current device
	 * marks a row connected only when its name passes isAdaptateSsid and both name and id match.
	 * In every other case the dongle icon is shown.
	 */
	private View bindDongleDeView(int position, View convertView,
			ViewGroup parent) {
		DongleDeItemHole hole;
		View itemView;
		DeviceItem item = (DeviceItem) getItem(position);

		if (convertView == null) {
			itemView = View.inflate(context, R.layout.dongle_de_item, null);
			hole = new DongleDeItemHole();
			hole.nameText = (TextView) itemView.findViewById(R.id.device_text);
			hole.ipText = (TextView) itemView.findViewById(R.id.device_ip);
			hole.iconImage = (ImageView) itemView.findViewById(R.id.device_icon);

			itemView.setTag(hole);
		} else {
			itemView = convertView;
			hole = (DongleDeItemHole) itemView.getTag();
		}

		Device device = item.getDevice();

		hole.nameText.setText(item.getName());
		hole.ipText = (TextView) itemView.findViewById(R.id.device_ip);
		hole.ipText.setText(item.getDevice().getId());

		if (connectingDevice != null) {
			if (connectingDevice.getName().equals(device.getName()) 
					&& connectingDevice.getId().equals(device.getId())) {
				AnimationDrawable animationDrawable = getLoadingAnimation();
				hole.iconImage.setImageDrawable(animationDrawable);
				animationDrawable.start();
			} else {
				hole.iconImage.setImageResource(R.drawable.search_dongle);
			}
		} else if (currentDevice != null) {
			String currentName = currentDevice.getName();
			if (AdaptateUtil.isAdaptateSsid(currentName)) {
				if (currentName.equals(device.getName())) {
					if (currentDevice.getId().equals(device.getId())) {
						hole.iconImage.setImageResource(R.drawable.search_connected);
					} else {
						hole.iconImage.setImageResource(R.drawable.search_dongle);
					}
				} else {
					hole.iconImage.setImageResource(R.drawable.search_dongle);
				}
			} else {
				hole.iconImage.setImageResource(R.drawable.search_dongle);
			}
		} else {
			if (device.getName().equals(selectedKey)){
				AnimationDrawable animationDrawable = getLoadingAnimation();
				hole.iconImage.setImageDrawable(animationDrawable);
				animationDrawable.start();
			} else {
				hole.iconImage.setImageResource(R.drawable.search_dongle);
			}
		}
		return itemView;
	}

	class DongleApItemHole {
		public TextView nameText;
		public ImageView iconImage;
		public ImageView signalImage;
		public ImageView lockImage;
		public RightSlip rightSlip;
	}

	/**
	 * One shared callback for all access-point rows, passing slide and tap events to the outer
	 * listener only when one is set.
	 */
	private RightSlip.OnRightShow rightSlipCallback = new RightSlip.OnRightShow() {

		@Override
		public void rightShow(RightSlip slip) {
			if (rightSlipListener != null) {
				rightSlipListener.rightShow(slip);
			}
		}

		@Override
		public void onSingleTapUp(RightSlip slip) {
			if (rightSlipListener != null) {
				rightSlipListener.onSingleTapUp(slip);
			}
		}

	};

	/**
	 * Consumes every touch on a delete button. It records the touched view before feeding the
	 * event to the detector, so that onDown reads the right button.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureListener.setCurrentView(v);
			gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		// The right-hand view's tag holds the DongleData set in bindDongleApView, and its direct
		// parent is taken as the RightSlip to close.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				DongleData dongle = (DongleData) v.getTag();
				RightSlip r = (RightSlip) v.getParent();
				r.hideRight();
				if (wifiClearListener != null) {
					wifiClearListener.onDeleteDongle(dongle);
				}
				break;
			}
		}
	};

	/**
	 * Fills an access-point row from the item's DongleData. The listener, press colours and tags
	 * are set on every bind, so a recycled row points at its current item.
	 */
	private View bindDongleApView(int position, View convertView,
			ViewGroup parent) {
		DongleApItemHole hole;
		View itemView;

		DeviceItem item = (DeviceItem) getItem(position);
		DongleData data = item.getDongle();

		if (convertView == null) {
			itemView = View.inflate(context, R.layout.dongle_wifi_item, null);
			hole = new DongleApItemHole();
			hole.nameText = (TextView) itemView.findViewById(R.id.device_text);
			hole.iconImage = (ImageView) itemView.findViewById(R.id.device_icon);
			hole.signalImage = (ImageView) itemView.findViewById(R.id.wifi_flag);
			hole.lockImage = (ImageView) itemView.findViewById(R.id.wifi_lock);
			hole.rightSlip = (RightSlip) itemView.findViewById(R.id.layoutRightSlip);
			itemView.setTag(hole);
		} else {
			itemView = convertView;
			hole = (DongleApItemHole) itemView.getTag();
		}

		hole.rightSlip.setOnRightShowListener(rightSlipCallback);
		hole.rightSlip.setPressColor(R.color.common_item_not_pressed_bg,
				R.color.common_item_pressed_bg);
		View vLineView = itemView.findViewById(R.id.vLine);
		vLineView.setVisibility(View.VISIBLE);

		hole.nameText.setText(data.ssid);
		// Maps signal level to an icon: 0 uses wifi0, 1 uses wifi1, 2 and 3 share wifi2, and 4, 5
		// or any other value, including negatives, use wifi3.
		switch (data.getSignalLevel()) {
		case 0:
			hole.signalImage.setImageResource(R.drawable.wifi0);
			break;
		case 1:
			hole.signalImage.setImageResource(R.drawable.wifi1);
			break;
		case 2:
			hole.signalImage.setImageResource(R.drawable.wifi2);
			break;
		case 3:
			hole.signalImage.setImageResource(R.drawable.wifi2);
			break;
		case 4:
		case 5:
			hole.signalImage.setImageResource(R.drawable.wifi3);
			break;
		default:
			hole.signalImage.setImageResource(R.drawable.wifi3);
			break;
		}

		// A security value of 0 hides the lock; any other value shows it.
		if (data.security == 0) {
			hole.lockImage.setVisibility(View.GONE);
		} else {
			hole.lockImage.setVisibility(View.VISIBLE);
		}

		// The delete button carries the DongleData, so the touch and click handlers know which
		// access point to remove.
		hole.rightSlip.getRightView().setTag(data);
		hole.rightSlip.setTagObject(item);

		// Resets the icon first, so a recycled row loses an old spinner; it is then replaced when
		// this SSID equals selectedKey.
		hole.iconImage.setImageResource(R.drawable.search_dongle);
		
		if (selectedKey.equals(data.ssid)) {
			AnimationDrawable animationDrawable = getLoadingAnimation();
			hole.iconImage.setImageDrawable(animationDrawable);
			animationDrawable.start();
		}

		// The right-hand view of the slip is treated as a Button.
		Button deleteButton = (Button) hole.rightSlip.getRightView();
		deleteButton.setOnTouchListener(touchListener);
		// configured picks only the colours: white text on delete_bg, or grey text on grey.
		if (data.configured) {
			deleteButton.setBackgroundResource(R.drawable.delete_bg);
			deleteButton.setTextColor(0xFFFFFFFF);
		} else {
			deleteButton.setBackgroundColor(0xFFD5D5D5);
			deleteButton.setTextColor(0xFFBCBCBC);
		}

		return itemView;
	}

	/**
	 * Each call loads the loading frame animation from resources; callers set it on the image and
	 * then start it.
	 */
	private AnimationDrawable getLoadingAnimation() {
		return (AnimationDrawable) context.getResources().getDrawable(
				R.anim.loading_3);
	}

	private class MyOnGestureListener implements GestureDetector.OnGestureListener {

		private View currentView;

		public void setCurrentView(View v) {
			this.currentView = v;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// The touched button's tag is the DongleData, and the RightSlip is found two parents
			// up from it; the slip is hidden before the listener is told to delete.
			DongleData dongle = (DongleData) currentView.getTag();
			RightSlip r = (RightSlip) currentView.getParent().getParent();
			r.hideRight();
			if (wifiClearListener != null) {
				wifiClearListener.onDeleteDongle(dongle);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Highest device-row position already faded in; -1 means none yet.
	 */
	int lastAnimatedPosition = -1;

	int titlePosition = 0;

	/**
	 * Highest access-point position already faded in, tracked apart from device rows.
	 */
	int lastAnimatedWifiPosition = -1;

	/**
	 * Clears the fade-in counters so the next rendering plays the animations again from the top.
	 */
	public void resetAnimation() {
		lastAnimatedPosition = -1;
		lastAnimatedWifiPosition = -1;
		titlePosition = 0;
	}

	private void fadeInItem(View view, int position, ViewGroup parent) {
		// Only positions beyond the last animated one fade in, so scrolling back does not replay
		// the animation.
		if (position > lastAnimatedPosition) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(500);

			if (parent != null && position < parent.getChildCount()) {
				// Staggers rows that fit among the current children, for example position 2 starts
				// after 200 ms.
				anim.setStartOffset(position * 100);
			}

			view.startAnimation(anim);
			lastAnimatedPosition = position;
		}
	}

	private void fadeInWifiItem(View view, int position, ViewGroup parent) {
		if (position > lastAnimatedWifiPosition) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(500);

			// delay is counted from the wifi title row
			if (parent != null && position <= parent.getChildCount()) {
				// For example, with the title at position 5, the row at 7 waits (7 - 5 + 1) * 100
				// = 300 ms and the title itself waits 100 ms.
				anim.setStartOffset((position - titlePosition + 1) * 100);
			}

			view.startAnimation(anim);
			lastAnimatedWifiPosition = position;
		}
	}

}
