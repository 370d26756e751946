/*
 * Keeps one VOD video's id, name, poster, play page and free flag as plain bean properties.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A video of a VOD category; episodeEpisodeUrl is the page that plays it.
 */
public class SkyVodDataBean {
	/**
	 * The id is a String, not an int.
	 */
	private String videoId;
	private String videoName;
	private String posterUrl;
	private String episodeEpisodeUrl;
	/**
	 * Defaults to false when never set. With the getter named isIsfree and the setter setIsfree,
	 * bean tools name the property isfree, which matches the field.
	 */
	private boolean isfree;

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

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public String getEpisodeEpisodeUrl() {
		return episodeEpisodeUrl;
	}

	public void setEpisodeEpisodeUrl(String episodeEpisodeUrl) {
		this.episodeEpisodeUrl = episodeEpisodeUrl;
	}

	public boolean isIsfree() {
		return isfree;
	}

	public void setIsfree(boolean isfree) {
		this.isfree = isfree;
	}

}
