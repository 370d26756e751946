/*
 * Bean for one named, typed subcategory and its list of VOD category filters. The list reference
 * is stored and returned as is, so callers share it and get null while it is unset.
 */
package com.obbetia.skyclientcenter.home.bean;

import java.util.List;

public class VODCategoryList {

	private String subcategoryName;
	private String subcategoryType;
	private List<VODCategory> subcategoryFilters;

	public String getSubcategoryType() {
		return subcategoryType;
	}

	public void setSubcategoryType(String subcategoryType) {
		this.subcategoryType = subcategoryType;
	}

	public List<VODCategory> getSubcategoryFilters() {
		return subcategoryFilters;
	}

	public void setSubcategoryFilters(List<VODCategory> subcategoryFilters) {
		this.subcategoryFilters = subcategoryFilters;
	}

	public String getSubcategoryName() {
		return subcategoryName;
	}

	public void setSubcategoryName(String subcategoryName) {
		this.subcategoryName = subcategoryName;
	}
}
