/*
 * Holds one carousel entry as private fields with getters and setters. The same class carries both
 * film lists and ads, told apart only by type.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A selected film list of the carousel on the home page, or an ad placed among them
 * (type "ad").
 */
public class SelectFlistBean {
	private String type;
	/**
	 * 0 until set, as for any int field.
	 */
	private int yingdan_id;
	private String title;
	private String userName;
	private String coverImgUrl;
	/**
	 * Stored next to coverImgUrl as a separate address. Nothing here chooses between the two.
	 */
	private String postUrl;
	/**
	 * Defaults to false. Its getter is isInMobiClick, so bean tools see the property as
	 * inMobiClick.
	 */
	private boolean inMobiClick;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getYingdan_id() {
		return yingdan_id;
	}

	public void setYingdan_id(int yingdan_id) {
		this.yingdan_id = yingdan_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public boolean isInMobiClick() {
		return inMobiClick;
	}

	public void setInMobiClick(boolean inMobiClick) {
		this.inMobiClick = inMobiClick;
	}

}
