/*
 * Contract for clearing, filtering, refreshing, checking the load state of, and releasing video
 * data.
 */
package com.obbetia.skyclientcenter.home.fragment;

public interface IVODData {
	void clearData();
	void addData(String sortId,String area,String charge);
	void refreshData();
	boolean isLoading();
	void release();
}
