/*
 * Holds the result of resolving one video address into playable addresses at three quality levels
 * (LD, SD, HD), each with its own format string, plus a video list ID and a ParseException status.
 * Callers fill it through the setters. The has... checks and isEmpty count a level as present only
 * when its URL is non-null. equals, hashCode and toString are all built on the same three URL
 * fields.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.text.TextUtils;

public class SkyPlayerVideoUrlResult {

	/**
	 * Status of a resolve attempt; a new result starts at NO_EXCEPTION until setParseException
	 * changes it.
	 */
	public static enum ParseException {
		NO_EXCEPTION,
		NO_SUPPORT_URL,
		NO_PLAY_URL,
		PARSE_ERROR,
		NET_EXCEPTION,
	}
	
	private ParseException parseException = ParseException.NO_EXCEPTION;
	private String videoURLLD = null;
	private String videoFormatLD = null;
	private String videoURLSD = null;
	private String videoFormatSD = null;
	private String videoURLHD = null;
	private String videoFormatHD = null;
	private String videoId = null;
	
	public void setParseException(ParseException e){
		this.parseException = e;
	}
	
	public ParseException getParseException(){
		return this.parseException;
	}
	
	public void setURLLD(String URLLD) {
		this.videoURLLD = URLLD;
	}
	public String getVideoURLLD() {
		return videoURLLD;
	}
	
	public void setFormatLD(String format){
		this.videoFormatLD = format;
	}
	
	public String getFormatLD(){
		return this.videoFormatLD;
	}

	/**
	 * An empty string still counts as present, since only null is tested.
	 */
	public boolean hasURLLD() {
		return videoURLLD != null;
	}

	public void setURLSD(String URLSD) {
		this.videoURLSD = URLSD;
	}

	public String getVideoURLSD() {
		return videoURLSD;
	}

	public void setFormatSD(String format) {
		this.videoFormatSD = format;
	}

	public String getFormatSD() {
		return videoFormatSD;
	}
	
	public boolean hasURLSD() {
		return videoURLSD != null;
	}

	public void setURLHD(String URLHD) {
		this.videoURLHD = URLHD;
	}
	
	public String getVideoURLHD() {
		return videoURLHD;
	}

	public void setFormatHD(String format) {
		this.videoFormatHD = format;
	}

	public String getFormatHD() {
		return videoFormatHD;
	}

	public boolean hasURLHD() {
		return videoURLHD != null;
	}
	/**
	 * 设置视频列表ID
	 *@param videoId
	 */
	public void setVideoId(String videoId){
		this.videoId = videoId;
	}
	/**
	 * 获取视频列表ID
	 *@return
	 */
	public String getVideoId(){
		return videoId;
	}
	
	/**
	 * True only when all three URLs are null, so a result with just an LD address is not empty.
	 */
	public boolean isEmpty(){
		return !hasURLHD() && !hasURLSD() && !hasURLLD();
	}
	
	/**
	 * Builds a new instance field by field instead of calling super.clone; parseException is not
	 * copied, so the copy carries the default NO_EXCEPTION status.
	 */
	protected Object clone() throws CloneNotSupportedException {
		SkyPlayerVideoUrlResult result = new SkyPlayerVideoUrlResult();
		result.videoURLLD = videoURLLD;
		result.videoFormatLD = videoFormatLD;
		result.videoURLSD = videoURLSD;
		result.videoFormatSD = videoFormatSD;
		result.videoURLHD = videoURLHD;
		result.videoFormatHD = videoFormatHD;
		result.videoId = videoId;
		return result;
	};
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SkyPlayerVideoUrlResult)) {
			return false;
		}
		SkyPlayerVideoUrlResult result = (SkyPlayerVideoUrlResult)o;
		// Equality looks only at the three URLs, so two results with the same addresses but
		// different formats, video IDs or status are equal.
		return TextUtils.equals(this.videoURLLD, result.videoURLLD) && TextUtils.equals(this.videoURLSD, result.videoURLSD) 
				&& TextUtils.equals(this.videoURLHD, result.videoURLHD);
	}
	
	@Override
	public int hashCode() {
		// Mixes the same three URLs as equals with the 17/31 scheme, counting null as 0, so equal
		// results hash alike.
		int h = 17;
		h = 31 * h + (videoURLLD == null ? 0 : videoURLLD.hashCode());
		h = 31 * h + (videoURLSD == null ? 0 : videoURLSD.hashCode());
		h = 31 * h + (videoURLHD == null ? 0 : videoURLHD.hashCode());
		return h;
	}
	
	@Override
	public String toString() {
		
		String info = "";
		if(hasURLLD()) {
			// Each present level adds a line such as "SD(mp4): url". trim removes the last
			// newline, and a result with no URLs yields the fixed message below.
			info += "LD("+ videoFormatLD +"): " + videoURLLD + "\n";
		} 
		
		if(hasURLSD()) {
			info += "SD(" + videoFormatSD +"): " + videoURLSD + "\n";
		} 
		
		if(hasURLHD()) {
			info += "HD(" + videoFormatHD +"): " + videoURLHD + "\n";
		} 
		
		info = info.trim();
		if(TextUtils.isEmpty(info)) info = "No URL is existed!";
		
		return info;
	}

	
}
