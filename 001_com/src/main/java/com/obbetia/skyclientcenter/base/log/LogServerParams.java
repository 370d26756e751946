/*
 * Holds the form fields for a LogServer request; cmd and version have fixed defaults, and nothing
 * in this class sets the token, so it stays null.
 */
package com.obbetia.skyclientcenter.base.log;

public class LogServerParams {
	private static int seqCounter = 0;
	
	private int cmd = 1000;
	private String token;
	private String deviceId;
	private String command = "GetSvcIP";
	private String version = "1.0";
	
	private String svcType;
	
	private final String separator = "_";
	
	public LogServerParams() {
		
	}
	
	public LogServerParams(String svcType, String deviceId) {
		this.svcType = svcType;
		this.deviceId = deviceId;
	}
	
	public int getCmd() {
		return cmd;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getSvcType() {
		return svcType;
	}
	
	public int nextSeqNo() {
		// Post-increment: the first call across all instances returns 0, the next returns 1.
		return seqCounter++;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getVersion() {
		return version;
	}
}
