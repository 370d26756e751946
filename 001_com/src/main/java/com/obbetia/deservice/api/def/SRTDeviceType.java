package com.obbetia.deservice.api.def;

/**
 * Identifies the type of the device that contains the service implementing
 * the SkyTianci protocol.
 * 
 */
public class SRTDeviceType {

	/**
	 * AdaptateUtils keeps its own copies of linuxTV, skytv and skycast, so change both together.
	 */
	public static final String LINUX_TV = "linuxTV";
	public static final String LINUX_OLD_TV = "skytv";
	public static final String Android_TV = "androidTV";
	public static final String Android_FREE_TV = "androidTVFree";
	public static final String DONGLE = "skycast";
	public static final String DONGLE_TV = "skydgtv";

}
