package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

/**
 * A Bluetooth error the TV reports, as fastjson reads it: the device's name and the error's flag,
 * which picks the message string bt_error_{errorFlag}.
 */
public class BtErrorBean {
	private String devName;
	private int errorFlag;

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(int errorFlag) {
		this.errorFlag = errorFlag;
	}
}
