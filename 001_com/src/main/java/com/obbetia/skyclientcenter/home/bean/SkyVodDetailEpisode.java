/*
 * Holds one episode's index, play page, name and selection state, set and read through plain
 * accessors.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * An episode of a VOD video; select marks the one chosen in the episode grid.
 */
public class SkyVodDetailEpisode {
	/**
	 * 0 until set.
	 */
	private int episodeIndex;
	private String episodeEpisodeUrl;
	private String videoName;
	/**
	 * False when created and changed only through setSelect. Nothing here clears the other
	 * episodes when one is marked.
	 */
	private boolean select;

	public int getEpisodeIndex() {
		return episodeIndex;
	}

	public void setEpisodeIndex(int episodeIndex) {
		this.episodeIndex = episodeIndex;
	}

	public String getEpisodeEpisodeUrl() {
		return episodeEpisodeUrl;
	}

	public void setEpisodeEpisodeUrl(String episodeEpisodeUrl) {
		this.episodeEpisodeUrl = episodeEpisodeUrl;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
