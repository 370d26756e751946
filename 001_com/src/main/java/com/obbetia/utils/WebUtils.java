package com.obbetia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {
	
	public static String toBaiduSearchUrl(String keywords){
		Pattern urlPattern = Pattern.compile("^(http://)?([a-z0-9_]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+");  
		Matcher matcher = urlPattern.matcher(keywords);
		if(!matcher.matches()){
			keywords = "http://www.baidu.com/s?wd="+keywords;
		}
		return keywords;
	}
	
	public static String toSokuSearchUrl(String keywords){
		Pattern urlPattern = Pattern.compile("^(http://)?([a-z0-9_]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+");
		Matcher matcher = urlPattern.matcher(keywords);
		if(!matcher.matches()){
			keywords = "http://www.soku.com/m/y/video?q="+keywords;
		}
		return keywords;
	}
	
	/**
	 * 判断是否是一个URL
	 */
	public static boolean isUrl(String url){
		// Same pattern as the search helpers. A null url throws NullPointerException.
		Pattern urlPattern = Pattern.compile("^(http://)?([a-z0-9_]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+");
		Matcher matcher = urlPattern.matcher(url);
		return matcher.matches();
	}
}
