/*
 * Data returned by the native parse call; the controller copies NomalUrl, HighUrl and SupreUrl
 * into its result, and ErrorId starts at zero.
 */
package com.obbetia.plugin.parser.jni;

public class videoinfo {
	public static final int LD=0;
	public static final int HD=1;
	public static final int SD=2;
	public long SeekTime;
	public String UnParseUrl;
	public String VideoTitle;
	public String CurrentSegment;
	public String SkyRsId;
	public String VideoId;
	public String GroupTitle;
	public String UserAgent;
	public String Source;
	public String NomalUrl;
	public String HighUrl;
	public String SupreUrl;
	public int CurrentQuality;
	public int ErrorId=0;
}
