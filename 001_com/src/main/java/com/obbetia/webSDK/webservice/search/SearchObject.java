/*
 * Carries one search result's id and title as public text fields, with no logic.
 */
package com.obbetia.webSDK.webservice.search;

/**
 * 功能：搜索结果对象
 */
public class SearchObject {

	public String id;

	public String title;
}
