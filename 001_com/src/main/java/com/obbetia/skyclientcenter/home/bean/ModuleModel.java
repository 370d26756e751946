/*
 * Stores one module's fields as private values behind getters and setters, and adds logAll to
 * write a short summary of the module to the log.
 */
package com.obbetia.skyclientcenter.home.bean;

import android.util.Log;
import java.util.List;

/**
 * One module of the home page (a film list of the "yingdanList" answer). The type picks the
 * module view: "list", "single", "group", "upload" or "ad".
 */
public class ModuleModel {
	/**
	 * Left as free text rather than an enum, so an unknown type string is stored as given instead
	 * of being rejected.
	 */
	private String type;
	private int yingdan_id;
	private String title;
	private String subTitle;
	private String desc;
	private String coverImgUrl;
	/**
	 * Cover width and height are plain ints, both 0 while unset.
	 */
	private int coverImgWidth;
	private int coverImgHeight;
	private int userId;
	private String userName;
	private String userIcon;
	/**
	 * Null until set. logAll checks for null, while getMediaList returns the field as it is.
	 */
	private List<MovieModel> mediaList;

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

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public int getCoverImgWidth() {
		return coverImgWidth;
	}

	public void setCoverImgWidth(int coverImgWidth) {
		this.coverImgWidth = coverImgWidth;
	}

	public int getCoverImgHeight() {
		return coverImgHeight;
	}

	public void setCoverImgHeight(int coverImgHeight) {
		this.coverImgHeight = coverImgHeight;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public List<MovieModel> getMediaList() {
		return mediaList;
	}

	public void setMediaList(List<MovieModel> mediaList) {
		this.mediaList = mediaList;
	}

	/**
	 * Logs at verbose level under tag ModuleModel, printing type, yingdan_id, title and the media
	 * count. A null list counts as 0, so a module with three movies ends in "medias:3" and one
	 * without a list ends in "medias:0".
	 */
	public void logAll() {
		Log.v("ModuleModel", "type:" + type + " yingdan_id:" + yingdan_id + " title:" + title
				+ " medias:" + (mediaList == null ? 0 : mediaList.size()));
	}

}
