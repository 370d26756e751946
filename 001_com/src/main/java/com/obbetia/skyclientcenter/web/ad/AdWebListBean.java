/*
 * Wraps a list of AdDivListBean entries in one package-private field, read and replaced through a
 * getter and setter.
 */
package com.obbetia.skyclientcenter.web.ad;

import java.util.List;

public class AdWebListBean {
     List<AdDivListBean> data;

	public List<AdDivListBean> getData() {
		return data;
	}

	public void setData(List<AdDivListBean> data) {
		this.data = data;
	}
}
