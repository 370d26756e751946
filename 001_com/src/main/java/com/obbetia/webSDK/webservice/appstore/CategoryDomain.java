/*
 * Plain data holder for an app category's id and name.
 */
package com.obbetia.webSDK.webservice.appstore;

/**
 * 功能：应用分类
 */
public class CategoryDomain {

	public String type_id;

	public String type_name;
}
