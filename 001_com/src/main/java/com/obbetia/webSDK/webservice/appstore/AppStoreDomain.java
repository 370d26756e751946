/*
 * Plain data holder for one app-store app: its package, its version code as text, the version note
 * and the download address.
 */
package com.obbetia.webSDK.webservice.appstore;

/**
 * 功能：应用商店中的应用信息
 */
public class AppStoreDomain {

	public String product_id;

	public String product_name;

	public String product_package;

	/**
	 * 版本号（数字文本）
	 */
	public String product_version_code;

	public String product_version_name;

	/**
	 * 版本说明
	 */
	public String vs_note;

	public String download_url;
}
