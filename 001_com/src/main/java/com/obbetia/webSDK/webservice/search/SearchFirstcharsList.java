/*
 * Carries one suggestion's id and title as public text fields, with no logic.
 */
package com.obbetia.webSDK.webservice.search;

/**
 * 功能：关键字联想结果
 */
public class SearchFirstcharsList {

	public String id;

	public String title;
}
