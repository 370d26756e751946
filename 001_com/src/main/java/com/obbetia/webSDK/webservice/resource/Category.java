/*
 * Plain data holder for a resource category, linked to its parent category by parent_id.
 */
package com.obbetia.webSDK.webservice.resource;

/**
 * 功能：资源分类
 */
public class Category {

	public String id;

	public String title;

	public String parent_id;
}
