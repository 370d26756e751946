/*
 * Holds the token string of a resolved video.
 */
package com.obbetia.webSDK.webservice.resource;

/**
 * 功能：视频解析结果
 */
public class VideoToken {

	public String videoToken;
}
