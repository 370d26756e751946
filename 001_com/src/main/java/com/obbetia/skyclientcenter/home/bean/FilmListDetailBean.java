package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * The reply of FILM_LIST_DETAIL: {data{title, subTitle, coverImgUrl, mediaList[MovieModel]}}
 * (fastjson bean).
 */
public class FilmListDetailBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private String title;
		private String subTitle;
		private String coverImgUrl;
		private List<MovieModel> mediaList;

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

		public String getCoverImgUrl() {
			return coverImgUrl;
		}

		public void setCoverImgUrl(String coverImgUrl) {
			this.coverImgUrl = coverImgUrl;
		}

		public List<MovieModel> getMediaList() {
			return mediaList;
		}

		public void setMediaList(List<MovieModel> mediaList) {
			this.mediaList = mediaList;
		}
	}
}
