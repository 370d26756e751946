package com.obbetia.skyclientcenter.home.bean;

/**
 * One filter value of a VOD category (its name as shown, its value as sent).
 */
public class VODCategory {
	private String filterName;
	private String filterValue;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public VODCategory() {
	}

	public VODCategory(String filterName, String filterValue) {
		this.filterName = filterName;
		this.filterValue = filterValue;
	}

}
