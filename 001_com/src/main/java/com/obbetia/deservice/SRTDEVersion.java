/*
 * Keeps process-wide connection state in static fields: a version string, two flags about the
 * remote system name, and whether the connected device has type TVPiTV. Setting the version clears
 * both system-name flags, so they must be learned again after every version change.
 */
package com.obbetia.deservice;

public class SRTDEVersion {
	
	public static boolean tvosWithChannel = false; // 系统名称为SKY_TVOS_WITH_CHANNEL
	public static boolean systemNameReceived = false; // 是否接收到系统名称
	private static boolean tvPiTvMode = false; // 连接设备类型是否为TVPiTV
	
	private static String version = "NEW";
	
	public synchronized static void setVersion(String ver) {
		version = ver;
		resetFlags();
	}
	
	public synchronized static String getVersion() {
		return version;
	}
	
	public synchronized static boolean isNewVersion() {
		// Only the exact, case-sensitive string "NEW" counts, and the field starts as "NEW".
		return version.equals("NEW");
	}
	
	public synchronized static boolean getTvPiTvMode() {
		return tvPiTvMode;
	}
	
	public synchronized static void setTvPiTvMode(String devType) {
		// A null or any other type turns the mode off.
		if ("TVPiTV".equals(devType)) {
			tvPiTvMode = true;
		} else {
			tvPiTvMode = false;
		}
	}
	
	private synchronized static void resetFlags() {
		// reset flags
		tvosWithChannel = false; // 系统名称为SKY_TVOS_WITH_CHANNEL
		systemNameReceived = false; // 是否接收到系统名称
	}
}
