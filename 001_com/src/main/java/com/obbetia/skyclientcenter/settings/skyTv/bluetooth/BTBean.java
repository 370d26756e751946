/*
 * Holds one Bluetooth device entry that fastjson fills from callback JSON: name, type, bond,
 * connect and search states, and an optional nested device list. Two extra constructors set an
 * ItemFlag and a loading flag. Equality compares only name and type, so two beans parsed from
 * separate messages about the same device compare equal.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import java.util.List;

public class BTBean {
	private String devName;
	private int devType;
	private ItemFlag flag;
	private int bondState;
	private int connectState;
	private int searchFlag;
	private List<BTBean> devListInfo;
	private boolean isLoading = false;

	public BTBean() {
	}

	public BTBean(ItemFlag flag) {
		this.flag = flag;
	}

	public BTBean(ItemFlag flag, boolean isLoading) {
		this.flag = flag;
		this.isLoading = isLoading;
	}

	public BTBean.ItemFlag getFlag() {
		return flag;
	}

	public void setFlag(BTBean.ItemFlag flag) {
		this.flag = flag;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public String getDevName() {
		return devName;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getSearchFlag() {
		return searchFlag;
	}

	public void setSearchFlag(int searchFlag) {
		this.searchFlag = searchFlag;
	}

	public int getBondState() {
		return bondState;
	}

	public void setBondState(int bondState) {
		this.bondState = bondState;
	}

	public int getConnectState() {
		return connectState;
	}

	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	public List<BTBean> getDevListInfo() {
		return devListInfo;
	}

	public void setDevListInfo(List<BTBean> list) {
		this.devListInfo = list;
	}

	public static enum ItemFlag {
		DOTITLE, HISTITLE
	}

	@Override
	public boolean equals(Object obj) {
		// A null devName makes every comparison false, even with the bean itself. Otherwise name
		// and type must both match: ("Speaker", 1) equals ("Speaker", 1) but not ("Speaker", 2).
		if ((obj != null) && (devName != null)) {
			BTBean temp = (BTBean) obj;
			if (devName.equals(temp.getDevName()) && devType == temp.getDevType()) {
				return true;
			}
		}

		return false;
	}
}
