/*
 * Holds a sniffed video's addresses in three tiers, LD, SD and HD, each with a URL and a format,
 * plus a video id. A tier counts as present only when its URL is set, and equality, hashing and
 * emptiness look at the URLs alone.
 */
package com.obbetia.webservice.sniffer.plugin;

import android.text.TextUtils;

public class VideoURLResult {
	private String videoURLLD = null;
	private String videoFormatLD = null;

	private String videoURLSD = null;
	private String videoFormatSD = null;

	private String videoURLHD = null;
	private String videoFormatHD = null;

	private String videoId = null;

	public void setURLLD(String url) {
		videoURLLD = url;
	}

	public String getVideoURLLD() {
		return videoURLLD;
	}
	
	public void setFormatLD(String format) {
		videoFormatLD = format;
	}

	public String getFormatLD() {
		return videoFormatLD;
	}

	public boolean hasURLLD() {
		return videoURLLD != null;
	}

	public void setURLSD(String url) {
		videoURLSD = url;
	}

	public String getVideoURLSD() {
		return videoURLSD;
	}
	
	public void setFormatSD(String format) {
		videoFormatSD = format;
	}

	public String getFormatSD() {
		return videoFormatSD;
	}
	

	public boolean hasURLSD() {
		return videoURLSD != null;
	}

	public void setURLHD(String url) {
		videoURLHD = url;
	}

	public String getVideoURLHD() {
		return videoURLHD;
	}

	public void setFormatHD(String format) {
		videoFormatHD = format;
	}

	public String getFormatHD() {
		return videoFormatHD;
	}

	public boolean hasURLHD() {
		return videoURLHD != null;
	}

	public void setVideoId(String vid) {
		videoId = vid;
	}

	public String getVideoId() {
		return videoId;
	}

	/**
	 * Formats and the id are ignored; only the three URLs decide.
	 */
	public boolean isEmpty() {
		return !(hasURLHD() || hasURLSD() || hasURLLD());
	}

	/**
	 * Builds a new instance and copies each field instead of calling super.clone, so the class
	 * needs no Cloneable and this never throws.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		VideoURLResult result = new VideoURLResult();

		result.videoURLLD = videoURLLD;
		result.videoFormatLD = videoFormatLD;

		result.videoURLSD = videoURLSD;
		result.videoFormatSD = videoFormatSD;

		result.videoURLHD = videoURLHD;
		result.videoFormatHD = videoFormatHD;

		result.videoId = videoId;

		return result;
	}

	/**
	 * Results that differ only in formats or id are equal; TextUtils.equals treats two nulls as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VideoURLResult))
			return false;
		VideoURLResult result = (VideoURLResult) obj;
		return TextUtils.equals(videoURLLD, result.videoURLLD) && TextUtils.equals(videoURLSD, result.videoURLSD)
				&& TextUtils.equals(videoURLHD, result.videoURLHD);
	}

	@Override
	public int hashCode() {
		// Uses the same three URLs as equals; with all three null the result is 17 * 31 * 31 * 31
		// = 506447.
		int h = 17;
		h = 31 * h + (videoURLLD == null ? 0 : videoURLLD.hashCode());
		h = 31 * h + (videoURLSD == null ? 0 : videoURLSD.hashCode());
		h = 31 * h + (videoURLHD == null ? 0 : videoURLHD.hashCode());
		return h;
	}

	@Override
	public String toString() {
		// One line per present tier; a tier with a URL but no format prints "null" as its format.
		// trim drops the last newline, and with no URL the fixed message is returned.
		String string = "";
		if (hasURLLD())
			string += ("LD(" + videoFormatLD + "): " + videoURLLD) + "\n";
		if (hasURLSD())
			string += ("SD(" + videoFormatSD + "): " + videoURLSD) + "\n";
		if (hasURLHD())
			string += ("HD(" + videoFormatHD + "): " + videoURLHD) + "\n";

		string = string.trim();
		if (TextUtils.isEmpty(string))
			string = "No URL is existed!";
		return string;
	}
}
