/*
 * Keeps a recommended video's text fields behind getters and setters, with no parsing or checks of
 * its own.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A recommended video of the old recommend page. coverImgSize is "width*height"; openType
 * tells how it opens.
 */
public class RecommendVideoBean {
	/**
	 * The id is a String, not an int as in several other beans of this package.
	 */
	private String videoId;
	private String videoName;
	private String categoryName;
	private String coverImgUrl;
	/**
	 * Stored as one string and never split into numbers here. A reader that needs width and height
	 * splits on '*' itself, so "640*360" gives 640 and 360.
	 */
	private String coverImgSize;
	private String sourceUrl;
	private String openType;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getCoverImgSize() {
		return coverImgSize;
	}

	public void setCoverImgSize(String coverImgSize) {
		this.coverImgSize = coverImgSize;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

}
