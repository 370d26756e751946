package com.obbetia.config;

/**
 * The one setting through which every server and TV address that the code names passes. When the
 * system property {@value #PROPERTY} holds {@code host[:port]}, each address points at that machine
 * (web requests at host:port, TV discovery and the dongle at host); unset, the code's own addresses stay.
 */
public class HostConfig {

	public static final String PROPERTY = "obbetia.host";

	private static String value() {
		String v = System.getProperty(PROPERTY);
		return v == null || v.length() == 0 ? null : v;
	}

	/** A URL such as {@code http://tc.service.example/history/get}, with its scheme and host replaced by the setting's. */
	public static String url(String url) {
		String v = value();
		if (v == null || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return "http://" + v + (path < 0 ? "" : url.substring(path));
	}

	/** A host or IP address, such as a TV's or a discovery address, replaced by the setting's host. */
	public static String host(String host) {
		String v = value();
		if (v == null) {
			return host;
		}
		int colon = v.indexOf(':');
		return colon < 0 ? v : v.substring(0, colon);
	}
}
