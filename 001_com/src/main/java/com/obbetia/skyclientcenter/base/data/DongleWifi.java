package com.obbetia.skyclientcenter.base.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dongle's answer to a Wi-Fi list query: {"apList":[{"ssid","bssid","flags","level","freq",
 * "saved"},...]} (the list may also come as JSON text), where the network in use has flags
 * "connected" or is named by "connectSsid", and one whose password the dongle keeps has "saved".
 */
public class DongleWifi {
	private List<DongleWifiAp> apList = new ArrayList<DongleWifiAp>();
	private DongleWifiAp connectedAp;

	/** The list in the text, or null when the text is no such answer. */
	public static DongleWifi parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Object list = o.opt("apList");
			if (list == null) {
				list = o.opt("stateListInfo");
			}
			JSONArray array = list instanceof JSONArray ? (JSONArray) list : new JSONArray(String.valueOf(list));
			DongleWifi wifi = new DongleWifi();
			String connectSsid = o.optString("connectSsid", null);
			for (int i = 0; i < array.length(); i++) {
				JSONObject a = array.getJSONObject(i);
				DongleWifiAp ap = new DongleWifiAp();
				ap.setSsid(a.optString("ssid"));
				ap.setBssid(a.optString("bssid"));
				int raw = a.optInt("level", -100);
				ap.setSignal(raw);
				ap.setLevel(raw < 0 ? android.net.wifi.WifiManager.calculateSignalLevel(raw, 5) : Math.min(raw, 4));
				ap.setFrequency(a.optInt("freq", a.optInt("frequency")));
				String flags = a.optString("flags");
				boolean connected = "connected".equals(flags) || ap.getSsid().equals(connectSsid);
				ap.setSecurity("connected".equals(flags) ? a.optString("security") : flags);
				ap.setState(connected ? 0 : a.optBoolean("saved") ? 1 : -1);
				ap.setCondition(connected ? 0 : 1);
				wifi.apList.add(ap);
				if (connected && wifi.connectedAp == null) {
					wifi.connectedAp = ap;
				}
			}
			return wifi;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** An SSID as shown to the user: without the quotes the system may put around it. */
	public static String formatSsid(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public List<DongleWifiAp> getApList() {
		return apList;
	}

	public DongleWifiAp getConnectedAp() {
		return connectedAp;
	}
}
