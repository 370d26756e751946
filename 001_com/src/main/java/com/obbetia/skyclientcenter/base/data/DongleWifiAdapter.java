/*
 * Backs a list of Wi-Fi access points where each row shows the decoded SSID, a signal or frequency
 * icon, a lock for WPA/WEP networks, a connecting spinner or connected mark, and a delete button
 * revealed by sliding the row. The caller owns the list and sets connectedAp and connectingAp,
 * which getView compares by SSID, so those setters take effect on the next redraw. Touches on a
 * delete button go through one shared GestureDetector. Its onDown hides the slid-out part and
 * hands the row's access point, stored as the button tag, to the OnWifiClear listener. Slide
 * events from each row's RightSlip are forwarded to the listener given in setRightShowListener.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.RightSlip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DongleWifiAdapter extends BaseAdapter {

	/**
	 * 当前已经连接的WiFi
	 */
	private DongleWifiAp connectedAp;
	/**
	 * 正在连接的WiFi
	 */
	private DongleWifiAp connectingAp;

	private List<DongleWifiAp> wifiList;
	private Context context;

	/**
	 * Receives slide events from every row; slipListener forwards to it and does nothing while it
	 * is null.
	 */
	private RightSlip.OnRightShow rightShowListener;

	public static interface OnWifiClear {
		public void clear(DongleWifiAp ap);
	}

	/**
	 * One detector and one listener serve all rows; touchListener points the listener at the
	 * touched button before feeding it the event, so onDown reads the right tag.
	 */
	private GestureDetector gestureDetector;
	private MyOnGestureListener gestureListener;

	private class MyOnGestureListener implements GestureDetector.OnGestureListener {

		private View targetView;

		public void setTargetView(View targetView) {
			this.targetView = targetView;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// The tag was set to this row's access point in getView, and the button's grandparent
			// must be the row's RightSlip or the cast fails. The clear action runs on touch down,
			// before any tap or fling is recognised.
			DongleWifiAp ap = (DongleWifiAp) targetView.getTag();
			((RightSlip) targetView.getParent().getParent()).hideRight();
			if (wifiClearListener != null) {
				wifiClearListener.clear(ap);
			}
			return false;
		}

	}

	private RightSlip.OnRightShow slipListener = new RightSlip.OnRightShow() {
		@Override
		public void rightShow(RightSlip rightSlip) {
			if (rightShowListener != null) {
				rightShowListener.rightShow(rightSlip);
			}
		}

		@Override
		public void onSingleTapUp(RightSlip rightSlip) {
			if (rightShowListener != null) {
				rightShowListener.onSingleTapUp(rightSlip);
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureListener.setTargetView(v);
			gestureDetector.onTouchEvent(event);
			// Returning true consumes every touch on the delete button, so the button's own click
			// handling never runs and only the detector reacts.
			return true;
		}
	};

	private OnWifiClear wifiClearListener;

	public void setWifiClearListener(OnWifiClear wifiClearListener) {
		this.wifiClearListener = wifiClearListener;
	}

	public DongleWifiAp getConnectedAp() {
		return connectedAp;
	}

	public DongleWifiAdapter(Context context, List<DongleWifiAp> wifiList) {
		this.context = context;
		this.wifiList = wifiList;
		gestureListener = new MyOnGestureListener();
		gestureDetector = new GestureDetector(this.context, gestureListener);
	}

	public void setRightShowListener(RightSlip.OnRightShow rightShowListener) {
		this.rightShowListener = rightShowListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index it directly.
		return wifiList == null ? 0 : wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DongleWifiAp ap = wifiList.get(position);

		// Recycled rows keep old state, so every view below is set on each call, including
		// visibility in both branches.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dongle_wifi_item, null);
		}

		RightSlip layoutRightSlip = (RightSlip) convertView
				.findViewById(R.id.layoutRightSlip);
		layoutRightSlip.setOnRightShowListener(slipListener);

		TextView device_text = (TextView) convertView
				.findViewById(R.id.device_text);
		device_text.setText(decodeName(ap.getSsid()));

		ImageView wifi_flag = (ImageView) convertView
				.findViewById(R.id.wifi_flag);
		// Levels 0 and 1 get their own icons, 2 and 3 share wifi2, and 4, 5 and any other value
		// share wifi3.
		switch (ap.getLevel()) {
		case 0:
			wifi_flag.setImageResource(R.drawable.wifi0);
			break;
		case 1:
			wifi_flag.setImageResource(R.drawable.wifi1);
			break;
		case 2:
			wifi_flag.setImageResource(R.drawable.wifi2);
			break;
		case 3:
			wifi_flag.setImageResource(R.drawable.wifi2);
			break;
		case 4:
			wifi_flag.setImageResource(R.drawable.wifi3);
			break;
		case 5:
			wifi_flag.setImageResource(R.drawable.wifi3);
			break;
		default:
			wifi_flag.setImageResource(R.drawable.wifi3);
		}
		// Integer division replaces the level icon when the frequency is in the 5000s: 5180/1000
		// is 5 and shows wifi5g, while 2437/1000 is 2 and keeps the level icon.
		if (ap.getFrequency() / 1000 == 5) {
			wifi_flag.setImageResource(R.drawable.wifi5g);
		}

		ImageView wifi_lock = (ImageView) convertView
				.findViewById(R.id.wifi_lock);
		// This is a substring match, so a capabilities string containing WPA2 also shows the lock.
		// getCapabilities must not return null.
		if (ap.getCapabilities().contains("WPA") || ap.getCapabilities().contains("WEP")) {
			wifi_lock.setVisibility(View.VISIBLE);
		} else {
			wifi_lock.setVisibility(View.GONE);
		}

		View rightView = layoutRightSlip.getRightView();
		// The access point is stored on both the delete button, for onDown, and the RightSlip, so
		// a recycled row always carries its current item.
		rightView.setTag(ap);

		layoutRightSlip.setTagObject(ap);

		boolean connected = false;
		ImageView device_icon = (ImageView) convertView
				.findViewById(R.id.device_icon);
		// Matching is by SSID only, and the connecting check comes first. An access point that is
		// both connecting and connected shows the spinner and is not counted as connected.
		if (connectingAp != null && connectingAp.getSsid().equals(ap.getSsid())) {
			device_icon.setVisibility(View.VISIBLE);
			AnimationDrawable loadingDrawable = createLoadingDrawable();
			device_icon.setImageDrawable(loadingDrawable);
			loadingDrawable.start();
		} else if (connectedAp != null && connectedAp.getSsid().equals(ap.getSsid())) {
			connected = true;
			device_icon.setVisibility(View.VISIBLE);
			device_icon.setImageResource(R.drawable.search_connected);
		} else {
			device_icon.setVisibility(View.GONE);
		}

		Button deleteBtn = (Button) rightView;
		deleteBtn.setOnTouchListener(touchListener);

		// Conditions 0 and 1 get the delete background with white text. Any other condition gets
		// grey colours, while the touch listener stays attached.
		if (ap.getCondition() == 1 || ap.getCondition() == 0) {
			deleteBtn.setBackgroundResource(R.drawable.delete_bg);
			deleteBtn.setTextColor(Color.WHITE);
		} else {
			deleteBtn.setBackgroundColor(0xffd5d5d5);
			deleteBtn.setTextColor(0xffbcbcbc);
		}

		View vGap = convertView.findViewById(R.id.vGap);

		// A connected item at position 0 gets the gap view instead of the divider, the last row
		// gets neither, and every other row gets the divider. A single connected row takes the
		// first branch.
		if (connected && position == 0) {
			vGap.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.vLine).setVisibility(View.GONE);
		} else if (position == this.getCount() - 1) {
			vGap.setVisibility(View.GONE);
			convertView.findViewById(R.id.vLine).setVisibility(View.GONE);
		} else {
			vGap.setVisibility(View.GONE);
			convertView.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	// 将ssid中的\x转义序列按UTF-8解码
	public String decodeName(String ssid) {
		// A null SSID shows as an empty label.
		if (ssid == null) {
			return "";
		}

		// "\x" becomes "%" before URL decoding, e.g. "My\x20Net" to "My%20Net" to "My Net". A
		// literal '+' or '%' stays as it is.
		if (ssid.contains("\\x")) {
			try {
				ssid = URLDecoder.decode(ssid.replace("%", "%25").replace("+", "%2B")
						.replace("\\x", "%"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// A malformed escape keeps the raw SSID.
				e.printStackTrace();
			}
		}

		return ssid;
	}

	private AnimationDrawable createLoadingDrawable() {
		// The resource must inflate to an AnimationDrawable or the cast throws; getView starts the
		// returned animation itself.
		return (AnimationDrawable) context.getResources().getDrawable(
				R.anim.loading_3);
	}

	public void setConnectedAp(DongleWifiAp connectedAp) {
		this.connectedAp = connectedAp;
	}

	/**
	 * The value is only stored; getView reads it on the next redraw, so callers need
	 * notifyDataSetChanged to see the change.
	 */
	public void setConnectingAp(DongleWifiAp connectingAp) {
		this.connectingAp = connectingAp;
	}

	public DongleWifiAp getConnectingAp() {
		return connectingAp;
	}

	/**
	 * Returns the same field as getConnectedAp.
	 */
	public DongleWifiAp getCurrentAp() {
		return connectedAp;
	}
}
