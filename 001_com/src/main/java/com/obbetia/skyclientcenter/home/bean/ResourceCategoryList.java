package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * The answer of the channel list: result 1 and the categories.
 */
public class ResourceCategoryList {
	private int result;
	private List<ResourceCategoryBean> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ResourceCategoryBean> getData() {
		return data;
	}

	public void setData(List<ResourceCategoryBean> data) {
		this.data = data;
	}

}
