/*
 * Holds one update entry as private fields with a getter and setter each, so a bean mapper can
 * fill it by property name. Anything not declared here comes from AppIData.
 */
package com.obbetia.skyclientcenter.home.bean;

import com.obbetia.skyclientcenter.application.bean.AppIData;

/**
 * An app of the TV whose newer version the app store has (the "versionlist" answer), with
 * its download and install state.
 */
public class AppUpdateInfoBean extends AppIData {
	/**
	 * Stays 0 when never set, since an int field cannot be null.
	 */
	private int appid;
	private String appname;
	private String packagename;
	private String versionname;
	/**
	 * Kept as text, so no size arithmetic happens here. Whatever reads it has to parse it.
	 */
	private String filesize;
	private String mainActivity;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}

}
