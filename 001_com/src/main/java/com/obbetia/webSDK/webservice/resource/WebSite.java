/*
 * Record for a recommended web site, with two logo fields and free extend text; getTypeID gives
 * topCate code 0010.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.BaseModel;

/**
 * 功能：推荐网站（聚合接口 topCate 0010）
 */
public class WebSite extends BaseModel {

	public String id;

	public String name;

	public String url;

	public String logo;

	public String logo_b;

	public String extend;

	public String title;

	public static String getTypeID() {
		return "0010";
	}
}
