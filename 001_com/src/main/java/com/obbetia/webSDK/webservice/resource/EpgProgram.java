/*
 * Live programme record that carries the fields of its channel; getTypeID gives topCate code 0003,
 * and no field is a condition field.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.BaseModel;

/**
 * 功能：直播节目（聚合接口 topCate 0003）
 */
public class EpgProgram extends BaseModel {

	public String pg_name;

	public String start_time;

	public String ch_id;

	public String ch_name;

	public String ch_img;

	public String ch_url;

	public static String getTypeID() {
		return "0003";
	}
}
