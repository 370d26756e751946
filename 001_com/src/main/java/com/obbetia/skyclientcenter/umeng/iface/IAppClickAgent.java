/*
 * Declares the app-store event contract: string keys naming click, download and install events,
 * plus one reporting method per event for implementers to supply. Download and install each have
 * start, failed and success methods keyed by an app id, and IClickAgent inherits all of it.
 */
package com.obbetia.skyclientcenter.umeng.iface;

public interface IAppClickAgent {

	/**
	 * 应用点击（包括图片、文字）
	 */
	// 应用汇
	final String APPSTORE_OPENBTN_CLICK = "appstore_openbtn_click";
	/**
	 * Fields in an interface are implicitly public static final, so these keys are compile-time
	 * constants shared by every implementer.
	 */
	final String APPSTORE_MOREAPP_CLICK = "appstore_moreapp_click";
	final String APPSTORE_POSTER_CLICK = "appstore_poster_click";
	final String APPSTORE_UPDATEAPP_CLICK = "appstore_updateapp_click";
	final String APPSTORE_UNSUPPORT = "appstore_unsupport";
	final String APPSTORE_SEARCH_KEY = "appstore_search_key";
	final String APPSTORE_SEARCH_DEVICE = "appstore_search_device";
	final String APPSTORE_DETAIL_CLICK = "appstore_detail_click";
	// 应用下载
	final String APPSTORE_DOWNLOAD_START = "appstore_download_start";
	final String APPSTORE_DOWNLOAD_FAILED = "appstore_download_failed";
	final String APPSTORE_DOWNLOAD_SUCCESS = "appstore_download_success";
	// 应用安装
	final String APPSTORE_INSTALL_START = "appstore_install_start";
	final String APPSTORE_INSTALL_FAILED = "appstore_install_failed";
	final String APPSTORE_INSTALL_SUCCESS = "appstore_install_success";
	final String APPSTORE_INSTALLEDAPP_COUNT = "appstore_installedApp_count";

	public void appstorePosterClick(String id);

	public void appstoreOpenbtnClick(String id);

	public void appstoreUpdateappClick();

	public void appstoreMoreappClick();

	public void appstoreUnsupport();

	public void appstoreSearchKey(String key);

	public void appstoreSearchDevice();

	public void appstoreDetailClick(String id);

	public void appstoreDownloadStart(String id);

	public void appstoreDownloadFailed(String id);

	public void appstoreDownloadSuccess(String id);

	public void appstoreInstallStart(String id);

	public void appstoreInstallFailed(String id);

	public void appstoreInstallSuccess(String id);

	/**
	 * The only method here taking a number instead of an id or key; it reports a count of
	 * installed apps rather than a single event.
	 */
	public void appstoreInstallCount(int count);
}
