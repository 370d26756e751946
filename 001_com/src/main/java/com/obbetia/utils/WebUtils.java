/*
 * Decides whether typed text already looks like a web address and, if not, wraps it into a search
 * address for one of two search pages. The check is a regex needing a dotted name followed by more
 * characters: "abc.com" passes and "hello world" does not.
 */
package com.obbetia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {
	
	public static String toBaiduSearchUrl(String keywords){
		Pattern urlPattern = Pattern.compile("^(https?://)?([a-z0-9_]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+", Pattern.CASE_INSENSITIVE);  
		Matcher matcher = urlPattern.matcher(keywords);
		if(!matcher.matches()){
			try {
				// UTF-8 support is required on every Java platform, so the catch only turns the
				// checked exception into an unchecked one.
				keywords = "http://www.baidu.com/s?wd="+URLEncoder.encode(keywords, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return keywords;
	}
	
	public static String toSokuSearchUrl(String keywords){
		// Unlike the method above, this pattern is case-sensitive and has no https prefix, and the
		// query is appended without URL encoding.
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
		// Same pattern as the Soku search helper. A null url throws NullPointerException.
		Pattern urlPattern = Pattern.compile("^(http://)?([a-z0-9_]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+");
		Matcher matcher = urlPattern.matcher(url);
		return matcher.matches();
	}
}
