/*
 * Links a key to related resources whose type is named as text, such as media or person.
 */
package com.obbetia.webSDK.webservice.resource;

/**
 * 功能：资源关联（resources 为关联资源列表的 JSON 文本）
 */
public class Relation {

	public enum ResourceType {
		media, person
	}

	public String key;

	public String resource_type;

	public String resources;
}
