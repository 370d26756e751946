package com.obbetia.skyclientcenter.home.bean;

/**
 * A line of the notice bar on the discover page; a tap opens its url.
 */
public class NoticeBean {
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
