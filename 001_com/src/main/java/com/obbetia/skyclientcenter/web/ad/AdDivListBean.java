/*
 * Holds a web name paired with a list of AdDivBean entries, through public fields and matching
 * getters and setters.
 */
package com.obbetia.skyclientcenter.web.ad;

import java.util.List;

public class AdDivListBean {
	
	public String webName;
	public List<AdDivBean> ads;
	public String getWebName() {
		return webName;
	}
	public void setWebName(String webName) {
		this.webName = webName;
	}
	public List<AdDivBean> getAds() {
		return ads;
	}
	public void setAds(List<AdDivBean> ads) {
		this.ads = ads;
	}
}
