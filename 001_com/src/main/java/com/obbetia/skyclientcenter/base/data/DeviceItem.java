package com.obbetia.skyclientcenter.base.data;

import com.obbetia.deservice.Device;

/**
 * One row of a device list: a section title, a TV or dongle found on the network, or a dongle's
 * Wi-Fi hot spot seen by the phone.
 */
public class DeviceItem {

	/** The row kinds; the ordinal is the adapter's view type. */
	public enum FalgEnum {
		FLAG_TV_TITLE, FLAG_TV_DE, FLAG_DG_DE, FLAG_HISTORY_TITLE, FLAG_AP_TITLE, FLAG_AP
	}

	private final FalgEnum flag;
	private Device device;
	private DongleData dongle;

	/** A title row. */
	public DeviceItem(FalgEnum flag) {
		this.flag = flag;
	}

	/** A TV, or a dongle ("skycast" / "skydgtv") found by discovery. */
	public DeviceItem(Device device) {
		this.device = device;
		String type = device.getType();
		this.flag = ("skycast".equals(type) || "skydgtv".equals(type)) ? FalgEnum.FLAG_DG_DE : FalgEnum.FLAG_TV_DE;
	}

	/** A dongle's hot spot. */
	public DeviceItem(DongleData dongle) {
		this.dongle = dongle;
		this.flag = FalgEnum.FLAG_AP;
	}

	public FalgEnum getFlag() {
		return flag;
	}

	public Device getDevice() {
		return device;
	}

	public DongleData getDongle() {
		return dongle;
	}

	public boolean isDongle() {
		return dongle != null;
	}

	/** The device's name, or the hot spot's SSID; "" for a title. */
	public String getName() {
		if (device != null) {
			return device.getName();
		}
		if (dongle != null) {
			return dongle.ssid;
		}
		return "";
	}

	/** The device's IP, or the hot spot's BSSID; "" for a title. */
	public String getAddress() {
		if (device != null) {
			return device.getId();
		}
		if (dongle != null && dongle.bssid != null) {
			return dongle.bssid;
		}
		return "";
	}
}
