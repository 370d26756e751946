/*
 * Holds one Wi-Fi network for the dongle list, built either from a scan result (SSID, BSSID, raw
 * level, and security read from the capabilities text) or from a configuration the phone already
 * has (unquoted SSID, network id, configured set to true).
 */
package com.obbetia.skyclientcenter.base.data;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * A dongle's Wi-Fi hot spot as the phone sees it: from a scan, or from a network the phone has
 * already configured.
 */
public class DongleData {
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;

	public String ssid;
	public String bssid;
	public int security = SECURITY_NONE;
	public int level;
	/**
	 * A scan result leaves netId at -1 and configured false; only the configuration constructor
	 * sets them.
	 */
	public int netId = -1;
	public boolean configured = false;

	public DongleData(ScanResult result) {
		this.ssid = result.SSID;
		this.bssid = result.BSSID;
		this.level = result.level;
		String caps = result.capabilities == null ? "" : result.capabilities;
		// WEP is tested before PSK, so "[WEP][ESS]" gives WEP, "[WPA2-PSK-CCMP][ESS]" gives PSK,
		// and null or "[ESS]" stays SECURITY_NONE.
		if (caps.contains("WEP")) {
			security = SECURITY_WEP;
		} else if (caps.contains("PSK")) {
			security = SECURITY_PSK;
		}
	}

	public DongleData(WifiConfiguration config) {
		String s = config.SSID == null ? "" : config.SSID;
		// Strips the quotes the system puts around a configured SSID, so "\"Home\"" becomes Home;
		// a one-character value is kept as is.
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1);
		}
		this.ssid = s;
		this.bssid = config.BSSID;
		this.netId = config.networkId;
		this.configured = true;
		// A WPA-PSK key-management bit wins over a WEP key in slot 0.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			security = SECURITY_PSK;
		} else if (config.wepKeys != null && config.wepKeys[0] != null) {
			security = SECURITY_WEP;
		}
	}

	/** Signal strength from 0 (weakest) to 4. */
	public int getSignalLevel() {
		return WifiManager.calculateSignalLevel(level, 5);
	}
}
