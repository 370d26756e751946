/*
 * Film or series record from the aggregation API, typed by topCate code 0001. Title, year,
 * director and actor carry ContidionField, so these four are the fields marked for query
 * conditions.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.BaseModel;
import com.obbetia.webSDK.webservice.base.ContidionField;

/**
 * 功能：影视资源（聚合接口 topCate 0001）
 */
public class Media extends BaseModel {

	public String id;

	@ContidionField
	public String title;

	public String thumb;

	@ContidionField
	public String year;

	@ContidionField
	public String director;

	@ContidionField
	public String actor;

	public String description;

	public String category_name;

	/**
	 * 来源网站，JSON 文本
	 */
	public String sourceWebsites;

	/**
	 * 第几集
	 */
	public int segment;

	/**
	 * 播放地址
	 */
	public String url;

	public static String getTypeID() {
		return "0001";
	}
}
