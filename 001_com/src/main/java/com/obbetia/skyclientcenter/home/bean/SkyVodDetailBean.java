package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * The detail of a VOD video: its number of episodes and the page of each.
 */
public class SkyVodDetailBean {
	private int totalEpisodes;
	private List<SkyVodDetailEpisode> episodeUrlList;

	public int getTotalEpisodes() {
		return totalEpisodes;
	}

	public void setTotalEpisodes(int totalEpisodes) {
		this.totalEpisodes = totalEpisodes;
	}

	public List<SkyVodDetailEpisode> getEpisodeUrlList() {
		return episodeUrlList;
	}

	public void setEpisodeUrlList(List<SkyVodDetailEpisode> episodeUrlList) {
		this.episodeUrlList = episodeUrlList;
	}

}
