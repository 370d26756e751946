package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * A page of videos of a VOD category: result 1 and the videos.
 */
public class SkyVodListBean {
	private int result;
	private List<SkyVodDataBean> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<SkyVodDataBean> getData() {
		return data;
	}

	public void setData(List<SkyVodDataBean> data) {
		this.data = data;
	}

}
