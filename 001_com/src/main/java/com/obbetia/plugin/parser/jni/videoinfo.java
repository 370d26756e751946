package com.obbetia.plugin.parser.jni;

/**
 * Return type of videoparse.getParse; fields have no defaults and may be null.
 */
public class videoinfo {
	/*
	type: 			视频链接类型，点播或者直播
	url：       	视频播放地址
	title:       	视频名称
	referer:  	用于部分网站需要referer取对应链接
	*/
	
	public String type;
	public String url;
	public String title;
	public String referer;
	

}
