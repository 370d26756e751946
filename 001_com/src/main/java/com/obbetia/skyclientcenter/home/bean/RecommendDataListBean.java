package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * The answer of the old recommend page: result 1 and the videos.
 */
public class RecommendDataListBean {
	private int result;
	private List<RecommendVideoBean> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<RecommendVideoBean> getData() {
		return data;
	}

	public void setData(List<RecommendVideoBean> data) {
		this.data = data;
	}

}
