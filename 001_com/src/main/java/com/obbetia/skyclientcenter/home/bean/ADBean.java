/*
 * Plain public-field holder for one advertisement's name, link, picture and disabled flag.
 */
package com.obbetia.skyclientcenter.home.bean;

public class ADBean {
	public int advertId;
	public String advertName;
	public int browerType;
	public String linkUrl;
	public String picSize;
	public String picUrl;
	public boolean isDisabled;
}
