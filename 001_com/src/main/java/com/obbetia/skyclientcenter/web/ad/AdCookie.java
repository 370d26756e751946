package com.obbetia.skyclientcenter.web.ad;

/**
 * A cookie that turns ads off on a video site: its domain and its "name=value" text.
 */
public class AdCookie {
	private String domain;
	private String cookie;

	public AdCookie(String domain, String cookie) {
		this.domain = domain;
		this.cookie = cookie;
	}

	public String getDomain() {
		return domain;
	}

	public String getCookie() {
		return cookie;
	}
}
