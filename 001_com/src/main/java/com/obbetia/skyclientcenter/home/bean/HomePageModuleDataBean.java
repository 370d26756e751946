/*
 * Wraps the list of modules with a result code, both filled through setters. data stays null and
 * result stays 0 when never set.
 */
package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

/**
 * The reply of FILM_LIST_COMPILATION: {result, data[ModuleModel]} (fastjson bean).
 */
public class HomePageModuleDataBean {

	private int result;
	private List<ModuleModel> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ModuleModel> getData() {
		return data;
	}

	public void setData(List<ModuleModel> data) {
		this.data = data;
	}
}
