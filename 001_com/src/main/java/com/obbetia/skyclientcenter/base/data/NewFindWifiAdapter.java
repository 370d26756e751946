/*
 * Shows a list of found Wi-Fi access points, each row with the SSID decoded from \x escapes, a
 * signal-level or frequency icon, and a lock when capabilities mention WPA or WEP. It only
 * displays rows, with no connection state or delete action, and uses the passed list as given.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class NewFindWifiAdapter extends BaseAdapter {

	private List<DongleWifiAp> wifiList;
	private Context context;

	public NewFindWifiAdapter(Context context, List<DongleWifiAp> wifiList) {
		this.context = context;
		this.wifiList = wifiList;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		DongleWifiAp ap = wifiList.get(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.new_wifi_item, null);
		}

		TextView device_text = (TextView) convertView
				.findViewById(R.id.device_text);
		device_text.setText(decodeName(ap.getSsid()));

		ImageView wifi_flag = (ImageView) convertView
				.findViewById(R.id.wifi_flag);
		// Levels 0 and 1 have their own icons, 2 and 3 share wifi2, and 4, 5 and anything else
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
		// Integer division: 5180/1000 is 5 and swaps in wifi5g, while 2412/1000 is 2 and keeps the
		// level icon.
		if (ap.getFrequency() / 1000 == 5) {
			wifi_flag.setImageResource(R.drawable.wifi5g);
		}

		ImageView wifi_lock = (ImageView) convertView
				.findViewById(R.id.wifi_lock);
		if (ap.getCapabilities().contains("WPA") || ap.getCapabilities().contains("WEP")) {
			wifi_lock.setVisibility(View.VISIBLE);
		} else {
			wifi_lock.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 将ssid中的\x转义序列按UTF-8解码
	public String decodeName(String ssid) {
		if (ssid == null) {
			return "";
		}

		// Escaping '%' and '+' first keeps them literal through URLDecoder, then each \x becomes
		// %. For example, A\x20B becomes A%20B and then A B, and 50%\x21 becomes 50%25%21 and then
		// 50%!.
		if (ssid.contains("\\x")) {
			try {
				ssid = URLDecoder.decode(ssid.replace("%", "%25").replace("+", "%2B")
						.replace("\\x", "%"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// A malformed sequence such as a trailing lone \x leaves ssid unchanged, because
				// the assignment never happens.
				e.printStackTrace();
			}
		}

		return ssid;
	}
}
