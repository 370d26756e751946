/*
 * Holds one shared base request URL as a string constant.
 */
package com.obbetia.skyclientcenter.home;

public class HomeRequestUtil {

	 public static final String REQUEST_URL="http://video.example";
}
