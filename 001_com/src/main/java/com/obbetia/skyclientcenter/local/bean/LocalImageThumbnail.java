/*
 * Plain holder for one image's path, numeric image id and size.
 */
package com.obbetia.skyclientcenter.local.bean;

public class LocalImageThumbnail {
	public String path;
	public int imageId;
	public int size;
}
