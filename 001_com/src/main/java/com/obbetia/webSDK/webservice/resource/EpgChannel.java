/*
 * Live channel record from the aggregation API; getTypeID gives its topCate code, 0002. Alternate
 * stream addresses stay as JSON text in ch_urls.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.BaseModel;
import com.obbetia.webSDK.webservice.base.ContidionField;

/**
 * 功能：直播频道（聚合接口 topCate 0002）
 */
public class EpgChannel extends BaseModel {

	public String ch_id;

	public String ch_name;

	public String ch_url;

	/**
	 * 备用播放地址，JSON 数组文本
	 */
	public String ch_urls;

	public String ch_img;

	/**
	 * This is the only field in the class marked with ContidionField.
	 */
	@ContidionField
	public String category_id;

	/**
	 * 当前节目
	 */
	public String pg_name;

	public String start_time;

	public static String getTypeID() {
		return "0002";
	}
}
