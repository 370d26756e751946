package com.obbetia.skyclientcenter.web.ad;

import java.util.List;

/**
 * A video site whose page ads are removed: the name its URLs contain, the scripts that remove
 * the ads and the cookies that turn them off.
 */
public class AdOwner {
	private String name;
	private List<String> jsList;
	private List<AdCookie> cookieList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getJsList() {
		return jsList;
	}

	public void setJsList(List<String> jsList) {
		this.jsList = jsList;
	}

	public List<AdCookie> getCookieList() {
		return cookieList;
	}

	public void setCookieList(List<AdCookie> cookieList) {
		this.cookieList = cookieList;
	}

}
