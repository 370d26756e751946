/*
 * Holds the endpoint addresses and the oemid used by the HTTP helpers. URL is built from
 * SOURCE_URL when the class loads, and MEDIA_PALY_URL and LISTS_EGMENT_URL copy it at that moment,
 * so later changes to the non-final URL do not reach them.
 */
package com.obbetia.skyclientcenter.base.http;

public class Urls {
	public static String OEMID = "200023";
	public static String LIVETV = "http://interfaceclientdianbosy.voole.com/b2b/livetv/service.php";
	public static String PAY_URL = "http://userauth.voole.com/Service.do";

	public static final String APP_STORE = "http://tc.vendor.example/appstore/index.html";
	public static final String APP_THEME = "http://tc.vendor.example/appstore/index.html";
	public static final String SOURCE_URL = "tvos.vendor.example";

	public static String URL = "http://" + SOURCE_URL
			+ "/Framework/tvos/index.php";

	public static String MEDIA_PALY_URL = URL;

	/**
	 * A format template, not a full address; the %s is meant to be filled with a host through
	 * String.format.
	 */
	public static String VOOLE_URL = "http://%s/cgi-bin/json_voole_api.cgi";

	public static String LISTS_EGMENT_URL = URL;

	public static String URL_QUERY = "http://pay.vendortv.example/MyAccount/api/pay/query.action";
	public static String URL_OPEN = "http://pay.vendortv.example/MyAccount/api/pay/open.action";

	/**
	 * Holds only the host, with no scheme or path, unlike URL.
	 */
	public static String search_url = SOURCE_URL;

	public static String COLLECT =  "tc.vendor.example";
}
