/*
 * Plain data holder for a hot or related app's id, name and icon.
 */
package com.obbetia.webSDK.webservice.appstore;

/**
 * 功能：热门/相关应用
 */
public class HotAppDomain {

	public String product_id;

	public String product_name;

	public String icon_url;
}
