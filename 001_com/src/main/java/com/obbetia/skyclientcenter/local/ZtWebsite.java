/*
 * Holds a website entry's type, link, image address and browser type, with integer codes for those
 * fields.
 */
package com.obbetia.skyclientcenter.local;

public class ZtWebsite {

	public static final int GET_IMAGE_NET = 0;
	public static final int GET_IMAGE_LOCAL = 1;
	public static final int SIMPLE_BROWSER = 1;

	public int type;
	public String url;
	public String ImageUrl;
	public int browser_type;

}
