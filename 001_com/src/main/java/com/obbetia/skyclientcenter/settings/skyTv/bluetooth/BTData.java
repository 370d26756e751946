/*
 * Holds the decoded payload of the bluetooth result command: the adapter state, which the activity
 * compares with BluetoothAdapter.STATE_ON, and the device list it passes to the list adapter.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import java.util.List;

public class BTData {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int adapterState;
	private List<BTBean> devListInfo;

	public List<BTBean> getDevListInfo() {
		return devListInfo;
	}

	public void setDevListInfo(List<BTBean> devListInfo) {
		this.devListInfo = devListInfo;
	}

	public int getAdapterState() {
		return adapterState;
	}

	public void setAdapterState(int adapterState) {
		this.adapterState = adapterState;
	}

}
