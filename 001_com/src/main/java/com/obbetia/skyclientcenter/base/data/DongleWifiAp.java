package com.obbetia.skyclientcenter.base.data;

/**
 * A Wi-Fi network seen by the dongle. state: 0 connected, 1 saved, -1 neither. flags holds
 * the security text ("[WPA2-PSK-CCMP]", "" for an open network). level runs from 0 to 4, signal
 * is the raw strength.
 */
public class DongleWifiAp {
	private String ssid = "";
	private String bssid = "";
	private String flags = "";
	private int level;
	private int signal;
	private int frequency;
	private int state = -1;
	private int condition;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid == null ? "" : ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	/** The security text, as the dongle reports it. */
	public String getFlags() {
		return flags;
	}

	public String getSecurity() {
		return flags;
	}

	public String getCapabilities() {
		return flags;
	}

	public void setSecurity(String flags) {
		this.flags = flags == null ? "" : flags;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 0 or 1 when the network can be forgotten. */
	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}
}
