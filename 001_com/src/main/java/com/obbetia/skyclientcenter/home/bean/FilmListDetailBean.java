package com.obbetia.skyclientcenter.home.bean;

/**
 * The reply of FILM_LIST_DETAIL: {data: the module (title, subTitle, coverImgUrl, mediaList[MovieModel])}
 * (fastjson bean).
 */
public class FilmListDetailBean {

	private ModuleModel data;

	public ModuleModel getData() {
		return data;
	}

	public void setData(ModuleModel data) {
		this.data = data;
	}
}
