package com.obbetia.skyclientcenter.home.bean;

/**
 * A video channel category of the channel grid. The channel tells the kind: the app's own VOD
 * (SKY_VOD) or the third-party live and VOD services (VOOLE_LIVE, VOOLE_VOD).
 */
public class ResourceCategoryBean {
	public enum CHANNEL {
		SKY_VOD, VOOLE_LIVE, VOOLE_VOD
	}

	private int categoryId;
	private String categoryName;
	private String categoryPoster;
	private String categoryThumb;
	private CHANNEL channel;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPoster() {
		return categoryPoster;
	}

	public void setCategoryPoster(String categoryPoster) {
		this.categoryPoster = categoryPoster;
	}

	public String getCategoryThumb() {
		return categoryThumb;
	}

	public void setCategoryThumb(String categoryThumb) {
		this.categoryThumb = categoryThumb;
	}

	public CHANNEL getChannel() {
		return channel;
	}

	public void setChannel(CHANNEL channel) {
		this.channel = channel;
	}

}
