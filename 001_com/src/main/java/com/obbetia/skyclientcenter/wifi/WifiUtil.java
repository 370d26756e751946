package com.obbetia.skyclientcenter.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: on or off, and the name of the network it is on.
 */
public class WifiUtil {

	private static WifiManager manager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSID of the network the phone is on, without quotes; null when it is on none. */
	public static String getCurrentSsid(Context context) {
		WifiManager wm = manager(context);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return WifiManager.UNKNOWN_SSID.equals(info.getSSID()) || ssid.length() == 0 ? null : ssid;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = manager(context);
		return wm != null && wm.isWifiEnabled();
	}

	public static void setWifiEnabled(Context context, boolean enabled) {
		WifiManager wm = manager(context);
		if (wm != null) {
			wm.setWifiEnabled(enabled);
		}
	}
}
