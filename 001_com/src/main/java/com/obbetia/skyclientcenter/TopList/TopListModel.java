package com.obbetia.skyclientcenter.TopList;

import java.util.List;

/**
 * The answer of the push ranking: result 1 and the ranked media.
 */
public class TopListModel {
	private int result;
	private List<TopListDetailModel> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<TopListDetailModel> getData() {
		return data;
	}

	public void setData(List<TopListDetailModel> data) {
		this.data = data;
	}

}
