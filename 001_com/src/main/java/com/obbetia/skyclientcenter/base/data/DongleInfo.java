package com.obbetia.skyclientcenter.base.data;

/**
 * What a connected dongle reports about itself. Callers read its MAC as mac or id, its update
 * server as server or host, and its firmware version as version or type.
 */
public class DongleInfo {
	public String mac;
	public String server;
	public String version;
	public String sn;
	public String id;
	public String host;
	public String type;

	public DongleInfo(String mac, String server, String version, String sn) {
		this.mac = mac;
		this.server = server;
		this.version = version;
		this.sn = sn;
		this.id = mac;
		this.host = server;
		this.type = version;
	}
}
