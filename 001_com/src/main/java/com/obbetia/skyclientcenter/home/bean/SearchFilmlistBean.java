/*
 * Carries a search hit's film-list id, title and thumbnail address as plain bean properties.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A film list found by the search.
 */
public class SearchFilmlistBean {
	/**
	 * Reads 0 until set, since an int cannot be null.
	 */
	private int yingdanId;
	private String title;
	private String thumbUrl;

	public int getYingdanId() {
		return yingdanId;
	}

	public void setYingdanId(int yingdanId) {
		this.yingdanId = yingdanId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
