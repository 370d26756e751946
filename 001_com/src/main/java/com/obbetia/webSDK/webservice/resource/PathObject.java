/*
 * A node in a resource path, either a resource or a folder depending on SetType.
 */
package com.obbetia.webSDK.webservice.resource;

/**
 * 功能：资源路径节点
 */
public class PathObject {

	public String ID;

	public String Name;

	/**
	 * 1 为资源节点，其他为目录
	 */
	public int SetType;
}
