/*
 * Stores one film list's id, title, picture, counts and flags for grid display, with no logic
 * beyond getters and setters.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A user film list as the grids show it. yingdanStatus -1 marks a local draft.
 */
public class UserVideoAlbumBean {
	private int id;
	private String title;
	private String picUrl;
	/**
	 * Like and comment counts are ints, 0 when never set.
	 */
	private int countLike;
	private int countComment;
	/**
	 * A plain int flag. No values are checked here.
	 */
	private int highqualityFlag;
	/**
	 * An unset status is 0, so an entry only counts as a draft once -1 is set explicitly.
	 */
	private int yingdanStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getCountLike() {
		return countLike;
	}

	public void setCountLike(int countLike) {
		this.countLike = countLike;
	}

	public int getCountComment() {
		return countComment;
	}

	public void setCountComment(int countComment) {
		this.countComment = countComment;
	}

	public int getHighqualityFlag() {
		return highqualityFlag;
	}

	public void setHighqualityFlag(int highqualityFlag) {
		this.highqualityFlag = highqualityFlag;
	}

	public int getYingdanStatus() {
		return yingdanStatus;
	}

	public void setYingdanStatus(int yingdanStatus) {
		this.yingdanStatus = yingdanStatus;
	}

}
