/*
 * Mutable bean describing one media item, with plain getters and setters and no validation or
 * derived values. Int fields default to 0 and strings to null until set. logAll writes most fields
 * as name:value pairs on one verbose log line.
 */
package com.obbetia.skyclientcenter.home.bean;

import android.util.Log;

public class MovieModel {
	private int mediaId;
	private int mediaCollectionId;
	private String mediaCollectionName;
	/**
	 * Image dimensions are stored as given; nothing here checks that they are positive or that
	 * they match the image at mediaImgUrl.
	 */
	private int mediaImgHeight;
	private String mediaImgUrl;
	private int mediaImgWidth;
	/**
	 * The score is kept as a string, so callers handle any numeric parsing or comparison.
	 */
	private String mediaScore;
	private String mediaSubTitle;
	private String mediaTitle;
	private String mediaUrl;
	private String mediaDescription;
	/**
	 * No status constants are defined here, so the meaning of each value comes from whoever sets
	 * it.
	 */
	private int status;

	/**
	 * Backed by the field declared below rather than with the other fields; it defaults to false.
	 */
	public boolean isInMobiClicked() {
		return isInMobiClicked;
	}

	public void setInMobiClicked(boolean isInMobiClicked) {
		this.isInMobiClicked = isInMobiClicked;
	}

	private boolean isInMobiClicked;

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public int getMediaCollectionId() {
		return mediaCollectionId;
	}

	public void setMediaCollectionId(int mediaCollectionId) {
		this.mediaCollectionId = mediaCollectionId;
	}

	public String getMediaCollectionName() {
		return mediaCollectionName;
	}

	public void setMediaCollectionName(String mediaCollectionName) {
		this.mediaCollectionName = mediaCollectionName;
	}

	public int getMediaImgHeight() {
		return mediaImgHeight;
	}

	public void setMediaImgHeight(int mediaImgHeight) {
		this.mediaImgHeight = mediaImgHeight;
	}

	public String getMediaImgUrl() {
		return mediaImgUrl;
	}

	public void setMediaImgUrl(String mediaImgUrl) {
		this.mediaImgUrl = mediaImgUrl;
	}

	public int getMediaImgWidth() {
		return mediaImgWidth;
	}

	public void setMediaImgWidth(int mediaImgWidth) {
		this.mediaImgWidth = mediaImgWidth;
	}

	public String getMediaScore() {
		return mediaScore;
	}

	public void setMediaScore(String mediaScore) {
		this.mediaScore = mediaScore;
	}

	public String getMediaSubTitle() {
		return mediaSubTitle;
	}

	public void setMediaSubTitle(String mediaSubTitle) {
		this.mediaSubTitle = mediaSubTitle;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Leaves out mediaDescription and the click flag; null strings print as the text null, e.g.
	 * mediaTitle:null.
	 */
	public void logAll() {
		Log.v("SYW", "mediaId:" + mediaId + " mediaCollectionId:"
				+ mediaCollectionId + " mediaCollectionName:"
				+ mediaCollectionName + " mediaImgHeight:" + mediaImgHeight
				+ " mediaImgUrl:" + mediaImgUrl + " mediaImgWidth:"
				+ mediaImgWidth + " mediaScore:" + mediaScore
				+ " mediaSubTitle:" + mediaSubTitle + " mediaTitle:"
				+ mediaTitle + " mediaUrl:" + mediaUrl + " status:" + status);
	}

	public String getMediaDescription() {
		return mediaDescription;
	}

	public void setMediaDescription(String mediaDescription) {
		this.mediaDescription = mediaDescription;
	}
}
